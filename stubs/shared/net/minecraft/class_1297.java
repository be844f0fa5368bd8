// Stand-in for Minecraft's entity (class_1297): position, velocity, rotation, age, name, flags, its world.
package net.minecraft;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;
import net.minecraft.server.MinecraftServer;

public class class_1297 {
    /**
     * Minecraft gives every entity, players too, an id from one rising counter; here players take
     * negative ids instead.
     */
    private static int nextId = 1, nextPlayerId = -1;
    // Players count down from -1, so the console's first spawned entity is @1.
    private int id = this instanceof class_1657 ? nextPlayerId-- : nextId++;
    private UUID uuid = UUID.randomUUID();
    protected final class_1299<?> type;
    protected class_1937 world;
    private double x, y, z;
    private class_243 velocity = class_243.field_1353;
    private float yaw, pitch;
    public int field_6012;
    public boolean field_6037;
    public boolean field_6007;
    public boolean field_5960;
    public float field_6017;
    protected boolean removed;
    protected boolean invulnerable;
    private boolean glowing, nameVisible, noGravity, invisible, sneaking, burningShown;
    private int fireTicks;
    private class_2561 customName;
    private final Set<String> tags = new HashSet<>();

    public class_1297(class_1299<?> type, class_1937 world) {
        this.type = type;
        this.world = world;
    }

    // ---- identity and world
    public int method_5628() {
        return id;
    }

    public UUID method_5667() {
        return uuid;
    }

    public class_1299<?> method_5864() {
        return type;
    }

    public class_1937 method_37908() {
        return world;
    }

    public MinecraftServer method_5682() {
        return world == null ? null : world.server;
    }

    public void setWorld(class_1937 world) {
        this.world = world;
    }

    public class_5819 method_59922() {
        return world.method_8409();
    }

    public class_8109 method_48923() {
        return world.method_48963();
    }

    // ---- position, velocity, rotation
    public class_243 method_19538() {
        return new class_243(x, y, z);
    }

    public double method_23317() {
        return x;
    }

    public double method_23318() {
        return y;
    }

    public double method_23321() {
        return z;
    }

    public int method_31477() {
        return class_3532.method_15357(x);
    }

    public int method_31479() {
        return class_3532.method_15357(z);
    }

    public class_2338 method_24515() {
        return class_2338.method_49637(x, y, z);
    }

