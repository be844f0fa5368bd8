/*
 * Runs a three-phase boss fight from its server tick override, with the phase picked from the
 * health ratio. Each tick the code updates a boss bar, pins rooted players and keeps the mob near
 * its home. It then spends cooldowns on a charge, a phase-specific special and thrall summons,
 * returning early while a charge winds up or runs. Temporary world edits are tracked so they can
 * be undone and saved: blooms holds placed flower blocks, and spikes holds replaced blocks with
 * their old state. Incoming damage is scaled by source tags and, in phase three, by a ray test
 * against a chest box in front of the body, while GeckoLib controllers loop movement and phase
 * animations and play one-shot attack animations through triggerAnim.
 */
package com.galnolio.shadow_slave;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.class_11368;
import net.minecraft.class_11372;
import net.minecraft.class_1259;
import net.minecraft.class_1282;
import net.minecraft.class_1293;
import net.minecraft.class_1294;
import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1304;
import net.minecraft.class_1308;
import net.minecraft.class_1309;
import net.minecraft.class_1347;
import net.minecraft.class_1361;
import net.minecraft.class_1366;
import net.minecraft.class_1399;
import net.minecraft.class_1400;
import net.minecraft.class_1588;
import net.minecraft.class_1657;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_1937;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_238;
import net.minecraft.class_239;
import net.minecraft.class_2398;
import net.minecraft.class_243;
import net.minecraft.class_2561;
import net.minecraft.class_2680;
import net.minecraft.class_3213;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3414;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.class_3610;
import net.minecraft.class_3730;
import net.minecraft.class_3959;
import net.minecraft.class_5132;
import net.minecraft.class_5134;
import net.minecraft.class_8103;

import software.bernie.geckolib.animatable.GeoEntity;
import software.bernie.geckolib.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.animatable.manager.AnimatableManager;
import software.bernie.geckolib.animation.AnimationController;
import software.bernie.geckolib.animation.RawAnimation;
import software.bernie.geckolib.animation.object.PlayState;
import software.bernie.geckolib.util.GeckoLibUtil;

