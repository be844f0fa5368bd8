// Stand-in for Minecraft's living entity (class_1309): health, attributes, status effects, equipment;
// damage fires ServerLivingEntityEvents, is followed by hurt time and kills at 0.
package net.minecraft;

import java.util.EnumMap;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import net.fabricmc.fabric.api.entity.event.v1.ServerLivingEntityEvents;
import net.fabricmc.loader.impl.game.GameHost;

public class class_1309 extends class_1297 {
    private final Map<class_6880<class_1320>, class_1324> attributes = new HashMap<>();
    private final Map<class_6880<class_1291>, class_1293> effects = new LinkedHashMap<>();
    private final Map<class_1304, class_1799> equipment = new EnumMap<>(class_1304.class);
    private float health;
    private float lastHurt;
    /** The experience a player gets for killing it. */
    protected int experiencePoints;
    private class_2338 sleepingPos;
    protected boolean dead;

    public class_1309(class_1299<? extends class_1309> type, class_1937 world) {
        super(type, world);
        method_5996(class_5134.field_23716).method_6192(type.health);
        method_5996(class_5134.field_23721).method_6192(type.attack);
        health = (float) type.health;
        class_5132.apply(this);
        health = method_6063();
    }

    // ---- health and attributes
    public class_1324 method_5996(class_6880<class_1320> attribute) {
        // An attribute the entity was never given is created here with its default value, whereas
        // Minecraft's lookup gives null for it.
        return attributes.computeIfAbsent(attribute, a -> new class_1324(a.comp_349().fallback));
    }

    public float method_6063() {
        return (float) method_5996(class_5134.field_23716).getValue();
    }

    public float method_6032() {
        return health;
    }

    public void method_6033(float h) {
        health = Math.max(0, Math.min(h, method_6063()));
    }

    public void method_6025(float amount) {
        if (health > 0) method_6033(health + amount);
    }

    @Override
    public boolean method_5805() {
        return super.method_5805() && !dead && health > 0;
    }

    // ---- sleeping (in a bed, until woken)
    public boolean method_6113() {
        return sleepingPos != null;
    }

    public void sleep(class_2338 bed) {
        sleepingPos = bed;
    }

    public void wakeUp() {
        sleepingPos = null;
    }

    // ---- status effects
    /** Adds an effect; an effect it already has stays unless the new one is higher, or as high and longer. */
    public boolean method_6092(class_1293 effect) {
        class_1293 old = effects.get(effect.method_5579());
        // A weaker effect is simply refused here, whereas Minecraft can keep a longer, weaker
        // effect hidden under the stronger one and resume it when that one ends.
        if (old != null && (effect.method_5578() < old.method_5578()
                || effect.method_5578() == old.method_5578() && effect.method_5584() <= old.method_5584())) return false;
        effects.put(effect.method_5579(), effect);
        return true;
    }

    public boolean method_6016(class_6880<class_1291> effect) {
        return effects.remove(effect) != null;
    }

    public boolean method_6059(class_6880<class_1291> effect) {
        return effects.containsKey(effect);
    }

    public class_1293 method_6112(class_6880<class_1291> effect) {
        return effects.get(effect);
    }

    public Map<class_6880<class_1291>, class_1293> effects() {
        return effects;
    }

    // ---- equipment
    public class_1799 method_6118(class_1304 slot) {
        return equipment.getOrDefault(slot, class_1799.field_8037);
    }

    public void method_5673(class_1304 slot, class_1799 stack) {
        equipment.put(slot, stack);
    }

    public class_1799 method_6047() {
        return method_6118(class_1304.field_6173);
    }

    public class_1799 method_6079() {
        return method_6118(class_1304.field_6171);
    }

    public class_1799 method_5998(class_1268 hand) {
        return hand == class_1268.field_5808 ? method_6047() : method_6079();
    }

    /** The worn armour, feet to head. */
    public Iterable<class_1799> method_5661() {
        return java.util.List.of(method_6118(class_1304.field_6166), method_6118(class_1304.field_6172),
                method_6118(class_1304.field_6174), method_6118(class_1304.field_6169));
    }

