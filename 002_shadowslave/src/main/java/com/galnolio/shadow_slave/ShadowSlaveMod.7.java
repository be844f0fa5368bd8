/*
 * Server-side game logic that keeps per-player state in concurrent maps keyed by UUID and runs
 * per-tick routines for an arena survival trial, a shadow that drags a target downward, and arrows
 * that home on the nearest living entity. A trial runs through tickTrialSurvival each tick:
 * leaving the bounds fails it through clearTrial, and reaching 3600 ticks calls finishTrial, which
 * runs clearTrial before granting rank. Target picking casts the look ray from aimRotation against
 * entity boxes, and spot finding tests blocks for a free two-high cell with something beneath.
 * Most state is dropped lazily when its entity is no longer found.
 */
package com.galnolio.shadow_slave;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.fabricmc.api.ModInitializer;
import net.minecraft.class_1293;
import net.minecraft.class_1294;
import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1304;
import net.minecraft.class_1309;
import net.minecraft.class_1313;
import net.minecraft.class_1531;
import net.minecraft.class_1632;
import net.minecraft.class_1665;
import net.minecraft.class_1667;
import net.minecraft.class_1753;
import net.minecraft.class_1792;
import net.minecraft.class_1937;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_238;
import net.minecraft.class_239;
import net.minecraft.class_243;
import net.minecraft.class_2561;
import net.minecraft.class_2902;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3532;
import net.minecraft.class_3959;
import net.minecraft.class_3965;
import net.minecraft.class_5321;
import net.minecraft.server.MinecraftServer;

public final class ShadowSlaveMod implements ModInitializer {
    /**
     * Dimension key for the trial arena; tickTrialSurvival compares the player's dimension with
     * it, and clearTrial fetches the arena world from the server through it.
     */
    private static final class_5321<class_1937> TRANSCENDENCE_ARENA = class_1937.field_25181;
    /**
     * Player UUID to a Data record whose id is the clone entity's UUID; cloneOf removes the entry
     * once that entity is gone.
     */
    private static final Map<UUID, Data> CLONES = new ConcurrentHashMap<>();
    /**
     * Player UUID to marked entity UUID, pruned by marked() when the entity is missing or dead.
     */
    private static final Map<UUID, UUID> MARK = new ConcurrentHashMap<>();
    private static final Map<UUID, Integer> ASCEND_BOSSES = new ConcurrentHashMap<>();
    /**
     * Integer entity ids of the foes tied to a player's trial; clearTrial discards each one still
     * present in the arena.
     */
    private static final Map<UUID, Set<Integer>> TRIAL_MOBS = new ConcurrentHashMap<>();
    private static final Map<UUID, Integer> TRIAL_SHADOW = new ConcurrentHashMap<>();
    private static final Map<UUID, Integer> TRIAL_START_TICK = new ConcurrentHashMap<>();
    private static final Map<UUID, Integer> TRIAL_REINFORCEMENT_WAVE = new ConcurrentHashMap<>();
    /**
     * Together with TRIAL_RETURN_POS, the place clearTrial teleports the player back to; both must
     * be present or no teleport happens.
     */
    private static final Map<UUID, class_3218> TRIAL_RETURN_WORLD = new ConcurrentHashMap<>();
    private static final Map<UUID, class_243> TRIAL_RETURN_POS = new ConcurrentHashMap<>();
    /**
     * Arrow UUID to locked target UUID; rebuilt each tick by tickPerfectShotArrows, which drops
     * entries for arrows it did not process.
     */
    private static final Map<UUID, UUID> PERFECT_SHOT_TARGETS = new ConcurrentHashMap<>();
    /**
     * Registered through reg; tickPerfectShotArrows only steers arrows whose owner holds this item
     * in either hand.
     */
    public static final class_1792 KAI_BOW = reg("kai_bow", s -> new class_1753(s.method_7895(768).method_61649(1)));

