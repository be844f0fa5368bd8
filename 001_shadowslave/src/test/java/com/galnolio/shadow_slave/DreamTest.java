/*
 * Tests the Dream dimension: entering and leaving it, its gates, its colosseum and knight, the
 * Weaver and its sky and weather. Each test works from its own joined player at a separate x from
 * 300 to 1200, except j39 and j40, which teleport to the seeded encounters on purpose. dreamer()
 * joins a player, awakens it with fire and puts it in the Dream, so a test can start there. Items
 * are exercised by giving them and then calling use with the held item.
 */
package com.galnolio.shadow_slave;

import static com.galnolio.shadow_slave.Console.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/**
 * J10, J11, J26, J27, J34, J38-J40, J51: the dream world. The seeded encounters (world seed 0) stand at
 * x 20 z -30 (colosseum) and x 110 z -10 (the Weaver's cave); the other tests keep far from them.
 */
class DreamTest {
    /**
     * The dimension id that both the teleport output and look show while in the Dream.
     */
    private static final String DREAM = "shadow_slave:dream_world";

    /** A new awakened player (fire) in the dream at x 80 z. */
    private static String dreamer(String p, double x) {
        join(p, x, 0);
        // Awakening fire opens the Dream's gate, so the enter that follows succeeds.
        as(p, "/aspect choose fire", "/aspect dream enter");
        return p;
    }

    @Test
    void j10DreamWorld() {
        String p = join("dreamer", 300, 7);
        as(p, "/aspect choose soul");
        String out = as(p, "/aspect dream enter");
        has(out, chat(p, "You fall asleep and wake in the Dream. Nightmare I. Use /aspect dream leave at any time."),
                "[teleport]", DREAM);
        // look must show 300 and 80: the x is kept on entering, at the height of 80 in the Dream.
        has(look(p), DREAM, "300", "80");
        out = as(p, "/aspect dream leave");
        has(out, chat(p, "You wake from the Dream. Your corruption has been cleared, but Nightmare level persists."),
                "minecraft:overworld");
        // On leaving, the player is back in the overworld at height 64.
        has(look(p), "minecraft:overworld", "64");
    }

    @Test
    void dreamNeedsAnAwakenedPlayerAndOneWayAtATime() {
        String p = join("insomniac", 400, 0);
        String gate = "Only an Awakened may enter the Dream. Reach Core Level 5 or awaken an aspect.";
        has(as(p, "/aspect dream enter"), bar(p, gate));
        as(p, "/aspect choose shadow");
        // Awakening shadow alone still meets the gate; Core Level 5, set below, opens it.
        has(as(p, "/aspect dream enter"), bar(p, gate));
        has(as(p, "/aspect dream leave"), bar(p, "You are not in the Dream."));
        run("/aspect level " + p + " 5");
        as(p, "/aspect dream enter");
        // A second enter while dreaming is refused.
        has(as(p, "/aspect dream enter"), bar(p, "You are already dreaming."));
    }

    @Test
    void j11Colosseum() {
        String p = join("gladiator", 500, 0);
        as(p, "/aspect choose voice");
        has(as(p, "/aspect colosseum"), bar(p, "The Colosseum Knight exists only in the Dream World."));
        as(p, "/aspect dream enter");
        has(as(p, "/aspect colosseum"),
                bar(p, "A stone colosseum rises in the Dream. The Colosseum Knight awaits in the center with 100 HP."));
        // The colosseum's knight starts at 100 health, twice the 50 of the Echo's knight below.
        assertEquals(100, health(p, number(p, "Colosseum Knight")));
        // Each gate runs through the whole three-block wall: a trap fits in its middle layer, north and south.
        as(p, "give shadow_slave:weaver_memory");
        // z -24 and 24 are the north and south gates at height 79; a trap placed at each must
        // report success after 10 ticks.
        for (int z : new int[] {-24, 24}) {
            has(as(p, "use 500 79 " + z, "tick 10"), bar(p, "Placed Weaver trap: Cobweb Trap"));
        }
    }

    @Test
    void j26DreamingHeart() {
        String p = join("sleeper", 600, 0);
        as(p, "/aspect choose glass");
        has(as(p, "give shadow_slave:dreaming_heart", "use"), chat(p, "You fall asleep and wake in the Dream."), DREAM);
        // Using the Dreaming Heart consumes it, so look no longer lists it.
        assertTrue(!look(p).contains("Dreaming Heart"));
    }

