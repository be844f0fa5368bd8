/*
 * Exercises each aspect's powers end to end by issuing console commands for named players and
 * checking the printed text, the look output, Soul Essence status and health for expected results.
 * A typical test joins a player with an aspect and level, uses the column number that join returns
 * to place targets at that x, fires abilities and advances the world with tick commands before
 * checking. Besides the powers themselves, the tests cover the gates that refuse them: level,
 * rank, aspect ownership, transcendence, awakening, cooldowns, essence and domain suppression.
 * Within this class every test uses its own player names; only j05ResetCooldowns acts through the
 * shared OP player.
 */
package com.galnolio.shadow_slave;

import static com.galnolio.shadow_slave.Console.OP;
import static com.galnolio.shadow_slave.Console.as;
import static com.galnolio.shadow_slave.Console.has;
import static com.galnolio.shadow_slave.Console.health;
import static com.galnolio.shadow_slave.Console.join;
import static com.galnolio.shadow_slave.Console.run;
import static com.galnolio.shadow_slave.Console.spawn;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import org.junit.jupiter.api.Test;

/** The aspect powers and the gates in front of them (J5, J25-J33). Targets stand 3 blocks ahead (+z). */
class PowersTest {
    @Test
    void j25Shadow() {
        // The zombie stands at the joined player's column, 3 blocks ahead. The mark must come
        // before the movement, since shadowMoveWithoutMarkFindsNoTarget shows that a move with no
        // mark finds no target.
        int x = join("sh1", "shadow", 8);
        spawn("sh1", "minecraft:zombie", x, 64, 3);
        as("sh1", "/aspect ability shadow_mark");
        // The first shadow_move only enters placement mode; it is the second that sends the shadow
        // to the marked zombie. For that reason only the fixed start of the seize message is
        // checked.
        has(as("sh1", "/aspect ability shadow_move"), "Shadow Movement active: use W/A/S/D to place your shadow");
        has(as("sh1", "/aspect ability shadow_move"), "Your shadow races across the floor, seizes ");
        // The first shadow_clone creates the clone and the second swaps with it. The 100 ticks in
        // between are 5 seconds at the 20 ticks a second implied by cooldownStillRunning, where 50
        // ticks take a 5.0s cooldown to 2.5s.
        as("sh1", "/aspect ability shadow_clone", "gamemode creative", "tick 100");
        has(as("sh1", "/aspect ability shadow_clone"), "You swapped places with your shadow clone.");
    }

    @Test
    void shadowMoveWithoutMarkFindsNoTarget() {
        join("sh2", "shadow", 5);
        // This first use only opens placement mode; the refusal comes on the second use, when a
        // target is sought.
        as("sh2", "/aspect ability shadow_move");
        has(as("sh2", "/aspect ability shadow_move"), "Mark an entity first; the shadow found no marked target.");
        // A level 1 Soul player is refused another aspect's power. The full 100/100 afterwards
        // shows that nothing was charged.
        join("sh3", "soul", 1);
        has(as("sh3", "/aspect ability shadow_move"), "Shadow Movement belongs to the Shadow aspect.");
        has(as("sh3", "/aspect status"), "Soul Essence: 100/100"); // the refused power is refunded
    }

    @Test
    void j26Fire() {
        join("fi1", "fire", 12);
        // The 10 ticks let the three effects apply before look reports them.
        as("fi1", "/aspect ability flame_regeneration", "/aspect ability incarnation", "/aspect ability flame_weapon", "tick 10");
        // the passive Strength I above level 10 leaves Incarnation's Strength IV
        has(as("fi1", "look"), "regeneration", "fire_resistance", "minecraft:strength 4", "Flame Sword");
    }

    @Test
    void fireFlawBurnsOnTheSeventhUse() {
        join("fi2", "fire", 1);
        // The six outputs are joined into one string so that a single check covers every use below
        // the limit.
        String out = as("fi2", "/aspect ability a1", "/aspect ability a2", "/aspect ability a3",
                "/aspect ability a4", "/aspect ability a5", "/aspect ability a6");
        assertFalse(out.contains("Flame Flaw"), out);
        // The seventh use crosses the limit and triggers the flaw. It must come within the same
        // window as the first six.
        has(as("fi2", "/aspect ability a7"), "Flame Flaw: using non-Flame-Wave abilities more than six times in 17 seconds burns two hearts.");
    }