    private static void tickTrialSurvival(class_3222 p) {
        Data d = data(p);
        // Only living players with an active ascension trial are counted.
        if (!d.ascension || !p.method_5805()) return;
        // The allowed zone is a box, not a circle: within 25 blocks of X 200.5 and of Z 0.5 on
        // each axis separately, Y from 60 to 80. For example X 226 gives 25.5 and fails the trial.
        if (!p.method_51469().method_27983().equals(TRANSCENDENCE_ARENA) || Math.abs(p.method_23317()-200.5) > 25 || Math.abs(p.method_23321()-0.5) > 25 || p.method_23318() < 60 || p.method_23318() > 80) {
            clearTrial(p, true);
            p.method_7353(class_2561.method_43470("§cYou left the arena. Ascension trial failed; use /aspect ascended to retry."), false);
            return;
        }
        // 3600 ticks is the three minutes named in the completion message at 20 ticks a second.
        d.ascensionTicks++;
        // A notice goes out every 100 ticks; adding 19 before dividing by 20 rounds the remaining
        // seconds up, so at tick 3500 it reads (100+19)/20 = 5.
        if (d.ascensionTicks >= 3600) finishTrial(p); else if (d.ascensionTicks % 100 == 0) bossNotice(p, class_2561.method_43470("§5Ascension: survive " + ((3600-d.ascensionTicks + 19) / 20) + " more seconds."), 60);
    }

    private static void clearTrial(class_3222 p, boolean returnToStart) {
        // The ascension flag is cleared first, so tickTrialSurvival ignores this player from the
        // next tick on.
        Data d = data(p); d.ascension = false; d.ascensionTicks = 0;
        UUID id = p.method_5667();
        class_3218 arena = p.method_51469().method_8503().method_3847(TRANSCENDENCE_ARENA);
        Set<Integer> foes = TRIAL_MOBS.remove(id); Integer shadow = TRIAL_SHADOW.remove(id);
        // Map entries are removed whether or not the arena world is loaded; entities are discarded
        // only when it is.
        if (arena != null) {
            if (foes != null) for (int foe : foes) { class_1297 e = arena.method_8469(foe); if (e != null) e.method_31472(); }
            class_1297 e = shadow == null ? null : arena.method_8469(shadow); if (e != null) e.method_31472();
        }
        TRIAL_START_TICK.remove(id); TRIAL_REINFORCEMENT_WAVE.remove(id); ASCEND_BOSSES.remove(id);
        class_3218 returnWorld = TRIAL_RETURN_WORLD.remove(id); class_243 returnPos = TRIAL_RETURN_POS.remove(id);
        // The player keeps their current yaw and pitch when sent back.
        if (returnToStart && returnWorld != null && returnPos != null) teleport(p, returnWorld, returnPos.field_1352, returnPos.field_1351, returnPos.field_1350, p.method_36454(), p.method_36455());
    }

    private static void finishTrial(class_3222 p) {
        // Data is taken before clearTrial so the same record can be updated after the return
        // teleport.
        Data x = data(p);
        clearTrial(p, true);
        // Essence is clamped into the range 0 to essenceCap(p), computed after transcended is set;
        // a negative value such as -5 becomes 0.
        x.transcended = true; x.level = 15; x.essence = Math.min(essenceCap(p), Math.max(0, x.essence));
        p.method_7353(class_2561.method_43470("§6Ascension trial complete! You survived three minutes and returned to your starting point. Rank: Saint. Soul Essence cap: 500. Claim a Dream citadel to become Supreme."), false);
        particles(p.method_51469(), p.method_73189(), 0x6622AA, 160);
    }

    private static String powerDescription(String aspect, int slot) { return powerDescription(powerFor(aspect, slot)); }

    /**
     * Looks the shadow id up in the player's current world, not the arena; false when no id is
     * stored, the entity is absent or it is dead.
     */
    private static boolean trialShadowAlive(class_3222 p) {
        Integer id = TRIAL_SHADOW.get(p.method_5667());
        return id != null && p.method_51469().method_8469(id) != null && p.method_51469().method_8469(id).method_5805();
    }

    /**
     * Builds a class_1531 at the given spot with the source player's yaw and pitch, and fills
     * every equipment slot from the stack method_7972 returns for the player's item in that slot.
     */
    private static class_1531 createVisualCopy(class_3218 world, class_3222 source, double x, double y, double z) {
        class_1531 copy = new class_1531(class_1299.field_6131, world); copy.method_5808(x,y,z,source.method_36454(),source.method_36455());
        copy.method_5880(true); copy.method_5875(false); copy.method_5684(false); copy.method_6913(true);
        for (class_1304 slot : class_1304.values()) copy.method_5673(slot, source.method_6118(slot).method_7972());
        return copy;
    }

