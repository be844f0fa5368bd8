/*
 * Tests the Ender Ball awakening trial and the mod's items in the game shared by this class, using
 * Console to join players, give items, use them and read the results from look. sleepToTrial binds
 * a ball, sleeps in the host's bed and reads the trial aspect, which the host picks at random;
 * mobTrial repeats that with fresh players until the trial is one fought against nightmares. Item
 * tests place players at their own spots, spawn mobs or other players a few blocks away and
 * compare health or effects shown by look before and after. Some tests tick hundreds of times so
 * that timed effects end or respawns happen within the test.
 */
package com.galnolio.shadow_slave;

import static com.galnolio.shadow_slave.Console.as;
import static com.galnolio.shadow_slave.Console.find;
import static com.galnolio.shadow_slave.Console.has;
import static com.galnolio.shadow_slave.Console.health;
import static com.galnolio.shadow_slave.Console.join;
import static com.galnolio.shadow_slave.Console.run;
import static com.galnolio.shadow_slave.Console.spawn;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.junit.jupiter.api.Test;

/** The Ender Ball awakening and the mod's items (J14-J16, J18-J23). */
class ItemsTest {
    /**
     * Aspects whose awakening trial is a fight against ten nightmares, as mobTrial needs.
     */
    private static final Set<String> MOB_TRIALS = Set.of("prediction", "swords", "glass", "voice");
    /**
     * Counts sleepers across every test of this class, so each mobTrial call gets new names such
     * as trial1, trial2 in the one shared game.
     */
    private static int trials;

    /** Arms an Ender Ball and sleeps; returns the trial's aspect (the host's random picks it). */
    private static String sleepToTrial(String name) {
        join(name);
        // The first use binds the ball; the second uses the host's bed at Console.BED to sleep.
        as(name, "give shadow_slave:ender_ball", "use", "use " + Console.BED);
        // The trial is announced on the tick after sleeping, and the word after the dash names its
        // aspect.
        Matcher m = Pattern.compile("Awakening trial — (\\w+): ").matcher(as(name, "tick"));
        assertTrue(m.find(), "the trial starts after sleeping");
        return m.group(1);
    }

    /** A player in a trial against ten nightmares. */
    private static String mobTrial() {
        // The trial aspect is random, so up to twelve fresh players are tried before giving up.
        for (int i = 0; i < 12; i++) {
            String name = "trial" + ++trials;
            if (MOB_TRIALS.contains(sleepToTrial(name))) return name;
        }
        // fail throws, and its generic return type lets it stand as the return value.
        return fail("no nightmare trial in 12 sleepers");
    }

    @Test
    void j14Awakening() {
        String name = "awk1";
        join(name);
        as(name, "give shadow_slave:ender_ball");
        has(as(name, "use"), "The Ender Ball dissolves. Sleep in a bed to begin your awakening trial.");
        has(as(name, "/aspect status"), "Awakening: sleep in a bed to begin or retry your trial");
        as(name, "give shadow_slave:ender_ball");
        // A ball is bound once; a second one is refused and not consumed into a new binding.
        has(as(name, "use"), "The Ender Ball is already bound to you.");
        name = mobTrial();
        has(as(name, "/aspect status"), "trial in progress");
        as(name, "gamemode creative"); // the ten nightmares hit hard; the trial goes on in creative
        // 1200 ticks is long enough for the ten nightmares to be beaten and the trial to finish.
        has(as(name, "tick 1200"), "[chat] " + name + ": Awakened ", ". Trial complete! Core level 1. Rank: Sleeper.");
    }

    @Test
    void awakeningTrialInterruptedByLeavingTheWorld() {
        String name = mobTrial();
        // Moving to the Nether leaves the trial's world, which is expected to interrupt the trial
        // on the next tick.
        as(name, "tp 0 64 0 minecraft:the_nether");
        has(as(name, "tick"), "Awakening trial interrupted. Sleep again to retry; no new Ender Ball is needed.");
        has(as(name, "/aspect status"), "Awakening: sleep in a bed to begin or retry your trial");
    }

    @Test
    void itemsNeedAnAwakenedPlayer() {
        join("un1");
        as("un1", "give shadow_slave:soul_essence_bottle");
        // The bottle's refusal is sent to the actionbar, while the heart's refusal is only checked
        // by text.
        has(as("un1", "use"), "[actionbar] un1: Complete your awakening trial before using powers.");
        as("un1", "give shadow_slave:dreaming_heart");
        has(as("un1", "use"), "Complete your awakening trial before using powers.");
    }

    @Test
    void j15SoulEssenceBottle() {
        join("bo1", "glass", 1);
        as("bo1", "/aspect ability reflection", "give shadow_slave:soul_essence_bottle");
        // Reflection spends some essence first so the bottle has something to restore back up to
        // the cap of 100.
        has(as("bo1", "use"), "[actionbar] bo1: Soul Essence restored: +2 (100/100)");
    }

