/*
 * Looks up a player's ability by name and applies its effects in the world. performAbility
 * lowercases the name and maps power_N slots to aspect abilities. It then runs a fixed chain of
 * gates (awakening, level, web trap, domain suppression, ultimate level, cooldown) before an
 * if-chain picks one branch. Successful branches end in use(p, ability) and refusals in fail(p,
 * message). Per-player state lives in the Data object from data(p) and in the static maps keyed by
 * the caster's UUID, which some abilities write and others read: shadow_mark or death_mark fill
 * MARK, and shadow_move consumes it.
 */
package com.galnolio.shadow_slave;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.fabricmc.api.ModInitializer;
import net.minecraft.class_1268;
import net.minecraft.class_1293;
import net.minecraft.class_1294;
import net.minecraft.class_1297;
import net.minecraft.class_1304;
import net.minecraft.class_1309;
import net.minecraft.class_1531;
import net.minecraft.class_1588;
import net.minecraft.class_1753;
import net.minecraft.class_1792;
import net.minecraft.class_238;
import net.minecraft.class_243;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_5134;
import net.minecraft.class_5321;
import net.minecraft.class_7924;

public final class ShadowSlaveMod implements ModInitializer {
    /**
     * Keyed by caster UUID; the value is a Data built from the clone entity's UUID. shadow_clone
     * checks cloneOf first, so a second use swaps places with the clone instead of adding another
     * entry.
     */
    private static final Map<UUID, Data> CLONES = new ConcurrentHashMap<>();
    /**
     * Caster UUID to marked entity UUID. Written by shadow_mark and death_mark, each new mark
     * replacing the old one; in this method it is removed only when shadow_move actually seizes
     * the target.
     */
    private static final Map<UUID, UUID> MARK = new ConcurrentHashMap<>();
    /**
     * Set to 600 each time a clone spawns; unlike REFLECTION_TTL it holds a plain count, not a
     * deadline derived from field_6012.
     */
    private static final Map<UUID, Integer> CLONE_TTL = new ConcurrentHashMap<>();
    /**
     * Only the presence of the caster's UUID matters here: any entry blocks every ability checked
     * after the level gate, whatever the Integer value.
     */
    private static final Map<UUID, Integer> WEAVER_TRAPS = new ConcurrentHashMap<>();
    /**
     * Caster UUID to the UUID of the current reflection copy; reflection removes the previous
     * entry before spawning the next, so one copy is tracked per caster.
     */
    private static final Map<UUID, UUID> REFLECTIONS = new ConcurrentHashMap<>();
    /**
     * Holds an absolute deadline, field_6012 at cast plus 40, which matches the 2 seconds in the
     * reflection message at the 20-per-second rate the cooldown message divides by.
     */
    private static final Map<UUID, Integer> REFLECTION_TTL = new ConcurrentHashMap<>();

    /**
     * Built once during class initialisation through reg under the id kai_bow; perfect_shot
     * compares held stacks against this exact item with method_31574.
     */
    public static final class_1792 KAI_BOW = reg("kai_bow", s -> new class_1753(s.method_7895(768).method_61649(1)));