    /**
     * Returns the clone only when it is a living class_1531 in the player's current world;
     * otherwise the entry is removed, so a clone in another dimension is also forgotten.
     */
    private static class_1297 cloneOf(class_3222 p) {
        Data d = CLONES.get(p.method_5667()); if (d == null) return null;
        if (p.method_51469().method_66347(d.id) instanceof class_1531 a && a.method_5805()) return a; CLONES.remove(p.method_5667()); return null;
    }
    private static void swapWithClone(class_3222 p, class_1297 c) {
        // Both positions are read before moving anything, so the clone lands on the player's old
        // spot rather than its own.
        class_3218 w = p.method_51469(); class_243 a=p.method_73189(), b=c.method_73189();
        teleport(p,w,b.field_1352,b.field_1351,b.field_1350,p.method_36454(),p.method_36455()); c.method_5859(a.field_1352,a.field_1351,a.field_1350);
        particles(w,p.method_73189(),0x111111,24); p.method_7353(class_2561.method_43470("§8You swapped places with your shadow clone."),true);
    }

    /**
     * Samples the look ray from eye height, starting at range and stepping back 0.5 at a time down
     * to 1, so the farthest standable block wins; range 10 gives 19 samples. Returns null when
     * none qualifies.
     */
    private static class_243 nightDestination(class_3218 w, class_3222 p, double range) {
        class_243 dir = p.method_5828(1), v;
        for (double d=range; d>=1.0; d-=0.5) {
            v = p.method_33571().method_1019(dir.method_1021(d));
            class_2338 b = class_2338.method_49637(v.field_1352,v.field_1351,v.field_1350);
            // A spot qualifies when its block and the one above pass method_26215 and the one
            // below does not.
            if (w.method_8320(b).method_26215() && w.method_8320(b.method_10084()).method_26215() && !w.method_8320(b.method_10074()).method_26215()) return class_243.method_24955(b);
        }
        return null;
    }

    /**
     * Scans the target's column from its floored Y down to the world's minimum height and returns
     * the first cell with the same two-free-over-one-solid test as nightDestination, or null.
     */
    private static class_243 findShadow(class_3218 world, class_1297 target) {
        int x=class_3532.method_15357(target.method_23317()), z=class_3532.method_15357(target.method_23321());
        int start=class_3532.method_15357(target.method_23318());
        for (int y=start; y>=world.method_31607(); y--) {
            class_2338 feet=new class_2338(x,y,z);
            if (world.method_8320(feet).method_26215() && world.method_8320(feet.method_10084()).method_26215() && !world.method_8320(feet.method_10074()).method_26215()) return class_243.method_24955(feet);
        }
        return null;
    }

    /**
     * Lazy lookup: a missing or dead marked entity clears the mark and yields null.
     */
    private static class_1297 marked(class_3222 p) { UUID id = MARK.get(p.method_5667()); if (id == null) return null; class_1297 e = p.method_51469().method_66347(id); if (e != null && e.method_5805()) return e; MARK.remove(p.method_5667()); return null; }
    /**
     * The look vector is inverted when any other player in the same world within 25 blocks has an
     * active domain of kind "glass"; the first such player decides.
     */
    private static class_243 aimRotation(class_3222 p) {
        class_243 v = p.method_5828(1);
        for (class_3222 other : p.method_51469().method_8503().method_3760().method_14571()) {
            Data d = data(other);
            if (d.domainTicks > 0 && d.domainKind.equals("glass") && other != p && other.method_51469() == p.method_51469() && other.method_73189().method_1022(p.method_73189()) <= 25) return v.method_1021(-1);
        }
        return v;
    }

