/*
 * Tests each aspect's abilities, named or by slot, through "/aspect ability", along with the level
 * and rank gates, the cooldowns and the fire flaw. setUp joins a player at a given x, sets its
 * aspect and spawns a zombie 3 blocks ahead. The test can then read the zombie's health and
 * effects by its number. Each test works at a different x, and most raise the level with "/aspect
 * level" before trying gated powers.
 */
package com.galnolio.shadow_slave;

import static com.galnolio.shadow_slave.Console.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/** J14-J21: /aspect ability, each player in its own spot facing a zombie 3 blocks ahead (+z). */
class PowerTest {
    /** A new player of the aspect at x 64 0, and a zombie in front of it; returns the zombie's number. */
    private static int setUp(String p, String aspect, double x) {
        // Joins at z 0, so the zombie at z 3 stands 3 blocks ahead.
        join(p, x, 0);
        as(p, "/aspect choose " + aspect);
        return spawn(p, "minecraft:zombie", x, 64, 3);
    }

    @Test
    void j14Shadow() {
        int z = setUp("shade", "shadow", 100);
        as("shade", "/aspect ability shadow_mark");
        // Shadow Mark makes the zombie glow, which the later Shadow Move needs as its marked
        // target.
        assertTrue(line(look("shade"), z).toLowerCase().contains("glow"));
        has(as("shade", "/aspect ability shadow_move"), bar("shade", "Shadow Movement active"));
        // The first shadow_move only activates the movement; the second seizes the marked zombie.
        has(as("shade", "/aspect ability shadow_move"),
                bar("shade", "Your shadow races across the floor, seizes Zombie, and begins thrashing them underground."));
        // The seized zombie drops from 20 to 10.
        assertEquals(10, health("shade", z));
        as("shade", "/aspect ability shadow_clone");
        as("shade", "/aspect ability shadow_step");
        // Shadow Step lands on the zombie's block centre (100.5, 3.5).
        has(look("shade"), "pos 100.50 64.00 3.50");
        int clone = number("shade", "shade's Shadow Clone");
        has(as("shade", "use @" + clone), bar("shade", "You swapped places with your shadow clone."));
    }

    @Test
    void shadowRulesRankTargetAndSpace() {
        join("binder", 200, 0);
        as("binder", "/aspect choose shadow", "tp 200 60 0");
        // The zombie is spawned at y 60, four blocks below the usual y 64.
        int z = spawn("binder", "minecraft:zombie", 200, 60, 3); // in the stone: no shadow has room
        // Shadow Binding needs Shadow Rank 8, and the player is still at its starting level.
        has(as("binder", "/aspect ability shadow_binding"), bar("binder", "Shadow Binding requires Shadow Rank 8."));
        has(as("binder", "/aspect ability shadow_step"), bar("binder", "That shadow does not have two blocks of space."));
        // No shadow_mark was used, so the second shadow_move finds no target.
        has(as("binder", "/aspect ability shadow_move", "/aspect ability shadow_move"),
                bar("binder", "Mark an entity first; the shadow found no marked target."));
        run("/aspect level binder 8");
        as("binder", "/aspect ability shadow_binding");
        // At level 8, Binding applies Slowness 11 and Weakness 5 to the zombie.
        has(line(look("binder"), z), "minecraft:slowness 11", "minecraft:weakness 5");
        // Moved 50 blocks back, the player no longer looks at any entity, so teleport is refused.
        as("binder", "tp 200 60 -50");
        has(as("binder", "/aspect ability teleport"),
                bar("binder", "Look at an entity, or use Shadow Step at night for free-range travel."));
    }

    @Test
    void j15Fire() {
        int z = setUp("blaze", "fire", 300);
        as("blaze", "/aspect ability solar_burst");
        // Solar Burst takes the zombie from 20 to 6, a hit of 14.
        assertEquals(6, health("blaze", z));
        as("blaze", "/aspect ability flame_regeneration");
        has(look("blaze"), "minecraft:regeneration 2", "minecraft:fire_resistance 1");
        // Level 11 is set so the ultimate Incarnation is allowed.
        run("/aspect level blaze 11");
        as("blaze", "/aspect ability incarnation", "tick 10");
        has(look("blaze"), "minecraft:strength 4", "minecraft:levitation 1"); // the passive Strength I leaves the stronger
    }

    @Test
    void ultimatesNeedLevelTen() {
        join("novice", 400, 0);
        // Each of the four ultimates is refused with the same level gate, even though novice never
        // chose an aspect.
        for (String ultimate : new String[] {"incarnation", "mirror_realm", "fate_rewrite", "absolute_blade"}) {
            has(as("novice", "/aspect ability " + ultimate), bar("novice", "Ultimate abilities unlock at Aspect Level 10."));
        }
    }

