package com.galnolio.shadow_slave;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import net.fabricmc.loader.impl.launch.Launcher;

/** The mod started in the loader stand-in (one game per test JVM), driven by console lines. */
final class Console {
    /** The first player: an operator, followed by the client. */
    static final String ME = "Player";
    private static Launcher.Game game;

    private Console() {
    }

    /** Runs console lines; returns what they printed. */
    static synchronized String run(String... lines) {
        try {
            if (game == null) {
                game = Launcher.start(Path.of("target/classes"));
            }
        } catch (Exception e) {
            throw new IllegalStateException("the game did not start", e);
        }
        StringBuilder out = new StringBuilder();
        for (String line : lines) {
            out.append(game.run(line)).append('\n');
        }
        return out.toString();
    }

    /**
     * Starts the loader as a user would, as a separate process (java, Launcher, target/classes) working in the folder,
     * so that its world folder is folder/world; feeds it the lines and ends the input; returns what it printed.
     */
    static String restart(Path folder, String... lines) throws Exception {
        Process p = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(), "-cp",
                System.getProperty("java.class.path"), Launcher.class.getName(), Path.of("target/classes").toAbsolutePath().toString())
                .directory(folder.toFile()).redirectErrorStream(true).start();
        try (OutputStream in = p.getOutputStream()) {
            in.write((String.join("\n", lines) + "\n").getBytes(StandardCharsets.UTF_8));
        }
        String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        assertEquals(0, p.waitFor(), out);
        return out;
    }

    /** Runs console lines as a joined player. */
    static String as(String who, String... lines) {
        StringBuilder out = new StringBuilder();
        for (String line : lines) {
            out.append(run("as " + who + " " + line));
        }
        return out.toString();
    }

    /** A new (non-operator) player, moved to x 64 z of the overworld. */
    static String join(String name, double x, double z) {
        run("join " + name);
        as(name, "tp " + x + " 64 " + z + " minecraft:overworld");
        return name;
    }

    static String bar(String who, String text) {
        return "[actionbar] " + who + ": " + text;
    }

    static String chat(String who, String text) {
        return "[chat] " + who + ": " + text;
    }

    static void has(String out, String... texts) {
        for (String t : texts) {
            assertTrue(out.contains(t), () -> "expected \"" + t + "\" in:\n" + out);
        }
    }

    static void hasNot(String out, String... texts) {
        for (String t : texts) {
            assertTrue(!out.contains(t), () -> "did not expect \"" + t + "\" in:\n" + out);
        }
    }

    static int count(String out, String text) {
        int n = 0;
        for (int i = out.indexOf(text); i >= 0; i = out.indexOf(text, i + 1)) {
            n++;
        }
        return n;
    }

    /** Summons an entity for a player (in its world) and returns its number. */
    static int spawn(String who, String type, double x, double y, double z) {
        String out = who.equals(ME) ? run("spawn " + type + " " + x + " " + y + " " + z)
                : as(who, "spawn " + type + " " + x + " " + y + " " + z);
        Matcher m = Pattern.compile("@(-?\\d+)").matcher(out);
        if (!m.find()) {
            fail("no entity number in: " + out);
        }
        return Integer.parseInt(m.group(1));
    }

    static String look(String who) {
        return who.equals(ME) ? run("look") : as(who, "look");
    }

    /** The line of `look` about entity n (or, for n = 0, the first line naming health: the player's own). */
    static String line(String look, int n) {
        for (String l : look.split("\n")) {
            if (n == 0 ? l.toLowerCase().contains("health") : Pattern.compile("@" + n + "\\b").matcher(l).find()) {
                return l;
            }
        }
        return fail("no line for @" + n + " in:\n" + look);
    }

    /** The health of entity n (0: the player itself) as `look` shows it; 0 once it is gone. */
    static double health(String who, int n) {
        String look = look(who);
        if (n != 0 && !Pattern.compile("@" + n + "\\b").matcher(look).find()) {
            return 0;
        }
        String l = line(look, n);
        Matcher m = Pattern.compile("(\\d+(?:\\.\\d+)?)\\s*/\\s*\\d+").matcher(l);
        if (!m.find()) {
            fail("no health in: " + l);
        }
        return Double.parseDouble(m.group(1));
    }

    /** The numbers of the entities whose `look` line contains text. */
    static List<Integer> numbers(String who, String text) {
        List<Integer> ids = new ArrayList<>();
        for (String l : look(who).split("\n")) {
            Matcher m = Pattern.compile("@(-?\\d+)").matcher(l);
            if (l.contains(text) && m.find()) {
                ids.add(Integer.parseInt(m.group(1)));
            }
        }
        return ids;
    }

    static int number(String who, String text) {
        List<Integer> ids = numbers(who, text);
        if (ids.isEmpty()) {
            fail("no entity \"" + text + "\" in:\n" + look(who));
        }
        return ids.get(0);
    }

    /** The player attacks entity n, 10 ticks (its hurt time) between hits, until it dies; returns all that was printed. */
    static String kill(String who, int n) {
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < 500; i++) {
            String o = who.equals(ME) ? run("attack @" + n) : as(who, "attack @" + n);
            out.append(o);
            if (o.contains("[death]")) {
                return out.toString();
            }
            out.append(run("tick 10"));
        }
        return fail("@" + n + " did not die:\n" + out);
    }

    /** The 67 foes of the player's latest trial: numbered after its (newest) Shadow; other trials share the arena. */
    static List<Integer> trialFoes(String who) {
        int shadow = numbers(who, "The Shadow").stream().max(Integer::compare).orElseThrow();
        return numbers(who, "Trial Foe").stream().filter(n -> n > shadow && n <= shadow + 67).toList();
    }

    /** Runs the transcendence trial for a joined player and kills its foes with an iron sword, in creative (left
     *  alone by them); returns what was printed. */
    static String transcend(String who) {
        StringBuilder out = new StringBuilder(as(who, "/aspect ascended", "gamemode creative", "give minecraft:iron_sword"));
        for (int foe : trialFoes(who)) {
            out.append(kill(who, foe));
        }
        return out.append(as(who, "gamemode survival")).toString();
    }

    /** Spends the operator's essence and clamps it back with maxlevel: exactly 100 of 500, transcended. */
    static void essence100() {
        run("/aspect maxlevel");
        for (int i = 0; i < 10 && !run("/aspect keybind rapier").contains("Not enough Soul Essence."); i++) {
            // each rapier costs 80
        }
        run("/aspect maxlevel");
    }
}
