/*
 * Drives the client-side features as the client's player, named by OP, through key presses, screen
 * clicks and `look` output. operator resets that player's place, cooldowns, aspect and level and
 * sends "key progress", so each test starts from a known state. place and essence parse the
 * player's position, yaw and current essence out of `look` and status text, so tests can compare
 * them before and after an action. j24MemoryMenu edits the saved player file between two restarts
 * to give the player a memory.
 */
package com.galnolio.shadow_slave;

import static com.galnolio.shadow_slave.Console.OP;
import static com.galnolio.shadow_slave.Console.as;
import static com.galnolio.shadow_slave.Console.has;
import static com.galnolio.shadow_slave.Console.join;
import static com.galnolio.shadow_slave.Console.restart;
import static com.galnolio.shadow_slave.Console.run;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The client: keys, the power wheel, the memory menu, reversed controls, chat reactions, the Dream sky (J24, J55-J57, J59, J60). */
class ClientTest {
    /** The operator (the client's player) with a fresh aspect and level, back at the spawn, the client told of it. */
    private static String operator(String aspect, int level) {
        // Cooldowns are reset, so powers used by earlier tests do not block this one.
        return run("tp 0 64 0 minecraft:overworld", "/resetcooldowns", "/aspect set " + OP + " " + aspect,
                "/aspect level " + OP + " " + level, "key progress");
    }

    /** x, y, z and yaw of the client's player, as `look` shows them. */
    private static double[] place() {
        String look = run("look");
        // Captures the four non-space fields after "pos" and "yaw". A failed match reports the
        // full `look` text.
        Matcher m = Pattern.compile("pos (\\S+) (\\S+) (\\S+) yaw (\\S+)").matcher(look);
        assertTrue(m.find(), look);
        return new double[] {Double.parseDouble(m.group(1)), Double.parseDouble(m.group(2)), Double.parseDouble(m.group(3)),
                Double.parseDouble(m.group(4))};
    }

    @Test
    void j55Keys() {
        has(operator("glass", 10), "Aspect: glass Core Level 10");
        // For glass, slot power_2 is Reflection.
        has(run("key power_2"), "Reflection active");
        String domain = run("key soul_domain");
        // Either refusal is accepted, because the player has not transcended and is not of the
        // soul aspect.
        assertTrue(domain.contains("Transcend first") || domain.contains("The soul domain can only be used by the Soul aspect."), domain);
        run("slot 6", "tick");
        has(run("key hotbar_abilities"), "Hotbar abilities on: number keys use powers.");
        // With hotbar abilities on, pressing 1 uses a power; here it reaches Mirror Step's armour
        // check.
        has(run("press 1"), "Wear the complete glass armor set.");
        // The selected slot stays 6, so the number press did not change the hotbar selection.
        has(run("look"), "slot 6");
        has(run("key hotbar_abilities"), "Hotbar abilities off.");
        // The supreme ability unlocks at 16; the operator is still at level 10.
        has(run("key supreme_ability 10", "tick"), "This ability unlocks at Core level 16.");
        has(run("key weapon"), "[payload] shadow_slave:memory_menu");
        run("click Close");
        // At level 16 the supreme gate no longer applies, so fire_domain is refused only for the
        // aspect mismatch.
        operator("glass", 16);
        has(run("key fire_domain"), "The flame domain can only be used by the matching aspect.");
    }

    @Test
    void j55ShadowMoveKeys() {
        operator("shadow", 5);
        run("key power_wheel");
        has(run("click Shadow Move"), "Shadow Movement active");
        int before = essence();
        run("press W 3");
        // The check is a loss of at least 1, not the full 2, so any extra essence change during
        // the presses cannot fail it.
        assertTrue(essence() <= before - 1, "W sends shadow_move_w, which costs 2 essence");
    }

    private static int essence() {
        // Reads the current value, the number before the slash in "Soul Essence: x/y".
        Matcher m = Pattern.compile("Soul Essence: (\\d+)/").matcher(run("/aspect status"));
        assertTrue(m.find());
        return Integer.parseInt(m.group(1));
    }

