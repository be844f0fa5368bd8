// Stand-in for Minecraft's spawn restrictions (class_1317), and the natural spawning of a world: every
// 400 ticks, a world that is not a vanilla one gets one zombie 8 blocks east of each of its players, on the
// ground, if the restrictions allow it.
package net.minecraft;

public class class_1317 {
    public static final int INTERVAL = 400;

    /** Whether a mob of the type may spawn at the position: an empty block. */
    public static boolean method_20638(class_1299<?> type, class_5425 world, class_3730 reason, class_2338 pos, class_5819 random) {
        return world.method_8410().method_8320(pos).method_26215();
    }

    /** The world's natural-spawn step, run once per world tick. */
    public static void tick(class_3218 world) {
        if (world.method_8510() % INTERVAL != 0 || world.method_27983().method_29177().method_12836().equals("minecraft")) return;
        for (class_1657 p : world.players()) {
            int x = class_3532.method_15357(p.method_23317()) + 8, z = class_3532.method_15357(p.method_23321());
            spawnNaturally(world, class_1299.field_6051, new class_2338(x, world.method_8624(class_2902.class_2903.field_13197, x, z), z));
        }
    }

    /** Spawns one mob as natural spawning does; returns it, or null when the restrictions or the world refuse it. */
    public static class_1297 spawnNaturally(class_3218 world, class_1299<?> type, class_2338 pos) {
        if (!method_20638(type, world, class_3730.field_16459, pos, world.method_8409())) return null;
        class_1297 e = type.method_5883(world, class_3730.field_16459);
        if (e == null) return null;
        e.method_5808(pos.method_10263() + 0.5, pos.method_10264(), pos.method_10260() + 0.5, world.method_8409().method_43057() * 360, 0);
        if (e instanceof class_1308 mob) mob.method_5943(world, new class_1266(), class_3730.field_16459, null);
        return world.method_8649(e) ? e : null;
    }
}
