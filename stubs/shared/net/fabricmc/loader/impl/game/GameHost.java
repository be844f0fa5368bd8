// Stand-in for the game side of Fabric Loader and Minecraft's start: the host that the loader stand-in
// (net.fabricmc.loader.impl.launch.Launcher) boots inside its transforming class loader. It creates the
// server and the client, calls the mod's entrypoints and runs the console lines of ../shared/DESIGN.md.
package net.fabricmc.loader.impl.game;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;
import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.ModInitializer;
import net.minecraft.class_1297;
import net.minecraft.class_1934;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_310;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_7472;
import net.minecraft.server.MinecraftServer;

public final class GameHost {
    private static Consumer<String> out = System.out::println;
    private static MinecraftServer server;
    private static class_310 client;
    private static final Map<String, Map<String, String>> LANG = new HashMap<>();

    private GameHost() {
    }

    /** Prints one line of what happens in the game (chat, action bar, payloads, screens, sounds ...). */
    public static void print(String line) {
        out.accept(line);
    }

    /**
     * The en_us text of a translation key, from assets/<ns>/lang/en_us.json (through the context class loader)
     * for each dotted part of the key as the namespace ("item.shadow_slave.kai_bow" reads shadow_slave's); the key
     * itself when no file has it.
     */
    public static String translate(String key) {
        for (String ns : key.split("\\.")) {
            String text = LANG.computeIfAbsent(ns, GameHost::readLang).get(key);
            if (text != null) {
                return text;
            }
        }
        return key;
    }

