/*
 * Checks the level-16 Supreme tier by issuing console commands for named players and matching the
 * printed text. The tests cover the one-time promotion, the gates on Supreme abilities, each
 * aspect's own Supreme power with its essence cost and cooldown, summoning rules and the Supreme
 * Flame HUD. Most tests join a player at level 16, place a zombie or golem at the returned column,
 * use the power and advance ticks before checking.
 */
package com.galnolio.shadow_slave;

import static com.galnolio.shadow_slave.Console.OP;
import static com.galnolio.shadow_slave.Console.as;
import static com.galnolio.shadow_slave.Console.has;
import static com.galnolio.shadow_slave.Console.join;
import static com.galnolio.shadow_slave.Console.run;
import static com.galnolio.shadow_slave.Console.spawn;
import static org.junit.jupiter.api.Assertions.assertFalse;

import org.junit.jupiter.api.Test;

/** Level 16: Supreme promotion, the seven Supreme abilities and their HUD (J34-J39, J46, J58). */
class SupremeTest {
    @Test
    void j46SupremePromotion() {
        join("up1");
        // The aspect is set on its own before the level jump, so that the promotion at 16 applies
        // to a player who already has an aspect.
        run("/aspect set up1 voice");
        has(run("/aspect level up1 16"), "[chat] up1: You are now Supreme at Core level 16! Soul Essence: 1,000.");
        // Raising the level again from 16 to 20 must not repeat the promotion message.
        assertFalse(run("/aspect level up1 20").contains("You are now Supreme"), "promoted once only");
        has(as("up1", "/aspect status"), "Core Level 20 (Supreme) Soul Essence: 1000/1000", "Core cap 25");
    }

    @Test
    void supremeAbilityGates() {
        join("ga1", "swords", 15);
        // At Core level 15 the Supreme gate refuses the ability before any aspect or target check.
        has(as("ga1", "/aspect ability supreme"), "This ability unlocks at Core level 16.");
        run("/aspect level ga1 16");
        // Once at 16, naming another aspect's Supreme ability is refused. The generic name then
        // passes to the target check, which fails because nothing was spawned.
        has(as("ga1", "/aspect ability soulstep_cut"), "That Supreme ability belongs to another aspect.");
        has(as("ga1", "/aspect ability supreme"), "Look at a target within 24 blocks.");
    }

    @Test
    void j34SoulstepCut() {
        int x = join("ss1", "soul", 16);
        spawn("ss1", "minecraft:zombie", x, 64, 3);
        as("ss1", "/aspect ability supreme");
        // One cast cost 100 essence (1000 → 900).
        has(as("ss1", "/aspect status"), "Soul Essence: 900/1000");
        has(as("ss1", "/aspect ability supreme"), "Supreme ability cooldown: 20s.");
    }

    @Test
    void j35HollowMimic() {
        int x = join("hm1", "glass", 16);
        spawn("hm1", "minecraft:zombie", x, 64, 3);
        has(as("hm1", "/aspect ability supreme"), "Hollow Mimic active for 20s. /aspect mimic attack uses the copied attack");
        has(as("hm1", "look"), "Hollow Double");
        as("hm1", "/aspect mimic attack");
        // The second copied attack, right after the first, is refused while recovering.
        has(as("hm1", "/aspect mimic attack"), "Copied attack is recovering.");
        has(as("hm1", "/aspect mimic soul_drain"), "That power was not copied."); // a zombie has no aspect
        // 400 ticks are 20 seconds at 20 ticks a second, the mimic's duration. Creative mode keeps
        // the player alive while waiting.
        has(as("hm1", "gamemode creative", "tick 400"), "Hollow: Slowness and 25% reduced maximum health for 10 seconds.");
        has(as("hm1", "/aspect mimic attack"), "Hollow Mimic is not active.");
    }

    @Test
    void j36Summons() {
        int x = join("su1", "prediction", 16);
        spawn("su1", "minecraft:zombie", x, 64, 3);
        // The 10 ticks let the player see the zombie, which is what adds it to the remembered
        // summons.
        as("su1", "tick 10");
        has(as("su1", "/aspect summons"), "Remembered summons: minecraft:zombie.");
        has(as("su1", "/aspect summon minecraft:zombie"), "Summoned minecraft:zombie: 10 essence/second.");
        has(as("su1", "look"), "su1's Summoned Echo");
        has(as("su1", "/aspect summon dismiss"), "Your summoned echoes fade.");
    }