    /**
     * Returns what fail or use return, or a literal: 0 for the silent level check and for a domain
     * clash, 1 for dodge and for toggles that skip use. The gate order matters: a name produced by
     * power_N mapping is still aliased and checked by every later gate, and dodge returns only
     * after the domain suppression check.
     */
    private static int performAbility(class_3222 p, String raw) {
        String ability = raw.toLowerCase(Locale.ROOT);
        Data x = data(p);
        // Awakening is checked before anything else, so an unawakened player gets this message
        // even for unknown ability names.
        if (!isAwakened(x)) return fail(p, "Use an Ender Ball, sleep, and complete your awakening trial before using powers.");
        // power_1 .. power_6 map to the aspect's own abilities
        if (ability.matches("power_[1-6]")) ability = powerFor(x.aspect, ability.charAt(6) - '0');
        // A level below 1 returns 0 with no message, unlike the other gates. This runs after
        // power_N mapping: for "power_3", charAt(6) is '3' and '3' - '0' gives 3, so
        // powerFor(x.aspect, 3) chose the name checked from here on.
        if (x.level < 1) return 0;
        // Placed before dodge and every toggle, so a WEAVER_TRAPS entry blocks those too.
        if (WEAVER_TRAPS.containsKey(p.method_5667())) return fail(p, "The Weaver's web holds your Aspect shut. Break the cobweb trap to use abilities.");
        // Both spellings reach the _transcendent_domain branch: prediction_domain becomes
        // prediction_transcendent_domain, from which that branch derives dk = "prediction".
        if (ability.equals("prediction_domain")) ability = "prediction_transcendent_domain";
        // A swords domain suppresses abilities for its whole duration; a shadow domain does so
        // only once domainTicks is 140 or below. For example, a shadow domain at 141 lets
        // shadow_step through and at 140 refuses it. Domain abilities stay usable, so a recast or
        // clash can still happen. Only the caster's own Data is read.
        if (x.domainTicks > 0 && (x.domainKind.equals("swords") || (x.domainKind.equals("shadow") && x.domainTicks <= 140)) && !ability.endsWith("_transcendent_domain")) return fail(p, "Aspect abilities are suppressed inside this domain.");
        // Returns before the cooldown and use steps, so dodge never reads or records a cooldown in
        // this method.
        if (ability.equals("dodge")) return 1;
        // Ultimate abilities need Aspect Level 10
        if ((ability.equals("incarnation") || ability.equals("mirror_realm") || ability.equals("fate_rewrite") || ability.equals("absolute_blade")) && x.level < 10) return fail(p, "Ultimate abilities unlock at Aspect Level 10.");
        // While shadowMoving is set, the cooldown is forced to 0, so the second activation that
        // places the shadow is not blocked by whatever the first activation's use recorded.
        int cooldown = ability.equals("shadow_move") && x.shadowMoving ? 0 : cooldown(p, ability);
        // Dividing by 20.0 keeps fractions: a remaining 50 prints "2.5s", where integer division
        // would print 2.
        if (cooldown > 0) return fail(p, "Ability " + ability + " cooldown: " + cooldown / 20.0 + "s");
        class_3218 w = p.method_51469();
        if (ability.equals("shadow_move")) {
            if (!x.aspect.equals("shadow")) return fail(p, "Shadow Movement belongs to the Shadow aspect.");
            // The first activation only records the caster's current coordinates in shadowX/Y/Z
            // and sets shadowMoving; this method never moves those coordinates afterwards.
            if (!x.shadowMoving) {
                x.shadowMoving = true;
                x.shadowX = p.method_23317();
                x.shadowY = p.method_23318();
                x.shadowZ = p.method_23321();
                p.method_7353(class_2561.method_43470("\u00a78Shadow Movement active: use W/A/S/D to place your shadow, then use the ability again."), true);
                shadowFloorParticles(w, new class_243(x.shadowX, x.shadowY, x.shadowZ), 45);
                return use(p, ability);
            }
            // Cleared before the target search, so even when no target is found the next use
            // starts a fresh first activation.
            x.shadowMoving = false;
            class_1297 victim = null;
            UUID marked = MARK.get(p.method_5667());
            if (marked != null) {
                class_1297 candidate = w.method_66347(marked);
                // The mark counts only if method_66347 finds it in this world, it is a class_1309,
                // it passes method_5805 and it isn't the caster; otherwise victim stays null and
                // the mark stays in MARK.
                if (candidate instanceof class_1309 l && l.method_5805() && candidate != p) victim = candidate;
            }
            if (victim instanceof class_1309 l) {
                // The target UUID and a 50-tick counter are stored in the caster's Data; the hit
                // made here is a flat 10 damage.
                x.shadowAttackTarget = l.method_5667();
                x.shadowAttackTicks = 50;
                l.method_5875(true);
                l.field_5960 = true;
                damage(l, p.method_48923().method_48831(), 10.0F);
                // The mark is consumed only on a successful seize, so a failed attempt can be
                // retried against the same mark.
                MARK.remove(p.method_5667());
                l.method_5834(false);
                p.method_7353(class_2561.method_43470("\u00a78Your shadow races across the floor, seizes " + l.method_5477().getString() + ", and begins thrashing them underground."), true);
            } else {
                p.method_7353(class_2561.method_43470("\u00a77Mark an entity first; the shadow found no marked target."), true);
            }
            // Both outcomes reach use, so a second activation that finds no target still counts as
            // a use.
            return use(p, ability);
        }
        if (ability.equals("soul_shockwave")) {
            if (!x.aspect.equals("soul")) return fail(p, "Soul Shockwave belongs to the Soul aspect.");
            class_243 o = p.method_33571(), r = p.method_5828(1.0F);
            // Beam visual: a burst every 0.45 blocks from 1 to 18 along the look vector, about 38
            // bursts.
            for (double d = 1.0; d <= 18.0; d += 0.45) particles(w, o.method_1019(r.method_1021(d)), 0x071044, 3);
            // The hit area is the axis-aligned box spanning the origin and the 18-block endpoint,
            // grown by 1.5. Aiming diagonally widens it far beyond a thin beam: at 45 degrees
            // between x and z it is about 15.7 blocks across in each.
            for (class_1297 e : w.method_8333(p, new class_238(o, o.method_1019(r.method_1021(18.0))).method_1014(1.5), v -> v instanceof class_1309 && v != p && v.method_5805())) {
                if (e instanceof class_1309 l) {
                    damage(l, p.method_48923().method_48831(), 12.0F);
                    // Each hit target also gets three class_1293 effects lasting 35, 45 and 35
                    // ticks, the last at amplifier 2.
                    l.method_6092(new class_1293(class_1294.field_38092, 35, 0, false, false, true));
                    l.method_6092(new class_1293(class_1294.field_5916, 45, 0, false, false, true));
                    l.method_6092(new class_1293(class_1294.field_5909, 35, 2, false, false, true));
                    if (l instanceof class_3222 sp) sp.method_7353(class_2561.method_43470("\u00a71A Soul Shockwave shakes your vision."), true);
                }
            }
            particles(w, p.method_73189(), 0x071044, 100);
            return use(p, ability);
        }
        if (ability.equals("shadow_clone")) {
            class_1297 old = cloneOf(p);
            // An existing clone makes this use a swap, and the swap still goes through use.
            if (old != null) { swapWithClone(p, old); return use(p, ability); }
            // The new copy is placed one block off in both +x and +z from the caster.
            class_1531 c = createVisualCopy(w, p, p.method_23317() + 1.0, p.method_23318(), p.method_23321() + 1.0);
            c.method_5665(class_2561.method_43470("\u00a78" + p.method_5477().getString() + "'s Shadow Clone"));
            c.method_5880(true);
            c.method_5875(false);
            // Every class_1304 slot on the clone receives method_7972 of the caster's stack in the
            // same slot.
            for (class_1304 s : class_1304.values()) c.method_5673(s, p.method_6118(s).method_7972());
            c.method_5996(class_5134.field_23716).method_6192(p.method_6063());
            c.method_6033(p.method_6032());
            w.method_8649(c);
            // Registered only after method_8649 spawns the entity; CLONE_TTL restarts at 600 for
            // every new clone.
            CLONES.put(p.method_5667(), new Data(c.method_5667()));
            CLONE_TTL.put(p.method_5667(), 600);
            particles(w, c.method_73189(), 0x111111);
            return use(p, ability);
        }
        if (ability.equals("shadow_step") || ability.equals("teleport")) {
            // A marked entity takes precedence over whatever the caster is looking at.
            class_1297 t = marked(p);
            class_243 d;
            // At night an unmarked step travels freely
            if (t == null && w.method_23886()) d = nightDestination(w, p, 30.0);
            else {
                // Reached by day with no mark, or whenever a mark exists; the looked-at entity
                // within 30 blocks is the fallback only when there is no mark.
                if (t == null) t = look(p, 30.0);
                if (t == null) return fail(p, "Look at an entity, or use Shadow Step at night for free-range travel.");
                if (t.method_73183() != w) return fail(p, "The shadow is in another dimension.");
                // findShadow picks a spot near t; a null from it or from nightDestination leads to
                // the space message below.
                d = findShadow(w, t);
            }
            if (d == null) return fail(p, "That shadow does not have two blocks of space.");
            // Yaw and pitch are copied from the caster, so the teleport keeps the view direction.
            teleport(p, w, d.field_1352, d.field_1351, d.field_1350, p.method_36454(), p.method_36455());
            particles(w, d, 0x111111, 28);
            return use(p, ability);
        }
        if (ability.equals("shadow_mark")) {
            class_1297 t = look(p, 30.0);
            // An empty look still reaches use, so a missed shadow_mark counts as a use; a hit
            // replaces any earlier mark in MARK.
            if (t != null) { MARK.put(p.method_5667(), t.method_5667()); t.method_5834(true); particles(w, t.method_73189(), 0x111111); }
            return use(p, ability);
        }
        if (ability.equals("shadow_manifest")) {
            if (!x.aspect.equals("shadow")) return fail(p, "Shadow Manifest is only unlocked for the Shadow aspect.");
            // manifest is only ever set to true here; nothing in this method clears it.
            x.manifest = true;
            p.method_6092(new class_1293(class_1294.field_5905, 160, 0, false, false, true));
            particles(w, p.method_73189(), 0x111111, 36);
            return use(p, ability);
        }
        if (ability.equals("shadow_binding")) {
            // Requires both the shadow aspect and level 8, stricter than the general level check.
            if (!x.aspect.equals("shadow") || x.level < 8) return fail(p, "Shadow Binding requires Shadow Rank 8.");
            class_1297 t = lookLiving(p, 30.0);
            if (t == null) return fail(p, "Look at a mob or player within 30 blocks.");
            t.method_5834(true);
            // Motion is zeroed once. Only class_1309 targets then get the two 160-tick effects at
            // amplifiers 10 and 4; a non-living target gets just the flag and the zeroed motion.
            t.method_18800(0.0, 0.0, 0.0);
            if (t instanceof class_1309 l) {
                l.method_6092(new class_1293(class_1294.field_5909, 160, 10, false, false, true));
                l.method_6092(new class_1293(class_1294.field_5911, 160, 4, false, false, true));
            }
            particles(w, t.method_73189(), 0x111111, 60);
            return use(p, ability);
        }
        if (ability.equals("flame_weapon")) return weapon(p, "fire");
        if (ability.equals("future_sight")) {
            class_1297 t = lookLiving(p, 24.0);
            if (t == null) return fail(p, "Look at an entity.");
            t.method_5834(true);
            particles(w, t.method_73189(), 0xFF2222, 30);
            return use(p, ability);
        }
        if (ability.equals("danger_sense")) {
            // Stores an absolute value, field_6012 now plus 240 (1000 becomes 1240), not a
            // countdown.
            x.dangerCooldown = p.field_6012 + 240;
            p.method_7353(class_2561.method_43470("\u00a7cDanger Sense active: predicted attacks trigger a clean evasive dodge."), true);
            particles(w, p.method_73189(), 0xFF2222, 30);
            return use(p, ability);
        }
        if (ability.equals("path_of_fate")) {
            class_243 d = p.method_5828(1.0F);
            // Fifteen bursts one block apart along the look vector, starting from method_73189
            // rather than the method_33571 point used by soul_shockwave.
            for (int i = 1; i <= 15; i++) particles(w, p.method_73189().method_1019(d.method_1021(i)), 0xFF2222, 8);
            p.method_6092(new class_1293(class_1294.field_5904, 80, 0, false, false, true));
            return use(p, ability);
        }
        if (ability.equals("memory_echo")) {
            class_1297 t = look(p, 12.0);
            particles(w, t == null ? p.method_73189() : t.method_73189(), 0xFF2222, 70);
            p.method_7353(class_2561.method_43470("\u00a7cMemory Echo: recent traces revealed."), true);
            return use(p, ability);
        }
        if (ability.equals("true_sight")) {
            // Flags every class_1309 in the caster's bounding box grown by 24; unlike other scans,
            // the predicate has no method_5805 filter.
            for (class_1297 e : w.method_8333(p, p.method_5829().method_1014(24.0), v -> v instanceof class_1309 && v != p)) e.method_5834(true);
            p.method_6092(new class_1293(class_1294.field_5925, 240, 0, false, false, true));
            particles(w, p.method_73189(), 0xFF2222, 60);
            return use(p, ability);
        }
        if (ability.equals("fate_rewrite")) {
            p.method_6092(new class_1293(class_1294.field_5907, 60, 4, false, false, true));
            p.method_6092(new class_1293(class_1294.field_5924, 60, 2, false, false, true));
            particles(w, p.method_73189(), 0xFF2222, 90);
            p.method_7353(class_2561.method_43470("\u00a7cFate Rewrite: your last action is rejected."), true);
            return use(p, ability);
        }
        if (ability.equals("soul_sight")) {
            for (class_1297 e : w.method_8333(p, p.method_5829().method_1014(24.0), v -> v instanceof class_1309 && v != p)) {
                if (e instanceof class_1309 l) {
                    // The flag becomes whether method_43048(5) returned 0 and is cleared
                    // otherwise, so entities flagged earlier can lose it. Each scanned entity also
                    // sends its own chat line.
                    e.method_5834(e.method_59922().method_43048(5) == 0);
                    // Anything not of class_1588 is labelled Neutral. HP figures are rounded, so
                    // 7.6 of 20.0 shows as 8/20.
                    p.method_7353(class_2561.method_43470("\u00a7bSoul Sight: " + e.method_5477().getString() + " HP " + Math.round(l.method_6032()) + "/" + Math.round(l.method_6063()) + " \u2014 " + (e instanceof class_1588 ? "Hostile" : "Neutral") + "; weaknesses: magic"), false);
                }
            }
            particles(w, p.method_73189(), 0x9ED8FF, 55);
            return use(p, ability);
        }
        if (ability.equals("perfect_shot")) {
            if (!p.method_6047().method_31574(KAI_BOW) && !p.method_6079().method_31574(KAI_BOW)) return fail(p, "Hold Kai's Enhanced Bow to toggle Perfect Shot.");
            // A toggle: field_5910 is removed only when switching off, and the branch returns 1
            // without calling use.
            x.perfectShot = !x.perfectShot;
            if (!x.perfectShot) p.method_6016(class_1294.field_5910);
            p.method_7353(class_2561.method_43470(x.perfectShot ? "\u00a7bPerfect Shot enabled: arrows are guided critical shots until toggled off." : "\u00a77Perfect Shot disabled."), true);
            return 1;
        }
        if (ability.equals("wings_sky")) {
            // Needs at least 20 and subtracts 20: 35 leaves 15, and exactly 20 is enough and
            // leaves 0.
            if (x.essence < 20.0) return fail(p, "Wings of the Sky requires 20 Soul Essence.");
            x.essence -= 20.0;
            x.wingsTicks = 300;
            // The prior field_7478 and field_7479 values are stored in Data before both are forced
            // true; after that, the originals exist only in these fields. wingsTicks starts at
            // 300.
            x.previousAllowFlying = p.method_31549().field_7478;
            x.previousFlying = p.method_31549().field_7479;
            p.method_31549().field_7478 = true;
            p.method_31549().field_7479 = true;
            // Called only after both flags have changed.
            p.method_7355();
            p.method_6092(new class_1293(class_1294.field_5906, 320, 0, false, false, true));
            p.method_6092(new class_1293(class_1294.field_5904, 320, 1, false, false, true));
            wingParticles(w, p);
            particles(w, p.method_73189(), 0xFFFFFF, 40);
            return use(p, ability);
        }
        if (ability.equals("sonic_burst")) {
            for (class_1297 e : w.method_8333(p, p.method_5829().method_1014(8.0), v -> v instanceof class_1309 && v != p)) {
                if (e instanceof class_1309 l) {
                    damage(l, p.method_48923().method_48821(p), 8.0F);
                    l.method_6092(new class_1293(class_1294.field_5909, 50, 2, false, false, true));
                    // Knockback is the caster-to-target direction, normalised, times 1.2, plus 0.4
                    // upward. A target 3 blocks along +x gets (1.2, 0.4, 0) added through
                    // method_18799.
                    l.method_18799(l.method_73189().method_1020(p.method_73189()).method_1029().method_1021(1.2).method_1031(0.0, 0.4, 0.0));
                }
            }
            particles(w, p.method_73189(), 0xFFFFFF, 140);
            return use(p, ability);
        }
        if (ability.equals("winged_arrows")) {
            p.method_7353(class_2561.method_43470("\u00a7bWinged Arrows: your next arrow is infused \u2014 Piercing, Binding, Explosive, or Silencing."), true);
            p.method_6092(new class_1293(class_1294.field_5912, 100, 0, false, false, true));
            particles(w, p.method_73189(), 0x9ED8FF, 65);
            return use(p, ability);
        }
        if (ability.equals("heavens_voice")) {
            for (class_1297 e : w.method_8333(p, p.method_5829().method_1014(24.0), v -> v instanceof class_1309 && v != p)) {
                if (e instanceof class_1309 l) {
                    l.method_6092(new class_1293(class_1294.field_5909, 300, 4, false, false, true));
                    l.method_6092(new class_1293(class_1294.field_5911, 300, 2, false, false, true));
                    // Replaces the target's velocity with a straight-down 0.2, discarding
                    // horizontal motion.
                    l.method_18800(0.0, -0.2, 0.0);
                    // Eight 5-particle bursts stacked one block apart from the target upward.
                    for (int i = 0; i < 8; i++) particles(w, e.method_73189().method_1031(0.0, i, 0.0), 0xFFFFFF, 5);
                    damage(l, p.method_48923().method_48831(), 12.0F);
                }
            }
            // The caster also takes 100-tick effects at amplifier 1, of the same two types placed
            // on targets.
            p.method_6092(new class_1293(class_1294.field_5909, 100, 1, false, false, true));
            p.method_6092(new class_1293(class_1294.field_5911, 100, 1, false, false, true));
            particles(w, p.method_73189(), 0xFFFFFF, 220);
            return use(p, ability);
        }
        if (ability.equals("voice_stop") || ability.equals("voice_sleep") || ability.equals("voice_run") || ability.equals("voice_attack")) {
            for (class_1297 e : w.method_8333(p, p.method_5829().method_1014(10.0), v -> v instanceof class_1309 && v != p)) {
                if (e instanceof class_1309 l) {
                    if (ability.equals("voice_stop")) {
                        l.method_18800(0.0, 0.0, 0.0);
                        l.method_6092(new class_1293(class_1294.field_5909, 100, 10, false, false, true));
                    }
                    if (ability.equals("voice_sleep")) l.method_6092(new class_1293(class_1294.field_5919, 100, 0, false, false, true));
                    // Only class_1588 entities are pushed away by voice_run; other entities in
                    // range are left as they are by this command.
                    if (ability.equals("voice_run") && e instanceof class_1588) l.method_18799(l.method_73189().method_1020(p.method_73189()).method_1029().method_1021(1.2).method_1031(0.0, 0.2, 0.0));
                    if (ability.equals("voice_attack")) l.method_5834(true);
                }
            }
            // "voice_stop".substring(6) is "stop", the part after the "voice_" prefix.
            p.method_7353(class_2561.method_43470("\u00a7bVoice of Command: " + ability.substring(6) + "."), true);
            return use(p, ability);
        }
        if (ability.equals("soul_drain")) {
            for (class_1297 e : w.method_8333(p, p.method_5829().method_1014(5.0), v -> v instanceof class_1309 && v != p)) {
                if (e instanceof class_1309 l) {
                    damage(l, p.method_48923().method_48831(), 4.0F);
                    // Adds 3 per entity hit, capped at essenceCap(p): from 50 with a cap of 60,
                    // hitting four targets ends at 60, not 62.
                    x.essence = Math.min(essenceCap(p), x.essence + 3.0);
                }
            }
            particles(w, p.method_73189(), 0x1122AA, 45);
            return use(p, ability);
        }
        if (ability.equals("soul_strike")) {
            // The pattern match both null-checks and types the look result; a missing or
            // non-living target fails without use.
            if (lookLiving(p, 25.0) instanceof class_1309 l) {
                damage(l, p.method_48923().method_48831(), 12.0F);
                particles(w, l.method_73189(), 0x1122AA, 35);
                return use(p, ability);
            }
            return fail(p, "Look at a living target.");
        }
        if (ability.equals("wraith_step")) {
            x.wraith = true;
            // Sets both wraith and field_5960 true; nothing in this method resets them.
            p.field_5960 = true;
            p.method_6092(new class_1293(class_1294.field_5904, 60, 2, false, false, true));
            particles(w, p.method_73189(), 0x1122AA, 60);
            return use(p, ability);
        }
        if (ability.equals("death_mark")) {
            class_1297 t = lookLiving(p, 30.0);
            if (t == null) return fail(p, "Look at a living target.");
            // Writes MARK exactly like shadow_mark, so shadow_move can consume a death mark too;
            // unlike shadow_mark, it fails without a living target.
            MARK.put(p.method_5667(), t.method_5667());
            t.method_5834(true);
            particles(w, t.method_73189(), 0x1122AA, 50);
            return use(p, ability);
        }
        if (ability.equals("soul_chain")) {
            if (lookLiving(p, 30.0) instanceof class_1309 l) {
                l.method_6092(new class_1293(class_1294.field_5909, 160, 4, false, false, true));
                damage(l, p.method_48923().method_48831(), 6.0F);
                x.essence = Math.min(essenceCap(p), x.essence + 5.0);
                particles(w, l.method_73189(), 0x1122AA, 70);
                return use(p, ability);
            }
            return fail(p, "Look at a living target.");
        }
        if (ability.endsWith("_transcendent_domain")) {
            if (!x.transcended) return fail(p, "Transcend first to unlock your aspect domain.");
            // dk is everything before the suffix: "flame_transcendent_domain" gives "flame", which
            // domainMatchesAspect then checks against x.aspect.
            String dk = ability.substring(0, ability.indexOf("_transcendent_domain"));
            if (!domainMatchesAspect(x.aspect, dk)) return fail(p, "The " + dk + " domain can only be used by the matching aspect.");
            if (x.essence < 100.0) return fail(p, "Domains require at least 100 Soul Essence and shut off below 100.");
            // Two active domains within 25 blocks cancel each other
            for (class_3222 o : w.method_8503().method_3760().method_14571()) {
                Data od = data(o);
                // Any online player from method_14571 in the same world, within 25 blocks and with
                // domainTicks above 0, zeroes both domains. The method then returns 0 before any
                // essence is spent or use is called.
                if (od.domainTicks > 0 && o.method_51469() == w && o.method_73189().method_1022(p.method_73189()) <= 25.0) {
                    od.domainTicks = 0;
                    x.domainTicks = 0;
                    o.method_7353(class_2561.method_43470("\u00a7cDomain clash! Both domains collapse."), true);
                    p.method_7353(class_2561.method_43470("\u00a7cDomain clash! Both domains collapse."), true);
                    return 0;
                }
            }
            // Costs 7 essence after the 100 check, so 130 becomes 123; domainTicks starts at 300.
            x.essence -= 7.0;
            x.domainTicks = 300;
            x.domainKind = dk;
            x.domainVoice = dk.equals("voice");
            // The colour is chosen by dk; any kind not listed gets the last value, which the soul
            // domain also uses below.
            int col = dk.equals("flame") || dk.equals("swords") ? 0xFFFFFF : dk.equals("prediction") ? 0xFFD9FF : dk.equals("glass") ? 0x99DDFF : dk.equals("voice") ? 0x66CCFF : 0x071044;
            particles(w, p.method_73189(), col, 160);
            groundDomainParticles(w, p.method_73189(), col, dk);
            // The glass domain is announced as Mirror Prison and every other kind as "<dk>
            // Domain".
            p.method_7353(class_2561.method_43470("\u00a7b" + (dk.equals("glass") ? "Mirror Prison" : dk + " Domain") + " activated. It collapses if your essence falls below 100."), true);
            return use(p, ability);
        }
        // Same gates, 25-block clash scan and 7 essence cost as the _transcendent_domain branch,
        // with dk fixed to soul and no success message.
        if (ability.equals("reapers_domain")) {
            if (!x.transcended) return fail(p, "Transcend first to unlock your aspect domain.");
            if (!domainMatchesAspect(x.aspect, "soul")) return fail(p, "The soul domain can only be used by the Soul aspect.");
            if (x.essence < 100.0) return fail(p, "Domains require at least 100 Soul Essence and shut off below 100.");
            for (class_3222 o : w.method_8503().method_3760().method_14571()) {
                Data od = data(o);
                if (od.domainTicks > 0 && o.method_51469() == w && o.method_73189().method_1022(p.method_73189()) <= 25.0) {
                    od.domainTicks = 0;
                    x.domainTicks = 0;
                    o.method_7353(class_2561.method_43470("\u00a7cDomain clash! Both domains collapse."), true);
                    p.method_7353(class_2561.method_43470("\u00a7cDomain clash! Both domains collapse."), true);
                    return 0;
                }
            }
            x.essence -= 7.0;
            x.domainTicks = 300;
            x.domainKind = "soul";
            x.domainVoice = false;
            particles(w, p.method_73189(), 0x071044, 120);
            groundDomainParticles(w, p.method_73189(), 0x071044, "soul");
            return use(p, ability);
        }
        if (ability.equals("flame_dash")) {
            class_243 d = p.method_5828(1.0F);
            for (int i = 1; i <= 8; i++) {
                class_243 q = p.method_73189().method_1019(d.method_1021(i));
                particles(w, q, 0xFFFFFF, 14);
                // Eight points one block apart along the look vector; each runs attackBox with
                // radius 1.4 and 6 damage, then method_5639(4.0F) on living entities within 1.4 of
                // the point.
                attackBox(p, q, 1.4, 6.0F);
                for (class_1297 e : w.method_8333(p, new class_238(q, q).method_1014(1.4), v -> v instanceof class_1309 && v != p)) e.method_5639(4.0F);
                // d never changes in the loop, so all eight calls set the same velocity, 0.8 times
                // the look vector.
                p.method_18800(d.field_1352 * 0.8, d.field_1351 * 0.8, d.field_1350 * 0.8);
            }
            p.method_6092(new class_1293(class_1294.field_5918, 80, 0, false, false, true));
            return use(p, ability);
        }
        if (ability.equals("solar_burst")) {
            particles(w, p.method_73189(), 0xFFFFFF, 100);
            for (class_1297 e : w.method_8333(p, p.method_5829().method_1014(6.0), v -> v instanceof class_1309 && v != p)) {
                // Damage comes from method_48802(p), unlike the method_48831 source most branches
                // use.
                if (e instanceof class_1309 l) damage(l, p.method_48923().method_48802(p), 14.0F);
            }
            return use(p, ability);
        }
        if (ability.equals("flame_regeneration")) {
            p.method_6092(new class_1293(class_1294.field_5924, 160, 1, false, false, true));
            p.method_6092(new class_1293(class_1294.field_5918, 160, 0, false, false, true));
            particles(w, p.method_73189(), 0xFFFFFF, 50);
            return use(p, ability);
        }
        if (ability.equals("incarnation")) {
            // Reached only at level 10 or above, because incarnation is one of the four ultimates
            // gated earlier.
            x.incarnation = true;
            p.method_6092(new class_1293(class_1294.field_5918, 400, 0, false, false, true));
            p.method_6092(new class_1293(class_1294.field_5910, 400, 3, false, false, true));
            p.method_6092(new class_1293(class_1294.field_5902, 400, 0, false, false, true));
            particles(w, p.method_73189(), 0xFFFFFF, 100);
            return use(p, ability);
        }
        if (ability.equals("mirror_step")) {
            // glassSet is checked first, then findGlass; a null result fails with no teleport and
            // no use.
            if (!glassSet(p)) return fail(p, "Wear the complete glass armor set.");
            class_243 gh = findGlass(w, p);
            if (gh == null) return fail(p, "Look at a connected glass surface.");
            teleport(p, w, gh.field_1352, gh.field_1351, gh.field_1350, p.method_36454(), p.method_36455());
            particles(w, gh, 0x99DDFF, 70);
            return use(p, ability);
        }
        if (ability.equals("reflection")) {
            // The previous reflection is dropped from REFLECTIONS first, and its entity is
            // discarded only if one with that UUID is within 20 blocks of the caster.
            UUID old = REFLECTIONS.remove(p.method_5667());
            if (old != null) {
                for (class_1297 e : w.method_8333(p, p.method_5829().method_1014(20.0), v -> v.method_5667().equals(old))) e.method_31472();
            }
            class_1531 r = createVisualCopy(w, p, p.method_23317() + 1.0, p.method_23318(), p.method_23321());
            r.method_5665(class_2561.method_43470("\u00a7b" + p.method_5477().getString() + "'s Reflection"));
            r.method_5880(true);
            // Unlike the shadow clone, which passes false, the reflection passes true to
            // method_5875.
            r.method_5875(true);
            for (class_1304 s : class_1304.values()) r.method_5673(s, p.method_6118(s).method_7972());
            w.method_8649(r);
            REFLECTIONS.put(p.method_5667(), r.method_5667());
            // For example, with field_6012 at 1000 the stored deadline is 1040.
            REFLECTION_TTL.put(p.method_5667(), p.field_6012 + 40);
            particles(w, r.method_73189(), 0x99DDFF, 50);
            p.method_7353(class_2561.method_43470("\u00a7bReflection active: incoming attacks will be parried for 2 seconds."), true);
            return use(p, ability);
        }
        if (ability.equals("shattered_reflection")) {
            class_243 o = p.method_33571().method_1019(p.method_5828(1.0F).method_1021(5.0));
            particles(w, o, 0x99DDFF, 80);
            // Four boxes around a point 5 blocks ahead, at x offsets -1.8, -0.6, 0.6, 1.8 and z
            // offsets -0.6, 0.6, -0.6, 0.6, form a zigzag row of radius-1.5 boxes dealing 7 each.
            for (int i = 0; i < 4; i++) attackBox(p, o.method_1031((i - 1.5) * 1.2, 0.0, (i % 2 - 0.5) * 1.2), 1.5, 7.0F);
            return use(p, ability);
        }
        if (ability.equals("mirror_prison")) {
            class_1297 tt = lookLiving(p, 20.0);
            if (tt == null) return fail(p, "Look at a target.");
            particles(w, tt.method_73189(), 0x99DDFF, 100);
            if (tt instanceof class_1309 l) {
                l.method_6092(new class_1293(class_1294.field_5909, 160, 10, false, false, true));
                l.method_6092(new class_1293(class_1294.field_5912, 160, 0, false, false, true));
            }
            return use(p, ability);
        }
        if (ability.equals("body_theft")) {
            class_1297 tt = lookLiving(p, 20.0);
            if (tt == null) return fail(p, "Look at a target to form a Mirror Connection.");
            particles(w, tt.method_73189(), 0x99DDFF, 70);
            if (tt instanceof class_1309 l) l.method_6092(new class_1293(class_1294.field_5911, 100, 2, false, false, true));
            return use(p, ability);
        }
        if (ability.equals("mirror_realm")) {
            // Looks up the world registered as shadow_slave:mirror_realm; if method_3847 returns
            // null, the ability fails and nobody is moved.
            class_3218 m = w.method_8503().method_3847(class_5321.method_29179(class_7924.field_41223, class_2960.method_60655("shadow_slave", "mirror_realm")));
            if (m == null) return fail(p, "The Mirror Realm is not available in this world.");
            List<class_1297> all = new ArrayList<>();
            // The caster goes first in the list, ahead of the scanned entities.
            all.add(p);
            all.addAll(w.method_8333(p, p.method_5829().method_1014(30.0), v -> v instanceof class_1309 && v.method_5805()));
            // Everyone keeps their offset from the caster inside the realm
            for (class_1297 e : all) {
                // Offsets use only x and z. The caster moves first but keeps its x and z, so later
                // offsets still measure from the original spot: a mob 4 blocks along +x lands 4
                // blocks along +x of the caster in the realm.
                double mx = e.method_23317() - p.method_23317(), mz = e.method_23321() - p.method_23321();
                e.method_48105(m, p.method_23317() + mx, p.method_23318() + 2.0, p.method_23321() + mz, Set.of(), e.method_36454(), e.method_36455(), true);
                if (e instanceof class_1309 l) {
                    l.method_6092(new class_1293(class_1294.field_38092, 200, 0, false, false, true));
                    l.method_6092(new class_1293(class_1294.field_5909, 200, 2, false, false, true));
                }
                // Only other players get the reversed-controls line; the caster receives its own
                // message after the loop.
                if (e instanceof class_3222 sp && sp != p) sp.method_7353(class_2561.method_43470("\u00a7bMirror Realm: your controls are reversed."), true);
            }
            p.method_7353(class_2561.method_43470("\u00a7bMirror Realm: your controls remain normal."), true);
            particles(m, p.method_73189(), 0x99DDFF, 160);
            p.method_7353(class_2561.method_43470("\u00a7bMirror Realm: everyone within 30 blocks has been drawn inside."), true);
            return use(p, ability);
        }
        if (ability.equals("flame_sword") || ability.equals("glass_mirror")) return weapon(p, ability.equals("flame_sword") ? "fire" : "glass");
        // Every name that gets this far, including sword_mastery and unknown names, first emits
        // one burst in an aspect colour; fire, flame and swords share one value.
        int c = x.aspect.equals("glass") ? 0x99DDFF : x.aspect.equals("fire") || x.aspect.equals("flame") ? 0xFFFFFF : x.aspect.equals("swords") ? 0xFFFFFF : x.aspect.equals("prediction") ? 0xFF2222 : 0x111111;
        particles(w, p.method_73189(), c);
        if (ability.equals("sword_mastery")) {
            // Only reports x.swordMastery and returns 1 without use.
            p.method_7353(class_2561.method_43470("\u00a7fPassive Sword Mastery: \u00a77+" + x.swordMastery + " sword damage (maximum +3). It is active with swords, including in the Dream World."), true);
            return 1;
        }
        if (ability.equals("blade_wave")) {
            for (int i = 1; i <= 15; i++) {
                class_243 q = p.method_33571().method_1019(aimRotation(p).method_1021(i));
                particles(w, q, 0xFFFFFF, 7);
                // Damage grows by half a point per mastery level: mastery 3 gives 7 + 1.5 = 8.5
                // for each of the 15 boxes along aimRotation.
                attackBox(p, q, 1.25, 7.0F + x.swordMastery * 0.5F);
            }
            p.method_23667(class_1268.field_5808, true);
            return use(p, ability);
        }
        if (ability.equals("perfect_parry")) {
            // An absolute deadline 25 ahead of field_6012, shorter than the 30-tick effects
            // granted with it.
            x.parryUntil = p.field_6012 + 25;
            p.method_6092(new class_1293(class_1294.field_5907, 30, 4, false, false, true));
            p.method_6092(new class_1293(class_1294.field_5910, 30, 2, false, false, true));
            particles(w, p.method_73189(), 0xFFFFFF, 30);
            return use(p, "perfect_parry");
        }
        if (ability.equals("sword_domain")) {
            p.method_6092(new class_1293(class_1294.field_5904, 200, 1, false, false, true));
            for (class_1297 e : w.method_8333(p, p.method_5829().method_1014(7.0), v -> v instanceof class_1309 && v != p)) {
                if (e instanceof class_1309 l) l.method_6092(new class_1293(class_1294.field_5909, 200, 1, false, false, true));
            }
            particles(w, p.method_73189(), 0xFFFFFF, 60);
            // Integer damage of 3 + swordMastery (mastery 2 gives 5) over a radius-7 box centred
            // on the caster.
            attackBox(p, p.method_73189(), 7.0, 3 + x.swordMastery);
            p.method_23667(class_1268.field_5808, true);
            return use(p, ability);
        }
        if (ability.equals("thousand_cuts_charge")) {
            // Only records field_6012 and returns 1 without use; thousand_cuts_release reads
            // cutCharge later.
            x.cutCharge = p.field_6012;
            return 1;
        }
        if (ability.equals("thousand_cuts_release")) {
            Math.max(1, Math.min(100, p.field_6012 - x.cutCharge));
            List<class_1297> foes = w.method_8333(p, p.method_5829().method_1014(10.0), v -> v instanceof class_1309 && v != p && v.method_5805());
            if (foes.isEmpty()) foes = List.of(p);
            // Only the first 8 entries get a burst, a swing and a hit of
            // SupremeDomains.slashBonus(p, 5 + swordMastery).
            for (int i = 0; i < Math.min(foes.size(), 8); i++) {
                class_1297 e = foes.get(i);
                particles(w, e.method_73189(), 0xFFFFFF, 10);
                p.method_23667(class_1268.field_5808, true);
                if (e instanceof class_1309 l) damage(l, p.method_48923().method_48802(p), SupremeDomains.slashBonus(p, 5 + x.swordMastery));
            }
            // Recorded under the name "thousand_cuts", which is also the name the plain charge
            // answers to below.
            return use(p, "thousand_cuts");
        }
        if (ability.equals("thousand_cuts")) {
            // Behaves exactly like thousand_cuts_charge: it stores the tick and returns 1 without
            // use.
            x.cutCharge = p.field_6012;
            return 1;
        }
        if (ability.equals("absolute_blade")) {
            p.method_6092(new class_1293(class_1294.field_5910, 200, 3, false, false, true));
            p.method_6092(new class_1293(class_1294.field_5907, 200, 1, false, false, true));
            // Twenty boxes of radius 1.5 dealing 10 + swordMastery, with the same level 10 gate as
            // the other ultimates.
            for (int i = 1; i <= 20; i++) {
                class_243 q = p.method_33571().method_1019(aimRotation(p).method_1021(i));
                particles(w, q, 0xFFFFFF, 9);
                attackBox(p, q, 1.5, 10 + x.swordMastery);
            }
            return use(p, ability);
        }
        if (ability.equals("flame_wave")) {
            for (int i = 1; i <= 12; i++) {
                class_243 q = p.method_33571().method_1019(aimRotation(p).method_1021(i));
                particles(w, q, 0xFFFFFF, 8);
                attackBox(p, q, 1.4, 7.0F);
                // At each of the 12 points, alive class_1309 entities within 1.4 are passed to
                // igniteWhiteFire after attackBox runs.
                for (class_1297 e : w.method_8333(p, new class_238(q, q).method_1014(1.4), v -> v instanceof class_1309 && v != p && v.method_5805())) {
                    if (e instanceof class_1309 l) igniteWhiteFire(l);
                }
            }
            return use(p, ability);
        }
        // Generic aspect abilities share these effects by name
        if (ability.equals("shadow_burst") || ability.equals("flame_burst") || ability.equals("prediction_strike") || ability.equals("glass_shard") || ability.equals("glass_prism")) attackBox(p, p.method_33571().method_1019(p.method_5828(1.0F).method_1021(3.0)), 2.0, 6.0F);
        if (ability.equals("blade_dance") || ability.equals("sword_lunge") || ability.equals("sword_arc")) slash(p, ability);
        // These are independent ifs, so one name can trigger several effects. flame_burst gets the
        // attack box plus method_33572(false) from both the burst and flame rules. blade_dance
        // gets slash and field_5910 from both the blade rule and the last rule. glass_prism gets
        // the box and field_5907 twice.
        if (ability.contains("burst") || ability.contains("wave") || ability.contains("heat")) p.method_33572(false);
        if (ability.contains("barrier") || ability.contains("prism")) p.method_6092(new class_1293(class_1294.field_5907, 100, 0));
        if (ability.contains("blade") || ability.contains("sword_") || ability.contains("lunge") || ability.contains("arc")) p.method_6092(new class_1293(class_1294.field_5910, 100, 1));
        if (ability.contains("predict") || ability.contains("foresight") || ability.contains("strike")) particles(w, p.method_73189(), 0xFF2222, 28);
        if (ability.contains("flame")) p.method_33572(false);
        if (ability.contains("glass")) p.method_6092(new class_1293(class_1294.field_5907, 100, 0));
        if (ability.contains("sword") || ability.equals("blade_dance")) p.method_6092(new class_1293(class_1294.field_5910, 100, 1));
        // Every name reaching here, matched or not, is passed to use, so an unknown name that
        // clears the gates still emits a burst and counts as a use.
        return use(p, ability);
    }

}