    private static Map<String, String> readLang(String ns) {
        Map<String, String> texts = new HashMap<>();
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        try (InputStream in = loader.getResourceAsStream("assets/" + ns + "/lang/en_us.json")) {
            if (in != null) {
                JsonObject json = new JsonParser().parse(new String(in.readAllBytes(), StandardCharsets.UTF_8))
                        .getAsJsonObject();
                for (Map.Entry<String, JsonElement> e : json.entrySet()) {
                    texts.put(e.getKey(), e.getValue().getAsString());
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return texts;
    }

    /**
     * Boots the game: worlds (overworld, nether, end and one per dimension file) with the world folder (the system
     * property "world", else world/ in the working directory), the main entrypoints,
     * command registration, the first player (an operator named Player), the client and its player, the client
     * entrypoints. Returns the console: each string given to it is one console line.
     *
     * @param dimensions dimension id ("ns:name") to the text of its data/ns/dimension/name.json
     */
    public static Consumer<String> boot(List<String> mains, List<String> clients, Map<String, String> dimensions,
            Consumer<String> printer) throws ReflectiveOperationException, IOException {
        out = printer;
        server = new MinecraftServer(dimensions.keySet(), Path.of(System.getProperty("world", "world")));
        for (String main : mains) {
            ((ModInitializer) entrypoint(main)).onInitialize();
        }
        server.registerCommands();
        server.addPlayer("Player", true);
        client = new class_310(server);
        for (String c : clients) {
            ((ClientModInitializer) entrypoint(c)).onInitializeClient();
        }
        return line -> {
            try {
                run(server.method_3760().method_14571().get(0), line.strip());
                client.runTasks();
            } catch (NumberFormatException | ArrayIndexOutOfBoundsException e) {
                print("[error] bad line: " + line + " (" + e + ")");
            } catch (RuntimeException | LinkageError | StackOverflowError e) {
                StackTraceElement[] at = e.getStackTrace();
                print("[error] " + e + (at.length > 0 ? " at " + at[0] : ""));
            }
            client.hearSounds();
        };
    }

    /** Stops the server at the end of input: it saves into its world folder. */
    public static void stop() throws IOException {
        server.stop();
    }

    private static Object entrypoint(String name) throws ReflectiveOperationException {
        return Class.forName(name, true, GameHost.class.getClassLoader()).getDeclaredConstructor().newInstance();
    }

    /** One console line (DESIGN.md "The console"), done by the player. */
    private static void run(class_3222 p, String line) {
        if (line.isEmpty()) {
            return;
        }
        if (line.startsWith("/")) {
            p.connection().method_43667(new class_7472(line.substring(1)));
            return;
        }
        String[] w = line.split("\\s+");
        String rest = line.substring(w[0].length()).strip();
        switch (w[0]) {
            case "say" -> p.connection().onChat(rest);
            case "tick" -> ticks(w.length > 1 ? Integer.parseInt(w[1]) : 1);
            case "key", "press" -> {
                int n = w.length > 2 ? Integer.parseInt(w[2]) : 1;
                if (w.length < 2 || !(w[0].equals("key") ? client.holdKey(w[1], n) : client.holdRawKey(w[1], n))) {
                    error("no such " + (w[0].equals("key") ? "key binding: " : "key: ") + rest);
                } else {
                    ticks(n + 1); // held for n ticks, released on the next
                }
            }
            case "give" -> {
                if (w.length < 2 || !p.give(w[1], w.length > 2 ? Integer.parseInt(w[2]) : 1)) {
                    error("no such item: " + rest);
                }
            }
            case "slot" -> {
                int n = Integer.parseInt(w[1]);
                if (n < 1 || n > 9) {
                    error("slot must be 1..9");
                } else {
                    p.method_31548().field_7545 = n - 1;
                }
            }
            case "use" -> {
                if (w.length == 1) {
                    p.useItem();
                } else if (w.length == 4) {
                    p.useOnBlock(new class_2338(Integer.parseInt(w[1]), Integer.parseInt(w[2]),
                            Integer.parseInt(w[3])));
                } else if (entity(p, w[1]) instanceof class_1297 e) {
                    p.useOnEntity(e);
                }
            }
            case "attack" -> {
                if (entity(p, w.length > 1 ? w[1] : "") instanceof class_1297 e) {
                    p.attack(e);
                }
            }
            case "spawn" -> {
                boolean at = w.length == 5; // else 2 blocks east of the player
                class_1297 e = server.spawn((class_3218) p.method_37908(), w.length > 1 ? w[1] : "",
                        at ? Double.parseDouble(w[2]) : p.method_23317() + 2,
                        at ? Double.parseDouble(w[3]) : p.method_23318(),
                        at ? Double.parseDouble(w[4]) : p.method_23321());
                if (e == null) {
                    error("no such entity type: " + rest);
                } else {
                    print(String.format("[spawn] @%d %s at %.1f %.1f %.1f", e.method_5628(), w[1], e.method_23317(),
                            e.method_23318(), e.method_23321()));
                }
            }
            case "tp" -> {
                class_3218 world = w.length > 4 ? server.method_3847(class_1937.key(w[4]))
                        : (class_3218) p.method_37908();
                if (world == null) {
                    error("no such world: " + w[4]);
                } else {
                    p.method_14251(world, Double.parseDouble(w[1]), Double.parseDouble(w[2]), Double.parseDouble(w[3]),
                            p.method_36454(), p.method_36455());
                }
            }
            case "gamemode" -> {
                class_1934 mode = class_1934.byName(rest);
                if (mode == null) {
                    error("no such game mode: " + rest);
                } else {
                    p.method_7336(mode);
                }
            }
            case "sneak" -> p.setSneaking(rest.equals("on"));
            case "join" -> {
                if (w.length != 2 || server.method_3760().byName(w[1]) != null) {
                    error("join needs one new player name");
                } else {
                    server.addPlayer(w[1], false);
                    print("[join] " + w[1]);
                }
            }
            case "as" -> {
                class_3222 other = w.length > 2 ? server.method_3760().byName(w[1]) : null;
                if (other == null) {
                    error("as needs a player's name and a line");
                } else {
                    run(other, rest.substring(w[1].length()).strip());
                }
            }
            case "rejoin" -> print("[rejoin] " + server.rejoin(p).getName());
            case "look" -> {
                p.describe().lines().forEach(GameHost::print);
                if (p == client.followed()) {
                    client.describe().forEach(GameHost::print);
                }
            }
            case "click" -> { // click <text> [n]: the n-th button whose label holds the text
                boolean numbered = w.length > 2 && w[w.length - 1].matches("\\d+");
                String text = numbered ? rest.substring(0, rest.length() - w[w.length - 1].length()).strip() : rest;
                if (!client.click(text, numbered ? Integer.parseInt(w[w.length - 1]) : 1)) {
                    error("no button with " + rest + " on the open screen");
                }
            }
            default -> error("unknown verb: " + w[0] + " (verbs: /<command> say tick key press give slot use attack"
                    + " spawn tp gamemode sneak join as rejoin look click)");
        }
    }

    /** n game ticks: the server (worlds, entities), then the client and one frame. */
    private static void ticks(int n) {
        for (int i = 0; i < n; i++) {
            server.tick();
            client.tick();
            client.frame();
        }
    }

    private static class_1297 entity(class_3222 p, String ref) {
        class_1297 e = ref.isEmpty() ? null : p.findEntity(ref);
        if (e == null) {
            error("no such entity: " + ref);
        }
        return e;
    }

    private static void error(String message) {
        print("[error] " + message);
    }
}
