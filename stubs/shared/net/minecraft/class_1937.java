// Stand-in for Minecraft's world (class_1937): blocks in a map (unset: stone below y 64, air above),
// entities, time, a random; sounds played are kept in a list for the client to hear.
package net.minecraft;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import net.minecraft.server.MinecraftServer;

public class class_1937 {
    public static final class_5321<class_1937> field_25181 = key("minecraft:the_end");
    /** Untouched columns are stone below this y. */
    public static final int GROUND = 64;

    /** One sound played in the world. */
    public record Sound(String id, class_243 pos, float volume, float pitch) {
    }

    public final boolean field_9236;
    public final MinecraftServer server;
    public final List<Sound> sounds = new ArrayList<>();
    private final class_5321<class_1937> key;
    private final Map<class_2338, class_2680> blocks = new HashMap<>();
    /** The highest y set in each column (x, z). */
    private final Map<List<Integer>, Integer> tops = new HashMap<>();
    protected final List<class_1297> entities = new ArrayList<>();
    private final class_5819 random = new class_5819(0);
    private final class_8109 damageSources = new class_8109();
    private long time;

    protected class_1937(MinecraftServer server, class_5321<class_1937> key, boolean client) {
        this.server = server;
        this.key = key;
        this.field_9236 = client;
    }

    public static class_5321<class_1937> key(String id) {
        return class_5321.method_29179(class_7924.field_41223, class_2960.parse(id));
    }

    public class_5321<class_1937> method_27983() {
        return key;
    }

    public class_5819 method_8409() {
        return random;
    }

    public long method_8412() {
        return 0;
    }

    public class_8109 method_48963() {
        return damageSources;
    }

    // ---- time
    public long method_8510() {
        return time;
    }

    public void setTime(long t) {
        time = t;
    }

    public boolean method_23886() {
        long t = time % 24000;
        return t >= 13000 && t < 23000;
    }

    public boolean method_8530() {
        return !method_23886();
    }

    // ---- blocks
    /** The world is flat: stone below y 64, air from 64 up, where no block was set. */
    public class_2680 method_8320(class_2338 pos) {
        class_2680 s = blocks.get(pos);
        if (s != null) return s;
        return (pos.method_10264() < GROUND ? class_2246.STONE : class_2246.field_10124).method_9564();
    }

    public boolean method_8501(class_2338 pos, class_2680 state) {
        blocks.put(pos, state);
        tops.merge(List.of(pos.method_10263(), pos.method_10260()), pos.method_10264(), Math::max);
        return true;
    }

    public int method_31607() {
        return -64;
    }

    /** The y above the highest solid block of a column (the bottom if there is none). */
    public int method_8624(class_2902.class_2903 type, int x, int z) {
        int top = Math.max(GROUND, tops.getOrDefault(List.of(x, z), GROUND - 1) + 1);
        while (top > method_31607() && !method_8320(new class_2338(x, top - 1, z)).method_26204().solid) top--;
        return top;
    }

    public class_2338 method_8598(class_2902.class_2903 type, class_2338 pos) {
        return new class_2338(pos.method_10263(), method_8624(type, pos.method_10263(), pos.method_10260()), pos.method_10260());
    }

    /** Steps along the segment; the first non-air block is hit (on its top face). */
    public class_3965 method_17742(class_3959 ray) {
        class_243 d = ray.end.method_1020(ray.start);
        int steps = (int) Math.ceil(d.method_1033() * 10);
        for (int i = 0; i <= steps; i++) {
            class_243 p = ray.start.method_1019(d.method_1021(steps == 0 ? 0 : i / (double) steps));
            class_2338 b = class_2338.method_49638(p);
            if (!method_8320(b).method_26215()) return new class_3965(p, class_2350.UP, b, false);
        }
        return new class_3965(ray.end, class_2350.UP, class_2338.method_49638(ray.end), true);
    }

    // ---- entities
    public boolean method_8649(class_1297 e) {
        e.setWorld(this);
        if (!entities.contains(e)) entities.add(e);
        return true;
    }

    public void removeEntity(class_1297 e) {
        entities.remove(e);
    }

    public List<class_1297> entities() {
        return entities;
    }

