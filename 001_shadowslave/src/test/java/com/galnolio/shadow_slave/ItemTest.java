/*
 * Tests each item by joining a player at its own x, giving it the item, and then using or
 * attacking with it. The checks read the action-bar and chat text, the health reported for a
 * player or entity, and the effects and inventory lines shown by `look`. Time passes only through
 * explicit "tick" commands, so cooldowns, burns and traps are measured in game ticks. Several
 * checks depend on steps earlier in the same test, such as a first use that starts a cooldown.
 */
package com.galnolio.shadow_slave;

import static com.galnolio.shadow_slave.Console.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.regex.Pattern;
import org.junit.jupiter.api.Test;

/** J24, J25, J28-J32: the mod's items, given and used. */
class ItemTest {
    @Test
    void j24EnderBall() {
        String p = join("baller", 100, 0);
        // Two balls are given so one is left for the second use below. The awakened aspect is
        // matched against all six names rather than a fixed one.
        String out = as(p, "give shadow_slave:ender_ball 2", "use");
        assertTrue(Pattern.compile(Pattern.quote(chat(p, "Awakened ")) + "(fire|prediction|swords|glass|soul|voice)\\.")
                .matcher(out).find(), out);
        // With an aspect now held, the second ball is refused.
        has(as(p, "use"), bar(p, "You can only hold one aspect."));
    }

    @Test
    void j25SoulEssenceBottle() {
        String p = join("drinker", 200, 0);
        // Wings of the Sky spends 20 essence (100 to 80, as the voice test shows), so the bottle's
        // +20 brings it back to exactly 100/100.
        as(p, "/aspect choose voice", "/aspect ability wings_sky");
        has(as(p, "give shadow_slave:soul_essence_bottle", "use"), bar(p, "Soul Essence restored: +20 (100/100)"));
        has(as(p, "/aspect status"), "Soul Essence: 100/100");
        // Using the bottle consumes it, so `look` no longer lists it.
        assertTrue(!look(p).contains("Soul Essence Bottle"));
    }

    @Test
    void j28GlassMirror() {
        String p = join("mirrorer", 300, 0);
        has(as(p, "give shadow_slave:glass_mirror", "use"), bar(p, "Glass Mirror ready; cooldown set to 18 seconds."));
        // Used again at once, the mirror reports its cooldown; only the prefix is matched, so the
        // remaining time may go on past "18".
        has(as(p, "use"), bar(p, "Glass Mirror cooldown: 18"));
        // 18 seconds at 20 ticks a second is 360 ticks, the whole cooldown.
        run("tick 360");
        has(as(p, "use"), bar(p, "Glass Mirror ready"));
    }

    @Test
    void j29KaiBowPerfectShot() {
        String p = join("archer", 400, 0);
        as(p, "/aspect choose voice");
        run("/aspect level " + p + " 12");
        // The bow keybind supplies Kai's Enhanced Bow, which Perfect Shot needs in hand (see the
        // voice essence test).
        as(p, "/aspect keybind bow");
        has(as(p, "/aspect ability perfect_shot"),
                bar(p, "Perfect Shot enabled: arrows are guided critical shots until toggled off."));
        run("tick");
        has(look(p), "minecraft:strength 5");
        // Archer and zombie differ by 4 in x. A hit therefore needs the arrow to turn off its
        // straight path along +z.
        int z = spawn(p, "minecraft:zombie", 404, 64, 6); // 4 blocks off the line of fire (+z)
        as(p, "gamemode creative", "use");
        run("tick 5");
        // A zombie starts at 20 health, so anything lower means the arrow struck it.
        assertTrue(health(p, z) < 20, "the arrow turns onto the zombie");
        has(as(p, "/aspect ability perfect_shot"), bar(p, "Perfect Shot disabled."));
        run("tick");
        // Toggling Perfect Shot off removes the Strength it granted by the next tick.
        assertTrue(!look(p).contains("minecraft:strength"));
    }