    @Test
    void j16GlassMirror() {
        int x = join("gm1", "glass", 1);
        as("gm1", "give shadow_slave:glass_mirror");
        has(as("gm1", "use"), "Glass Mirror ready; cooldown set to 18 seconds.");
        // A second use within the 18 second cooldown only reports the time left.
        has(as("gm1", "use"), "Glass Mirror cooldown: ");
        join("gm2");
        as("gm2", "tp " + x + " 64 2");
        as("gm2", "attack @" + find("gm2", "gm1"));
        // Both players join at full 20 health; gm1 keeps 20 while gm2 loses some, showing the hit
        // was reflected.
        assertEquals(20, health("gm1"), "the mirror takes the hit");
        assertTrue(health("gm2") < 20, "the hit bounces back to the attacker");
    }

    @Test
    void j18WeaverMemory() {
        int x = join("wv1", "glass", 1);
        // The zombie stands at z 3, on the other side of wv1 from the trap placed at z -3.
        int zombie = spawn("wv1", "minecraft:zombie", x, 64, 3);
        // Using the memory while sneaking selects the trap type; using it again with sneak off
        // places it on the block below x, 64, -3.
        as("wv1", "give shadow_slave:weaver_memory", "sneak on");
        has(as("wv1", "use " + x + " 63 -3"), "Weaver's Memory selected: Wire Trap. Right-click the ground to place it.");
        as("wv1", "sneak off");
        has(as("wv1", "use " + x + " 63 -3"), "Placed Weaver trap: Wire Trap");
        join("wv2");
        // wv2 is put at the centre of the trapped block's top face, x + 0.5, -2.5, so it steps
        // into the wire trap.
        as("wv2", "tp " + (x + 0.5) + " 64 -2.5");
        has(run("tick 10"), "[actionbar] wv2: A wire trap cuts into your legs.");
        // Used on an entity, the memory ensnares it directly instead of placing a trap.
        has(as("wv1", "use @" + zombie), "Weaver's Memory ensnares ", " with a Wire Trap.");
    }

    @Test
    void weaverTrapEndsOnTimeAcrossRespawn() {
        int x = join("wv3", "glass", 1);
        join("wv4");
        as("wv4", "tp " + x + " 64 2");
        run("tick 400"); // a fresh life starts its age again at 0
        int v = find("wv3", "wv4");
        as("wv3", "give shadow_slave:weaver_memory", "use @" + v, "give minecraft:iron_sword");
        StringBuilder out = new StringBuilder();
        // Up to eight hits, ten ticks apart to clear the hurt time, stop as soon as wv4's death is
        // printed.
        for (int i = 0; i < 8 && !out.toString().contains("[death] wv4"); i++) out.append(as("wv3", "attack @" + v, "tick 10"));
        // 300 more ticks let wv4 respawn and the trap's duration run out; the trap must still
        // dissolve although the new life's age restarted at 0.
        has(out.append(run("tick 300")).toString(), "[respawn] wv4", "[actionbar] wv4: The cobweb trap dissolves.");
    }

    @Test
    void colosseumKnightFollowsItsOwnerAndSparesPlayers() {
        // Just after a natural spawn (seen far off, by another dreamer), so no mob comes near for 399 ticks.
        join("clock", "fire", 1);
        as("clock", "/aspect dream enter");
        // Ticks one at a time, at most 400, until clock first sees a zombie.
        for (int i = 0; i < 400 && !as("clock", "look").contains("Zombie"); i++) run("tick");
        int x = join("liege", "fire", 1);
        as("liege", "/aspect dream enter", "tp " + x + " 64 0", "gamemode creative", "give shadow_slave:colosseum_echo", "use");
        int knight = find("liege", "Colosseum Knight");
        // liege walks 12 blocks south, leaving the knight behind with nothing to fight.
        as("liege", "tp " + x + " 64 12");
        run("tick 60");
        // The knight's line must show y 64.0 and a z from 8 up to 12.x, so it has followed liege
        // south.
        assertTrue(Pattern.compile("@" + knight + " [^\\n]* 64\\.0 ([89]|1[0-2])\\.\\d").matcher(as("liege", "look")).find(),
                "with nothing to fight it walks after its owner");
        // It fights a golem; its long slash at it sweeps past a player beside it.
        int golem = spawn("liege", "minecraft:iron_golem", x + 0.5, 64, 14.5);
        join("bystander", "fire", 1);
        as("bystander", "/aspect dream enter", "tp " + (x + 0.5) + " 64 14");
        // Nine checks, ten ticks apart, each require the bystander's line to show no slowness from
        // the knight's slash.
        for (int i = 0; i < 9; i++) {
            run("tick 10");
            Matcher by = Pattern.compile("bystander [^\\n]*").matcher(as("liege", "look"));
            assertTrue(by.find() && !by.group().contains("slowness"), by.group());
        }
        // An iron golem spawns at 100 health, so any lower value means the knight hit it.
        assertTrue(health("liege", golem) < 100, "the knight fought the golem");
    }

