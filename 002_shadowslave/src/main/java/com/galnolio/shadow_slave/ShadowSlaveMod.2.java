/*
 * Wires a Fabric server mod for an aspect-based progression system: it registers its items, then
 * hooks chat, death, attack, damage, block, item and entity-use events, server ticks and commands.
 * Per-player progress lives in Data records reached through data(p), and each handler reads and
 * updates those fields. Shared static maps, keyed by player or entity UUIDs, carry state from one
 * event to another, such as guardians, summoned knights, reflection windows and trial mobs. Each
 * server tick runs the per-player routines first and then the world-wide routines, so effects
 * begun in callbacks advance once per tick.
 */
package com.galnolio.shadow_slave;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.entity.event.v1.ServerLivingEntityEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.event.player.AttackEntityCallback;
import net.fabricmc.fabric.api.event.player.UseBlockCallback;
import net.fabricmc.fabric.api.event.player.UseEntityCallback;
import net.fabricmc.fabric.api.event.player.UseItemCallback;
import net.fabricmc.fabric.api.itemgroup.v1.ItemGroupEvents;
import net.fabricmc.fabric.api.message.v1.ServerMessageEvents;
import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_1293;
import net.minecraft.class_1294;
import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1308;
import net.minecraft.class_1309;
import net.minecraft.class_1531;
import net.minecraft.class_1542;
import net.minecraft.class_1632;
import net.minecraft.class_1761;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1934;
import net.minecraft.class_1937;
import net.minecraft.class_2244;
import net.minecraft.class_243;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.class_3489;
import net.minecraft.class_5321;
import net.minecraft.class_7924;
import net.minecraft.class_8051;
import net.minecraft.class_9886;

public final class ShadowSlaveMod implements ModInitializer {

    /**
     * Registry key for the dream dimension; the bed prompt is suppressed while the player is
     * already in a world with this key.
     */
    private static final class_5321<class_1937> DREAM_WORLD = class_5321.method_29179(class_7924.field_41223, class_2960.method_60655("shadow_slave", "dream_world"));
    /**
     * Keyed by player UUID; each value's id is compared with an armor stand's UUID, so a clone
     * swap only succeeds on the player's own clone.
     */
    private static final Map<UUID, Data> CLONES = new ConcurrentHashMap<>();
    /**
     * Player UUID to the entity ids of that player's trial mobs; killing one removes its id from
     * the set.
     */
    private static final Map<UUID, Set<Integer>> TRIAL_MOBS = new ConcurrentHashMap<>();
    /**
     * GUARDIANS maps a player to the UUID of the entity that absorbs their hits; GUARDIAN_TARGETS
     * records the last living target a prediction-aspect player struck.
     */
    private static final Map<UUID, UUID> GUARDIANS = new ConcurrentHashMap<>(), GUARDIAN_TARGETS = new ConcurrentHashMap<>();
    /**
     * Knight UUID to owner UUID; together with SUMMONED_KNIGHTS it lets the damage hook ignore
     * hits from a player's own summoned knight.
     */
    private static final Map<UUID, UUID> KNIGHT_OWNERS = new ConcurrentHashMap<>();
    /**
     * The three creative-knight maps hold tick stamps measured on the attacker's own tick counter
     * (field_6012) plus an offset, and the knight being grabbed.
     */
    private static final Map<UUID, Integer> CREATIVE_KNIGHT_PUNK_UNTIL = new ConcurrentHashMap<>();
    private static final Map<UUID, Integer> CREATIVE_KNIGHT_THROW_TICK = new ConcurrentHashMap<>();
    private static final Map<UUID, UUID> CREATIVE_KNIGHT_GRABBERS = new ConcurrentHashMap<>();
    private static final Set<UUID> SUMMONED_KNIGHTS = ConcurrentHashMap.newKeySet();
    /**
     * Player UUID to the tick until which the mirror barrier lasts; a missing entry reads as 0, so
     * the barrier is off.
     */
    private static final Map<UUID, Integer> REFLECTION_TTL = new ConcurrentHashMap<>();
    /**
     * Keyed by dropped-item entity UUID; an entry is dropped when its sword stack is fully pulled
     * out, so no entries remain for removed entities.
     */
    private static final Map<UUID, Map<UUID, Integer>> FALLING_SWORD_CONTACT_COOLDOWNS = new HashMap<>();