    @Test
    void j30FlameSwordAndSoulRaper() {
        String p = join("burner", 500, 0);
        as(p, "/aspect choose soul");
        int golem = spawn(p, "minecraft:iron_golem", 500, 64, 2);
        as(p, "give shadow_slave:flame_sword", "attack @" + golem);
        // The burn check is measured from the health just after the hit, so the sword's own damage
        // is excluded.
        double hit = health(p, golem);
        run("tick 60");
        assertEquals(hit - 5, health(p, golem), "white fire, lit again each tick, burns 1 a hurt time (10 ticks)");
        // Water is placed in the golem's own block, and 61 more ticks pass with no further loss.
        run("/setblock 500 64 2 minecraft:water", "tick 61");
        assertEquals(hit - 5, health(p, golem), "water puts the white fire out before it burns");
        int reaped = spawn(p, "minecraft:iron_golem", 502, 64, 2);
        as(p, "give shadow_slave:soul_raper", "attack @" + reaped);
        // An iron golem has 100 maximum health, so 81 means 19 was taken in all, 4 of it extra.
        assertEquals(81, health(p, reaped), "4 extra damage, then the full hit");
        has(line(look(p), reaped), "minecraft:weakness 2", "minecraft:slowness 1");
    }

    @Test
    void j31WeaverMemory() {
        String p = join("trapper", 600, 0);
        as(p, "give shadow_slave:weaver_memory", "sneak on");
        // Sneaking while using selects the trap type. Using without sneaking, below, places it on
        // the block at y 63.
        has(as(p, "use 605 63 5"), bar(p, "Weaver's Memory selected: Wire Trap. Right-click the ground to place it."));
        as(p, "sneak off");
        has(as(p, "use 605 63 5"), bar(p, "Placed Weaver trap: Wire Trap"));
        // y 64 is the space the trap now fills, so a second placement there is refused.
        has(as(p, "use 605 64 5"), bar(p, "The trap needs an empty space on solid ground."));
        // The stepper stands at the block centre (605.5, 5.5), directly on the trap.
        join("stepper", 605.5, 5.5);
        has(run("tick 12"), bar("stepper", "A wire trap cuts into your legs."));
        has(look("stepper"), "minecraft:poison");
        int z = spawn(p, "minecraft:zombie", 596, 64, 0);
        // Using the item on an entity traps it at once, with no placement.
        has(as(p, "use @" + z), bar(p, "Weaver's Memory ensnares Zombie with a Wire Trap."));
    }

