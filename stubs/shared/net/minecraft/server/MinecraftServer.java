// Stand-in for Minecraft's server (MinecraftServer): worlds by key, the player list, commands, ticks, the world
// folder (read at start, written when it stops); plus the plain paths the console (GameHost) drives.
package net.minecraft.server;

import com.google.gson.Gson;
import com.google.gson.JsonParser;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1802;
import net.minecraft.class_1937;
import net.minecraft.class_2170;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_2487;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3324;
import net.minecraft.class_5321;
import net.minecraft.class_5455;

public class MinecraftServer {
    /** The one bed, in the overworld near the spawn. */
    public static final class_2338 BED_POS = new class_2338(3, 64, 0);
    public final class_2170 commands = new class_2170();
    private final Map<class_5321<class_1937>, class_3218> worlds = new LinkedHashMap<>();
    private final class_3324 players = new class_3324();
    private final class_5455 registries = new class_5455();
    private final Set<UUID> ops = new HashSet<>();
    private final Path folder;
    /** The players' data read from the world folder, by UUID. */
    private final Map<UUID, class_2487> savedPlayers = new HashMap<>();

    /**
     * A server with the overworld, the nether, the end and the given extra dimensions ("ns:name"), reading the world
     * folder if there is one: playerdata/<uuid>.json and each world's saved data, data/<ns>/<name>.json.
     */
    public MinecraftServer(Collection<String> dimensions, Path folder) throws IOException {
        class_1802.bootstrap();
        for (String id : new String[] {"minecraft:overworld", "minecraft:the_nether", "minecraft:the_end"}) addWorld(id);
        for (String id : dimensions) addWorld(id);
        method_30002().method_8501(BED_POS, class_2246.BED.method_9564());
        this.folder = folder;
        if (Files.isDirectory(folder.resolve("playerdata"))) {
            try (var files = Files.list(folder.resolve("playerdata"))) {
                for (Path file : files.toList()) {
                    String name = file.getFileName().toString();
                    savedPlayers.put(UUID.fromString(name.substring(0, name.length() - 5)),
                            class_2487.fromJson(new JsonParser().parse(Files.readString(file)).getAsJsonObject()));
                }
            }
        }
        for (class_3218 world : worlds.values()) {
            Path file = dataFile(world);
            if (Files.exists(file)) world.method_17983().saved.putAll(new Gson().fromJson(Files.readString(file), Map.class));
        }
    }

    private Path dataFile(class_3218 world) {
        class_2960 id = world.method_27983().method_29177();
        return folder.resolve("data").resolve(id.method_12836()).resolve(id.method_12832() + ".json");
    }

    /**
     * Stops the server (at the end of input): SERVER_STOPPING, every player's data saved and every world saved, both
     * written into the world folder, SERVER_STOPPED.
     */
    public void stop() throws IOException {
        ServerLifecycleEvents.SERVER_STOPPING.invoker().onServerStopping(this);
        Files.createDirectories(folder.resolve("playerdata"));
        for (class_3222 p : players.method_14571()) {
            class_2487 nbt = new class_2487();
            p.writeNbt(nbt);
            Files.writeString(folder.resolve("playerdata").resolve(p.method_5667() + ".json"), nbt.toJson().toString());
        }
        for (class_3218 world : worlds.values()) {
            world.save();
            Files.createDirectories(dataFile(world).getParent());
            Files.writeString(dataFile(world), new Gson().toJson(world.method_17983().saved));
        }
        ServerLifecycleEvents.SERVER_STOPPED.invoker().onServerStopped(this);
    }

    private void addWorld(String id) {
        class_5321<class_1937> key = class_1937.key(id);
        worlds.put(key, new class_3218(this, key));
    }

    public class_3218 method_3847(class_5321<class_1937> key) {
        return worlds.get(key);
    }

    public Iterable<class_3218> method_3738() {
        return worlds.values();
    }

    public class_3218 method_30002() {
        return worlds.get(class_1937.key("minecraft:overworld"));
    }

    public class_3324 method_3760() {
        return players;
    }

    public class_5455 method_30611() {
        return registries;
    }

    /** Fires the command registration event (once, at start). */
    public void registerCommands() {
        CommandRegistrationCallback.EVENT.invoker().register(commands.getDispatcher(), null, null);
    }

    /** The permission level of a player: 2 for operators, else 0. */
    public int permissionLevel(class_3222 player) {
        return ops.contains(player.method_5667()) ? 2 : 0;
    }

    /** A player joins at the overworld spawn (0.5, 64, 0.5), or where its data saved in the world folder puts it. */
    public class_3222 addPlayer(String name, boolean op) {
        class_3222 p = new class_3222(this, method_30002(), name);
        p.method_5808(0.5, 64, 0.5, 0, 0);
        class_2487 saved = savedPlayers.get(p.method_5667());
        class_3218 world = saved == null ? null : method_3847(class_1937.key(saved.method_10558("Dimension")));
        if (world != null) p.setWorld(world);
        if (saved != null) p.readNbt(saved);
        if (op) ops.add(p.method_5667());
        players.method_14571().add(p);
        p.method_37908().method_8649(p);
        return p;
    }

    /** Saves the player's data and loads it into a fresh player object, which takes its place. */
    public class_3222 rejoin(class_3222 old) {
        net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents.DISCONNECT.invoker().onPlayDisconnect(old.connection(), this);
        ((class_3218) old.method_37908()).save();
        return replace(old, old.reloaded());
    }

    /** The fresh player object takes the old one's place in the player list and in its world. */
    public class_3222 replace(class_3222 old, class_3222 fresh) {
        players.method_14571().set(players.method_14571().indexOf(old), fresh);
        old.method_37908().removeEntity(old);
        old.method_37908().method_8649(fresh);
        return fresh;
    }

    /** Summons an entity by id ("minecraft:zombie") next to a world position; null if the id is unknown. */
    public class_1297 spawn(class_3218 world, String id, double x, double y, double z) {
        class_1299<?> type = class_1299.BY_ID.get(class_2960.parse(id));
        class_1297 e = type == null ? null : type.method_5883(world);
        if (e == null) return null;
        e.method_5808(x, y, z, 0, 0);
        world.method_8649(e);
        return e;
    }

    /** One tick: dead players respawn, START_SERVER_TICK, every world (time, entities), END_SERVER_TICK. */
    public void tick() {
        for (class_3222 p : java.util.List.copyOf(players.method_14571())) if (!p.method_5805()) p.respawn();
        ServerTickEvents.START_SERVER_TICK.invoker().onStartTick(this);
        for (class_3218 w : worlds.values()) w.tick();
        ServerTickEvents.END_SERVER_TICK.invoker().onEndTick(this);
    }
}