    @Test
    void j19Weapons() {
        int x = join("we1", "soul", 1);
        int golem = spawn("we1", "minecraft:iron_golem", x, 64, 3);
        as("we1", "give shadow_slave:soul_raper", "attack @" + golem);
        assertEquals(81, health("we1", golem), "4 extra damage, then the full hit");
        has(as("we1", "look"), "weakness");
        as("we1", "tick 10", "slot 2", "give shadow_slave:sharpened_sword", "attack @" + golem); // after the golem's hurt time
        has(as("we1", "look"), "bleeding");
        int burning = spawn("we1", "minecraft:iron_golem", x + 3, 64, 3);
        as("we1", "slot 3", "give shadow_slave:flame_sword", "attack @" + burning);
        double hit = health("we1", burning);
        run("tick 60");
        assertEquals(hit - 5, health("we1", burning), "white fire, lit again each tick, burns 1 a hurt time (10 ticks)");
        // Water placed in the burning golem's block must stop further burn damage over the next 61
        // ticks.
        run("/setblock " + (x + 3) + " 64 3 minecraft:water", "tick 61");
        assertEquals(hit - 5, health("we1", burning), "water puts the white fire out before it burns");
    }

    @Test
    void j20FallingSword() {
        int x = join("fs1", "swords", 16);
        join("fs2");
        as("fs2", "tp " + x + " 64 5");
        int golem = spawn("fs1", "minecraft:iron_golem", x, 70, -5); // falls to the ground
        as("fs1", "/aspect ability swords_transcendent_domain");
        String out = run("tick 20");
        String pulled = as("fs1", "use @" + find("fs1", "Falling Sword"));
        // Tracks the largest single-tick health drop over 40 ticks, so a falling sword's hit can
        // be told apart from the 2 dealt by a domain pulse.
        double most = 0, before = health("fs1", golem);
        for (int t = 0; t < 40; t++) {
            run("tick");
            double now = health("fs1", golem);
            most = Math.max(most, before - now);
            before = now;
        }
        assertTrue(most >= 6, "a falling sword hits the golem on the ground (a pulse deals 2)");
        as("fs2", "tp " + x + " 64 100"); // out of the domain's pulses
        String ended = run("tick 300");
        // The domain messages are kept in strings and asserted only after the domain has ended.
        has(out, "[actionbar] fs2: Sword Domain: all players are bound to Survival and commands are sealed.");
        has(pulled, "You pull the Falling Sword from the Swords Domain.");
        has(ended, "[actionbar] fs2: Sword Domain ended: your previous game mode was restored.");
    }

    @Test
    void j21SilverBell() {
        // Moves the operator to the origin, next to the two bell players.
        run("tp 0 64 0");
        join("bell1");
        join("bell2");
        as("bell1", "tp 0 64 2", "give shadow_slave:silver_bell");
        // The bell's own sound may be printed on the tick after use, so both outputs are checked
        // together.
        has(as("bell1", "use") + run("tick"), "[sound] minecraft:block.bell.use");
        String heard = as("bell2", "tp 0 64 -2", "give shadow_slave:ender_ball", "use");
        // bell2, four blocks from bell1, must get some sound other than the bell printed at volume
        // 0.
        assertTrue(Pattern.compile("\\[sound] (?!minecraft:block\\.bell).* volume 0(\\.0)?\\b").matcher(heard).find(), heard);
    }

    @Test
    void j22WinterBeastAura() {
        int x = join("au1", "glass", 1);
        spawn("au1", "minecraft:zombie", x, 64, 5);
        as("au1", "give shadow_slave:winter_beast_aura");
        has(as("au1", "use"), "Winter Beast Aura active — 10 Soul Essence per second. Right-click again to stop.");
        // Eight ticks inside the aura are enough for slowness to show in look.
        as("au1", "tick 8");
        has(as("au1", "look"), "slowness");
        has(as("au1", "use"), "Winter Beast Aura deactivated.");
    }

    @Test
    void j23ArmourAndPlainWeapons() {
        int x = join("ar1", "glass", 1);
        as("ar1", "give shadow_slave:knight_helmet", "use", "give shadow_slave:puppeteers_shroud_leggings", "use", "tick");
        has(as("ar1", "look"), "armour empty Puppeteer's Shroud Leggings x1 empty Knight Helmet x1", "weakness"); // the glass flaw
        as("ar1", "give shadow_slave:glass_helmet", "use", "give shadow_slave:glass_leggings", "use", "tick 30");
        String worn = as("ar1", "look");
        // The shroud leggings move back to hand slot 1 when glass leggings replace them, and both
        // glass pieces are worn.
        has(worn, "*1:Puppeteer's Shroud Leggings", "armour empty Glass Leggings x1 empty Glass Helmet x1");
        // Wearing only glass armour satisfies the glass flaw, so weakness is gone.
        assertFalse(worn.contains("weakness"), worn);
        int golem = spawn("ar1", "minecraft:iron_golem", x, 64, 3);
        as("ar1", "slot 2", "give shadow_slave:long_sword", "attack @" + golem);
        assertEquals(86, health("ar1", golem)); // 1 + the sword's 10 + its tier's 3
    }
}