    public void setPos(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public void method_5808(double x, double y, double z, float yaw, float pitch) {
        setPos(x, y, z);
        this.yaw = yaw;
        this.pitch = pitch;
    }

    public void method_5859(double x, double y, double z) {
        setPos(x, y, z);
    }

    /** Teleports to a world (moving the entity between worlds' lists). */
    public boolean method_48105(class_3218 to, double x, double y, double z, Set<?> flags, float yaw, float pitch) {
        // The same object moves between worlds, while Minecraft copies a non-player entity into a
        // new object in the target world.
        if (to != world) {
            world.removeEntity(this);
            if (this instanceof class_3222 p) for (class_1297 e : java.util.List.copyOf(world.entities())) e.method_5742(p);
            to.method_8649(this);
        }
        method_5808(x, y, z, yaw, pitch);
        return true;
    }

    public void method_5784(class_1313 type, class_243 by) {
        // The offset is added with no collision, unlike Minecraft's move, which stops at blocks in
        // the way.
        setPos(x + by.field_1352, y + by.field_1351, z + by.field_1350);
    }

    public class_243 method_18798() {
        return velocity;
    }

    public void method_18799(class_243 v) {
        velocity = v;
    }

    public void method_18800(double x, double y, double z) {
        velocity = new class_243(x, y, z);
    }

    public float method_36454() {
        return yaw;
    }

    public float method_36455() {
        return pitch;
    }

    public void method_36456(float yaw) {
        this.yaw = yaw;
    }

    public void method_36457(float pitch) {
        this.pitch = pitch;
    }

    public class_243 method_5828(float tickDelta) {
        // tickDelta is ignored, so no rotation is interpolated between ticks as Minecraft does.
        double p = Math.toRadians(pitch), w = Math.toRadians(-yaw);
        return new class_243(Math.sin(w) * Math.cos(p), -Math.sin(p), Math.cos(w) * Math.cos(p));
    }

    public class_2350 method_5735() {
        return class_2350.fromYaw(yaw);
    }

    public float method_17682() {
        return type.height;
    }

    public class_243 method_33571() {
        // Every type has its eyes at 0.85 of its height, whereas Minecraft lets a type, such as
        // the player, set its own eye height.
        return new class_243(x, y + type.height * 0.85, z);
    }

    public class_238 method_5829() {
        double w = type.width / 2;
        return new class_238(x - w, y, z - w, x + w, y + type.height, z + w);
    }

    public double method_5649(double x, double y, double z) {
        return method_19538().method_1025(new class_243(x, y, z));
    }

    public double method_5707(class_243 p) {
        return method_19538().method_1025(p);
    }

    public double method_5858(class_1297 e) {
        return method_5707(e.method_19538());
    }

    public float method_5739(class_1297 e) {
        return (float) Math.sqrt(method_5858(e));
    }

    public boolean method_24828() {
        // Worked out here from the block just below the feet, while Minecraft reads an on-ground
        // flag set by movement.
        class_2338 below = class_2338.method_49637(x, y - 0.01, z);
        return world.method_8320(below).method_26212(world, below);
    }

    /** Touching water: it stands in a water block. */
    public boolean method_5799() {
        return world.method_8320(method_24515()).method_27852(class_2246.field_10382);
    }

    // ---- life and flags
    public boolean method_5805() {
        return !removed;
    }

    public boolean isRemoved() {
        return removed;
    }

    public void method_31472() {
        method_5650(class_5529.field_26999);
    }

    public void method_5768() {
        method_31472();
    }

    /** Damages it (true if it took damage): goes to method_64397 in a server world. */
    public boolean method_5643(class_1282 source, float amount) {
        return world instanceof class_3218 sw && method_64397(sw, source, amount);
    }

    /** Damages it in a server world; a plain entity takes no damage. */
    public boolean method_64397(class_3218 world, class_1282 source, float amount) {
        return false;
    }

    public void method_5684(boolean b) {
        invulnerable = b;
    }

    public void method_5834(boolean b) {
        glowing = b;
    }

    public boolean method_5851() {
        return glowing;
    }

    public void method_5648(boolean b) {
        invisible = b;
    }

    public void method_5875(boolean b) {
        noGravity = b;
    }

    public boolean method_5715() {
        return sneaking;
    }

    public void setSneaking(boolean b) {
        sneaking = b;
    }

    public void method_5639(float seconds) {
        fireTicks = Math.max(fireTicks, (int) (seconds * 20));
    }

    public void method_5646() {
        fireTicks = 0;
    }

    public void method_33572(boolean b) {
        burningShown = b;
    }

    public void method_5665(class_2561 name) {
        customName = name;
    }

    public class_2561 method_5797() {
        return customName;
    }

    public void method_5880(boolean b) {
        nameVisible = b;
    }

    public class_2561 method_5477() {
        return customName != null ? customName : class_2561.method_43470(type.name);
    }

    public boolean method_5780(String tag) {
        return tags.add(tag);
    }

    public Set<String> method_5752() {
        return tags;
    }

    // ---- tick and saved data
    public void method_5773() {
        field_6012++;
        // Touching water puts the fire out before it burns.
        if (method_5799()) method_5646();
        if (fireTicks > 0) {
            if (fireTicks % 20 == 0) method_5643(method_48923().onFire(), 1);
            fireTicks--;
        }
        // Items and mobs without no-gravity fall (an item 0.04 a tick, a mob 0.08, less 2% drag a tick); whatever
        // moves down by its velocity, unless no-clip, stops on the first solid block under it.
        boolean falls = !noGravity && (this instanceof class_1542 || this instanceof class_1308) && !method_24828();
        if (falls) velocity = velocity.method_1031(0, this instanceof class_1542 ? -0.04 : -0.08, 0);
        boolean down = !field_5960 && velocity.field_1351 < 0;
        double before = y;
        method_5784(class_1313.field_6308, velocity);
        for (int b = (int) Math.floor(before) - 1; down && b >= Math.floor(y); b--) {
            class_2338 under = class_2338.method_49637(x, b, z);
            if (world.method_8320(under).method_26212(world, under)) {
                setPos(x, b + 1, z);
                velocity = new class_243(velocity.field_1352, 0, velocity.field_1350);
                break;
            }
        }
        velocity = velocity.method_18805(0.6, falls ? 0.98 : 0.6, 0.6);
        if (velocity.method_1027() < 1.0E-6) velocity = class_243.field_1353;
        class_2338 at = method_24515();
        class_2680 in = world.method_8320(at);
        // Only the block at the feet gets the collision call; Minecraft checks every block the
        // bounding box overlaps.
        if (!in.method_26215()) in.method_26204().method_9548(in, world, at, this, new class_10774(), false);
    }

    /** Saves the entity: vanilla fields, then its custom data. */
    public void writeNbt(class_2487 nbt) {
        // Position is saved as X, Y and Z doubles, not as Minecraft's Pos list.
        nbt.method_10549("X", x);
        nbt.method_10549("Y", y);
        nbt.method_10549("Z", z);
        nbt.method_10556("Glowing", glowing);
        method_5652(nbt);
        method_5652(new class_11372(nbt));
    }

    public void readNbt(class_2487 nbt) {
        setPos(nbt.method_10574("X"), nbt.method_10574("Y"), nbt.method_10574("Z"));
        glowing = nbt.method_10577("Glowing");
        method_5749(nbt);
        method_5749(new class_11368(nbt));
    }

    public void method_5652(class_2487 nbt) {
    }

    public void method_5749(class_2487 nbt) {
    }

    protected void setUuid(UUID uuid) {
        this.uuid = uuid;
    }

    /** Takes over another entity's id and uuid (a player loaded into a fresh object). */
    protected void copyIdentity(class_1297 other) {
        id = other.id;
        uuid = other.uuid;
    }

    // ---- 1.21.11 (002)
    public boolean field_64356;
    private int frozenTicks;

    public enum class_5529 {
        field_26998, field_26999
    }

    public class_1937 method_73183() {
        return world;
    }

    public class_243 method_73189() {
        return method_19538();
    }

    public void method_33574(class_243 pos) {
        setPos(pos.field_1352, pos.field_1351, pos.field_1350);
    }

    public void method_60949(class_243 pos, float yaw, float pitch) {
        method_5808(pos.field_1352, pos.field_1351, pos.field_1350, yaw, pitch);
    }

    public boolean method_48105(class_3218 to, double x, double y, double z, Set<?> flags, float yaw, float pitch, boolean resetCamera) {
        return method_48105(to, x, y, z, flags, yaw, pitch);
    }

    /** Removes it from its world for a reason. */
    public void method_5650(class_5529 reason) {
        // Only the removed flag is set here, while Minecraft also tells the world to drop the
        // entity.
        removed = true;
    }

    public boolean method_31481() {
        return removed;
    }

    /** Whether it is written when its world is saved. */
    public boolean method_31746() {
        return !removed;
    }

    public boolean method_5738(String tag) {
        return tags.remove(tag);
    }

    public int method_32312() {
        return frozenTicks;
    }

    public void method_32317(int ticks) {
        frozenTicks = ticks;
    }

    public boolean method_5809() {
        return fireTicks > 0;
    }

    public boolean method_5771() {
        // Always false here; Minecraft checks for lava around the entity.
        return false;
    }

    /** Slowed by a block it is in (cobweb, powder snow): this tick's movement is scaled. */
    public void method_5844(class_2680 state, class_243 multiplier) {
        velocity = velocity.method_18805(multiplier.field_1352, multiplier.field_1351, multiplier.field_1350);
    }

    /** A player no longer sees it (left its world). */
    public void method_5742(class_3222 player) {
    }

    public void method_41329() {
    }

    protected void method_5652(class_11372 view) {
    }

    protected void method_5749(class_11368 view) {
    }

    public boolean method_5722(class_1297 other) {
        // Always false here, where Minecraft compares scoreboard teams.
        return false;
    }

    public boolean method_7325() {
        return false;
    }

    public void method_5768(class_3218 world) {
        method_5768();
    }
}