    /**
     * Empty here, so no arm swing is shown, unlike Minecraft, which starts the hand-swing
     * animation.
     */
    public void method_23667(class_1268 hand, boolean update) {
    }

    // ---- damage and death
    @Override
    public boolean method_64397(class_3218 world, class_1282 source, float amount) {
        if (!method_5805() || invulnerable) return false;
        if (!ServerLivingEntityEvents.ALLOW_DAMAGE.invoker().allowDamage(this, source, amount)) return false;
        wakeUp();
        // Hurt time: for 10 ticks after a hit only a larger hit lands, and only by the difference.
        if (field_6008 > 10) {
            if (amount <= lastHurt) return false;
            // Damage comes off health as given, with none of the reduction by armour or effects
            // that Minecraft applies.
            health = Math.max(0, health - (amount - lastHurt));
        } else {
            field_6008 = 20;
            health = Math.max(0, health - amount);
        }
        lastHurt = amount;
        if (source.method_5529() instanceof class_1309 a) {
            lastAttacker = a;
            a.attacking = this;
        }
        class_3414 hurt = method_6011(source);
        if (hurt != null) world.method_8396(null, method_24515(), hurt, class_3419.field_15251, 1, 1);
        if (health <= 0) {
            if (!ServerLivingEntityEvents.ALLOW_DEATH.invoker().allowDeath(this, source, amount)) {
                if (health <= 0) health = 1;
            } else {
                die(world, source);
            }
        }
        return true;
    }

    @Override
    public void method_5768() {
        method_5643(method_48923().kill(), Float.MAX_VALUE);
    }

    protected void die(class_3218 world, class_1282 source) {
        dead = true;
        method_6078(source);
    }

    /** Dies: "[death]", AFTER_DEATH, its loot, the killing player's experience, then onDeath. */
    public void method_6078(class_1282 source) {
        GameHost.print("[death] " + class_2561.plain(method_5477().getString()) + " (" + source.name() + ")");
        class_3414 sound = method_6002();
        if (sound != null) world.method_8396(null, method_24515(), sound, class_3419.field_15251, 1, 1);
        ServerLivingEntityEvents.AFTER_DEATH.invoker().afterDeath(this, source);
        if (world instanceof class_3218 w) method_16080(w, source);
        if (experiencePoints > 0 && source.method_5529() instanceof class_1657 p) p.method_7255(experiencePoints);
        onDeath();
    }

    /** Drops its loot (none in this host). */
    protected void method_16080(class_3218 world, class_1282 source) {
    }

    /** After death: a plain living entity is removed. */
    protected void onDeath() {
        method_31472();
    }

    @Override
    public void method_5773() {
        super.method_5773();
        if (field_6008 > 0) field_6008--;
        field_6283 = method_36454();
        for (class_1293 e : java.util.List.copyOf(effects.values())) {
            class_1291 type = e.method_5579().comp_349();
            if (world instanceof class_3218 w && type.method_5552(e.method_5584(), e.method_5578()) && !type.method_5572(w, this, e.method_5578()))
                effects.remove(e.method_5579());
        }
        effects.values().removeIf(e -> !e.tick());
    }

    // ---- 1.21.11 (002)
    public float field_6283;
    public int field_6008;
    class_1309 lastAttacker;
    private class_1309 attacking;

    public java.util.Collection<class_1293> method_6026() {
        return effects.values();
    }

    public boolean method_37222(class_1293 effect, class_1297 source) {
        return method_6092(effect);
    }

    /** The entity it last attacked. */
    public class_1309 method_6052() {
        return attacking;
    }

    /**
     * Empty here, whereas in Minecraft this starts using the item held in that hand.
     */
    public void method_6019(class_1268 hand) {
    }

    public boolean method_32316() {
        return true;
    }

    protected boolean method_76088(class_3610 fluid) {
        return false;
    }

    /**
     * Gives no hurt sound, where Minecraft's living entity plays a generic one.
     */
    protected class_3414 method_6011(class_1282 source) {
        return null;
    }

    /**
     * Gives no death sound, unlike Minecraft's generic death sound.
     */
    protected class_3414 method_6002() {
        return null;
    }
}