    /**
     * Casts from the eye along aimRotation and keeps the entity whose box is hit closest; d starts
     * at range squared so only hits inside range count. Candidates come from the ray's bounding
     * box grown by 1.
     */
    private static class_1297 look(class_3222 p, double range) {
        class_243 s = p.method_33571(), e = s.method_1019(aimRotation(p).method_1021(range));
        class_1297 best=null; double d=range*range;
        for (class_1297 q : p.method_51469().method_8333(p, new class_238(s,e).method_1014(1), z -> z != p)) {
            Optional<class_243> hit=q.method_5829().method_992(s,e);
            if (hit.isPresent() && s.method_1025(hit.get())<d) { best=q; d=s.method_1025(hit.get()); }
        }
        return best;
    }

    /**
     * Same ray pick as look but only class_1309 entities are candidates.
     */
    private static class_1297 lookLiving(class_3222 p, double range) {
        class_243 s = p.method_33571(), e = s.method_1019(aimRotation(p).method_1021(range));
        class_1297 best=null; double d=range*range;
        for (class_1297 q : p.method_51469().method_8333(p, new class_238(s,e).method_1014(1), z -> z instanceof class_1309 && z != p)) {
            Optional<class_243> hit=q.method_5829().method_992(s,e);
            if (hit.isPresent() && s.method_1025(hit.get())<d) { best=q; d=s.method_1025(hit.get()); }
        }
        return best;
    }

    private static void tickShadowMovement(MinecraftServer server) {
        for (class_3222 p : server.method_3760().method_14571()) {
            Data d = data(p); if (!d.shadowMoving && d.shadowAttackTarget == null) continue;
            class_3218 w = p.method_51469();
            // While the shadow is moving only its floor particles are drawn; the attack branch is
            // skipped.
            if (d.shadowMoving) {
                shadowFloorParticles(w, new class_243(d.shadowX,d.shadowY,d.shadowZ), 8); continue;
            }
            if (w.method_66347(d.shadowAttackTarget) instanceof class_1309 l && l.method_5805()) {
                class_243 shadow = new class_243(d.shadowX,d.shadowY,d.shadowZ);
                class_243 targetFloor = new class_243(l.method_23317(), l.method_23318(), l.method_23321());
                // progress rises as shadowAttackTicks falls: 50 gives 0, 25 gives 0.5, 0 gives 1.
                // Because the shadow position is overwritten with the blend each tick, it closes
                // on the target faster than a straight line would.
                double progress = 1.0 - (Math.max(0, d.shadowAttackTicks) / 50.0);
                class_243 current = shadow.method_35590(targetFloor, Math.min(1.0, progress));
                d.shadowX = current.field_1352; d.shadowY = current.field_1351; d.shadowZ = current.field_1350;
                shadowFloorParticles(w, current, 12);
                // Above 32 ticks the target is lifted; counting from 50 that is the first 17
                // ticks.
                if (d.shadowAttackTicks > 32) {
                    l.method_18800(0,0.28,0); l.method_5784(class_1313.field_6308, new class_243(0,0.12,0));
                } else {
                    double ground = w.method_8624(class_2902.class_2903.field_13203, l.method_31477(), l.method_31479());
                    // Pull-down aims 3 blocks below the heightmap surface but never below one
                    // block above the world's minimum height; while the target is above that depth
                    // it gets an extra downward move.
                    double underground = Math.max(w.method_31607()+1, ground-3);
                    l.method_18800(0,-0.30,0); l.method_5784(class_1313.field_6308, new class_243(0,-0.18,0));
                    if (l.method_23318() > underground) l.method_5784(class_1313.field_6308, new class_243(0,-0.12,0));
                    // field_6017 is reset each pull-down tick.
                    l.field_6017 = 0; particles(w,l.method_73189(),0x050505,8);
                }
                l.field_64356 = true; d.shadowAttackTicks--;
                // On the last tick motion is zeroed and the attack ends by clearing the target.
                if (d.shadowAttackTicks <= 0) {
                    l.method_5875(false); l.field_5960=false; l.method_18799(class_243.field_1353); l.field_64356=true;
                    particles(w,l.method_73189(),0x050505,100); d.shadowAttackTarget=null;
                }
            } else { d.shadowAttackTarget=null; d.shadowAttackTicks=0; }
        }
    }

