/*
 * Registers the Nightmare Memory rewards (a four-piece armour set, a bleeding sword and a
 * deafening bell) along with their two status effects, and wires them into the server. The static
 * fields do all registration when the class is first initialised, so initialize() only registers
 * the menu payload type, adds the items to the combat tab and installs a death listener that
 * unlocks a memory. items() turns one memory flag into the items to hand out. MemoryMenuScreen
 * tests the same flag bits to decide which rows to show.
 */
package com.galnolio.shadow_slave;

import java.util.Map;
import java.util.function.Function;

import net.fabricmc.fabric.api.entity.event.v1.ServerLivingEntityEvents;
import net.fabricmc.fabric.api.itemgroup.v1.ItemGroupEvents;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.minecraft.class_10191;
import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_1291;
import net.minecraft.class_1293;
import net.minecraft.class_1297;
import net.minecraft.class_1308;
import net.minecraft.class_1309;
import net.minecraft.class_1657;
import net.minecraft.class_1740;
import net.minecraft.class_1741;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_1839;
import net.minecraft.class_1937;
import net.minecraft.class_2378;
import net.minecraft.class_2398;
import net.minecraft.class_2767;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.class_4081;
import net.minecraft.class_5321;
import net.minecraft.class_6880;
import net.minecraft.class_7923;
import net.minecraft.class_7924;
import net.minecraft.class_8051;
import net.minecraft.class_9886;

/**
 * Nightmare Memory items:
 * - Puppeteer's Shroud (armour set),
 * - Sharpened Sword (makes the target bleed),
 * - Silver Bell (deafens everything nearby, 5 second cooldown).
 */
public final class MemoryItems {
    private MemoryItems() {}

    /**
     * Registered in the registry field_41174 under "bleeding". The returned holder is what the
     * sword applies and what BleedingEffect's ticks act on.
     */
    public static final class_6880<class_1291> BLEEDING =
            class_2378.method_47985(class_7923.field_41174, id("bleeding"), new BleedingEffect());
    /**
     * Registered the same way as BLEEDING. The Silver Bell applies it to everything in its radius.
     */
    public static final class_6880<class_1291> DEAFENED =
            class_2378.method_47985(class_7923.field_41174, id("deafened"), new DeafenedEffect());

    /**
     * Copies each component of the vanilla material field_21977 except three. The per-slot defence
     * map is its own, the fifth component gets 1 added, and the asset key is "puppeteers_shroud".
     * The four shroud pieces use the first four map keys (4, 9, 7, 4). The fifth key, field_48838,
     * gets 20 and no item here uses it.
     */
    private static final class_1741 SHROUD_MATERIAL = new class_1741(
            class_1740.field_21977.comp_3166(),
            Map.of(class_8051.field_41934, 4, class_8051.field_41935, 9,
                    class_8051.field_41936, 7, class_8051.field_41937, 4,
                    class_8051.field_48838, 20),
            class_1740.field_21977.comp_3167(),
            class_1740.field_21977.comp_2300(),
            class_1740.field_21977.comp_2303() + 1f,
            class_1740.field_21977.comp_2304(),
            class_1740.field_21977.comp_2301(),
            class_5321.method_29179(class_10191.field_55214, id("puppeteers_shroud")));

    /**
     * Each piece passes SHROUD_MATERIAL plus its own slot key to method_66332. The four armour
     * fields differ only in that key and their name.
     */
    public static final class_1792 SHROUD_HELMET = register("puppeteers_shroud_helmet",
            s -> new class_1792(s.method_66332(SHROUD_MATERIAL, class_8051.field_41934).method_24359()));
    public static final class_1792 SHROUD_CHESTPLATE = register("puppeteers_shroud_chestplate",
            s -> new class_1792(s.method_66332(SHROUD_MATERIAL, class_8051.field_41935).method_24359()));
    public static final class_1792 SHROUD_LEGGINGS = register("puppeteers_shroud_leggings",
            s -> new class_1792(s.method_66332(SHROUD_MATERIAL, class_8051.field_41936).method_24359()));
    public static final class_1792 SHROUD_BOOTS = register("puppeteers_shroud_boots",
            s -> new class_1792(s.method_66332(SHROUD_MATERIAL, class_8051.field_41937).method_24359()));

    /**
     * method_66333 takes material field_52590 with 5.0f and -2.4f. BleedingSwordItem adds the
     * bleed on top of the normal hit.
     */
    public static final class_1792 SHARPENED_SWORD = register("sharpened_sword",
            s -> new BleedingSwordItem(s.method_66333(class_9886.field_52590, 5.0f, -2.4f)
                    .method_24359()));
    /**
     * method_7889(1) limits the stack to one bell. The bell's cooldown is set and checked per held
     * stack.
     */
    public static final class_1792 SILVER_BELL = register("silver_bell",
            s -> new SilverBellItem(s.method_7889(1)));

