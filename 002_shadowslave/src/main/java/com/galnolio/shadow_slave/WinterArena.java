/*
 * Builds and stages a Winter Beast arena in the dream world. While players are there, the server
 * tick lays one 100-block row per tick around CENTER, then writes a marker block, spawns the boss
 * and swaps the marker to a second block. The marker's block is the only state that lasts: absent
 * means unbuilt, the first block means built with the boss pending, and the second means the boss
 * has spawned. Both commands teleport players to the entrance once either marker block is present.
 */
package com.galnolio.shadow_slave;

import java.util.Set;

import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.class_2170;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_2561;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3730;
import net.minecraft.server.MinecraftServer;

public final class WinterArena {
    public static final class_2338 CENTER = new class_2338(900, 200, 900);
    // Block below the arena that records its build and boss state.
    private static final class_2338 MARKER = CENTER.method_10069(0, -3, 0);
    /**
     * Next row to build, from 0 to 99. It is kept in memory only and reset when the server stops,
     * so an unfinished build restarts from row 0 and overwrites rows already placed.
     */
    private static int row;

    private WinterArena() {
    }

    public static void initialize() {
        ServerTickEvents.END_SERVER_TICK.register(WinterArena::tick);
        ServerLifecycleEvents.SERVER_STOPPED.register(server -> row = 0);
        CommandRegistrationCallback.EVENT.register((dispatcher, registryAccess, environment) -> {
            dispatcher.register(class_2170.method_9247("dream")
                    .then(class_2170.method_9247("winter").executes(context -> visit(context.getSource().method_9207()))));
            dispatcher.register(class_2170.method_9247("aspect").then(class_2170.method_9247("dream")
                    .then(class_2170.method_9247("winter").executes(context -> visit(context.getSource().method_9207())))));
        });
    }

    private static int visit(class_3222 player) {
        class_3218 world = player.method_51469();
        if (!world.method_27983().equals(ShadowSlaveMod.dreamWorldKey())) {
            player.method_7353(class_2561.method_43470("§bEnter the Dream Realm first with /aspect dream enter."), false);
            return 0;
        }
        if (!ready(world)) {
            player.method_7353(class_2561.method_43470("§bThe 100×100 winter arena is forming. Try /dream winter again in a few seconds."), false);
            return 0;
        }
        // Lands the player 41.5 blocks south of CENTER, just inside the gate, with yaw 180 facing
        // north toward the center.
        player.method_48105(world, 900.5, 200.0, 941.5, Set.of(), 180.0F, 0.0F, true);
        player.method_7353(class_2561.method_43470("§bThe Winter Beast awaits. Break azure flowers to remove their Weakness aura; take cover behind pillars during Cold Front."), false);
        return 1;
    }

    private static boolean ready(class_3218 world) {
        // Either marker block counts as ready, so visits stay allowed after the boss has spawned.
        return world.method_8320(MARKER).method_27852(class_2246.field_9987) || world.method_8320(MARKER).method_27852(class_2246.field_22423);
    }

    private static void tick(MinecraftServer server) {
        class_3218 world = server.method_3847(ShadowSlaveMod.dreamWorldKey());
        // With no players in the dream world, neither building nor spawning advances.
        if (world == null || world.method_18456().isEmpty()) return;
        // The arena is built one row per tick while players are in the Dream Realm.
        if (!ready(world)) {
            buildRow(world, row++);
            // Row 99 is built on the hundredth tick and leaves row at 100, at which point the
            // marker is written and row returns to 0.
            if (row == 100) {
                world.method_8652(MARKER, class_2246.field_9987.method_9564(), 3);
                for (class_3222 player : world.method_18456()) {
                    player.method_7353(class_2561.method_43470("§bA frozen domain has appeared at Dream Realm X 900, Y 200, Z 900. /dream winter takes you to its entrance."), false);
                }
                row = 0;
            }
        }
        // Checked on the same tick the marker is placed, so the boss spawns as soon as the build
        // finishes.
        if (world.method_8320(MARKER).method_27852(class_2246.field_9987)) {
            WinterBeastEntity boss = WinterBeastContent.WINTER_BEAST.method_5883(world, class_3730.field_16461);
            if (boss != null) {
                boss.method_5808(900.5, 200.0, 900.5, 0.0F, 0.0F);
                boss.method_5971();
                // The marker advances only when the spawn succeeds; a null boss or a failed spawn
                // leaves the first marker block in place, so the spawn is retried on the next
                // tick.
                if (world.method_8649(boss)) world.method_8652(MARKER, class_2246.field_22423.method_9564(), 3);
            }
        }
    }

    private static void buildRow(class_3218 world, int rowIndex) {
        // Row indices 0 to 99 map to x offsets -50 to 49, and z also runs from -50 to 49, giving a
        // 100×100 square.
        int x = rowIndex - 50;
        for (int z = -50; z < 50; z++) {
            class_2338 floor = CENTER.method_10069(x, -1, z);
            // Fills the layer two below CENTER, under the floor.
            world.method_8652(floor.method_10074(), class_2246.field_23873.method_9564(), 2);
            boolean edge = x == -50 || x == 49 || z == -50 || z == 49;
            // The gate is a 9-block opening in the south wall, at x offsets -4 to 4.
            boolean gate = z == 49 && Math.abs(x) < 5;
            // True when both |x| and |z| lie in 24..26, giving four 3×3 pillars centred on (±25,
            // ±25).
            boolean pillar = Math.abs(Math.abs(x) - 25) <= 1 && Math.abs(Math.abs(z) - 25) <= 1;
            // Edge cells use the wall block. Inside, (x+z) divisible by 7 picks the second block,
            // for example (3,4); otherwise x²+z² divisible by 5 picks the third, for example
            // (1,2); any other cell gets the fourth.
            world.method_8652(floor, (edge ? class_2246.field_23873 : ((x + z) % 7 == 0 ? class_2246.field_10384 : ((x * x + z * z) % 5 == 0 ? class_2246.field_10491 : class_2246.field_10225))).method_9564(), 2);
            for (int y = 0; y < 16; y++) {
                // Sets 16 layers above the floor: pillars 8 high, walls 4 high except at the gate,
                // and every other cell set to the last block, so whatever stood there before is
                // replaced.
                world.method_8652(CENTER.method_10069(x, y, z), (pillar && y < 8 ? class_2246.field_10225 : (edge && !gate && y < 4 ? class_2246.field_23873 : class_2246.field_10124)).method_9564(), 2);
            }
        }
    }
}