    /**
     * Knight armor pieces share one material and differ only in equipment slot.
     */
    private static final class_1792 KNIGHT_HELMET = reg("knight_helmet", s -> new class_1792(s.method_66332(ShadowSlaveMod.KNIGHT_ARMOR_MATERIAL, class_8051.field_41934))), KNIGHT_CHESTPLATE = reg("knight_chestplate", s -> new class_1792(s.method_66332(ShadowSlaveMod.KNIGHT_ARMOR_MATERIAL, class_8051.field_41935))), KNIGHT_LEGGINGS = reg("knight_leggings", s -> new class_1792(s.method_66332(ShadowSlaveMod.KNIGHT_ARMOR_MATERIAL, class_8051.field_41936))), KNIGHT_BOOTS = reg("knight_boots", s -> new class_1792(s.method_66332(ShadowSlaveMod.KNIGHT_ARMOR_MATERIAL, class_8051.field_41937)));

    /**
     * Trinkets stack to 16 or 1; the three knight-style swords share the first stat value 10F and
     * differ only in the second; GLASS_MIRROR is built as a MirrorWeaponItem.
     */
    public static final class_1792 ENDER_BALL = reg("ender_ball", s -> new class_1792(s.method_7889(16))), SOUL_ESSENCE_BOTTLE = reg("soul_essence_bottle", s -> new class_1792(s.method_7889(16))), GLASS_HELMET = reg("glass_helmet", s -> new class_1792(s.method_66332(ShadowSlaveMod.GLASS_ARMOR_MATERIAL, class_8051.field_41934))), GLASS_CHESTPLATE = reg("glass_chestplate", s -> new class_1792(s.method_66332(ShadowSlaveMod.GLASS_ARMOR_MATERIAL, class_8051.field_41935))), GLASS_LEGGINGS = reg("glass_leggings", s -> new class_1792(s.method_66332(ShadowSlaveMod.GLASS_ARMOR_MATERIAL, class_8051.field_41936))), GLASS_BOOTS = reg("glass_boots", s -> new class_1792(s.method_66332(ShadowSlaveMod.GLASS_ARMOR_MATERIAL, class_8051.field_41937))), SHADOW_LANTERN = reg("shadow_lantern", s -> new class_1792(s.method_7889(1))), SHADOW_CODE_BOOK = reg("shadow_code_book", s -> new class_1792(s.method_7889(1))), DREAMING_HEART = reg("dreaming_heart", s -> new class_1792(s.method_7889(1))), COLOSSEUM_ECHO = reg("colosseum_echo", s -> new class_1792(s.method_7889(1))), LONG_SWORD = reg("long_sword", s -> new class_1792(s.method_66333(class_9886.field_52588, 10F, -2.8F))), FLAME_SWORD = reg("flame_sword", s -> new class_1792(s.method_66333(class_9886.field_52588, 10F, -2.2F))), FLYING_RAPIER = reg("flying_rapier", s -> new class_1792(s.method_66333(class_9886.field_52588, 10F, -1.6F))), GLASS_MIRROR = reg("glass_mirror", s -> new MirrorWeaponItem(s.method_7889(1))), SOUL_RAPER = reg("soul_raper", s -> new class_1792(s.method_66333(class_9886.field_52590, 10F, -2.4F)));