    @Test
    void summonRules() {
        int x = join("su2", "prediction", 16);
        spawn("su2", "minecraft:zombie", x, 64, 3);
        as("su2", "tick 10");
        // A creeper was never in sight, so it cannot be summoned even though the zombie can.
        has(as("su2", "/aspect summon minecraft:creeper"), "You must first see that entity.");
        as("su2", "/aspect summon minecraft:zombie");
        has(as("su2", "/aspect summon minecraft:zombie"), "Song of the Fallen allows one summon. Dismiss it first.");
        has(as("su2", "/aspect ability supreme"), "Your summoned echoes fade."); // pressing again dismisses
        join("su3", "shadow", 15);
        // A Shadow player at level 15 is refused by the level gate for summoning.
        has(as("su3", "/aspect summon minecraft:zombie"), "Summoning unlocks at level 16 for Shadow and Prediction.");
    }

    @Test
    void j37PowerUppedArrows() {
        join("ar1", "voice", 16);
        has(as("ar1", "/aspect ability supreme"), "Power Upped Arrows enabled: double arrow damage and 0.75s stun; 3 essence/second.");
        // The same command toggles the arrows off again.
        has(as("ar1", "/aspect ability supreme"), "Power Upped Arrows disabled.");
    }

    @Test
    void j38SupremeFlame() {
        join("fl1", "fire", 16);
        has(as("fl1", "/aspect ability supreme_press"), "Hold a sword to charge Supreme Flame.");
        as("fl1", "give minecraft:iron_sword");
        has(as("fl1", "/aspect ability supreme_press"), "Supreme Flame: hold Y to charge, release to slash.");
        // The 40 ticks of charge come before the release, after which the Supreme cooldown is
        // checked.
        as("fl1", "tick 40", "/aspect ability supreme_release");
        has(as("fl1", "/aspect ability supreme"), "Supreme ability cooldown: 90s.");
    }

    @Test
    void supremeFlameRevivesOnce() {
        int x = join("fl2", "fire", 16);
        as("fl2", "give minecraft:iron_sword", "/aspect ability supreme_press");
        join("fl3", "soul", 1);
        join("fl4", "voice", 1);
        as("fl3", "tp " + x + " 64 -3");
        as("fl4", "tp " + x + " 64 -6");
        // The two outputs are joined because the revival message may appear after either attack.
        // Both attackers stand behind fl2, at z −3 and z −6.
        String out = as("fl3", "/aspect ability soul_strike", "tick 10") + as("fl4", "/aspect ability heavens_voice");
        has(out, "[chat] fl2: Supreme Flame burns out: revived at half health.");
        has(as("fl2", "/aspect ability supreme_press"), "Supreme ability cooldown: 90s."); // burnout forces 90 s
    }

    @Test
    void j39SevenCuts() {
        int x = join("sc1", "swords", 16);
        spawn("sc1", "minecraft:zombie", x, 64, 3);
        // The 84 ticks give the seven cuts time to land. 7 × 6 = 42 damage, more than a zombie's
        // 20 health.
        as("sc1", "/aspect ability supreme", "tick 84");
        assertFalse(as("sc1", "look").toLowerCase().contains("zombie"), "seven cuts of 6 kill a zombie");
        has(as("sc1", "/aspect ability supreme"), "Supreme ability cooldown: 16s.");
    }

    @Test
    void j58SupremeHud() {
        run("/aspect set " + OP + " fire", "/aspect level " + OP + " 16", "give minecraft:iron_sword",
                "/aspect ability supreme_press", "tick 8");
        // After 8 ticks of charging, the HUD shows a percentage, and the essence is down 50 from
        // 1000.
        has(run("look"), "Supreme Flame ", "%", "Soul Essence 950/1000");
        run("/aspect ability supreme_release", "tick 4");
        // 4 ticks after release, the HUD has switched from the charge display to the cooldown.
        has(run("look"), "Supreme cooldown: ");
    }
}