    @Test
    void j16Prediction() {
        int z = setUp("seer", "prediction", 500);
        as("seer", "/aspect ability future_sight");
        assertTrue(line(look("seer"), z).toLowerCase().contains("glow"));
        has(as("seer", "/aspect ability danger_sense"),
                bar("seer", "Danger Sense active: predicted attacks trigger a clean evasive dodge."));
        has(as("seer", "/aspect ability memory_echo"), bar("seer", "Memory Echo: recent traces revealed."));
        run("/aspect level seer 10");
        // Fate Rewrite is an ultimate, so level 10 is set just before it.
        has(as("seer", "/aspect ability fate_rewrite"), bar("seer", "Fate Rewrite: your last action is rejected."));
        has(look("seer"), "minecraft:resistance 5", "minecraft:regeneration 3");
    }

    @Test
    void powerSlotsResolveToTheAspectsPower() {
        setUp("slotter", "prediction", 600);
        // For the prediction aspect, slot power_2 resolves to Danger Sense.
        has(as("slotter", "/aspect ability power_2"), bar("slotter", "Danger Sense active"));
        // Danger Sense is then on cooldown by name, so a slot and its named power share one
        // cooldown.
        has(as("slotter", "/aspect ability danger_sense"), bar("slotter", "Ability danger_sense cooldown: 5.0s"));
        // Slot power_4 resolves to Memory Echo.
        has(as("slotter", "/aspect ability power_4"), bar("slotter", "Memory Echo: recent traces revealed."));
    }

    @Test
    void j17Swords() {
        int z = setUp("duelist", "swords", 700);
        has(as("duelist", "/aspect ability sword_mastery"),
                bar("duelist", "Passive Sword Mastery: +0 sword damage (maximum +3)."));
        as("duelist", "/aspect ability blade_wave");
        assertEquals(13, health("duelist", z), "one sweep deals its 7 once, though several of its boxes reach the zombie");
        // The skeleton stands 3 blocks to the side at x 703, z 0, not ahead like the zombie.
        int z2 = spawn("duelist", "minecraft:skeleton", 703, 64, 0);
        as("duelist", "/aspect ability thousand_cuts_charge", "tick 5", "/aspect ability thousand_cuts_release");
        // The released cuts take the skeleton from 20 to 15.
        assertEquals(15, health("duelist", z2));
        // At 760, 64, 60 nothing is within reach.
        as("duelist", "tp 760 64 60");
        double hp = health("duelist", 0);
        as("duelist", "/aspect ability thousand_cuts_charge", "tick 5", "/aspect ability thousand_cuts_release");
        // The player's own health is compared, so the empty strike must not hurt the user either.
        assertEquals(hp, health("duelist", 0), "with no one in reach the cuts strike nothing");
        run("/aspect level duelist 11");
        // Level 11 unlocks the Perfect Parry effects of Resistance 5 and Strength 3.
        as("duelist", "/aspect ability perfect_parry", "tick 10");
        has(look("duelist"), "minecraft:resistance 5", "minecraft:strength 3");
    }

    @Test
    void j18Glass() {
        int z = setUp("glazier", "glass", 800);
        as("glazier", "/aspect ability mirror_prison");
        // Mirror Prison leaves the zombie slowed and glowing.
        has(line(look("glazier"), z), "minecraft:slowness 11", "minecraft:glowing");
        has(as("glazier", "/aspect ability mirror_step"), bar("glazier", "Wear the complete glass armor set."));
        // All four glass pieces are given and worn, which Mirror Step requires.
        for (String piece : new String[] {"helmet", "chestplate", "leggings", "boots"}) {
            as("glazier", "give shadow_slave:glass_" + piece, "use");
        }
        // With the armour on, Mirror Step still needs a glass block in view.
        has(as("glazier", "/aspect ability mirror_step"), bar("glazier", "Look at a connected glass surface."));
        // The glass block goes at y 65, eye height, two blocks past the zombie.
        run("/setblock 800 65 5 minecraft:glass");
        as("glazier", "/aspect ability mirror_step");
        has(look("glazier"), "pos 800.50 65.00 6.50"); // through the glass at eye height
        run("/aspect level glazier 10");
        has(as("glazier", "/aspect ability mirror_realm"),
                bar("glazier", "Mirror Realm: everyone within 30 blocks has been drawn inside."));
        // `look` then shows the mirror realm dimension and the zombie's number, so the zombie was
        // drawn in.
        has(look("glazier"), "shadow_slave:mirror_realm", "@" + z);
        has(as("glazier", "/aspect ability reflection"),
                bar("glazier", "Reflection active: incoming attacks will be parried for 2 seconds."));
        has(look("glazier"), "glazier's Reflection");
        // The 2-second parry window is 40 ticks.
        has(run("tick 40"), bar("glazier", "Your Reflection faded."));
    }