    /**
     * These are bit flags: distinct powers of two so several memories fit in one int (SHROUD |
     * BELL = 5).
     */
    public static final int SHROUD = 1;
    public static final int SWORD = 2;
    public static final int BELL = 4;

    /**
     * Puts every path into the mod's namespace, so "bleeding" becomes MOD_ID:bleeding.
     */
    private static class_2960 id(String path) {
        return class_2960.method_60655(ShadowSlaveMod.MOD_ID, path);
    }

    /**
     * Builds the registry key in the item registry, then lets class_1802 call factory with a fresh
     * settings object. Each field's lambda adds its material, tool or stack-size settings to that
     * object before constructing the item.
     */
    private static class_1792 register(String name, Function<class_1792.class_1793, class_1792> factory) {
        return class_1802.method_51348(
                class_5321.method_29179(class_7924.field_41197, id(name)),
                factory,
                new class_1792.class_1793());
    }

    public static void initialize() {
        // The server must register this server-to-client type before it can send
        // MemoryMenuPayload. The matching client receiver is registered in
        // MemoryMenuScreen.initialize.
        PayloadTypeRegistry.playS2C().register(MemoryMenuPayload.ID, MemoryMenuPayload.CODEC);

        // Targets the vanilla item group whose id is "combat". All six memory items are appended
        // there in this order.
        ItemGroupEvents.modifyEntriesEvent(
                class_5321.method_29179(class_7924.field_44688, class_2960.method_60656("combat")))
                .register(entries -> {
                    entries.method_45421(SHROUD_HELMET);
                    entries.method_45421(SHROUD_CHESTPLATE);
                    entries.method_45421(SHROUD_LEGGINGS);
                    entries.method_45421(SHROUD_BOOTS);
                    entries.method_45421(SHARPENED_SWORD);
                    entries.method_45421(SILVER_BELL);
                });

        // a player killing a tier-7 dream Nightmare unlocks a Nightmare Memory
        ServerLivingEntityEvents.AFTER_DEATH.register((entity, source) -> {
            // Only mobs can carry a Nightmare rank, so any other dying entity ends here.
            if (!(entity instanceof class_1308 mob)) return;
            // Only rank 7 counts. Summons are excluded, so killing a summoned rank-7 creature
            // never unlocks a memory.
            if (NightmareCreatures.level(mob) != 7 || SupremeAbilities.isSummon(mob)) return;
            class_1937 world = mob.method_73183();
            // Runs only on the server, and only when the death happens in the dream dimension. A
            // rank-7 mob killed in any other world gives nothing.
            if (!(world instanceof class_3218 server)
                    || !server.method_27983().equals(ShadowSlaveMod.dreamWorldKey())) return;
            // The attacker may be null, for example after fall or lava damage. The instanceof
            // check below also rejects it when it is not a server player.
            class_1297 killer = source.method_5529();
            if (!(killer instanceof class_3222 player)) return;
            ShadowSlaveMod.unlockNightmareMemory(player);
        });
    }

    /**
     * Matches only the single flags 1, 2 and 4. A combined mask such as 5 (SHROUD | BELL) falls to
     * default and returns an empty array, so callers must pass one flag at a time.
     */
    public static class_1792[] items(int memory) {
        return switch (memory) {
            case SHROUD -> new class_1792[]{SHROUD_HELMET, SHROUD_CHESTPLATE, SHROUD_LEGGINGS, SHROUD_BOOTS};
            case SWORD -> new class_1792[]{SHARPENED_SWORD};
            case BELL -> new class_1792[]{SILVER_BELL};
            default -> new class_1792[0];
        };
    }

    /** Applies bleeding to every target it hits. */
    private static final class BleedingSwordItem extends class_1792 {
        private BleedingSwordItem(class_1793 properties) {
            super(properties);
        }

        @Override
        public void method_7873(class_1799 stack, class_1309 target, class_1309 attacker) {
            // The default hit handling runs first, and the bleed is then added on top.
            super.method_7873(stack, target, attacker);
            // All of this work happens only when the target is in a server world. On the client
            // the hit runs only the default behaviour.
            if (target.method_73183() instanceof class_3218 world) {
                // 120 ticks lasts 6 seconds at amplifier 0. The attacker is recorded as the
                // effect's source.
                target.method_37222(new class_1293(BLEEDING, 120, 0), attacker);
                // Six particles around chest height (y + 1.0), spread 0.2 horizontally and 0.3
                // vertically.
                world.method_65096(class_2398.field_11209, target.method_23317(),
                        target.method_23318() + 1.0, target.method_23321(), 6, 0.2, 0.3, 0.2, 0.02);
                world.method_43128(null, target.method_23317(), target.method_23318(), target.method_23321(),
                        class_3417.field_14706, class_3419.field_15248, 0.7f, 1.3f);
            }
        }
    }

