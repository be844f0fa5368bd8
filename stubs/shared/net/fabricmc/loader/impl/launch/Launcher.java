// Stand-in for Fabric Loader's launcher (the parent side): reads the mod's fabric.mod.json, boots the real Mixin
// library over one transforming class loader and starts the game host inside it, then feeds it console lines.
package net.fabricmc.loader.impl.launch;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.llamalad7.mixinextras.MixinExtrasBootstrap;
import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.function.Consumer;
import java.util.stream.Stream;
import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.Mixins;
import org.spongepowered.asm.mixin.transformer.Config;
import org.spongepowered.asm.service.MixinService;

public final class Launcher {
    private static Game game;
    private static Path started;

    private Launcher() {
    }

    /**
     * args[0]: the mod's jar or classes folder. Reads console lines from standard input until it ends, then stops the
     * server, which saves the world folder.
     */
    public static void main(String[] args) throws Exception {
        if (args.length != 1) {
            System.err.println("usage: Launcher <mod jar or classes folder>");
            System.exit(2);
        }
        Game g = start(Path.of(args[0]));
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line = in.readLine(); line != null; line = in.readLine()) {
            g.run(line);
        }
        g.stop();
    }

    /**
     * Starts the game with the mod, in this JVM. Mixin boots once per JVM, so this starts one game: a later call
     * with the same mod returns the same game, with another mod it fails.
     */
    public static synchronized Game start(Path mod) throws Exception {
        mod = mod.toAbsolutePath().normalize();
        if (game != null) {
            if (!mod.equals(started)) {
                throw new IllegalStateException("Mixin boots once per JVM; already started with " + started);
            }
            return game;
        }
        List<String> mains = new ArrayList<>(), clients = new ArrayList<>(), configs = new ArrayList<>();
        Map<String, String> dimensions = new TreeMap<>();
        try (FileSystem jar = Files.isDirectory(mod) ? null : FileSystems.newFileSystem(mod)) {
            Path root = jar == null ? mod : jar.getPath("/");
            readModJson(Files.readString(root.resolve("fabric.mod.json")), mains, clients, configs);
            Path data = root.resolve("data");
            if (Files.isDirectory(data)) {
                try (Stream<Path> files = Files.walk(data, 3)) {
                    for (Path p : files.filter(p -> data.relativize(p).getNameCount() == 3).toList()) {
                        String file = p.getFileName().toString();
                        if (p.getParent().getFileName().toString().equals("dimension") && file.endsWith(".json")) {
                            String ns = data.relativize(p).getName(0).toString();
                            dimensions.put(ns + ":" + file.substring(0, file.length() - 5), Files.readString(p));
                        }
                    }
                }
            }
        }
        ModClassLoader loader = new ModClassLoader(classpath(mod), Launcher.class.getClassLoader());
        Set<Config> mixinConfigs = bootMixin(loader, configs);
        List<String> out = new ArrayList<>();
        Consumer<String> printer = line -> {
            System.out.println(line);
            out.add(line);
        };
        try {
            Class<?> host = Class.forName("net.fabricmc.loader.impl.game.GameHost", false, loader);
            for (Config config : mixinConfigs) {
                for (String target : config.getConfig().getTargets()) {
                    Class.forName(target, false, loader); // a mixin whose target is missing fails here, before the game
                }
            }
            Method boot = host.getMethod("boot", List.class, List.class, Map.class, Consumer.class);
            @SuppressWarnings("unchecked")
            Consumer<String> console = (Consumer<String>) boot.invoke(null, mains, clients, dimensions, printer);
            game = new Game(console, loader, out);
        } catch (InvocationTargetException e) {
            throw e.getCause() instanceof Exception x ? x : e;
        }
        started = mod;
        return game;
    }

    private static void readModJson(String text, List<String> mains, List<String> clients, List<String> configs) {
        JsonObject json = new JsonParser().parse(text).getAsJsonObject();
        JsonObject entrypoints = json.getAsJsonObject("entrypoints");
        for (String side : List.of("main", "client")) {
            if (entrypoints != null && entrypoints.has(side)) {
                for (JsonElement e : entrypoints.getAsJsonArray(side)) {
                    (side.equals("main") ? mains : clients).add(e.isJsonObject()
                            ? e.getAsJsonObject().get("value").getAsString() : e.getAsString());
                }
            }
        }
        if (json.has("mixins")) {
            for (JsonElement e : json.getAsJsonArray("mixins")) {
                configs.add(e.isJsonObject() ? e.getAsJsonObject().get("config").getAsString() : e.getAsString());
            }
        }
    }

    /** The mod first, then the JVM's classpath and (under exec:java) the classpath of the loader that loaded us. */
    private static URL[] classpath(Path mod) throws Exception {
        Set<URL> urls = new LinkedHashSet<>();
        urls.add(mod.toUri().toURL());
        for (String entry : System.getProperty("java.class.path").split(File.pathSeparator)) {
            if (!entry.isEmpty()) {
                urls.add(Path.of(entry).toAbsolutePath().toUri().toURL());
            }
        }
        if (Launcher.class.getClassLoader() instanceof URLClassLoader parent) {
            urls.addAll(List.of(parent.getURLs()));
        }
        return urls.toArray(URL[]::new);
    }

    /** The order of mixin-notes.md: service, bootstrap, transformer, MixinExtras, configs, side, phases. */
    private static Set<Config> bootMixin(ModClassLoader loader, List<String> configs) throws Exception {
        MixinHost.loader = loader;
        System.setProperty("mixin.service", MixinHost.class.getName());
        System.setProperty("mixin.debug.strict.targets", "true"); // a missing target class fails too
        Thread.currentThread().setContextClassLoader(loader);
        Method instance = MixinService.class.getDeclaredMethod("getInstance");
        instance.setAccessible(true);
        Field properties = MixinService.class.getDeclaredField("propertyService");
        properties.setAccessible(true);
        properties.set(instance.invoke(null), new MixinHost.Properties());
        MixinBootstrap.init();
        loader.transformer = MixinHost.factory.createTransformer();
        MixinExtrasBootstrap.init();
        for (String config : configs) {
            Mixins.addConfiguration(config);
        }
        Set<Config> added = Set.copyOf(Mixins.getConfigs());
        MixinEnvironment.getDefaultEnvironment().setSide(MixinEnvironment.Side.CLIENT);
        MixinHost.phases.accept(MixinEnvironment.Phase.INIT);
        MixinHost.phases.accept(MixinEnvironment.Phase.DEFAULT);
        return added;
    }

    /** A started game: one console line in, what it printed out. */
    public static final class Game {
        private final Consumer<String> console;
        private final ClassLoader loader;
        private final List<String> out;

        private Game(Consumer<String> console, ClassLoader loader, List<String> out) {
            this.console = console;
            this.loader = loader;
            this.out = out;
        }

        /** Stops the server: it saves into its world folder. */
        public synchronized void stop() throws Exception {
            Thread.currentThread().setContextClassLoader(loader);
            try {
                Class.forName("net.fabricmc.loader.impl.game.GameHost", false, loader).getMethod("stop").invoke(null);
            } catch (InvocationTargetException e) {
                throw e.getCause() instanceof Exception x ? x : e;
            }
        }

        /** Runs one console line; returns the lines it printed (also echoed to standard output), joined by newlines. */
        public synchronized String run(String line) {
            out.clear();
            Thread.currentThread().setContextClassLoader(loader);
            console.accept(line);
            return String.join("\n", out);
        }
    }
}