    @Test
    void j19Soul() {
        int z = setUp("reaper", "soul", 900);
        as("reaper", "/aspect ability soul_strike");
        // Soul Strike takes the zombie from 20 to 8, a hit of 12.
        assertEquals(8, health("reaper", z));
        // A second player joins 8 blocks ahead to receive the shockwave.
        join("shaken", 900, 8);
        String out = as("reaper", "tick 10", "/aspect ability soul_shockwave"); // after the zombie's hurt time
        // The zombie at 8 health dies to the shockwave.
        has(out, bar("shaken", "A Soul Shockwave shakes your vision."), "[death] Zombie");
        has(look("shaken"), "minecraft:darkness", "minecraft:nausea");
        as("reaper", "/aspect ability wraith_step", "/aspect ability wings_sky", "tick");
        has(look("reaper"), "minecraft:speed 3"); // Wings' Speed II leaves the stronger
        // Wraith Step ends within 60 further ticks.
        has(run("tick 60"), bar("reaper", "Wraith Step ended."));
    }

    @Test
    void j20Voice() {
        int z = setUp("singer", "voice", 1000);
        // Soul Sight prints to chat, not the action bar, and reports the zombie at full 20/20.
        has(as("singer", "/aspect ability soul_sight"), chat("singer", "Soul Sight: Zombie HP 20/20 — Hostile; weaknesses: magic"));
        has(as("singer", "/aspect ability voice_stop"), bar("singer", "Voice of Command: stop."));
        has(line(look("singer"), z), "minecraft:slowness 11");
        as("singer", "/aspect ability sonic_burst");
        // Sonic Burst takes the zombie from 20 to 12, a hit of 8.
        assertEquals(12, health("singer", z));
        int golem = spawn("singer", "minecraft:iron_golem", 1000, 64, 5);
        as("singer", "/aspect ability heavens_voice", "tick 20");
        // Heaven's Voice takes the golem from 100 to 88 and leaves it at its spawn block.
        has(line(look("singer"), golem), "88.0/100.0 at 1000.0 64.0 5.0"); // pushed down, it stays on the ground
        as("singer", "/aspect ability wings_sky");
        // Wings costs 20 essence, 100 to 80. The status is read before the player moves 100 blocks
        // away.
        has(as("singer", "/aspect status", "tp 1000 64 100"), "Soul Essence: 80/100");
        // Wings lasts under 300 ticks, that is 15 seconds.
        has(run("tick 300"), bar("singer", "Wings of the Sky faded."));
    }

    @Test
    void voiceNeedsEssenceAndTheBow() {
        setUp("mute", "voice", 1100);
        // Without the bow in hand, Perfect Shot is refused before any level check.
        has(as("mute", "/aspect ability perfect_shot"), bar("mute", "Hold Kai's Enhanced Bow to toggle Perfect Shot."));
        run("/aspect level mute 12");
        // The two keybind summons come first, so Wings then lacks its 20 essence.
        as("mute", "/aspect keybind rapier", "/aspect keybind lantern");
        has(as("mute", "/aspect ability wings_sky"), bar("mute", "Wings of the Sky requires 20 Soul Essence."));
    }

    @Test
    void j21OtherNames() {
        int z = setUp("improviser", "glass", 1200);
        as("improviser", "/aspect ability glass_shard");
        // Glass Shard takes the zombie from 20 to 14, a hit of 6.
        assertEquals(14, health("improviser", z));
        as("improviser", "/aspect ability made_up_power");
        // An unknown name is accepted and still gets the default 5.0s cooldown on its second use.
        has(as("improviser", "/aspect ability made_up_power"), bar("improviser", "Ability made_up_power cooldown: 5.0s"));
    }

    @Test
    void fireFlawBurnsOnSeventhUseButNotForFlameWave() {
        setUp("kindler", "fire", 1300);
        // Six generic names plus Flame Wave make seven uses. Flame Wave is not counted, so no flaw
        // text appears yet.
        String out = as("kindler", "/aspect ability a1", "/aspect ability a2", "/aspect ability a3",
                "/aspect ability a4", "/aspect ability a5", "/aspect ability a6", "/aspect ability flame_wave");
        hasNot(out, "Flame Flaw");
        // a7 is the seventh counted use within 17 seconds, so the flaw fires.
        has(as("kindler", "/aspect ability a7"), bar("kindler",
                "Flame Flaw: using non-Flame-Wave abilities more than six times in 17 seconds burns two hearts."));
        // Two hearts is 4 health, so the player goes from 20 to 16.
        assertEquals(16, health("kindler", 0));
    }
}