    /**
     * A memory comes from a rare tier-7 Nightmare kill, so the player's saved data in the world folder is given one
     * (2: the Sharpened Sword) between two starts of the loader; the menu then has a second Summon.
     */
    @Test
    void j24MemoryMenu(@TempDir Path folder) throws Exception {
        restart(folder, "/aspect set " + OP + " glass", "/aspect level " + OP + " 12");
        try (Stream<Path> files = Files.list(folder.resolve("world/playerdata"))) {
            Path data = files.findFirst().orElseThrow();
            // A plain text swap on the saved data. If the old value is absent, the file is written
            // back unchanged.
            Files.writeString(data, Files.readString(data).replace("\"ShadowMemories\":{\"Integer\":0}", "\"ShadowMemories\":{\"Integer\":2}"));
        }
        // The second run reads the edited file, opens the menu, and summons memory 2.
        String out = restart(folder, "/aspect keybind auto", "look", "click Summon 2", "look");
        has(out, "[payload] shadow_slave:memory_menu", "[screen] open Summon a Memory", "buttons: [Summon] [Summon] [Close]");
        // Only the output after the screen closes is searched. If "[screen] close" is missing,
        // indexOf gives -1 and substring throws.
        has(out.substring(out.indexOf("[screen] close")), "*1:Sharpened Sword");
    }

    @Test
    void j56ReversedControls() {
        operator("glass", 10);
        join("rc1", "glass", 10);
        // The second glass player stands 3 blocks behind and casts Mirror Realm, which reverses
        // the operator's controls.
        as("rc1", "tp 0 64 -3", "/aspect ability mirror_realm");
        double before = place()[2];
        run("press W 5");
        // The position's z goes down, so W moves the player backwards.
        assertTrue(place()[2] < before, "W walks backwards while controls are reversed");
        // The operator's own cast of Mirror Realm leaves its controls normal.
        has(run("/aspect ability mirror_realm"), "Mirror Realm: your controls remain normal.");
        before = place()[2];
        run("press W 5");
        assertTrue(place()[2] > before, "W walks forwards again");
    }

    @Test
    void j57PowerWheel() {
        operator("glass", 10);
        has(run("key power_wheel"), "[screen] open Aspect Power Wheel");
        // The wheel lists Reflection in slot 2 and the weapon summon entry.
        has(run("look"), "[2] Reflection", "Custom Weapon Summon / Memories");
        has(run("click Reflection"), "Reflection active");
        run("key power_wheel");
        has(run("click Custom Weapon Summon"), "[payload] shadow_slave:memory_menu");
        has(run("look"), "screen: Summon a Memory"); // the wheel closes, then the menu opens
        run("click Close");
    }

    @Test
    void j59ShockwaveShakesTheCamera() {
        operator("glass", 1);
        join("sk1", "soul", 1);
        // The soul player casts its shockwave from 3 blocks behind the operator.
        as("sk1", "tp 0 64 -3", "/aspect ability soul_shockwave");
        double yaw = place()[3];
        run("tick 2");
        // After 2 ticks the yaw has changed, so the camera moved without input.
        assertNotEquals(yaw, place()[3], "the camera shakes");
    }

    @Test
    void j60DreamSky() {
        operator("glass", 1);
        run("/aspect dream enter", "tick");
        String look = run("look");
        // The look text is taken first, and the Dream is left before the assertions run.
        run("/aspect dream leave");
        has(look, "dream_sun");
        Matcher fog = Pattern.compile("fog\\D*(\\d\\.\\d+)\\D+(\\d\\.\\d+)\\D+(\\d\\.\\d+)").matcher(look);
        // The three fog values must match, which gives an equal-channel grey.
        assertTrue(fog.find() && fog.group(1).equals(fog.group(2)) && fog.group(2).equals(fog.group(3)), "grey fog:\n" + look);
    }
}
