package com.galnolio.shadow_slave;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import net.fabricmc.loader.impl.launch.Launcher;

/** The game of this test JVM (one per test class), driven by console lines as a user would. */
final class Console {
    /** The first player, an operator. */
    static final String OP = "Player";
    /** The host's bed in the overworld. */
    static final String BED = "3 64 0";
    private static final Launcher.Game GAME;
    private static int spots;

    static {
        try {
            GAME = Launcher.start(Path.of("target/classes"));
        } catch (Exception e) {
            throw new ExceptionInInitializerError(e);
        }
    }

    private Console() {
    }

    /** Runs console lines as the first player; returns all they printed. */
    static String run(String... lines) {
        StringBuilder out = new StringBuilder();
        for (String line : lines) out.append(GAME.run(line)).append('\n');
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

    /** Runs console lines as the named player. */
    static String as(String player, String... lines) {
        StringBuilder out = new StringBuilder();
        for (String line : lines) out.append(GAME.run("as " + player + " " + line)).append('\n');
        return out.toString();
    }

    /** A new player (not an operator), moved to its own spot (x, 64, 0) far from the others; returns x. */
    static int join(String name) {
        int x = 200 * ++spots;
        run("join " + name);
        as(name, "tp " + x + " 64 0");
        return x;
    }

    /** A new player whose aspect and level the operator sets. */
    static int join(String name, String aspect, int level) {
        int x = join(name);
        run("/aspect set " + name + " " + aspect, "/aspect level " + name + " " + level);
        return x;
    }

    /** Summons an entity as the player; returns its number. */
    static int spawn(String player, String entity, double x, double y, double z) {
        return number(as(player, "spawn " + entity + " " + x + " " + y + " " + z), "");
    }

    /** The number of the first entity in the player's `look` whose line contains the text. */
    static int find(String player, String text) {
        return number(as(player, "look"), text);
    }

    /** The player's own health, as `look` shows it. */
    static double health(String player) {
        Matcher m = Pattern.compile("health (\\d+(\\.\\d+)?)").matcher(as(player, "look"));
        if (!m.find()) throw new AssertionError("no health in look of " + player);
        return Double.parseDouble(m.group(1));
    }

    /** The health of entity n, as the player's `look` shows it. */
    static double health(String player, int n) {
        Matcher m = Pattern.compile("@" + n + " [^\\n]*? (\\d+(\\.\\d+)?)/\\d").matcher(as(player, "look"));
        if (!m.find()) throw new AssertionError("no health of @" + n + " in look of " + player);
        return Double.parseDouble(m.group(1));
    }

    private static int number(String out, String text) {
        Matcher m = Pattern.compile("(?m)^.*@(-?\\d+).*$").matcher(out);
        while (m.find()) if (m.group().contains(text)) return Integer.parseInt(m.group(1));
        throw new AssertionError("no entity numbered with '" + text + "' in:\n" + out);
    }

    /** Asserts that the printed text holds every part. */
    static void has(String out, String... parts) {
        for (String part : parts) assertTrue(out.contains(part), () -> "missing '" + part + "' in:\n" + out);
    }
}