    /**
     * The helper subsystems are initialized before any handler here is registered, so their state
     * exists before the first event can reach it.
     */
    @Override public void onInitialize() {
        NightmareCreatures.initialize();
        SupremeDomains.initialize();
        AwakeningTrialMobs.initialize();
        SupremeAbilities.initialize();
        MemoryItems.initialize();
        // Adds every mod item, in this order, to the vanilla "combat" item group.
        ItemGroupEvents.modifyEntriesEvent(class_5321.method_29179(class_7924.field_44688, class_2960.method_60656("combat"))).register(e -> List.of(KNIGHT_HELMET, KNIGHT_CHESTPLATE, KNIGHT_LEGGINGS, KNIGHT_BOOTS, GLASS_HELMET, GLASS_CHESTPLATE, GLASS_LEGGINGS, GLASS_BOOTS, ENDER_BALL, SOUL_ESSENCE_BOTTLE, SHADOW_LANTERN, SHADOW_CODE_BOOK, DREAMING_HEART, COLOSSEUM_ECHO, LONG_SWORD, FLAME_SWORD, FLYING_RAPIER, GLASS_MIRROR, SOUL_RAPER, FALLING_SWORD, KAI_BOW, SILVER_ARROW, WEAVER_MEMORY).forEach(((class_1761.class_7704)e)::method_45421));
        // A true result from handleShadowCode means the text was taken as a code, and returning
        // false keeps it out of public chat.
        ServerMessageEvents.ALLOW_CHAT_MESSAGE.register((msg, p, t) -> !handleShadowCode(p, msg.method_46291().getString().trim()));
        // A soul-aspect awakening trial lets the player survive one death; every other death goes
        // ahead.
        ServerLivingEntityEvents.ALLOW_DEATH.register((e, s, a) -> {
            if (e instanceof class_3222 p) {
                Data d = data(p);
                // awakeningRevived turns the revival into a one-shot; it is reset only when the
                // trial fails or ends.
                if (d.awakeningActive && d.awakeningAspect.equals("soul") && !d.awakeningRevived) {
                    d.awakeningRevived = true;
                    p.method_6033(p.method_6063()); p.method_5646();
                    p.method_6092(new class_1293(class_1294.field_5924, 200, 1, false, true, true));
                    particles(p.method_51469(), p.method_73189(), 0x1122AA, 40);
                    p.method_51469().method_8396(null, p.method_24515(), class_3417.field_14981, class_3419.field_15248, 0.6F, 1.2F);
                    p.method_7353(class_2561.method_43470("§5Your soul returns from death. Now kill an Iron Golem to awaken."), false);
                    return false;
                }
            }
            return true;
        });
        ServerLivingEntityEvents.AFTER_DEATH.register((e, src) -> {
            // A player's death clears cooldowns, fails a running ascension or awakening trial and
            // resets the revival flag, so the next awakening attempt may revive again.
            if (e instanceof class_3222 dead) { clearCooldownState(dead); DreamCitadels.releaseOnDeath(dead); Data d = data(dead); if (d.ascension) { clearTrial(dead, false); dead.method_7353(class_2561.method_43470("§cAscension trial failed. Use /aspect ascended at level 15 to retry."), false); } if (d.awakeningActive) { AwakeningTrialMobs.clear(dead); d.awakeningActive = false; d.awakeningTicks = 0; d.awakeningRevived = false; dead.method_7353(class_2561.method_43470("§cAwakening trial failed. Sleep again to retry; no new Ender Ball is needed."), false); } }
            DreamCitadels.onDeath(e);
            // Summoned entities grant nothing, and the knight branch returns early, so neither
            // counts toward essence or XP.
            if (SupremeAbilities.isSummon(e)) return;
            if (isColosseumKnight(e)) {
                if (src.method_5529() instanceof class_3222 kp) handleColosseumKnightDeath((class_1632)e, kp);
                else handleColosseumKnightNonPlayerDeath((class_1632)e);
                return;
            }
            // Everything below needs a player killer; environmental kills end here.
            if (!(src.method_5529() instanceof class_3222 p)) return;
            if (isWeaver(e)) {
                p.method_7270(new class_1799(WEAVER_MEMORY));
                p.method_7353(class_2561.method_43470("§dThe Weaver's Memory is yours. Sneak-right-click it to cycle traps; right-click ground to place the selected trap."), false);
                particles(p.method_51469(), e.method_73189(), 0xD9B3FF, 48);
            }
            Data d = data(p);
            // A revived soul trial ends when the player kills the entity type that the revival
            // message names, and it grants no kill XP.
            if (d.awakeningActive && d.awakeningAspect.equals("soul") && d.awakeningRevived && e.method_5864() == class_1299.field_6147) { finishAwakening(p); return; }
            if (!isAwakened(d)) return;
            // Essence gain is min(30, 5 + max(1, round(maxHealth / 8))): max health 20 gives
            // round(2.5)=3, so +8; max health 300 gives 5+38, capped at 30. The new total is
            // clamped to essenceCap.
            if (d.aspect.equals("soul")) { int gain = Math.min(30, 5 + Math.max(1, Math.round(e.method_6063()/8))); d.essence = Math.min(essenceCap(p), d.essence+gain); particles(p.method_51469(), e.method_73189(), 0x1122AA, 28); p.method_7353(class_2561.method_43470("§1Soul Essence +"+gain), true); if (d.domainTicks>0) p.method_6025(2F); }
            var trial = TRIAL_MOBS.get(p.method_5667()); if (trial != null) trial.remove(e.method_5628());
            // The level cap is 25 for supreme players and 15 otherwise; non-mob kills never count,
            // and above level 10 only nightmare creatures do.
            if (d.ascension) return; int cap = d.supreme ? 25 : 15; if (d.level >= cap) return; int nightmare = NightmareCreatures.level(e); if (!(e instanceof class_1308) || (d.level > 10 && nightmare == 0)) return;
            // A nightmare kill is worth its level times 5 (level 3 gives 15); an ordinary mob
            // gives 1.
            int gained = nightmare > 0 ? nightmare * 5 : 1; d.xp += gained; if (nightmare > 0) p.method_7353(class_2561.method_43470("§5Nightmare "+nightmare+" defeated: +"+gained+" Core kills."), true);
            // Each level costs level*5 XP, with the remainder carried over: at level 3 with 20 XP,
            // 15 is spent and level 4 keeps 5. Reaching 15 starts ascension, zeroes XP and stops
            // the loop.
            while (d.level < cap && d.xp >= d.level*5) { d.xp-=d.level*5; d.level++; p.method_6025(1F); p.method_7353(class_2561.method_43470("§dAspect level "+d.level+" reached — "+rank(d)+". HP increased by 1."), false); if (d.level==11) p.method_7353(class_2561.method_43470("§cStrength I unlocked."), false); if (d.level==15) { startAscension(p); d.xp=0; break; } }
            // XP does not bank past the cap.
            if (d.level >= cap) d.xp = 0;
        });
        AttackEntityCallback.EVENT.register((p, w, h, t, hit) -> {
            if (p instanceof class_3222 sp) {
                if (isColosseumKnight(t)) {
                    // A player for whom method_68878 is true (the same test that skips item
                    // consumption) is not stunned. Instead their game mode is changed and they are
                    // pulled toward the knight.
                    if (sp.method_68878()) {
                        class_1632 knight = (class_1632)t;
                        sp.method_7336(class_1934.field_9215);
                        // Aims at a point one block above the knight's position. The pull is
                        // applied only when the squared offset exceeds 0.01, so a near-zero vector
                        // is never normalized.
                        class_243 gripDirection = knight.method_73189().method_1031(0, 1, 0).method_1020(sp.method_73189());
                        if (gripDirection.method_1027() > 0.01) sp.method_18799(gripDirection.method_1029().method_1021(0.38).method_1031(0, 0.12, 0));
                        sp.field_64356 = true;
                        // The taunt window ends 100 ticks from now and the throw is due 8 ticks
                        // from now, both on this player's tick counter.
                        CREATIVE_KNIGHT_PUNK_UNTIL.put(sp.method_5667(), sp.field_6012 + 100);
                        CREATIVE_KNIGHT_THROW_TICK.put(sp.method_5667(), sp.field_6012 + 8);
                        CREATIVE_KNIGHT_GRABBERS.put(sp.method_5667(), knight.method_5667());
                        w.method_8396(null, t.method_24515(), class_3417.field_14649, class_3419.field_15248, 1F, 0.8F);
                        particles((class_3218)w, t.method_73189().method_1031(0,1,0), 0xD0D7DC, 36);
                        return class_1269.field_5811;
                    }
                    // The knight's shield stops the attacker and stuns them.
                    w.method_8396(null, t.method_24515(), class_3417.field_15150.comp_349(), class_3419.field_15248, 1F, 1.35F);
                    // Zeroing the velocity halts the attacker's momentum before the 60-tick
                    // effects go on.
                    sp.method_18799(class_243.field_1353); sp.field_64356 = true;
                    sp.method_6092(new class_1293(class_1294.field_5909, 60, 10, false, false, true)); // Slowness
                    sp.method_6092(new class_1293(class_1294.field_5911, 60, 1, false, false, true)); // Weakness
                    particles((class_3218)w, t.method_73189().method_1031(0,1,0), 0xD0D7DC, 28);
                    sp.method_7353(class_2561.method_43470("§7The knight's metal shield rings — you are stunned!"), true);
                    return class_1269.field_5811;
                }
                // Only awakened players get the aspect effects below.
                Data d = data(sp); if (!isAwakened(d)) return class_1269.field_5811;
                // Manifest is broken by any attack and its effect is removed.
                if (d.manifest) { d.manifest = false; sp.method_6016(class_1294.field_5904); sp.method_7353(class_2561.method_43470("§cShadow Manifest ended by attacking."), true); }
                if (d.domainTicks>0 && d.domainKind.equals("swords") && t instanceof class_1309 domainTarget) slashParticles((class_3218)w, sp, domainTarget);
                if (sp.method_6047().method_31574(FLAME_SWORD) && t instanceof class_1309 target) { igniteWhiteFire(target); particles((class_3218)w, target.method_73189(), 0xFFFFFF, 14); }
                // Soul Raper removes one effect from the target, applies 40 ticks of weakness and
                // 20 of slowness, and deals 4 extra damage, all only with the soul aspect.
                if (d.aspect.equals("soul") && sp.method_6047().method_31574(SOUL_RAPER) && t instanceof class_1309 target) { target.method_6016(class_1294.field_5907); target.method_6092(new class_1293(class_1294.field_5911, 40, 1, false, false, true)); target.method_6092(new class_1293(class_1294.field_5909, 20, 0, false, false, true)); damage(target, sp.method_48923().method_48831(), 4F); particles((class_3218)w, target.method_73189(), 0x1122AA, 18); }
                if (d.aspect.equals("swords") && sp.method_6047().method_31573(class_3489.field_42611)) {
                    // Mastery is min(3, swordXp / 20) from hits with tagged weapons: 20 hits give
                    // +1, and 60 or more give the cap of +3.
                    d.swordXp++; int old=d.swordMastery; d.swordMastery=Math.min(3,d.swordXp/20);
                    if (d.swordMastery!=old) sp.method_7353(class_2561.method_43470("§fPassive Sword Mastery increased to +"+d.swordMastery+" damage."), true);
                }
                // The last living target struck is recorded for the prediction aspect, even when
                // no silver arrow is held.
                if (d.aspect.equals("prediction") && t instanceof class_1309 target) { GUARDIAN_TARGETS.put(sp.method_5667(), target.method_5667()); if (sp.method_6047().method_31574(SILVER_ARROW)) particles((class_3218)w, target.method_73189(), 0xFF3333, 10); }
                // Particles appear only on even ticks of the attacker's counter.
                if (d.aspect.equals("prediction") && sp.field_6012%2==0) particles((class_3218)w, sp.method_73189(), 0xFF3333);
            }
            return class_1269.field_5811;
        });
        // The checks run in order, and the first one that returns ends the evaluation, so a
        // guardian intercept takes precedence over domain immunity, parry and reflection.
        ServerLivingEntityEvents.ALLOW_DAMAGE.register((e,s,a) -> {
            // A player's own summoned colosseum knight can never hurt them; other knights fall
            // through to the normal rules.
            if (e instanceof class_3222 wp && s.method_5529() instanceof class_1632 knight && isColosseumKnight(knight) && SUMMONED_KNIGHTS.contains(knight.method_5667()) && wp.method_5667().equals(KNIGHT_OWNERS.get(knight.method_5667()))) return false;
            if (!(e instanceof class_3222 p)) return true;
            Data d=data(p); if(!isAwakened(d)) return true;
            // Looks within an 8-block expanded box for the guardian by UUID and deals the full
            // incoming amount to the first living match in the player's place.
            UUID gid=GUARDIANS.get(p.method_5667()); if(gid!=null) for(class_1297 g:p.method_51469().method_8333(p,p.method_5829().method_1014(8),en->en.method_5667().equals(gid))) if(g instanceof class_1309 l&&l.method_5805()){damage(l,p.method_48923().method_48831(),a);particles(p.method_51469(),l.method_73189(),0xC0C0C0,12);return false;}
            // An active prediction domain cancels every hit outright.
            if(d.domainTicks>0&&d.domainKind.equals("prediction")){particles(p.method_51469(),p.method_73189(),0xFFD9FF,8);return false;}
            // The swords domain only draws slash particles here and does not cancel the damage.
            if(d.domainTicks>0&&d.domainKind.equals("swords")&&s.method_5529() instanceof class_1309 slasher)slashParticles(p.method_51469(),slasher,p);
            // Parry: negate the hit during the window and counter a living attacker
            if(d.aspect.equals("swords")&&d.parryUntil>p.field_6012){if(s.method_5529() instanceof class_1309 l){damage(l,p.method_48923().method_48802(p),SupremeDomains.slashBonus(p,18+d.swordMastery*2));particles(p.method_51469(),l.method_73189(),0xFFFFFF,30);}particles(p.method_51469(),p.method_73189(),0xFFFFFF,30);return false;}
            // Mirror reflection barrier
            if(d.aspect.equals("glass")&&REFLECTION_TTL.getOrDefault(p.method_5667(),0)>p.field_6012){if(s.method_5529() instanceof class_1309 l&&l.method_5805()){damage(l,p.method_48923().method_48802(p),Math.max(4F,a*1.5F));particles(p.method_51469(),p.method_73189(),0x99DDFF,28);particles(p.method_51469(),l.method_73189(),0x99DDFF,28);}return false;}
            // Glass Mirror weapon reflects the hit back at a living attacker.
            if(d.aspect.equals("glass")&&p.method_6047().method_31574(GLASS_MIRROR)&&s.method_5529() instanceof class_1309 l&&l.method_5805()){damage(l,p.method_48923().method_48802(p),a);particles(p.method_51469(),l.method_73189(),0x99DDFF,24);return false;}
            // While dangerCooldown is ahead of the tick counter, each hit has a 30% chance to be
            // dodged.
            if(d.aspect.equals("prediction")&&d.dangerCooldown>p.field_6012&&p.method_59922().method_43057()<0.3F){dodgeAnimation(p.method_51469(),p);return false;}
            return true;
        });
        // Client-side calls pass. Using the Weaver Memory on a block places a trap only for
        // awakened players and is refused otherwise. A class_2244 block only prompts awakened
        // players outside the dream world and never blocks the use.
        UseBlockCallback.EVENT.register((p,w,h,hit)->{if(w.method_8608()||!(p instanceof class_3222 sp))return class_1269.field_5811;class_1799 held=sp.method_5998(h);if(held.method_31574(WEAVER_MEMORY)){return isAwakened(data(sp))?useWeaverMemory(sp,h,hit):class_1269.field_5814;}if(w.method_8320(hit.method_17777()).method_26204() instanceof class_2244){Data d=data(sp);if(isAwakened(d)&&!sp.method_51469().method_27983().equals(DREAM_WORLD))sp.method_7353(class_2561.method_43470("§5The Dream is calling. Use /dream enter to enter, or ignore this feeling."),false);}return class_1269.field_5811;});
        // The Ender Ball always runs awaken. The listed power items are refused with a message
        // until the player is awakened.
        UseItemCallback.EVENT.register((p,w,h)->{if(w.method_8608()||!(p instanceof class_3222 sp))return class_1269.field_5811;class_1799 s=p.method_5998(h);if(s.method_31574(ENDER_BALL)){awaken(sp,s);return class_1269.field_5812;}if(!isAwakened(data(sp))&&(s.method_31574(GLASS_MIRROR)||s.method_31574(SOUL_ESSENCE_BOTTLE)||s.method_31574(DREAMING_HEART)||s.method_31574(COLOSSEUM_ECHO)||s.method_31574(WEAVER_MEMORY))){sp.method_7353(class_2561.method_43470("§cComplete your awakening trial before using powers."),true);return class_1269.field_5814;}
            // The order of checks matters: an active cooldown refuses first, then 2 essence must
            // be spent, and only after that is the 360-tick cooldown set, so a failed spend never
            // triggers the cooldown.
            if(s.method_31574(GLASS_MIRROR)){if(sp.method_7357().method_7904(s)){sp.method_7353(class_2561.method_43470("§cGlass Mirror cooldown: "+(sp.method_7357().method_7905(s,0)*18)+"s"),true);return class_1269.field_5814;}if(!spendEssence(sp,2))return class_1269.field_5814;sp.method_7357().method_62835(s,360);sp.method_7353(class_2561.method_43470("§bGlass Mirror ready; cooldown set to 18 seconds."),true);return class_1269.field_5812;}
            // Restores up to 100 essence, clamped to the cap, and reports the real gain: 250 of
            // 300 gives "+50 (300/300)". The bottle is used up only when method_68878 is false,
            // and the 60-tick cooldown is set before the restore.
            if(s.method_31574(SOUL_ESSENCE_BOTTLE)){if(sp.method_7357().method_7904(s))return class_1269.field_5814;sp.method_7357().method_62835(s,60);Data d=data(sp);double c=essenceCap(sp),b=d.essence;d.essence=Math.min(c,d.essence+100);if(!sp.method_68878())s.method_7934(1);sp.method_7353(class_2561.method_43470("§bSoul Essence restored: +"+(int)(d.essence-b)+" ("+(int)d.essence+"/"+(int)c+")"),true);return class_1269.field_5812;}
            // Enters the dream first and then uses up one heart, again skipped when method_68878
            // is true.
            if(s.method_31574(DREAMING_HEART)){enterDream(sp);if(!sp.method_68878())s.method_7934(1);return class_1269.field_5812;}
            // Works only from hand field_5808 and passes the sneak state on to the summon.
            if(s.method_31574(COLOSSEUM_ECHO)&&h==class_1268.field_5808)return summonColosseumKnight(sp,sp.method_5715());
            return class_1269.field_5811;});
        UseEntityCallback.EVENT.register((p,w,h,e,hit)->{if(w.method_8608()||!(p instanceof class_3222 sp))return class_1269.field_5811;if(sp.method_5998(h).method_31574(WEAVER_MEMORY)){if(!isAwakened(data(sp)))return class_1269.field_5814;applyWeaverMemory(sp,e);return class_1269.field_5812;}
            // Any armor stand whose custom name contains "statue", in any letter case, opens the
            // ability list. Locale.ROOT keeps the lowercasing the same on every locale.
            if(e instanceof class_1531 statue&&statue.method_5797()!=null&&statue.method_5797().getString().toLowerCase(Locale.ROOT).contains("statue")){showAspectAbilities(sp);return class_1269.field_5812;}
            // Inserts a copy of the dropped stack into the inventory and writes what is left back
            // onto the entity. Once nothing remains, the entity and its contact cooldown entry are
            // removed. Only swords lying inside an active Swords Domain can be pulled.
            if(e instanceof class_1542 dropped&&isDomainFallingSword(dropped)&&inActiveSwordDomain(sp.method_51469().method_8503(),sp.method_51469(),dropped.method_73189())){class_1799 armorCheck=dropped.method_6983().method_7972();if(sp.method_31548().method_7394(armorCheck)){dropped.method_6979(armorCheck);if(armorCheck.method_7960()){FALLING_SWORD_CONTACT_COOLDOWNS.remove(dropped.method_5667());dropped.method_31472();}particles(sp.method_51469(),dropped.method_73189().method_1031(0,.35,0),0xFFFFFF,18);sp.method_7353(class_2561.method_43470("§fYou pull the Falling Sword from the Swords Domain."),true);return class_1269.field_5812;}}
            // Scans every clone entry and swaps only when the stand is this player's own clone.
            if(e instanceof class_1531 as)for(var en:CLONES.entrySet())if(en.getValue().id.equals(as.method_5667())&&en.getKey().equals(sp.method_5667())){swapWithClone(sp,as);return class_1269.field_5812;}return class_1269.field_5811;});
        // Per-player ticks run first for each online player, then the world-wide routines, with
        // the dream citadels last.
        ServerTickEvents.END_SERVER_TICK.register(s->{for(class_3222 p:s.method_3760().method_14571()){tick(p);tickFlaws(p);tickDream(p);}tickCreativeKnightTaunts(s);tickWhiteFire(s);tickPerfectShotArrows(s);tickShadowMovement(s);tickFallingSwords(s);tickColosseumKnights(s);tickWeaverEncounters(s);tickPlacedWeaverTraps(s);DreamCitadels.tick(s);});
        // The command tree is built by commands(d) each time the registration event fires.
        CommandRegistrationCallback.EVENT.register((d,r,e)->commands(d));
    }

}