    @Test
    void j27Prediction() {
        join("pr1", "prediction", 10);
        // Level 10 is exactly the threshold: ultimatesNeedLevelTen shows the same fate_rewrite
        // refused at level 9.
        has(as("pr1", "/aspect ability danger_sense"), "Danger Sense active: predicted attacks trigger a clean evasive dodge.");
        has(as("pr1", "/aspect ability memory_echo"), "Memory Echo: recent traces revealed.");
        has(as("pr1", "/aspect ability fate_rewrite"), "Fate Rewrite: your last action is rejected.");
    }

    @Test
    void ultimatesNeedLevelTen() {
        join("pr2", "prediction", 9);
        has(as("pr2", "/aspect ability fate_rewrite"), "Ultimate abilities unlock at Aspect Level 10.");
        join("sh4", "shadow", 7);
        // This is a separate gate from the level-10 one. A Shadow player at level 7 is stopped by
        // rank 8 even though the power is not checked against the ultimate level here.
        has(as("sh4", "/aspect ability shadow_binding"), "Shadow Binding requires Shadow Rank 8.");
    }

    @Test
    void j28Swords() {
        int x = join("sw1", "swords", 11);
        int zombie = spawn("sw1", "minecraft:zombie", x, 64, 3);
        // At level 11 the bonus is still +0, so any later damage comes from the wave itself rather
        // than an earned bonus.
        has(as("sw1", "/aspect ability sword_mastery"), "Passive Sword Mastery: +0 sword damage (maximum +3).");
        as("sw1", "/aspect ability blade_wave");
        has(as("sw1", "look"), "@" + zombie + " Zombie 13.0/20.0"); // three of the 15 boxes of 7 damage reach it: one lands
        as("sw1", "/aspect ability perfect_parry", "/aspect ability sword_lunge", "tick 10");
        // the passive Strength I above level 10 leaves the parry's Strength III
        has(as("sw1", "look"), "minecraft:resistance", "minecraft:strength 3");
        as("sw1", "tp " + x + " 64 60", "tick 40"); // past the parry's window and its Resistance V
        // Health is compared for exact equality. Any damage or healing during the cuts would fail
        // the test.
        double hp = health("sw1");
        as("sw1", "/aspect ability thousand_cuts_charge", "tick 5", "/aspect ability thousand_cuts_release");
        assertEquals(hp, health("sw1"), "with no one in reach the cuts strike nothing");
    }

