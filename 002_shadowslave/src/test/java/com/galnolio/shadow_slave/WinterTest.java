package com.galnolio.shadow_slave;

import static com.galnolio.shadow_slave.Console.OP;
import static com.galnolio.shadow_slave.Console.as;
import static com.galnolio.shadow_slave.Console.has;
import static com.galnolio.shadow_slave.Console.join;
import static com.galnolio.shadow_slave.Console.run;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.junit.jupiter.api.Test;

/** The winter arena and the Winter Beast (J10, J53, J54, J61). */
class WinterTest {
    private static String arena;

    /** The first dreamer finds the arena still forming, then 100 ticks build it and spawn the beast. Done once. */
    private static synchronized String arena() {
        if (arena != null) return arena;
        join("wa0", "glass", 1);
        return arena = as("wa0", "/aspect dream enter", "/dream winter", "tick 101");
    }

    @Test
    void j10WinterArenaVisit() {
        has(arena(), "The 100×100 winter arena is forming. Try /dream winter again in a few seconds.");
        join("wa1", "glass", 1);
        has(as("wa1", "/dream winter"), "Enter the Dream Realm first with /aspect dream enter.");
        has(as("wa1", "/aspect dream enter", "/aspect dream winter"), "The Winter Beast awaits. Break azure flowers to remove their Weakness aura");
        has(as("wa1", "look"), "shadow_slave:dream_world", "900.5", "941.5");
    }

    @Test
    void j53ArenaAndBeast() {
        has(arena(), "[chat] wa0: A frozen domain has appeared at Dream Realm X 900, Y 200, Z 900. /dream winter takes you to its entrance.");
        join("wa2", "glass", 1);
        as("wa2", "/aspect dream enter", "/dream winter", "tp 900.5 200 930");
        has(as("wa2", "look").toLowerCase(), "winter beast");
    }

    /**
     * The operator (swords, level 10, creative so that the beast ignores it) cuts the beast down with Absolute
     * Blade (10 a cast: of its 20 boxes, one lands in the beast's hurt time) from 7.5 blocks in front of its back,
     * a Soul Essence Bottle at hand; a watcher in survival 46 blocks from both ends of the beast's chase (its
     * leash snaps it home past 44 blocks) hears the announcements. In the last phase a glass player's Hollow
     * Double draws the beast's charge.
     */
    @Test
    void j54WinterBeastPhases() {
        arena();
        join("wa3", "glass", 1);
        as("wa3", "/aspect dream enter", "tp 940.5 200 879");
        run("/aspect set " + OP + " swords", "/aspect level " + OP + " 10", "gamemode creative", "give shadow_slave:soul_essence_bottle",
                "/aspect dream enter", "tp 900.5 200 893");
        has(run("tick", "look"), "The Winter Beast — Frozen Domain");
        has(cutUntil("BLOOM"), "[actionbar] wa3: BLOOM — destroy the azure flowers!", "The Winter Beast — Bloom");
        has(cutUntil("THE SHADOW WITHIN"), "[actionbar] wa3: THE SHADOW WITHIN — strike the exposed chest!",
                "The Winter Beast — The Shadow Within");
        join("wa5", "glass", 16);
        as("wa5", "gamemode creative", "/aspect dream enter", "tp 902 200 893", "/aspect ability supreme");
        has(run("tick 200"), "[actionbar] wa3: Glacial Charge — get out of its path!",
                "[actionbar] wa3: COLD FRONT — take cover behind solid blocks or ice pillars!");
        has(cutUntil("BERSERK"), "The Winter Beast — BERSERK");
    }

    private static final Pattern BEAST = Pattern.compile("(?i)winter beast .* at (\\S+) (\\S+) (\\S+)");

    /** Until the text shows (at most 30 casts): Absolute Blade from 7.5 blocks north of the beast, cooldown reset,
     *  essence topped up with the bottle when it is ready; back to the arena's middle once its leash snapped it home. */
    private static String cutUntil(String text) {
        String out = "";
        for (int i = 0; i < 30; i++) {
            String look = run("look");
            if (!BEAST.matcher(look).find()) look = run("tp 900.5 200 893", "look");
            out += look;
            if (out.contains(text)) break;
            Matcher at = BEAST.matcher(look);
            assertTrue(at.find(), "the beast is near:\n" + out);
            out += run("tp " + at.group(1) + " " + at.group(2) + " " + (Double.parseDouble(at.group(3)) - 7.5),
                    "/resetcooldowns", "use", "/aspect ability absolute_blade", "tick 10"); // the beast's hurt time
        }
        return out;
    }

    @Test
    void j54WhiteoutFog() {
        run("tp 0 64 0 minecraft:overworld", "gamemode survival");
        join("wa4", "glass", 1);
        as("wa4", "tp 0 64 4", "give shadow_slave:winter_beast_aura", "use", "tick");
        has(run("look"), "fog 0.93 0.97 1.00 (start 0.5, end 5.0)");
    }

    @Test
    void j61WinterBeastRender() {
        run("/aspect set " + OP + " swords", "/aspect level " + OP + " 10", "gamemode creative", "tp 0 64 400 minecraft:overworld");
        int beast = Console.spawn(OP, "shadow_slave:winter_beast", 0, 64, 410); // far from the players it would hunt
        has(run("tick", "look"), "render @" + beast + " shadow_slave:winter_beast scale 0.85", "movement animation.winter_beast.",
                "bones: chest_armor bloom_closed_east bloom_closed_west; layer bones: bloom_closed_east (full light) bloom_closed_west");
        // The bones shown follow the phase: open blooms at 60% health, and below 30% the chest armour is gone.
        for (String bones : new String[] {"bones: chest_armor bloom_open_east bloom_open_west bloom_open_core;",
                "bones: bloom_open_east bloom_open_west bloom_open_core;"}) {
            has(cutUntil(bones), bones);
        }
    }
}