    private static final class BleedingEffect extends class_1291 {
        private BleedingEffect() {
            super(class_4081.field_18272, 0xA82035);
        }

        /**
         * The game calls this with the remaining duration. The sword's 120-tick bleed therefore
         * passes the check about six times, about 6.0 damage in total. The amplifier is ignored,
         * so stronger levels hurt no more.
         */
        @Override
        public boolean method_5552(int ticks, int amplifier) {
            return ticks % 20 == 0; //half a heart a second
        }

        @Override
        public boolean method_5572(class_3218 world, class_1309 entity, int amplifier) {
            // Deals 1.0 damage using a damage source taken from the world's damage sources.
            entity.method_64397(world, world.method_48963().method_48831(), 1.0f);
            world.method_65096(class_2398.field_11209, entity.method_23317(),
                    entity.method_23318() + 0.8, entity.method_23321(), 2, 0.15, 0.2, 0.15, 0.01);
            // Returning true keeps the effect running until its duration ends.
            return true;
        }
    }

    /** Effect applied by the Silver Bell. */
    private static final class DeafenedEffect extends class_1291 {
        /**
         * Has only a category and a colour, with no tick logic. All of its use comes from the bell
         * applying it.
         */
        private DeafenedEffect() {
            super(class_4081.field_18272, 0xC8D8EE);
        }
    }

    /** Deafens living entities within 16 blocks and rings for nearby players. */
    private static final class SilverBellItem extends class_1792 {
        private SilverBellItem(class_1793 properties) {
            super(properties);
        }

        @Override
        public class_1269 method_7836(class_1937 world, class_1657 user, class_1268 hand) {
            // The cooldown check runs before anything else. While the bell is cooling down, the
            // use fails and nothing rings.
            if (user.method_7357().method_7904(user.method_5998(hand))) return class_1269.field_5814;
            // Starts the use animation, which runs for method_7881's 20 ticks using method_7853's
            // action.
            user.method_6019(hand);
            if (world instanceof class_3218 server) {
                server.method_43128(null, user.method_23317(), user.method_23318(), user.method_23321(),
                        class_3417.field_17265, class_3419.field_15248, 8.0f, 0.65f);
                server.method_65096(class_2398.field_38908, user.method_23317(),
                        user.method_23318() + 1.0, user.method_23321(), 1, 0.0, 0.0, 0.0, 0.0);
                // Passing user as the first argument leaves the bell's user out of the results.
                // The box reaches 16 blocks along each axis, so its corners lie up to about 27.7
                // blocks away, and only living entities are returned.
                for (class_1297 entity : world.method_8333(user,
                        user.method_5829().method_1014(16.0),
                        e -> e instanceof class_1309 && e.method_5805())) {
                    double dx = entity.method_23317() - user.method_23317();
                    double dy = entity.method_23318() - user.method_23318();
                    double dz = entity.method_23321() - user.method_23321();
                    // 256 is 16 squared, so this cuts the box down to a sphere. For example, dx =
                    // 12, dy = 0, dz = 12 gives 288 > 256, so that entity is skipped even though
                    // it is inside the box.
                    if (dx * dx + dy * dy + dz * dz > 256.0) continue;
                    ((class_1309) entity).method_37222(new class_1293(DEAFENED, 200, 0), user);
                    // Each player in range also gets a sound packet placed at their own position,
                    // so they hear the ring at full strength however far away they stand.
                    // System.nanoTime() supplies the packet's seed.
                    if (entity instanceof class_3222 player) {
                        player.field_13987.method_14364(new class_2767(
                                class_6880.method_40223(class_3417.field_17265),
                                class_3419.field_15248, player.method_23317(), player.method_23318(),
                                player.method_23321(), 8.0f, 0.65f, System.nanoTime()));
                    }
                    // Clears the mob's current target, so deafened mobs drop whatever they were
                    // chasing.
                    if (entity instanceof class_1308 mob) mob.method_5980(null);
                }
                // Sets a 100-tick (5 second) cooldown on the held stack. This happens only in the
                // server branch, after the ring.
                user.method_7357().method_62835(user.method_5998(hand), 100);
            }
            // Returned on both client and server whenever the use was not blocked by the cooldown.
            return class_1269.field_21466;
        }

        @Override
        public class_1839 method_7853(class_1799 stack) {
            return class_1839.field_42717;
        }

        @Override
        public int method_7881(class_1799 stack, class_1309 user) {
            return 20;
        }
    }
}
