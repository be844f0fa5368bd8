package com.galnolio.shadow_slave;

import static com.galnolio.shadow_slave.Console.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** J23, J35-J37, J42: the chat trigger, damage rules, per-tick passives and flaws, saved progress. */
class EventTest {
    /** A new shadow player; ticks until its code book is granted; returns the code printed on the book. */
    private static String shadowCode(String p, double x) {
        join(p, x, 0);
        as(p, "/aspect choose shadow");
        has(run("tick"), chat(p, "Shadow Code Book granted. Its timer resets whenever it leaves your inventory."));
        Matcher m = Pattern.compile("Shadow Code: ([0-9A-F]{6})").matcher(look(p));
        assertTrue(m.find(), "the book shows the code");
        return m.group(1);
    }

    @Test
    void j23ShadowCodeInChat() {
        String code = shadowCode("coded", 100);
        String t = join("typer", 100, 3);
        String out = as(t, "say " + code.toLowerCase());
        has(out, chat("coded", "Your Shadow Code was entered; the flaw claims you."),
                chat(t, "The Shadow Code claims its owner."), "[death] coded");
        hasNot(out, code.toLowerCase());
        assertTrue(as(t, "say hello").contains("hello"), "other chat is shown");
    }

    @Test
    void shadowCodeTypedAsCommand() {
        String code = shadowCode("coded2", 200);
        String t = join("typer2", 200, 3);
        has(as(t, "/" + code), chat("coded2", "Your Shadow Code was entered; the flaw claims you."),
                chat(t, "The Shadow Code claims its owner."));
    }

    /** Player a hits victim v once; returns a's health after it. */
    private static double strike(String a, String v) {
        as(a, "attack @" + number(a, v));
        return health(a, 0);
    }

    @Test
    void j35DamageRules() {
        String v = join("victim", 300, 0);
        as(v, "/aspect choose glass");
        assertEquals(20, strike(join("a0", 300, 2), v));
        assertEquals(19, health(v, 0), "an unguarded hit lands");
        as(v, "/aspect ability reflection");
        assertEquals(16, strike(join("a1", 300, 2), v), "reflection returns max(4, 1.5 x 1)");
        as(v, "give shadow_slave:glass_mirror");
        run("tick 45");
        assertEquals(19, strike(join("a2", 300, 2), v), "the held mirror returns the hit");
        String s = join("parrier", 310, 0);
        as(s, "/aspect choose swords", "/aspect ability perfect_parry");
        assertEquals(2, strike(join("a3", 310, 2), s), "a parry counters with 18");
        assertEquals(19, health(v, 0));
        assertEquals(20, health(s, 0));
    }

    @Test
    void j36PerTickPassives() {
        String p = join("grower", 400, 0);
        has(run("tick 10"), bar(p, "Soul Essence: 100/100"));
        run("/aspect level " + p + " 5", "tick");
        has(line(look(p), 0), "/24");
        hasNot(look(p), "minecraft:strength");
        run("/aspect level " + p + " 11", "tick 10");
        has(look(p), "minecraft:strength 1");
    }

    @Test
    void j37Flaws() {
        String sw = join("unsworded", 500, 0);
        as(sw, "/aspect choose swords");
        run("tick");
        has(look(sw), "minecraft:weakness 3");
        String so = join("hollow", 510, 0);
        as(so, "/aspect choose soul");
        run("/aspect level " + so + " 12");
        for (int i = 0; i < 10 && !run("tick").contains(bar(so, "Soul Essence: ")); i++) {
            // up to the essence line (age % 10 == 0), so the next tick adds no essence
        }
        for (int i = 0; i < 10; i++) {
            as(so, "/aspect keybind soul_raper");
        }
        String out = run("tick");
        has(out, bar(so, "Your Soul Essence is empty. Your soul fails."), "[death] hollow");
        assertEquals(1, count(out, "[death] hollow"), out);
        has(look(so), "health 0.0/"); // it stays dead until it respawns, at the next tick
        has(run("tick"), "[respawn] hollow");
        as(so, "gamemode creative"); // out of the flaw, which takes each new life at 0 essence
        String code = shadowCode("booked", 520);
        String watcher = join("finder", 520, 2);
        as(watcher, "gamemode creative");
        out = run("tick 6000", "tick 20");
        has(out, bar("booked", "The Shadow Code Book remained in your inventory for five minutes."), "[death] booked");
        assertEquals(1, count(out, "[respawn] booked"), out);
        has(look(watcher), "Shadow Code: " + code); // the book lies where its owner died
        has(look("booked"), "pos 0.50 64.00 0.50");
        hasNot(look("booked"), "Shadow Code:");
    }

    /** Saved at the end of input, read at the next start (a separate process on a fresh folder); kept by rejoin. */
    @Test
    void j42SavedProgress(@TempDir Path folder) throws Exception {
        restart(folder, "/aspect choose voice", "/aspect ability wings_sky", "/aspect level " + ME + " 9");
        String out = restart(folder, "/aspect status", "rejoin", "/aspect status");
        assertEquals(2, count(out, chat(ME, "Aspect: voice Core Level 9 (Awakened) Soul Essence: 80/100")), out);
    }
}
