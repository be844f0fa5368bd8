// Stand-in for Minecraft's server world (class_3218): entities by UUID, particles counted by id, weather.
package net.minecraft;

import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerEntityEvents;
import net.minecraft.server.MinecraftServer;

public class class_3218 extends class_1937 implements class_5425 {
    /** Particles spawned so far, counted by particle id. */
    public final Map<String, Integer> particles = new TreeMap<>();
    public boolean thundering;

    public class_3218(MinecraftServer server, class_5321<class_1937> key) {
        super(server, key, false);
    }

    @Override
    public class_3218 method_8410() {
        return this;
    }

    @Override
    public boolean method_8649(class_1297 e) {
        return method_14175(e);
    }

    /** Adds an entity to this world. */
    public boolean method_14175(class_1297 e) {
        if (!super.method_8649(e)) return false;
        ServerEntityEvents.ENTITY_LOAD.invoker().onLoad(e, this);
        return true;
    }

    public class_1297 method_14190(UUID id) {
        for (class_1297 e : entities) if (e.method_5667().equals(id) && !e.isRemoved()) return e;
        return null;
    }

    public Iterable<class_1297> method_27909() {
        return List.copyOf(entities);
    }

    public <T extends class_2394> int method_14199(T particle, double x, double y, double z, int count, double dx, double dy,
            double dz, double speed) {
        // Only tallies the count by particle id and returns it; Minecraft sends the particles to
        // nearby players and returns how many it reached.
        particles.merge(particle.particleId(), count, Integer::sum);
        return count;
    }

    public void method_27910(int clearTicks, int rainTicks, boolean raining, boolean thundering) {
        // Only thundering is kept; the clear and rain durations and raining are ignored, unlike
        // Minecraft.
        this.thundering = thundering;
    }

    // ---- 1.21.11 (002)
    private final class_26 persistentState = new class_26();
    /** What the last save wrote: the saved entities (those whose method_31746 is true). */
    public final List<class_2487> savedEntities = new java.util.ArrayList<>();

    /** One tick, then natural spawning (class_1317). */
    @Override
    public void tick() {
        super.tick();
        class_1317.tick(this);
    }

    /** Saves the world: its changed saved data and each entity that should be saved; prints "[save] <world>: N entities". */
    public void save() {
        persistentState.save();
        savedEntities.clear();
        for (class_1297 e : entities) {
            if (e instanceof class_3222 || !e.method_31746()) continue;
            class_2487 nbt = new class_2487();
            e.writeNbt(nbt);
            savedEntities.add(nbt);
        }
        net.fabricmc.loader.impl.game.GameHost.print("[save] " + method_27983().method_29177() + ": " + savedEntities.size() + " entities");
    }

    public class_26 method_17983() {
        return persistentState;
    }

    public List<class_3222> method_18456() {
        return method_18766(p -> true);
    }

    public List<class_3222> method_18766(java.util.function.Predicate<? super class_3222> filter) {
        List<class_3222> out = new java.util.ArrayList<>();
        for (class_1297 e : entities) if (e instanceof class_3222 p && !p.isRemoved() && filter.test(p)) out.add(p);
        return out;
    }

    public class_1297 method_66347(UUID id) {
        return method_14190(id);
    }

    public <T extends class_2394> int method_65096(T particle, double x, double y, double z, int count, double dx, double dy, double dz,
            double speed) {
        return method_14199(particle, x, y, z, count, dx, dy, dz, speed);
    }

    public <T extends class_2394> boolean method_14166(class_3222 viewer, T particle, boolean force, boolean important, double x, double y,
            double z, int count, double dx, double dy, double dz, double speed) {
        // Counted like any spawn and always true, whereas Minecraft sends to this viewer only and
        // reports whether it did.
        method_14199(particle, x, y, z, count, dx, dy, dz, speed);
        return true;
    }
}
