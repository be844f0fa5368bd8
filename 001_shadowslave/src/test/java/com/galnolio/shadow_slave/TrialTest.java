/*
 * Tests Core XP from kills and the transcendence trial: its start by command or by reaching level
 * 15, its kill tally, its reinforcements and its return home. Kills go through `kill`, and trial
 * foes are found through `trialFoes` or `numbers`. Each assertion reads the action-bar and chat
 * text, or the dimension and position shown by `look`.
 */
package com.galnolio.shadow_slave;

import static com.galnolio.shadow_slave.Console.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/** J9 and J33: kills, Core XP and the transcendence trial. */
class TrialTest {
    @Test
    void j09TranscendenceTrial() {
        String p = join("ascendant", 100, 0);
        String out = as(p, "/aspect ascended");
        // Starting the trial teleports the player to the End.
        has(out, "[teleport]", "minecraft:the_end", bar(p, "Transcendence trial: defeat 67 random foes in a 50x50 sand arena"));
        String look = look(p);
        has(look, "minecraft:the_end", "200.5", "The Shadow");
        // Exactly 67 trial foes exist at the start.
        assertEquals(67, trialFoes(p).size());
        as(p, "gamemode creative", "give minecraft:iron_sword");
        // Creative mode and a sword are set up before the first foe is killed, which brings the
        // tally to 66 remaining.
        has(kill(p, trialFoes(p).get(0)), bar(p, "Ascension tally: killed 1 / 67; 66 trial foes remaining."));
    }

    @Test
    void trialTallyEndsAtSixtySevenAndSendsHome() {
        String p = join("finisher", 200, 0);
        String out = transcend(p);
        // The last tally line before completion reads 66 of 67. Completion then returns the player
        // to the overworld.
        has(out, bar(p, "Ascension tally: killed 66 / 67; 1 trial foes remaining."),
                chat(p, "You have Transcended! All 67 random trial foes defeated. The Shadow was not required."),
                "minecraft:overworld");
        has(look(p), "minecraft:overworld", "200");
        // After transcending the player has no aspect, Core Level 15, and 500 maximum essence.
        has(as(p, "/aspect status"), chat(p, "Aspect: none Core Level 15 "), "Soul Essence: 100/500");
    }

    @Test
    void trialReinforcementsEveryTwoMinutes() {
        String p = join("besieged", 300, 0);
        as(p, "/aspect ascended", "gamemode creative"); // the foes leave a creative player alone
        kill(p, number(p, "The Shadow"));
        // Two minutes is 2400 ticks at 20 a second.
        has(run("tick 2400"), bar(p, "The trial has lasted 2 minutes. Ten additional foes have entered the arena"));
        // The check is at least ten, because foes are counted by the reinforcement name.
        assertTrue(numbers(p, "Trial Reinforcement").size() >= 10);
    }

    @Test
    void j33KillsAndCoreXp() {
        String p = join("hunter", 400, 0);
        as(p, "/aspect choose soul", "gamemode creative", "give minecraft:iron_sword");
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < 5; i++) {
            // Each zombie kill gives 8 essence.
            String kill = kill(p, spawn(p, "minecraft:zombie", 400, 64, 2));
            has(kill, bar(p, "Soul Essence +8"));
            // Only the fifth kill may show a level-up, so level 2 takes exactly five kills from
            // the start.
            if (i < 4) {
                hasNot(kill, "Aspect level");
            }
            out.append(kill);
        }
        has(out.toString(), chat(p, "Aspect level 2 reached. HP increased by 1."));
        has(as(p, "/aspect status"), chat(p, "Aspect: soul Core Level 2 "));
    }

    @Test
    void levelFifteenStartsTheTrial() {
        String p = join("veteran", 500, 0);
        run("/aspect level " + p + " 14");
        as(p, "gamemode creative", "give minecraft:iron_sword");
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < 70; i++) {
            // Seventy kills from level 14 reach level 15. That level starts the trial in the same
            // output.
            out.append(kill(p, spawn(p, "minecraft:zombie", 500, 64, 2)));
        }
        has(out.toString(), chat(p, "Aspect level 15 reached. HP increased by 1."), "minecraft:the_end",
                bar(p, "Transcendence trial: defeat 67 random foes"));
    }
}
