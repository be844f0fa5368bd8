package com.galnolio.shadow_slave;

import static com.galnolio.shadow_slave.Console.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.junit.jupiter.api.Test;

/** J43-J50: the client's keys, wheel, HUD and chat reactions, on the operator whom the client follows. */
class ClientTest {
    /** The operator of the aspect at x 64 0, cooldowns reset; the client learns the aspect from the status. */
    private static void ready(String aspect, double x) {
        run("tp " + x + " 64 0 minecraft:overworld", "/aspect set " + ME + " " + aspect, "/aspect status", "/resetcooldowns");
    }

    private static final String DANGER = "Danger Sense active: predicted attacks trigger a clean evasive dodge.";

    @Test
    void j43PowerKeys() {
        ready("prediction", 100);
        has(run("key power_2"), bar(ME, DANGER));
        has(run("key power_4"), bar(ME, "Memory Echo: recent traces revealed."));
    }

    @Test
    void j44HotbarMode() {
        ready("prediction", 200);
        run("slot 7", "tick");
        has(run("key hotbar_abilities"), bar(ME, "Hotbar abilities on: number keys use powers."));
        has(run("press 2"), bar(ME, DANGER));
        has(look(ME), "slot 7");
        has(run("key hotbar_abilities"), bar(ME, "Hotbar abilities off."));
        hasNot(run("/resetcooldowns", "press 2"), DANGER);
        has(look(ME), "slot 2"); // without the mode a number key selects its slot
    }

    @Test
    void j45DomainKeys() {
        ready("glass", 300);
        has(run("key glass_domain"), bar(ME, "Transcend first to unlock your aspect domain."));
    }

    @Test
    void j46OtherKeys() {
        ready("swords", 400);
        has(run("key progress"), chat(ME, "Aspect: swords Core Level 1"));
        has(run("key weapon"), bar(ME, "Custom weapons unlock at level 12."));
        int z = spawn(ME, "minecraft:zombie", 400, 64, 3);
        run("key thousand_cuts 10", "tick");
        assertEquals(15, health(ME, z));
    }

    @Test
    void j47PowerWheel() {
        ready("prediction", 500);
        has(run("key power_wheel"), "[screen] open Aspect Power Wheel", chat(ME, "Aspect: prediction"));
        has(look(ME), "[1]  Future Sight", "[2]  Danger Sense", "[6]  Prediction Transcendent Domain");
        has(run("click Danger Sense"), bar(ME, DANGER), "[screen] close");
    }

    @Test
    void j48ShadowSteering() {
        ready("shadow", 600);
        run("key power_wheel");
        has(run("click Shadow Move"), bar(ME, "Shadow Movement active"));
        // The server now refuses the moves, so each one the client sends shows.
        run("/aspect set " + ME + " fire");
        String out = run("press W 7");
        assertEquals(3, count(out, bar(ME, "Shadow Movement belongs to the Shadow aspect.")), out);
    }

    @Test
    void j49Hud() {
        ready("voice", 700);
        run("give minecraft:iron_sword");
        kill(ME, spawn(ME, "minecraft:zombie", 700, 64, 2));
        run("/aspect ability wings_sky", "/aspect status", "tick");
        // the experience bar: a zombie's 5 of the 7 points of a level fill 130 of its 182 pixels
        has(look(ME), "Soul Essence 80/100", "rect 109,189-239,194 #FF36A9FF");
    }

    /** The z of the player's position in `look`. */
    private static double z() {
        Matcher m = Pattern.compile("(-?\\d+(?:\\.\\d+)?)[ ,]+(-?\\d+(?:\\.\\d+)?)[ ,]+(-?\\d+(?:\\.\\d+)?)").matcher(look(ME));
        assertTrue(m.find());
        return Double.parseDouble(m.group(3));
    }

    @Test
    void j50ChatReactions() {
        ready("fire", 800);
        double z0 = z();
        run("press W 5");
        assertTrue(z() > z0, "W walks forward");
        String g = join("mirrormage", 800, 5);
        as(g, "/aspect choose glass");
        run("/aspect level " + g + " 10");
        has(as(g, "/aspect ability mirror_realm"), bar(ME, "Mirror Realm: your controls are reversed."));
        double z1 = z();
        run("press W 5");
        assertTrue(z() < z1, "W walks backward while the controls are reversed");
    }
}