    @Test
    void swordMasteryGrowsWithSwordHits() {
        int x = join("sw2", "swords", 1);
        as("sw2", "give minecraft:iron_sword");
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < 5; i++) {
            // Iron golems have 100 health, as the look line in j31Voice shows, so each one
            // outlasts four sword hits. Each of the five golems spawns 2 blocks ahead.
            int n = spawn("sw2", "minecraft:iron_golem", x, 64, 2);
            // Twenty hits are made in all (5 golems × 4). The output is collected across every hit
            // because the increase message may appear after any one of them.
            for (int hit = 0; hit < 4; hit++) out.append(as("sw2", "attack @" + n));
        }
        has(out.toString(), "Passive Sword Mastery increased to +1 damage.");
    }

    @Test
    void j29Glass() {
        int x = join("gl1", "glass", 10);
        spawn("gl1", "minecraft:zombie", x, 64, 3);
        has(as("gl1", "/aspect ability reflection"), "Reflection active: incoming attacks will be parried for 2 seconds.");
        // Mirror Realm moves the caster too. The next tp names the overworld explicitly to leave
        // the realm before the armour check.
        has(as("gl1", "/aspect ability mirror_realm"), "Mirror Realm: everyone within 30 blocks has been drawn inside.");
        has(as("gl1", "look"), "shadow_slave:mirror_realm", "Zombie");
        as("gl1", "tp " + x + " 64 0 minecraft:overworld");
        has(as("gl1", "/aspect ability mirror_step"), "Wear the complete glass armor set.");
        // Each piece is given and then used, so that all four are worn before mirror_step is tried
        // again.
        for (String piece : new String[] {"helmet", "chestplate", "leggings", "boots"}) as("gl1", "give shadow_slave:glass_" + piece, "use");
        // The glass block at z 5 lies in front of the player, one block up at y 65. The existing
        // comment explains the landing position.
        run("/setblock " + x + " 65 5 minecraft:glass");
        as("gl1", "/aspect ability mirror_step");
        has(as("gl1", "look"), "pos " + x + ".50 65.00 6.50"); // through the glass at eye height
    }

    @Test
    void j30Soul() {
        int x = join("so1", "soul", 1);
        // so2 is joined with no aspect and serves only as a nearby target for the Soul powers.
        join("so2");
        as("so2", "tp " + x + " 64 3");
        // The shockwave is checked through so2's action bar, which proves it reached the other
        // player 3 blocks away.
        has(as("so1", "/aspect ability soul_shockwave"), "[actionbar] so2: A Soul Shockwave shakes your vision.");
        as("so1", "/aspect ability soul_drain");
        has(as("so1", "/aspect status"), "Soul Essence: 99/100"); // 2 + 2 spent, 3 drained from so2
        as("so1", "/aspect ability wraith_step", "/aspect ability wings_sky", "tick");
        has(as("so1", "look"), "minecraft:speed 3"); // Wings' Speed II leaves the stronger
    }

    @Test
    void j31Voice() {
        int x = join("vo1", "voice", 1);
        spawn("vo1", "minecraft:zombie", x, 64, 3);
        has(as("vo1", "/aspect ability soul_sight"), "Soul Sight: ", " HP 20/20 — Hostile; weaknesses: magic");
        has(as("vo1", "/aspect ability voice_stop"), "Voice of Command: stop.");
        as("vo1", "/aspect ability wings_sky");
        // The essence is checked after the Soul Sight, stop and Wings powers have all been paid
        // for, starting from 100.
        has(as("vo1", "/aspect status"), "Soul Essence: 76/100");
        has(as("vo1", "/aspect ability perfect_shot"), "Hold Kai's Enhanced Bow to toggle Perfect Shot.");
        int golem = spawn("vo1", "minecraft:iron_golem", x, 64, 5);
        as("vo1", "/aspect ability heavens_voice", "tick 20");
        // The golem's health falls from 100.0 to 88.0, so it took 12 damage. Its unchanged
        // position is what the existing comment refers to.
        has(as("vo1", "look"), "@" + golem + " Iron Golem 88.0/100.0 at " + x + ".0 64.0 5.0"); // pushed down, it stays on the ground
    }

    @Test
    void j32OtherNames() {
        join("ot1", "glass", 1);
        as("ot1", "/aspect ability glass_prism");
        has(as("ot1", "look"), "resistance");
        has(as("ot1", "/aspect ability glass_prism"), "Ability glass_prism cooldown: 5.0s");
        // The first use cost 2 essence (100 → 98), and the refused second use left that total
        // unchanged.
        has(as("ot1", "/aspect status"), "Soul Essence: 98/100"); // the refused second use is refunded
    }

    @Test
    void j33TranscendentDomains() {
        int x = join("dm1", "glass", 16);
        join("dm2", "soul", 16);
        as("dm2", "tp " + x + " 64 5");
        // At level 16 the essence pool is far above 100; SupremeTest shows 1000/1000 at Core level
        // 16.
        has(as("dm1", "/aspect ability glass_transcendent_domain"), "Mirror Prison activated. It collapses if your essence falls below 100.");
        // dm2 was placed 5 blocks ahead of dm1 and lies inside the prison, so after 10 ticks its
        // action bar shows the reversal.
        has(run("tick 10"), "[actionbar] dm2: Mirror Prison: controls and ability aim are reversed.");
        String clash = as("dm2", "/aspect ability reapers_domain");
        // A clash must show on both casters' action bars, and both lines are expected from the
        // single reapers_domain command.
        has(clash, "[actionbar] dm1: Domain clash! Both domains collapse.", "[actionbar] dm2: Domain clash! Both domains collapse.");
        join("dm6", "fire", 16);
        has(as("dm6", "/aspect ability fire_transcendent_domain"), "[actionbar] dm6: flame Domain activated.");
        // px is the prediction player's column, and the golem stands 5 blocks ahead of it.
        int px = join("dm7", "prediction", 16), golem = spawn("dm7", "minecraft:iron_golem", px, 64, 5);
        as("dm7", "/aspect ability prediction_transcendent_domain", "tick 30");
        has(as("dm7", "look"), "@" + golem + " Iron Golem", " at " + px + ".0 64.0 5.0"); // each pulse pushes it down; it stays on the ground
        // The caster's own domain is no rival: past its 100-tick cooldown it is cast again while still up.
        join("dm8", "glass", 16);
        join("dm9", "soul", 16);
        as("dm8", "/aspect ability glass_transcendent_domain");
        as("dm9", "/aspect ability reapers_domain", "tick 100");
        has(as("dm8", "/aspect ability glass_transcendent_domain"), "[actionbar] dm8: Mirror Prison activated.");
        assertFalse(as("dm9", "/aspect ability reapers_domain").contains("Domain clash"));
    }

    @Test
    void domainGates() {
        join("dm3", "glass", 1);
        // Level 1 has not transcended, so the domain is refused before any aspect check.
        has(as("dm3", "/aspect ability glass_transcendent_domain"), "Transcend first to unlock your aspect domain.");
        join("dm4", "glass", 16);
        // A transcended Glass player naming another aspect's domain is refused, and so is the
        // Soul-only reapers domain.
        has(as("dm4", "/aspect ability swords_transcendent_domain"), "The swords domain can only be used by the matching aspect.");
        has(as("dm4", "/aspect ability reapers_domain"), "The soul domain can only be used by the Soul aspect.");
    }

    @Test
    void shadowDomainSuppressesPowersInItsLastSevenSeconds() {
        join("dm5", "shadow", 16);
        as("dm5", "/aspect ability shadow_transcendent_domain");
        // 160 ticks are 8 seconds of the domain running before the mark is tried.
        as("dm5", "tick 160");
        has(as("dm5", "/aspect ability shadow_mark"), "Aspect abilities are suppressed inside this domain.");
    }

    @Test
    void powersNeedAnAwakenedAspect() {
        join("aw1");
        // A player joined with no aspect is stopped by the awakening gate before any aspect or
        // cooldown check.
        has(as("aw1", "/aspect ability shadow_step"), "Use an Ender Ball, sleep, and complete your awakening trial before using powers.");
        int x = join("aw2", "shadow", 1); // a shadow player as the trial leaves it, at level 1, is awakened
        StringBuilder out = new StringBuilder();
        // Five kills give the same level-2 message as j40KillsAndCoreXp in ProgressTest, which
        // shows that a joined shadow player counts as awakened.
        for (int i = 0; i < 5; i++) out.append(ProgressTest.killZombie("aw2", x));
        has(out.toString(), "[chat] aw2: Aspect level 2 reached");
    }

    @Test
    void cooldownStillRunning() {
        join("cd1", "shadow", 5);
        as("cd1", "/aspect ability shadow_mark");
        // Checked straight after the use, the full 5.0 seconds remain.
        has(as("cd1", "/aspect ability shadow_mark"), "Ability shadow_mark cooldown: 5.0s");
        as("cd1", "tick 50");
        // 50 ticks removed 2.5 seconds, which is 20 ticks a second.
        has(as("cd1", "/aspect ability shadow_mark"), "Ability shadow_mark cooldown: 2.5s");
    }

    @Test
    void j05ResetCooldowns() {
        // The OP player is not joined, so its aspect and level are set by commands here before the
        // ability is used.
        run("/aspect set " + OP + " shadow", "/aspect level " + OP + " 5");
        run("/aspect ability shadow_mark");
        has(run("/aspect ability shadow_mark"), "Ability shadow_mark cooldown");
        has(run("/aspect resetcooldowns"), "[actionbar] " + OP + ": All ability, weapon, and Glass Mirror cooldowns reset.");
        // After the reset, the same ability runs with no cooldown message. The bare
        // /resetcooldowns form is then checked as well.
        assertFalse(run("/aspect ability shadow_mark").contains("cooldown"));
        has(run("/resetcooldowns"), "All ability, weapon, and Glass Mirror cooldowns reset.");
    }

    @Test
    void essenceRunsOut() {
        join("es1", "prediction", 12);
        // The three keybinds spend the level-12 Prediction player's essence until the cheapest
        // move can no longer be paid for.
        as("es1", "/aspect keybind rapier", "/aspect keybind sword", "/aspect keybind bow");
        has(as("es1", "/aspect ability danger_sense"), "This move requires at least 2 Soul Essence.");
        // The bow keybind is refused with the general essence message, not the per-move minimum.
        has(as("es1", "/aspect keybind bow"), "Not enough Soul Essence.");
    }
}