public final class WinterBeastEntity extends class_1588 implements GeoEntity {
    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);
    /**
     * The tick rewrites this title and the progress on every server tick, so the phase-one text
     * here only shows before the first tick.
     */
    private final class_3213 bossBar = new class_3213(class_2561.method_43470("The Winter Beast — Frozen Domain"), class_1259.class_1260.field_5780, class_1259.class_1261.field_5791);
    private static final String ANIMATION = "animation.winter_beast.animation_winter_beast_";

    /**
     * Players pinned after a melee hit, keyed by UUID; each entry holds the position to snap back
     * to and the entity age at which the pin ends.
     */
    private final java.util.Map<java.util.UUID, FrozenTarget> roots = new java.util.HashMap<>();
    /**
     * Positions currently filled by spike blocks, mapped to the block state they replaced so
     * clearSpikes can put it back.
     */
    private final java.util.Map<class_2338, class_2680> spikes = new java.util.HashMap<>();
    /**
     * Flower positions placed by growFlowers; entries are pruned whenever the block there is no
     * longer the bloom block, so breaking a flower shrinks the set.
     */
    private final java.util.Set<class_2338> blooms = new java.util.HashSet<>();
    /**
     * Players already struck by the current charge, cleared when a new charge is aimed, so each
     * player takes charge damage at most once per charge; waveHits does the same for the current
     * cold front.
     */
    private final java.util.Set<java.util.UUID> chargeHits = new java.util.HashSet<>();
    private final java.util.Set<java.util.UUID> waveHits = new java.util.HashSet<>();
    /**
     * Arena anchor, set on the first tick from the current position or restored from saved data;
     * the leash distance and flower placement are both measured from it.
     */
    private class_2338 home;
    /**
     * chargeDirection is a horizontal unit vector set when a charge is aimed; waveOrigin stays
     * null until the first cold front, and tickWave does nothing while it is null.
     */
    private class_243 chargeDirection = class_243.field_1353, waveOrigin;
    /**
     * All counters are in ticks: the starting chargeCooldown of 180 and specialCooldown of 100
     * delay the first charge and the first special after spawning, while thrallCooldown only
     * counts down in phase two or later.
     */
    private int previousPhase = 1, chargeWindup, chargeTicks, waveTicks, spikeTimer, meleeCooldown, chargeCooldown = 180;
    private int specialCooldown = 100, thrallCooldown = 200;

    /**
     * Snapshot of where a rooted player stood, plus the entity age at which the pin expires.
     */
    private record FrozenTarget(class_243 position, int until) {
    }

    public WinterBeastEntity(class_1299<? extends class_1588> type, class_1937 world) {
        super(type, world);
        this.method_5971();
        this.bossBar.method_5406(true);
    }

    public static class_5132.class_5133 createAttributes() {
        return class_1588.method_26918().method_26868(class_5134.field_23716, 600.0)
                .method_26868(class_5134.field_23719, 0.26).method_26868(class_5134.field_23721, 24.0)
                .method_26868(class_5134.field_23724, 12.0).method_26868(class_5134.field_23718, 1.0)
                .method_26868(class_5134.field_23717, 64.0).method_26868(class_5134.field_47761, 1.2);
    }

    /**
     * The targeting goals on field_6185 pick the target that the charge logic later reads through
     * method_5968; without a target a charge is never aimed.
     */
    protected void method_5959() {
        this.field_6201.method_6277(0, new class_1347(this));
        this.field_6201.method_6277(1, new class_1366(this, 1.0, false));
        this.field_6201.method_6277(2, new class_1361(this, class_1657.class, 48.0f));
        this.field_6185.method_6277(1, new class_1400<>(this, class_1657.class, true));
        this.field_6185.method_6277(2, new class_1399(this));
    }

    /**
     * Health ratio below 0.30 is phase 3, 0.30 through 0.60 inclusive is phase 2, and anything
     * above is phase 1. With a maximum of 600, health 360 gives exactly 0.60 and stays in phase 2,
     * while 170 gives about 0.283 and is phase 3.
     */
    public int phase() {
        float ratio = this.method_6032() / this.method_6063();
        return ratio < 0.30f ? 3 : ratio <= 0.60f ? 2 : 1;
    }

    /**
     * The 10 percent threshold always lies inside phase 3; berserk shortens most cooldowns, skips
     * the charge windup and speeds up animations.
     */
    private boolean berserk() {
        return this.method_6032() < this.method_6063() * 0.10f;
    }

    @Override
    public boolean method_32316() {
        return false;
    }

    /**
     * Skips the superclass handling only for field_27879 states; every other block goes through
     * normally.
     */
    @Override
    public void method_5844(class_2680 state, class_243 movement) {
        if (!state.method_27852(class_2246.field_27879)) {
            super.method_5844(state, movement);
        }
    }

    @Override
    protected boolean method_76088(class_3610 fluid) {
        return !this.method_5771() && super.method_76088(fluid);
    }

    /**
     * Returns false for every distance, so being far from players never makes it eligible here.
     */
    @Override
    public boolean method_5974(double distanceSquared) {
        return false;
    }

    protected class_3414 method_5994() {
        return class_3417.field_15078;
    }

    protected class_3414 method_6011(class_1282 source) {
        return class_3417.field_15081;
    }

    protected class_3414 method_6002() {
        return class_3417.field_14733;
    }

    /**
     * Bookkeeping that must keep running comes first: melee cooldown, spike expiry, roots, boss
     * bar and leash. Only then comes the early return for an empty arena. After it, each attack
     * branch returns, so at most one of windup, charge, new charge or special advances per tick.
     */
    @Override
    protected void method_5958(class_3218 world) {
        super.method_5958(world);
        if (this.home == null) {
            this.home = class_2338.method_49637(this.method_23317(), this.method_23318(), this.method_23321());
        }
        if (this.meleeCooldown > 0) {
            this.meleeCooldown--;
        }
        // The counter only decrements while positive, so a zero timer stays idle; stepping from 1
        // to 0 restores the spikes, which is also how spikes loaded from saved data get cleared.
        if (this.spikeTimer > 0 && --this.spikeTimer == 0) {
            this.clearSpikes(world);
        }
        // Expired roots are removed first by comparing the entity age with until. The remaining
        // rooted players get velocity zeroed and are teleported back every tick: a hit at age 1000
        // pins the player until age 1040. Players failing the same checks that players() applies
        // are left alone.
        if (!this.roots.isEmpty()) {
            this.roots.values().removeIf(root -> this.field_6012 >= root.until());
            for (class_3222 player : world.method_18456()) {
                var root = this.roots.get(player.method_5667());
                if (root != null && player.method_5805() && !player.method_68878() && !player.method_7325()) {
                    var position = root.position();
                    player.method_18799(class_243.field_1353);
                    player.method_48105(world, position.field_1352, position.field_1351, position.field_1350, java.util.Set.of(), player.method_36454(), player.method_36455(), false);
                }
            }
        }
        // Attacks and announcements use this 56-block list, but the boss bar loop below scans all
        // world players with a 64-block radius, so players between 56 and 64 blocks see the bar
        // without being targeted.
        var players = this.players(world, 56);
        for (class_3222 player : world.method_18456()) {
            if (!player.method_5805() || this.method_5858(player) >= 64.0 * 64.0) {
                this.bossBar.method_14089(player);
            } else {
                this.bossBar.method_14088(player);
            }
        }
        // Progress is clamped so the bar never receives a negative fraction.
        this.bossBar.method_5408(Math.max(0.0f, this.method_6032() / this.method_6063()));
        int phase = this.phase();
        this.bossBar.method_5413(class_2561.method_43470("The Winter Beast — " + (this.berserk() ? "BERSERK" : phase == 1 ? "Frozen Domain" : phase == 2 ? "Bloom" : "The Shadow Within")));

        if (this.field_6012 % 5 == 0) {
            world.method_65096(class_2398.field_28013, this.method_23317(), this.method_23318() + 3.0, this.method_23321(), 18, 3.0, 2.5, 3.0, 0.025);
            if (phase == 3) {
                world.method_65096(class_2398.field_23114, this.method_23317(), this.method_23318() + 3.0, this.method_23321(), 4, 0.7, 0.8, 0.7, 0.01);
            }
        }
        // Leash check on squared distance against 44 * 44 = 1936, using the home block's center
        // for x and z and its integer y. Leaving the area teleports the mob home and cancels both
        // windup and charge, so it does not resume charging from there.
        if (this.method_5649(this.home.method_46558().field_1352, this.home.method_10264(), this.home.method_46558().field_1350) > 44.0 * 44.0) {
            this.method_5808(this.home.method_10263() + 0.5, this.home.method_10264(), this.home.method_10260() + 0.5, this.method_36454(), 0.0f);
            this.method_5942().method_6340();
            this.chargeWindup = 0;
            this.chargeTicks = 0;
        }

        // With nobody in range, nothing below runs, so all attack cooldowns freeze until a player
        // returns.
        if (players.isEmpty()) {
            this.method_5942().method_6340();
            this.method_5980(null);
            return;
        }
        // Each phase change is announced once. Entering phase 2 also makes 24 flower placement
        // attempts. Any change not into phase 2 uses the shadow message.
        if (phase != this.previousPhase) {
            this.previousPhase = phase;
            this.sound(world, class_3417.field_14733, 2.0f, 0.65f);
            this.announce(players, phase == 2 ? "§bBLOOM — destroy the azure flowers!" : "§5THE SHADOW WITHIN — strike the exposed chest! Hide behind pillars when Cold Front approaches.");
            if (phase == 2) {
                this.growFlowers(world, 24);
            }
        }

        // Blizzard pulses once per second; flower auras below run every 10 ticks.
        if (this.field_6012 % 20 == 0) {
            this.blizzard(world, players, phase);
        }
        if (this.field_6012 % 10 == 0) {
            this.flowerAuras(world, players);
        }
        // Only decremented in phase two or later, so the first summon comes 200 phase-two ticks
        // after entering it; later gaps are 360, or 220 when berserk.
        if (phase >= 2 && --this.thrallCooldown <= 0) {
            this.thrallCooldown = this.berserk() ? 220 : 360;
            this.summonThralls(world, players.get(0));
        }
        // Every 10 ticks, marks this boss's tagged thralls within 56 blocks with particles.
        if (this.field_6012 % 10 == 0) {
            for (class_1308 thrall : world.method_8390(class_1308.class, this.method_5829().method_1014(56.0), entity -> entity.method_5752().contains(this.thrallTag()))) {
                world.method_65096(class_2398.field_28013, thrall.method_23317(), thrall.method_23318() + 1.0, thrall.method_23321(), 4, 0.4, 0.8, 0.4, 0.02);
            }
        }
        this.tickWave(world, players);

        // During windup the mob is held still for 35 ticks with guide particles. When the counter
        // reaches zero, the charge starts on that same tick, and the return keeps melee and
        // specials from firing meanwhile.
        if (this.chargeWindup > 0) {
            this.method_5942().method_6340();
            this.method_18799(class_243.field_1353);
            this.chargeGuide(world);
            if (--this.chargeWindup == 0) {
                this.startCharge();
            }
            return;
        }
        if (this.chargeTicks > 0) {
            this.tickCharge(world, players);
            return;
        }
        // chargeCooldown drops every tick that reaches here. If it expires with no target, it
        // stays at or below zero and a charge is aimed as soon as a target exists. The aim keeps
        // only the horizontal part of the offset to the target. The next cooldown is 90 when
        // berserk, 220 in phase 1 and 160 otherwise.
        if (--this.chargeCooldown <= 0 && this.method_5968() != null) {
            var delta = this.method_5968().method_73189().method_1020(this.method_73189());
            this.chargeDirection = new class_243(delta.field_1352, 0.0, delta.field_1350).method_1029();
            this.chargeHits.clear();
            this.chargeCooldown = this.berserk() ? 90 : phase == 1 ? 220 : 160;
            if (this.berserk()) {
                this.startCharge();
            } else {
                this.chargeWindup = 35;
                this.triggerAnim("movement", "telegraph");
                this.announce(players, "§bGlacial Charge — get out of its path!");
                this.sound(world, class_3417.field_14945, 2.0f, 0.5f);
            }
            return;
        }

        // Reached only when no charge was aimed this tick. In phase 2, flowers grow only on even
        // ages before the spikes. In phase 3 a new wave starts only if none is running, yet the
        // cooldown resets either way, so a busy wave skips that turn.
        if (--this.specialCooldown <= 0) {
            this.specialCooldown = this.berserk() ? 60 : phase == 1 ? 140 : 110;
            if (phase == 1) {
                this.pollen(world, players);
            } else if (phase == 2) {
                if (this.field_6012 % 2 == 0) {
                    this.growFlowers(world, 8);
                }
                this.shatterSpikes(world, players);
            } else if (this.waveTicks == 0) {
                this.waveOrigin = this.method_73189();
                this.waveTicks = 90;
                this.waveHits.clear();
                this.announce(players, "§fCOLD FRONT — take cover behind solid blocks or ice pillars!");
                this.sound(world, class_3417.field_49044.comp_349(), 3.0f, 0.5f);
            }
        }
    }

    /**
     * Squared distance is compared with radius squared, so 56 means 3136.
     */
    private List<class_3222> players(class_3218 world, double radius) {
        return world.method_18766(player -> player.method_5805() && !player.method_68878() && !player.method_7325() && this.method_5858(player) <= radius * radius);
    }

    /**
     * Radius is 24 in phase 1 and 36 afterwards. The effects last 45 ticks, longer than the
     * 20-tick pulse spacing, so they do not lapse while a player stays in range. The counter rises
     * by 75 per pulse, capped at 300. A player starting at 0 reaches 75 and then 150, so the 1.5
     * damage begins on the second pulse unless the counter falls in between.
     */
    private void blizzard(class_3218 world, List<class_3222> players, int phase) {
        double radius = phase == 1 ? 24.0 : 36.0;
        for (class_3222 player : players) {
            if (this.method_5858(player) > radius * radius) {
                continue;
            }
            player.method_6092(new class_1293(class_1294.field_5909, 45, phase == 1 ? 0 : 1));
            player.method_6092(new class_1293(WinterBeastContent.WHITEOUT, 45, phase == 1 ? 0 : 1, false, false, false));
            player.method_32317(Math.min(300, player.method_32312() + 75));
            if (player.method_32312() >= 140) {
                player.method_64397(world, this.method_48923().method_48836(), 1.5f);
            }
            world.method_65096(class_2398.field_28013, player.method_23317(), player.method_23318() + 1.8, player.method_23321(), 45, 5.0, 2.0, 5.0, 0.08);
        }
    }

    /**
     * Phase-one special: both effects last 140 ticks and reach only players within 18 blocks, a
     * smaller radius than the blizzard.
     */
    private void pollen(class_3218 world, List<class_3222> players) {
        this.sound(world, class_3417.field_14945, 2.0f, 0.7f);
        world.method_65096(class_2398.field_11204, this.method_23317(), this.method_23318() + 4.0, this.method_23321(), 150, 8.0, 2.0, 8.0, 0.08);
        for (class_3222 player : players) {
            if (this.method_5858(player) <= 18.0 * 18.0) {
                player.method_6092(new class_1293(class_1294.field_5911, 140, 0));
                player.method_6092(new class_1293(class_1294.field_5901, 140, 1));
            }
        }
    }

    /**
     * Refuses to attack during cooldown, windup or charge. The cooldown is set before the
     * superclass attack, so a miss still costs 36 ticks, or 12 when berserk. A landed hit on a
     * player also roots them for 40 ticks at their current position and raises their counter to at
     * least 150.
     */
    @Override
    public boolean method_6121(class_3218 world, class_1297 target) {
        if (this.meleeCooldown > 0 || this.chargeWindup > 0 || this.chargeTicks > 0) {
            return false;
        }
        this.meleeCooldown = this.berserk() ? 12 : 36;
        this.triggerAnim("movement", "maul");
        boolean hit = super.method_6121(world, target);
        if (hit && target instanceof class_1309 living) {
            living.method_6092(new class_1293(class_1294.field_5909, 40, 10));
            living.method_32317(Math.max(150, living.method_32312()));
            if (target instanceof class_3222 player) {
                this.roots.put(player.method_5667(), new FrozenTarget(player.method_73189(), this.field_6012 + 40));
                if (this.phase() == 3) {
                    this.darkChill(player);
                }
            }
            this.sound(world, class_3417.field_15081, 1.5f, 0.5f);
        }
        return hit;
    }

    /**
     * Marks 14 points along the aim, at 2, 4, … 28 blocks ahead.
     */
    private void chargeGuide(class_3218 world) {
        for (int i = 2; i < 30; i += 2) {
            var point = this.method_73189().method_1019(this.chargeDirection.method_1021(i));
            world.method_65096(class_2398.field_28013, point.field_1352, point.field_1351 + 0.2, point.field_1350, 3, 0.5, 0.1, 0.5, 0.01);
        }
    }

    /**
     * A charge lasts 22 ticks, counted down in tickCharge.
     */
    private void startCharge() {
        this.chargeTicks = 22;
        this.triggerAnim("movement", "charge");
    }

    /**
     * Each charge tick overrides horizontal velocity with the aim times 1.15, or 1.55 when
     * berserk, and keeps the current vertical speed so gravity still applies.
     */
    private void tickCharge(class_3218 world, List<class_3222> players) {
        this.chargeTicks--;
        this.method_5942().method_6340();
        this.method_18799(this.chargeDirection.method_1021(this.berserk() ? 1.55 : 1.15).method_1031(0.0, this.method_18798().field_1351, 0.0));
        for (int x = -2; x <= 2; x++) {
            for (int z = -2; z <= 2; z++) {
                var position = this.method_24515().method_10069(x, -1, z);
                // Replaces field_10225 or field_10491 blocks in the 5 by 5 area one block below
                // the mob's feet.
                if (world.method_8320(position).method_27852(class_2246.field_10225) || world.method_8320(position).method_27852(class_2246.field_10491)) {
                    world.method_8652(position, class_2246.field_10384.method_9564(), 3);
                }
            }
        }
        world.method_65096(class_2398.field_11204, this.method_23317(), this.method_23318() + 1.0, this.method_23321(), 12, 2.0, 1.0, 2.0, 0.05);
        for (class_3222 player : players) {
            // Contact is the mob's box grown by 1 on every side. chargeHits.add returns false for
            // a repeat, so a player is hit once per charge: 21 damage, counter set to 220 and a
            // push along the aim.
            if (this.method_5829().method_1014(1.0).method_994(player.method_5829()) && this.chargeHits.add(player.method_5667())) {
                player.method_64397(world, this.method_48923().method_48812(this), 21.0f);
                player.method_32317(220);
                player.method_18799(this.chargeDirection.method_1021(1.4).method_1031(0.0, 0.4, 0.0));
                player.field_64356 = true;
                if (this.phase() == 3) {
                    this.darkChill(player);
                }
            }
        }
        // On the last tick the horizontal speed is zeroed so the mob does not slide on after the
        // charge.
        if (this.chargeTicks == 0) {
            this.method_18800(0.0, this.method_18798().field_1351, 0.0);
        }
    }

    /**
     * Stale entries are pruned first so the 48-bloom cap counts only real flowers. Each attempt
     * picks a random angle and a radius of 7 + nextInt(29), which is 7 to 35 blocks from home.
     * Attempts that find no ground or a non-air block still use up the count, so
     * growFlowers(world, 24) places at most 24.
     */
    private void growFlowers(class_3218 world, int count) {
        this.blooms.removeIf(position -> !world.method_8320(position).method_27852(WinterBeastContent.FROST_BLOOM));
        for (int i = 0; i < count && this.blooms.size() < 48; i++) {
            double angle = this.method_59922().method_43058() * Math.PI * 2.0;
            double radius = 7 + this.method_59922().method_43048(29);
            var position = WinterBeastContent.ground(world, this.home.method_10263() + Math.cos(angle) * radius, this.home.method_10264(), this.home.method_10260() + Math.sin(angle) * radius);
            if (position != null && world.method_8320(position).method_26215()) {
                world.method_8652(position, WinterBeastContent.FROST_BLOOM.method_9564(), 3);
                this.blooms.add(position);
                world.method_65096(class_2398.field_28013, position.method_10263() + 0.5, position.method_10264() + 0.5, position.method_10260() + 0.5, 12, 0.3, 0.6, 0.3, 0.04);
            }
        }
    }

    /**
     * Players within 6 blocks (squared distance below 36) get a 20-tick effect, renewed every 10
     * ticks. A player whose block position equals the flower's has the counter set to 240.
     */
    private void flowerAuras(class_3218 world, List<class_3222> players) {
        this.blooms.removeIf(position -> !world.method_8320(position).method_27852(WinterBeastContent.FROST_BLOOM));
        for (var position : this.blooms) {
            for (class_3222 player : players) {
                if (player.method_5649(position.method_10263() + 0.5, position.method_10264(), position.method_10260() + 0.5) < 36.0) {
                    player.method_6092(new class_1293(class_1294.field_5911, 20, 0));
                }
                if (player.method_24515().equals(position)) {
                    player.method_32317(240);
                }
            }
        }
    }

    /**
     * Earlier spikes are restored before new ones are raised, so at most one set exists at a time.
     */
    private void shatterSpikes(class_3218 world, List<class_3222> players) {
        this.clearSpikes(world);
        java.util.Set<java.util.UUID> hit = new java.util.HashSet<>();
        // Even odds between a ring and a line. The line aims at the first listed player; the list
        // is never empty here because the tick returns earlier when it is.
        boolean ring = this.method_59922().method_43048(2) == 0;
        var forward = players.get(0).method_73189().method_1020(this.method_73189());
        forward = new class_243(forward.field_1352, 0.0, forward.field_1350).method_1029();
        for (int i = 0; i < 32; i++) {
            double angle = Math.PI * 2.0 * i / 32.0;
            // Ring points are 32 evenly spaced points 13 blocks out, about 2.55 blocks apart; line
            // points lie 4 through 35 blocks ahead.
            var point = ring ? this.method_73189().method_1031(Math.cos(angle) * 13.0, 0.0, Math.sin(angle) * 13.0) : this.method_73189().method_1019(forward.method_1021(i + 4));
            var ground = WinterBeastContent.ground(world, point.field_1352, this.method_23318(), point.field_1350);
            if (ground == null) {
                continue;
            }
            world.method_65096(class_2398.field_11203, point.field_1352, ground.method_10264(), point.field_1350, 6, 0.3, 0.7, 0.3, 0.04);
            // Fills up to three air blocks upward from the ground at each point. Non-air blocks
            // are skipped and not recorded, so clearSpikes only touches what was placed here.
            for (int y = 0; y < 3; y++) {
                var position = ground.method_10069(0, y, 0);
                if (world.method_8320(position).method_26215()) {
                    this.spikes.put(position, world.method_8320(position));
                    world.method_8652(position, class_2246.field_10225.method_9564(), 3);
                }
            }
            for (class_3222 player : players) {
                // Squared distance below 6 is about 2.45 blocks. The local set limits each player
                // to one 15-damage hit per cast even when near several points.
                if (player.method_5649(point.field_1352, ground.method_10264(), point.field_1350) < 6.0 && hit.add(player.method_5667())) {
                    player.method_64397(world, this.method_48923().method_48812(this), 15.0f);
                    player.method_32317(220);
                    player.method_18800(0.0, 0.6, 0.0);
                    player.field_64356 = true;
                }
            }
        }
        // Seventy ticks later the tick's countdown calls clearSpikes.
        this.spikeTimer = 70;
        this.sound(world, class_3417.field_15081, 2.0f, 0.6f);
    }

    /**
     * The boss's UUID in the tag keeps each boss's thralls apart for counting, particles and death
     * cleanup.
     */
    private String thrallTag() {
        return "winter_thrall_" + this.method_5667();
    }

    /**
     * The cap is checked once before spawning, so 7 existing thralls can become 11. Even indices
     * use field_6098 and odd use field_6071. They spawn at offsets (-8,-8), (8,-8), (-8,8) and
     * (8,8), and each is skipped if creation or the ground lookup fails.
     */
    private void summonThralls(class_3218 world, class_3222 target) {
        if (world.method_8390(class_1308.class, this.method_5829().method_1014(64.0), entity -> entity.method_5752().contains(this.thrallTag())).size() >= 8) {
            return;
        }
        for (int i = 0; i < 4; i++) {
            class_1308 thrall = i % 2 == 0
                    ? class_1299.field_6098.method_5883(world, class_3730.field_16463)
                    : class_1299.field_6071.method_5883(world, class_3730.field_16463);
            if (thrall == null) {
                continue;
            }
            var position = WinterBeastContent.ground(world, this.method_23317() + (i % 2 == 0 ? -8 : 8), this.method_23318(), this.method_23321() + (i < 2 ? -8 : 8));
            if (position == null) {
                continue;
            }
            thrall.method_5808(position.method_10263() + 0.5, position.method_10264(), position.method_10260() + 0.5, 0.0f, 0.0f);
            thrall.method_5665(class_2561.method_43470(i % 2 == 0 ? "Frost Thrall" : "Snowbound Husk"));
            thrall.method_5780(this.thrallTag());
            thrall.method_5980(target);
            if (i % 2 == 0) {
                thrall.method_5673(class_1304.field_6173, new class_1799(class_1802.field_8102));
            } else {
                thrall.method_5673(class_1304.field_6169, new class_1799(class_1802.field_8246));
            }
            // A drop chance of 0 for both slots means the given equipment is not dropped.
            thrall.method_5946(class_1304.field_6169, 0.0f);
            thrall.method_5946(class_1304.field_6173, 0.0f);
            world.method_8649(thrall);
        }
        this.sound(world, class_3417.field_14733, 1.5f, 1.3f);
    }

    /**
     * Cold front. waveTicks counts down from 90 and the ring stays invisible for the first 25
     * ticks as a warning.
     */
    private void tickWave(class_3218 world, List<class_3222> players) {
        if (this.waveTicks <= 0 || this.waveOrigin == null) {
            return;
        }
        // The age is read before the decrement: the first call sees age 0 and the last sees age
        // 89, after which waveTicks is 0.
        int age = 90 - this.waveTicks--;
        if (age < 25) {
            return;
        }
        // The ring expands 0.8 blocks per tick, from 0 at age 25 to 51.2 at age 89.
        double radius = (age - 25) * 0.8;
        for (int i = 0; i < 64; i++) {
            double angle = Math.PI * 2.0 * i / 64.0;
            world.method_65096(class_2398.field_11204, this.waveOrigin.field_1352 + Math.cos(angle) * radius, this.waveOrigin.field_1351 + 1.4, this.waveOrigin.field_1350 + Math.sin(angle) * radius, 1, 0.4, 0.8, 0.4, 0.02);
        }
        for (class_3222 player : players) {
            double x = player.method_23317() - this.waveOrigin.field_1352;
            double z = player.method_23321() - this.waveOrigin.field_1350;
            // The band is ±0.65, 1.3 blocks wide and wider than the 0.8-block step, so a player
            // standing still at a distance the ring sweeps is inside the band on at least one
            // tick.
            if (this.waveHits.contains(player.method_5667()) || Math.abs(Math.sqrt(x * x + z * z) - radius) > 0.65) {
                continue;
            }
            // Blocks between the wave origin and the player's eyes give cover.
            var origin = this.waveOrigin.method_1031(0.0, 1.4, 0.0);
            var hit = world.method_17742(new class_3959(origin, player.method_33571(), class_3959.class_3960.field_17558, class_3959.class_242.field_1348, this));
            // A hit needs the ray from origin plus 1.4 to the player's eyes to find no block; any
            // block in between gives cover. A hit sets the counter to 300, applies a strong
            // 80-tick effect and then, at even odds, either darkChill or 12 damage.
            if (hit.method_17783() == class_239.class_240.field_1333) {
                this.waveHits.add(player.method_5667());
                player.method_32317(300);
                player.method_6092(new class_1293(class_1294.field_5909, 80, 3));
                if (this.method_59922().method_43048(2) == 0) {
                    this.darkChill(player);
                } else {
                    player.method_64397(world, this.method_48923().method_48836(), 12.0f);
                }
            }
        }
    }

    /**
     * At even odds, and only if the player has levels or progress, passes -5 to method_7255.
     * Otherwise it lowers both hunger values by 2, floored at zero.
     */
    private void darkChill(class_3222 player) {
        if (this.method_59922().method_43048(2) == 0 && (player.field_7520 > 0 || player.field_7510 > 0.0f)) {
            player.method_7255(-5);
            player.method_7353(class_2561.method_43470("§5Dark Chill steals your experience…"), true);
        } else {
            player.method_7344().method_7581(Math.max(0.0f, player.method_7344().method_7589() - 2.0f));
            player.method_7344().method_7580(Math.max(0, player.method_7344().method_7586() - 2));
            player.method_7353(class_2561.method_43470("§5Dark Chill consumes your hunger…"), true);
        }
    }

    /**
     * Sources tagged field_42252 do nothing, and field_42246 doubles the amount.
     */
    @Override
    public boolean method_64397(class_3218 world, class_1282 source, float amount) {
        if (source.method_48789(class_8103.field_42252)) {
            return false;
        }
        if (source.method_48789(class_8103.field_42246)) {
            amount *= 2.0f;
        }
        // In the last phase, hits traced through the exposed chest from the front deal double damage.
        if (this.phase() == 3 && source.method_5529() instanceof class_1309 attacker) {
            // When the direct source is a separate entity, its position and normalized velocity
            // define the ray. Otherwise the attacker's eyes and look vector do. The ray is 80
            // blocks long.
            var origin = source.method_5526() != null && source.method_5526() != attacker ? source.method_5526().method_73189() : attacker.method_33571();
            var direction = source.method_5526() != null && source.method_5526() != attacker ? source.method_5526().method_18798().method_1029() : attacker.method_5828(1.0f);
            var end = origin.method_1019(direction.method_1021(80.0));
            // The facing vector comes from body yaw. The chest box is centered 2.35 blocks ahead
            // and 4 up, sized 2.4 by 1.6 by 2.4.
            var face = new class_243(-Math.sin(Math.toRadians(this.field_6283)), 0, Math.cos(Math.toRadians(this.field_6283)));
            var center = this.method_73189().method_1019(face.method_1021(2.35)).method_1031(0.0, 4.0, 0.0);
            var weakPoint = new class_238(center.field_1352 - 1.2, center.field_1351 - 0.8, center.field_1350 - 1.2, center.field_1352 + 1.2, center.field_1351 + 0.8, center.field_1350 + 1.2);
            // A positive dot product means the ray starts in front of the mob, so hits from behind
            // never count. Both doublings stack: 10 damage from a field_42246 source through the
            // chest becomes 40.
            if (origin.method_1020(this.method_73189()).method_1026(face) > 0.0 && weakPoint.method_992(origin, end).isPresent()) {
                amount *= 2.0f;
                world.method_65096(class_2398.field_23114, center.field_1352, center.field_1351, center.field_1350, 12, 0.5, 0.6, 0.5, 0.06);
            }
        }
        return super.method_64397(world, source, amount);
    }

    /**
     * Restores a recorded position only while it still holds the spike block, so anything changed
     * since is left alone. The map is emptied either way.
     */
    private void clearSpikes(class_3218 world) {
        for (var entry : this.spikes.entrySet()) {
            if (world.method_8320(entry.getKey()).method_27852(class_2246.field_10225)) {
                world.method_8652(entry.getKey(), entry.getValue(), 3);
            }
        }
        this.spikes.clear();
    }

    /**
     * On death, restores spikes, removes this boss's thralls within 80 blocks and empties the boss
     * bar before the superclass death handling.
     */
    @Override
    public void method_6078(class_1282 source) {
        if (this.method_73183() instanceof class_3218 world) {
            this.clearSpikes(world);
            for (class_1308 thrall : world.method_8390(class_1308.class, this.method_5829().method_1014(80.0), entity -> entity.method_5752().contains(this.thrallTag()))) {
                thrall.method_31472();
            }
            world.method_65096(class_2398.field_28013, this.method_23317(), this.method_23318() + 3.0, this.method_23321(), 250, 5.0, 3.0, 5.0, 0.2);
        }
        this.bossBar.method_14094();
        super.method_6078(source);
    }

    /**
     * Drops the player from the bar once the mob stops being tracked for them.
     */
    @Override
    public void method_5742(class_3222 player) {
        this.bossBar.method_14089(player);
        super.method_5742(player);
    }

    /**
     * Any removal empties the bar so no player keeps a stale one.
     */
    @Override
    public void method_5650(class_1297.class_5529 reason) {
        this.bossBar.method_14094();
        super.method_5650(reason);
    }

    /**
     * Blooms and spikes are written as a count followed by indexed packed positions; the replaced
     * spike states are not stored.
     */
    @Override
    protected void method_5652(class_11372 data) {
        super.method_5652(data);
        data.method_71465("WinterBloomCount", this.blooms.size());
        int index = 0;
        for (var position : this.blooms) {
            data.method_71466("WinterBloom" + index++, position.method_10063());
        }
        data.method_71465("WinterSpikeCount", this.spikes.size());
        index = 0;
        for (var position : this.spikes.keySet()) {
            data.method_71466("WinterSpike" + index++, position.method_10063());
        }
        if (this.home != null) {
            data.method_71465("WinterHomeX", this.home.method_10263());
            data.method_71465("WinterHomeY", this.home.method_10264());
            data.method_71465("WinterHomeZ", this.home.method_10260());
        }
    }

    @Override
    protected void method_5749(class_11368 data) {
        super.method_5749(data);
        // Missing keys fall back to the current position cast to int. The cast truncates toward
        // zero, so for negative coordinates it can differ by one from the position the tick
        // computes.
        this.home = new class_2338(data.method_71424("WinterHomeX", (int) this.method_23317()), data.method_71424("WinterHomeY", (int) this.method_23318()), data.method_71424("WinterHomeZ", (int) this.method_23321()));
        this.blooms.clear();
        for (int i = 0; i < data.method_71424("WinterBloomCount", 0); i++) {
            this.blooms.add(class_2338.method_10092(data.method_71425("WinterBloom" + i, 0L)));
        }
        this.spikes.clear();
        for (int i = 0; i < data.method_71424("WinterSpikeCount", 0); i++) {
            // Without saved states, each loaded spike is paired with field_10124's default state;
            // placement only ever replaced blocks that method_26215 accepted.
            this.spikes.put(class_2338.method_10092(data.method_71425("WinterSpike" + i, 0L)), class_2246.field_10124.method_9564());
        }
        // A timer of 1 makes the first tick after loading restore the loaded spikes.
        this.spikeTimer = this.spikes.isEmpty() ? 0 : 1;
        // Syncing previousPhase stops a reload from re-announcing the current phase or regrowing
        // flowers.
        this.previousPhase = this.phase();
    }

    private void announce(List<class_3222> players, String text) {
        for (class_3222 player : players) {
            player.method_7353(class_2561.method_43470(text), true);
        }
    }

    private void sound(class_3218 world, class_3414 sound, float volume, float pitch) {
        world.method_8396(null, this.method_24515(), sound, class_3419.field_15251, volume, pitch);
    }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        // The "movement" controller blends over 5 ticks and runs at 1.5 speed when berserk. It
        // loops walk or idle, and maul, telegraph and charge are the names triggerAnim plays once
        // on it.
        controllers.add(new AnimationController<>("movement", 5, state -> {
            state.setControllerSpeed(this.berserk() ? 1.5f : 1.0f);
            return state.setAndContinue(RawAnimation.begin().thenLoop(ANIMATION + (state.isMoving() ? "walk" : "idle")));
        }).triggerableAnim("maul", RawAnimation.begin().thenPlay(ANIMATION + "maul"))
                .triggerableAnim("telegraph", RawAnimation.begin().thenPlay(ANIMATION + "telegraph"))
                .triggerableAnim("charge", RawAnimation.begin().thenPlay(ANIMATION + "charge")));
        // The "phase" controller plays nothing in phase 1 and loops bloom in phase 2 or shadow in
        // phase 3.
        controllers.add(new AnimationController<>("phase", 10, state -> this.phase() == 1 ? PlayState.STOP : state.setAndContinue(RawAnimation.begin().thenLoop(ANIMATION + (this.phase() == 2 ? "bloom" : "shadow")))));
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return this.cache;
    }
}