    private static void tickPerfectShotArrows(MinecraftServer server) {
        Set<UUID> alive = new HashSet<>();
        for (class_3218 world : server.method_3738()) {
            for (class_1297 entity : world.method_27909()) {
                // Only live class_1665 entities owned by a player are considered; everything else
                // in every world is skipped.
                if (!(entity instanceof class_1665 arrow) || !arrow.method_5805() || !(arrow.method_24921() instanceof class_3222 player)) continue;
                Data d = data(player); if (!d.perfectShot || !(player.method_6047().method_31574(KAI_BOW) || player.method_6079().method_31574(KAI_BOW))) continue;
                // Recording the arrow here keeps its target entry from being pruned at the end of
                // the tick.
                alive.add(arrow.method_5667());
                UUID targetId = PERFECT_SHOT_TARGETS.get(arrow.method_5667());
                class_1297 target = targetId == null ? null : world.method_66347(targetId);
                class_1309 living = target instanceof class_1309 candidate ? candidate : null;
                // A target is picked again when none is stored, it is no longer living, or it is
                // the shooter.
                if (living == null || !living.method_5805() || target == player) {
                    class_243 pos = arrow.method_73189();
                    class_243 velocity = arrow.method_18798();
                    double speed = Math.max(0.45, velocity.method_1033());
                    class_238 search = new class_238(pos,pos).method_1014(8.0);
                    // The box search is 8 blocks each way; the squared-distance filter below 64
                    // trims it to a sphere of radius 8, and the nearest wins.
                    target = world.method_8333(player, search, e -> e instanceof class_1309 && e.method_5805() && e != player).stream()
                        .filter(e -> e.method_5707(pos) < 64.0)
                        .min(Comparator.comparingDouble(e -> e.method_5707(pos)))
                        .orElse(null);
                    if (target instanceof class_1309 candidate) { PERFECT_SHOT_TARGETS.put(arrow.method_5667(), target.method_5667()); living = candidate; }
                }
                if (living == null || !living.method_5805()) continue;
                // Aims at 0.82 of the target's height.
                class_243 crit = living.method_73189().method_1031(0,living.method_17682()*0.82,0);
                class_243 steer = crit.method_1020(arrow.method_73189());
                // Steering is skipped within 0.1 blocks of the aim point, where normalising the
                // offset would be unstable.
                if (steer.method_1027() > 0.01) {
                    // Current speed is kept with a floor of 0.45, so slow arrows are sped up.
                    double speed = Math.max(0.45, arrow.method_18798().method_1033());
                    arrow.method_18799(steer.method_1029().method_1021(speed));
                    // Yaw and pitch are rebuilt from the new velocity so the arrow faces where it
                    // flies.
                    arrow.method_36456((float)(Math.atan2(arrow.method_18798().field_1350,arrow.method_18798().field_1352)*180/Math.PI)-90f);
                    arrow.method_36457((float)(Math.atan2(arrow.method_18798().field_1351,Math.sqrt(arrow.method_18798().field_1352*arrow.method_18798().field_1352+arrow.method_18798().field_1350*arrow.method_18798().field_1350))*180/Math.PI));
                }
                if (arrow instanceof class_1667 vanillaArrow) vanillaArrow.method_7439(true);
                if (arrow.field_6012 % 2 == 0) particles(world, crit, 0xFFD9FF, 2);
            }
        }
        PERFECT_SHOT_TARGETS.keySet().removeIf(id -> !alive.contains(id));
    }

    /**
     * Draws a dotted line every 0.5 blocks from the eye for up to 40 blocks, cut short at the
     * first block the ray hits, plus a burst at the end.
     */
    private static void perfectShotTrail(class_3218 w, class_3222 p) {
        class_243 start = p.method_33571();
        class_243 dir = p.method_5828(1);
        class_243 end = start.method_1019(dir.method_1021(40));
        class_3965 hit = w.method_17742(new class_3959(start, end, class_3959.class_3960.field_17558, class_3959.class_242.field_1348, p));
        if (hit.method_17783() != class_239.class_240.field_1333) end = hit.method_17784();
        double length = start.method_1022(end);
        for (double d = .5; d < length; d += .5) particles(w, start.method_1019(dir.method_1021(d)), 0xFFFFFF, 1);
        particles(w, end, 0xFFD9FF, 8);
    }