    public List<class_1297> method_8333(class_1297 except, class_238 box, Predicate<? super class_1297> filter) {
        List<class_1297> out = new ArrayList<>();
        for (class_1297 e : entities) if (e != except && !e.isRemoved() && e.method_5829().method_994(box) && filter.test(e)) out.add(e);
        return out;
    }

    public class_1297 method_8469(int id) {
        for (class_1297 e : entities) if (e.method_5628() == id) return e;
        return null;
    }

    public List<class_1657> players() {
        List<class_1657> out = new ArrayList<>();
        for (class_1297 e : entities) if (e instanceof class_1657 p) out.add(p);
        return out;
    }

    /** The closest player within range (range < 0: any), optionally only players not in creative. */
    public class_1657 method_18459(double x, double y, double z, double range, boolean survivalOnly) {
        class_1657 best = null;
        double bd = range < 0 ? Double.MAX_VALUE : range * range;
        for (class_1657 p : players()) {
            double d = p.method_5649(x, y, z);
            if (p.method_5805() && d <= bd && !(survivalOnly && p.method_7337())) {
                best = p;
                bd = d;
            }
        }
        return best;
    }

    // ---- sounds
    public void method_8396(class_1657 except, class_2338 pos, class_3414 sound, class_3419 category, float volume, float pitch) {
        method_43128(except, pos.method_10263() + 0.5, pos.method_10264() + 0.5, pos.method_10260() + 0.5, sound, category, volume, pitch);
    }

    public void method_43128(class_1657 except, double x, double y, double z, class_3414 sound, class_3419 category, float volume, float pitch) {
        sounds.add(new Sound(sound.toString(), new class_243(x, y, z), volume, pitch));
        class_8514.emit(this, new class_243(x, y, z), sound.toString());
    }

    /** One tick: time, then every entity (removed ones leave the world). */
    public void tick() {
        time++;
        for (class_1297 e : new ArrayList<>(entities)) if (!e.isRemoved() && e.method_37908() == this) e.method_5773();
        entities.removeIf(class_1297::isRemoved);
    }

    // ---- 1.21.11 (002)
    public MinecraftServer method_8503() {
        return server;
    }

    public boolean method_8608() {
        return field_9236;
    }

    public long method_75260() {
        return method_8510();
    }

    public int method_31600() {
        return 319;
    }

    public boolean method_8393(int chunkX, int chunkZ) {
        return true;
    }

    public boolean method_8652(class_2338 pos, class_2680 state, int flags) {
        return method_8501(pos, state);
    }

    /** Whether nothing solid is above the position. */
    public boolean method_8311(class_2338 pos) {
        return pos.method_10264() >= method_8624(class_2902.class_2903.field_13197, pos.method_10263(), pos.method_10260());
    }

    /** Whether no solid block overlaps the entity's box. */
    public boolean method_17892(class_1297 entity) {
        class_238 b = entity.method_5829();
        for (class_2338 p : class_2338.method_10097(class_2338.method_49637(b.minX, b.minY, b.minZ),
                class_2338.method_49637(b.maxX - 1.0E-6, b.maxY - 1.0E-6, b.maxZ - 1.0E-6)))
            if (method_8320(p).method_26212(this, p)) return false;
        return true;
    }

    public <T extends class_1297> List<T> method_8390(Class<T> type, class_238 box, Predicate<? super T> filter) {
        List<T> out = new ArrayList<>();
        for (class_1297 e : method_8333(null, box, type::isInstance)) if (filter.test(type.cast(e))) out.add(type.cast(e));
        return out;
    }

    /** The biome at a position: ocean in water, jagged peaks from y 120, else plains. */
    public class_6880<class_2960> method_23753(class_2338 pos) {
        String biome = method_8320(pos).method_27852(class_2246.field_10382) ? "ocean" : pos.method_10264() >= 120 ? "jagged_peaks" : "plains";
        return class_6880.of(class_2960.method_60656(biome));
    }

    /** The light level: 15 under the open sky by day, 4 by night, 0 under cover. */
    public int method_22339(class_2338 pos) {
        return !method_8311(pos) ? 0 : method_8530() ? 15 : 4;
    }
}
