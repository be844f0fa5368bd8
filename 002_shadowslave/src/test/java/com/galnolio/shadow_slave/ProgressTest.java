package com.galnolio.shadow_slave;

import static com.galnolio.shadow_slave.Console.OP;
import static com.galnolio.shadow_slave.Console.as;
import static com.galnolio.shadow_slave.Console.find;
import static com.galnolio.shadow_slave.Console.has;
import static com.galnolio.shadow_slave.Console.health;
import static com.galnolio.shadow_slave.Console.join;
import static com.galnolio.shadow_slave.Console.restart;
import static com.galnolio.shadow_slave.Console.run;
import static com.galnolio.shadow_slave.Console.spawn;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Core XP, ascension, per-tick passives, flaws, damage rules and saved progress (J40-J44, J47). */
class ProgressTest {
    /** Spawns a zombie 2 blocks ahead and hits it with an iron sword (6), in creative, once a hurt time, until it
     *  must have died; returns what was printed. */
    static String killZombie(String player, int x) {
        int zombie = spawn(player, "minecraft:zombie", x, 64, 2);
        StringBuilder out = new StringBuilder(as(player, "gamemode creative", "give minecraft:iron_sword"));
        for (int i = 0; i < 4; i++) out.append(as(player, "attack @" + zombie, "tick 10"));
        return out.toString();
    }

    @Test
    void j40KillsAndCoreXp() {
        int x = join("xp1", "glass", 1);
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < 5; i++) out.append(killZombie("xp1", x));
        has(out.toString(), "[chat] xp1: Aspect level 2 reached — Sleeper. HP increased by 1.");
        x = join("xp2", "soul", 1);
        has(killZombie("xp2", x), "[actionbar] xp2: Soul Essence +8");
    }

    @Test
    void j41Ascension() {
        join("as1", "glass", 15);
        has(as("as1", "/aspect ascended"), "Ascension trial: survive three minutes in the End arena.");
        has(as("as1", "look"), "minecraft:the_end", "200.5");
        as("as1", "gamemode creative"); // The Shadow and 67 foes hit hard; the trial goes on in creative
        has(as("as1", "tick 100"), "Ascension: survive 175 more seconds.");
        String out = as("as1", "tick 3510");
        has(out, "The trial has lasted 2 minutes. Ten additional foes have entered the arena",
                "[chat] as1: Ascension trial complete! You survived three minutes and returned to your starting point. Rank: Saint.");
        has(as("as1", "/aspect status"), "Core Level 15 (Saint)", "/500");
    }

    @Test
    void ascensionRules() {
        join("as2", "glass", 14);
        has(as("as2", "/aspect ascended"), "The ascension trial requires an awakened Aspect at Core level 15.");
        int x = join("as3", "glass", 15);
        as("as3", "/aspect ascended");
        has(as("as3", "/aspect dream enter"), "Finish your ascension trial before entering the Dream.");
        as("as3", "tp 260 64 0");
        has(as("as3", "tick"), "You left the arena. Ascension trial failed; use /aspect ascended to retry.");
        has(as("as3", "look"), "minecraft:overworld", String.valueOf(x));
    }

    @Test
    void j42Passives() {
        join("pa1", "glass", 12);
        as("pa1", "/aspect ability reflection");
        has(as("pa1", "tick 20"), "[actionbar] pa1: Soul Essence: 98/100");
        has(as("pa1", "look"), "health 20.0/31.0", "minecraft:strength 1");
        has(as("pa1", "/aspect status"), "Soul Essence: 99/100"); // 0.5 regained after 20 ticks
    }

    @Test
    void j43Flaws() {
        join("fl1", "swords", 1);
        as("fl1", "tick");
        has(as("fl1", "look"), "weakness");
        join("fl2", "soul", 12);
        for (int i = 0; i < 10; i++) as("fl2", "/aspect keybind soul");
        has(as("fl2", "tick"), "[actionbar] fl2: Your Soul Essence is empty. Your soul fails.", "[death] fl2");
        has(as("fl2", "look"), "health 0.0/"); // it stays dead until it respawns, at the next tick
        has(as("fl2", "tick"), "[respawn] fl2");
        as("fl2", "give shadow_slave:soul_essence_bottle", "use"); // else the flaw takes each new life at 0 essence
        int x = join("bk1", "shadow", 5);
        join("bk2");
        as("bk2", "tp " + x + " 64 2", "gamemode creative");
        has(as("bk1", "tick"), "[chat] bk1: Shadow Code Book granted.");
        String out = run("tick 6000", "tick 20");
        has(out, "[actionbar] bk1: The Shadow Code Book remained in your inventory for five minutes.", "[death] bk1");
        assertEquals(2, out.split("\\[respawn\\] bk1", -1).length, "one respawn:\n" + out);
        has(as("bk2", "look"), "Shadow Code: "); // the book lies where its owner died
        String look = as("bk1", "look");
        has(look, "pos 0.50 64.00 0.50");
        assertFalse(look.contains("Shadow Code: "), look);
    }

    @Test
    void hitsCancelledByDomainAndReflection() {
        int x = join("hc1", "prediction", 16);
        join("hc2");
        as("hc2", "tp " + x + " 64 2");
        as("hc1", "/aspect ability prediction_domain");
        as("hc2", "attack @" + find("hc2", "hc1"));
        assertEquals(20, health("hc1"), "a prediction domain cancels every hit");
        x = join("hc3", "glass", 1);
        join("hc4");
        as("hc4", "tp " + x + " 64 2");
        as("hc3", "/aspect ability reflection");
        as("hc4", "attack @" + find("hc4", "hc3"));
        assertEquals(20, health("hc3"), "the reflection parries the hit");
        assertTrue(health("hc4") <= 16, "and strikes back for at least 4");
    }

    /**
     * Saved at the end of input and read at the next start (a separate process on a fresh folder): aspect, level and
     * summons (J47), then a citadel claimed (J49) is still claimed at the start after.
     */
    @Test
    void j47SavedProgress(@TempDir Path folder) throws Exception {
        String survey = restart(folder, "/aspect set " + OP + " prediction", "/aspect level " + OP + " 16", "spawn minecraft:zombie",
                "tick 10", "gamemode creative", "/aspect dream enter", "/aspect citadels");
        Matcher m = Pattern.compile("explore near X (-?\\d+), Z (-?\\d+)").matcher(survey);
        assertTrue(m.find(), survey);
        String x = m.group(1) + ".5 ", z = " " + m.group(2) + ".5";
        String out = restart(folder, "/aspect status", "/aspect summons", "tp " + x + 74 + z, "tick 400", "/aspect maxlevel",
                "tp " + x + 65 + z, "tick 1200", "tp " + x + 129 + z, "tick 1200"); // the heart, on the ground or in the sky
        has(out, "Aspect: prediction Core Level 16 (Supreme)", "Remembered summons: minecraft:zombie.", "Citadels: 1/14.");
        has(restart(folder, "/aspect citadels"), "Citadels: 1/14.");
    }
}