    private static void slashParticles(class_3218 w, class_1297 attacker, class_1297 target) {
        class_243 center = target.method_73189().method_1031(0,target.method_17682()*.55,0);
        class_243 forward = target.method_73189().method_1020(attacker.method_73189());
        // If attacker and target overlap, the attacker's look vector gives the direction.
        if (forward.method_1027() < .01) forward = attacker.method_5828(1);
        forward = new class_243(forward.field_1352,0,forward.field_1350).method_1029();
        class_243 side = new class_243(-forward.field_1350,0,forward.field_1352);
        for (int i=0;i<13;i++) {
            // t runs from -1.15 to 1.15 in 12 even steps of 2.3/12; the sine term lifts the arc
            // from 0 at the ends to 1.15 at the middle, so i = 6 (t = 0) sits 0.7 above center.
            double t = -1.15 + i*0.19166666666666665;
            class_243 point = center.method_1019(side.method_1021(t*1.35)).method_1031(0,Math.sin((t+1.15)/2.3*Math.PI)*1.15-.45,0);
            particles(w,point,0xFFFFFF,2);
        }
        particles(w,center,0xDDEEFF,8);
    }

    private static void dodgeAnimation(class_3218 w, class_3222 p) {
        class_243 forward = p.method_5828(1);
        class_243 lateral = new class_243(-forward.field_1350,0,forward.field_1352).method_1029();
        // The dodge side is chosen at random, perpendicular to the look direction.
        if (p.method_59922().method_43056()) lateral = lateral.method_1021(-1);
        p.method_18800(lateral.field_1352*.9,.16,lateral.field_1350*.9); p.field_64356=true;
        // Applies class_1294.field_5904 for 12 ticks at amplifier 2, with particles and icon flags
        // as given.
        p.method_6092(new class_1293(class_1294.field_5904,12,2,false,false,true));
        for (int i=0;i<10;i++) {
            class_243 q = p.method_73189().method_1020(lateral.method_1021(i*.18)).method_1031(0,.35+i*.05,0);
            particles(w,q,0xFF2222,2);
        }
        particles(w,p.method_73189().method_1031(0,1,0),0xFFD9FF,14);
    }

    /**
     * Identified by class plus an exact custom name string; a renamed entity no longer matches.
     */
    private static boolean isColosseumKnight(class_1297 e) { return e instanceof class_1632 && e.method_5797() != null && "Colosseum Knight".equals(e.method_5797().getString()); }

    private static void buildColosseum(class_3218 w, class_2338 center) {
        // Radius 24 circle: floor at cy-1 out to radius+1, a field_10124 layer at cy inside
        // radius-3, and field_10252 rings 8 high between radius-1 and radius+1.
        int cx=center.method_10263(), cy=center.method_10264(), cz=center.method_10260(); int radius=24;
        for (int dx=-radius-2; dx<=radius+2; dx++) for (int dz=-radius-2; dz<=radius+2; dz++) {
            double dist=Math.sqrt(dx*dx+dz*dz);
            if (dist <= radius+1) {
                w.method_8501(new class_2338(cx+dx,cy-1,cz+dz),class_2246.field_10056.method_9564());
                if (dist < radius-3)w.method_8501(new class_2338(cx+dx,cy,cz+dz),class_2246.field_10124.method_9564());
            }
            for (int y=0;y<8;y++) if (dist >= radius-1 && dist <= radius+1) w.method_8501(new class_2338(cx+dx,cy+y,cz+dz),class_2246.field_10252.method_9564());
        }
        // 16 columns of field_10093, 11 high, every 22.5 degrees on the radius.
        for (int i=0;i<16;i++) { double a=i*Math.PI/8; int x=cx+(int)Math.round(Math.cos(a)*radius), z=cz+(int)Math.round(Math.sin(a)*radius); for(int y=0;y<11;y++) w.method_8501(new class_2338(x,cy+y,z),class_2246.field_10093.method_9564()); }
        // Places field_10124 in a 7-wide, 5-high patch at cz-radius-1 and at cz+radius-1.
        for (int dx=-3;dx<=3;dx++) for(int y=0;y<5;y++){ w.method_8501(new class_2338(cx+dx,cy+y,cz-radius-1),class_2246.field_10124.method_9564()); w.method_8501(new class_2338(cx+dx,cy+y,cz+radius-1),class_2246.field_10124.method_9564()); }
    }

}