    @Test
    void j27ColosseumEcho() {
        String p = join("summoner", 700, 0);
        as(p, "/aspect choose soul");
        has(as(p, "give shadow_slave:colosseum_echo", "use"),
                bar(p, "The Colosseum Echo can only summon its knight in the Dream World."));
        as(p, "/aspect dream enter");
        has(as(p, "use"), bar(p, "The Colosseum Knight rises to guard you. Sneak while using another Echo to guard an area."));
        int knight = number(p, "Colosseum Knight");
        assertEquals(50, health(p, knight));
        // Only one Echo knight at a time: a second Echo is refused while the first stands.
        has(as(p, "give shadow_slave:colosseum_echo", "use"), bar(p, "Your Colosseum Knight is already guarding you or an area."));
        has(kill(p, knight), bar(p, "Your Colosseum Knight has fallen. The Echo will recover for 7 minutes."));
        // Right after the knight dies, the cooldown reads the full 7m 0s.
        has(as(p, "use"), bar(p, "The Colosseum Knight is recovering. Cooldown: 7m 0s."));
        // The cooldown counts world time, so a fresh player object (its age back at 0) keeps it as it was.
        as(p, "rejoin");
        has(as(p, "use"), bar(p, "The Colosseum Knight is recovering. Cooldown: 7m 0s."));
    }

    @Test
    void j34KnightAttack() {
        String p = dreamer("challenger", 800);
        as(p, "/aspect colosseum");
        int knight = number(p, "Colosseum Knight");
        // Hitting the knight stuns the attacker with slowness and weakness.
        has(as(p, "attack @" + knight), bar(p, "The knight's metal shield rings — you are stunned!"));
        has(look(p), "minecraft:slowness 11", "minecraft:weakness 2");
        // In creative, the next tick brings the knight's taunt and forces the player back to
        // survival.
        as(p, "gamemode creative", "attack @" + knight);
        has(run("tick"), bar(p, "Knight: You're a punk."));
        has(look(p), "survival");
    }

    @Test
    void j38DreamAmbience() {
        String p = join("wanderer", 900, 0);
        as(p, "/aspect choose fire");
        // Using the block at 3 64 0 in the overworld brings the Dream's call to an awakened
        // player's chat.
        has(as(p, "use 3 64 0"), chat(p, "The Dream is calling. Use /aspect dream enter to enter, or ignore this feeling."));
        as(p, "/aspect dream enter");
        // 1200 ticks (60 seconds at 20 per second) bring the domain name, the whisper with
        // corruption 1 and thunder.
        String out = run("tick 1200");
        has(out, bar(p, "Dream Domain: The Crimson Wastes"), bar(p, "Whispers coil through the Dream. Corruption 1 · Nightmare I"));
        has(look(p), "thundering true");
    }

    @Test
    void j39DreamEncounters() {
        String p = join("explorer", 1000, 0);
        as(p, "/aspect choose swords", "/aspect dream enter");
        run("tick");
        // The seeded colosseum, where the knight stands at full 100 health.
        as(p, "tp 20.5 80 -27.5 " + DREAM);
        int knight = number(p, "Colosseum Knight");
        assertEquals(100, health(p, knight));
        as(p, "give shadow_slave:long_sword", "/aspect ability perfect_parry");
        has(kill(p, knight), bar(p, "The Colosseum Knight leaves behind a Colosseum Echo."));
        // Killing the knight leaves an Echo, and the player has taken damage.
        assertTrue(health(p, 0) < 20, "the knight hunts the nearest player");
    }

    @Test
    void j40TheWeaver() {
        String p = join("prey", 1100, 0);
        as(p, "/aspect choose prediction", "/aspect dream enter");
        run("tick");
        // 16 from the Weaver, in creative: within all three attack ranges, left alone by its spider bite
        as(p, "tp 110.5 81 6.5 " + DREAM, "gamemode creative");
        // 170 ticks are enough for the strings, the wire trap and the camera inversion, and the
        // Weaver then blocks the aspect's abilities.
        String out = run("tick 170");
        has(out, bar(p, "The Weaver's strings wrap around you. Mash Sneak (Shift) 8 times to break free."),
                bar(p, "A wire trap cuts into your legs."), bar(p, "The Weaver inverts your camera."),
                bar(p, "controls are reversed"));
        has(as(p, "/aspect ability memory_echo"), bar(p, "The Weaver's web holds your Aspect shut."));
        // Stepping to z -2.5 springs the trap: its chat line, and creative is lost for survival.
        as(p, "tp 110.5 81 -2.5");
        has(run("tick"), chat(p, "You fell into my trap."));
        has(look(p), "mode survival");
        as(p, "give shadow_slave:long_sword");
        // Killing the Weaver hands over its Memory.
        has(kill(p, number(p, "The Weaver")), chat(p, "The Weaver's Memory is yours."));
    }

    @Test
    void j51DreamSky() {
        // ME is given fire so that the Dream lets ME in; in the overworld the Dream's sky values
        // never appear.
        run("tp 1200 64 0 minecraft:overworld", "/aspect set " + ME + " fire", "tick");
        assertTrue(!look(ME).contains("0.16"));
        run("/aspect dream enter", "tick");
        // Inside the Dream, sky, clouds and fog share one color, and leaving removes it again.
        has(look(ME), DREAM, "sky 0.16 0.17 0.20, clouds 0.16 0.17 0.20, fog 0.16 0.17 0.20");
        run("/aspect dream leave", "tick");
        assertTrue(!look(ME).contains("0.16"));
    }
}