    @Test
    void cobwebHoldsAbilitiesUntilEightSneaks() {
        String p = join("spinner", 700, 0);
        String q = join("caught", 700, 2);
        as(p, "give shadow_slave:weaver_memory");
        // A player hit directly gets the Cobweb Trap, not the Wire Trap a zombie got above.
        has(as(p, "use @" + number(p, q)), bar(p, "Weaver's Memory ensnares " + q + " with a Cobweb Trap."));
        has(as(q, "/aspect ability memory_echo"),
                bar(q, "The Weaver's web holds your Aspect shut. Break the cobweb trap to use abilities."));
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < 8; i++) {
            // Each round sets sneak on and then off, with a tick after each change. Eight rounds
            // carry the count from 1/8 to free.
            out.append(as(q, "sneak on", "tick", "sneak off", "tick"));
        }
        has(out.toString(), bar(q, "Escape the cobweb: 1/8"), bar(q, "You mash free of the Weaver's cobweb trap."));
        has(as(q, "/aspect ability memory_echo"), bar(q, "Memory Echo: recent traces revealed."));
    }

    @Test
    void weaverTrapEndsOnTimeAcrossRespawn() {
        String p = join("spinner2", 740, 0);
        String q = join("reborn", 740, 2);
        // The 400 ticks put the victim's age well away from 0 before it is trapped. The trap must
        // still dissolve within the 300 ticks that follow its death and respawn.
        run("tick 400"); // a fresh life starts its age again at 0
        as(p, "give shadow_slave:weaver_memory", "use @" + number(p, q), "give minecraft:iron_sword");
        kill(p, number(p, q));
        has(run("tick 300"), "[respawn] reborn", bar(q, "The cobweb trap dissolves."));
    }

    @Test
    void colosseumKnightFollowsItsOwnerAndSparesPlayers() {
        // Just after a natural spawn (seen far off, by another dreamer), so no mob comes near for 399 ticks.
        String clock = join("clock", 5000, 0);
        as(clock, "/aspect choose fire", "/aspect dream enter");
        for (int i = 0; i < 400 && !look(clock).contains("Zombie"); i++) {
            run("tick");
        }
        String p = join("liege", 1200, 0);
        // The owner is creative, in the Dream, and at x 1200, far from the clock player. Using the
        // Colosseum Echo there summons the knight.
        as(p, "/aspect choose fire", "/aspect dream enter", "tp 1200 64 0", "gamemode creative", "give shadow_slave:colosseum_echo", "use");
        int knight = number(p, "Colosseum Knight");
        // The owner moves 12 blocks along +z, leaving the knight behind.
        as(p, "tp 1200 64 12");
        run("tick 60");
        // After 60 ticks the knight must be at y 64 with z from 8 up to under 13, trailing its
        // owner at z 12.
        assertTrue(line(look(p), knight).matches(".* 64\\.0 ([89]|1[0-2])\\.\\d+"), "with nothing to fight it walks after its owner");
        // It fights a golem; its long slash at it sweeps past a player beside it.
        spawn(p, "minecraft:iron_golem", 1200.5, 64, 14.5);
        String b = join("bystander", 1200.5, 14);
        as(b, "/aspect choose fire", "/aspect dream enter", "tp 1200.5 64 14");
        int by = number(p, b);
        // Every 10 ticks for 90 ticks, the bystander beside the golem must not have Slowness from
        // the knight's slash.
        for (int i = 0; i < 9; i++) {
            run("tick 10");
            hasNot(line(look(p), by), "minecraft:slowness");
        }
        // The golem is below its 100 maximum, so the knight did attack it.
        assertTrue(health(p, number(p, "Iron Golem")) < 100, "the knight fought the golem");
    }

    @Test
    void j32PassiveItemsAndSilverArrowGuardian() {
        String p = join("guarded", 800, 0);
        String a = join("assailant", 800, 3);
        // Level 12 is set before the keybind summons the Silver Arrow Guardian.
        run("/aspect level " + p + " 12");
        has(as(p, "/aspect keybind silver_arrow"),
                bar(p, "Prediction weapon summoned: the Silver Arrow Guardian will pursue the last entity you hit."));
        int guardian = number(p, "Silver Arrow Guardian");
        as(a, "attack @" + number(a, p));
        assertEquals(20, health(p, 0));
        // The owner stays at 20 while the guardian drops to 19, so the guardian took the hit.
        assertEquals(19, health(p, guardian));
        String g = join("glazed", 860, 0);
        as(g, "/aspect choose glass", "give shadow_slave:knight_helmet", "use", "tick");
        has(look(g), "armour empty empty empty Knight Helmet x1", "minecraft:weakness 1"); // the glass flaw
        as(g, "give shadow_slave:glass_helmet", "use", "tick 30");
        String worn = look(g);
        // Using the glass helmet swaps it onto the head and sends the Knight Helmet to slot 1.
        has(worn, "*1:Knight Helmet", "armour empty empty empty Glass Helmet x1");
        hasNot(worn, "minecraft:weakness");
        int golem = spawn(g, "minecraft:iron_golem", 860, 64, 3);
        as(g, "slot 2", "give shadow_slave:long_sword", "attack @" + golem);
        // Slot 2 is selected before the long sword is given. The golem goes from 100 to 87, a hit
        // of 13.
        assertEquals(87, health(g, golem));
    }
}
