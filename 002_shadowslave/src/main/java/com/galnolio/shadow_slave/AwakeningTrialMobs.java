/*
 * Runs one trial encounter per player, keyed by player UUID: start spawns ten mobs around the
 * player, each of a randomly chosen type. Each mob is tagged and its UUID recorded in an Encounter
 * bound to the player's current world. At the end of every server tick the map is walked. An entry
 * whose player cannot be found, fails method_5805, or is in another world is cleared and removed;
 * otherwise each resolvable foe gets method_5980(player) again. Tagged entities that load without
 * belonging to any encounter are discarded, and the map is emptied when the server stops, so
 * initialize must run before start for any of this cleanup to happen.
 */
package com.galnolio.shadow_slave;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerEntityEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1308;
import net.minecraft.class_2338;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3730;

public final class AwakeningTrialMobs {
    /**
     * Marker added to every spawned foe, so foes still saved in the world after their encounter is
     * gone (for example after a restart, when ENCOUNTERS starts empty) can be recognised on load.
     */
    private static final String TAG = "shadow_slave:awakening_trial_foe";
    /**
     * start indexes this list with method_43048(TYPES.size()) for each spawn, so types can repeat
     * within one encounter.
     */
    private static final List<class_1299<? extends class_1308>> TYPES = List.of(
            class_1299.field_6051,
            class_1299.field_6071,
            class_1299.field_6137,
            class_1299.field_6098,
            class_1299.field_6079,
            class_1299.field_6084,
            class_1299.field_6125,
            class_1299.field_6128
    );
    /**
     * At most one entry per player, because start clears any existing encounter before adding a
     * new one.
     */
    private static final Map<UUID, Encounter> ENCOUNTERS = new HashMap<>();

    public static void initialize() {
        // Trial foes that no longer belong to a running encounter are removed when they load.
        ServerEntityEvents.ENTITY_LOAD.register((entity, world) -> {
            // Only tagged entities pay for the scan, which checks the foe set of every encounter.
            if (entity.method_5752().contains(TAG)
                    && ENCOUNTERS.values().stream().noneMatch(e -> e.foes.contains(entity.method_5667()))) {
                entity.method_31472();
            }
        });

        ServerTickEvents.END_SERVER_TICK.register(server -> {
            // An explicit Iterator is used so entries can be removed during the walk without a
            // ConcurrentModificationException.
            Iterator<Map.Entry<UUID, Encounter>> iterator = ENCOUNTERS.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<UUID, Encounter> entry = iterator.next();
                class_3222 player = server.method_3760().method_14602(entry.getKey());
                Encounter encounter = entry.getValue();
                // A world change ends the encounter too, because foe UUIDs are only ever resolved
                // in encounter.world.
                if (player == null || !player.method_5805() || player.method_51469() != encounter.world) {
                    encounter.clear();
                    iterator.remove();
                    continue;
                }
                for (UUID id : encounter.foes) {
                    class_1297 candidate = encounter.world.method_66347(id);
                    // UUIDs that no longer resolve are skipped but stay in the set until the
                    // encounter is cleared.
                    if (candidate instanceof class_1308 mob && mob.method_5805()) mob.method_5980(player);
                }
            }
        });
        ServerLifecycleEvents.SERVER_STOPPED.register(server -> ENCOUNTERS.clear());
    }

    public static boolean start(class_3222 player) {
        clear(player);
        class_3218 world = player.method_51469();
        Encounter encounter = new Encounter(world, new HashSet<>());
        // The encounter is registered before any spawn so that a failure's clear(player) also
        // discards foes already added to the world.
        ENCOUNTERS.put(player.method_5667(), encounter);
        for (int i = 0; i < 10; i++) {
            class_1308 mob = TYPES.get(player.method_59922().method_43048(TYPES.size()))
                    .method_5883(world, class_3730.field_16461);
            // All-or-nothing: if creating or placing any of the ten fails, the partial encounter
            // is torn down and false is returned.
            if (mob == null || !position(player, mob)) {
                if (mob != null) mob.method_31472();
                clear(player);
                return false;
            }
            NightmareCreatures.markTrial(mob);
            mob.method_5780(TAG);
            mob.method_5971();
            mob.method_5980(player);
            // The UUID is recorded before the world add, so the ENTITY_LOAD handler sees the mob
            // as a member and does not discard it.
            encounter.foes.add(mob.method_5667());
            if (!world.method_8649(mob)) {
                mob.method_31472();
                clear(player);
                return false;
            }
        }
        return true;
    }

    /**
     * Tries up to 80 random columns on a ring 6 to 12 blocks from the player (6 plus
     * method_43048(7)). Each column is scanned from maxY down, and the first y whose lower block
     * passes method_26212, whose feet and head blocks pass method_26215, and where the moved mob
     * passes method_17892, is accepted.
     */
    private static boolean position(class_3222 player, class_1308 mob) {
        class_3218 world = player.method_51469();
        // The window is 8 below to 6 above the player's floored Y, clamped to the world limits; a
        // player at y 64.7 gives 56 to 70. If clamping leaves minY above maxY, no y is tried.
        int minY = Math.max(world.method_31607() + 1, (int) Math.floor(player.method_23318()) - 8);
        int maxY = Math.min(world.method_31600() - 3, (int) Math.floor(player.method_23318()) + 6);
        for (int attempt = 0; attempt < 80; attempt++) {
            double angle = player.method_59922().method_43057() * Math.PI * 2;
            int radius = 6 + player.method_59922().method_43048(7);
            int x = (int) Math.floor(player.method_23317() + Math.cos(angle) * radius);
            int z = (int) Math.floor(player.method_23321() + Math.sin(angle) * radius);
            // floorDiv keeps negative coordinates in the right chunk: x = -1 maps to chunk -1,
            // where plain division would give 0.
            if (!world.method_8393(Math.floorDiv(x, 16), Math.floorDiv(z, 16))) continue;
            for (int y = maxY; y >= minY; y--) {
                class_2338 feet = new class_2338(x, y, z);
                if (world.method_8320(feet.method_10074()).method_26212(world, feet.method_10074())
                        && world.method_8320(feet).method_26215() && world.method_8320(feet.method_10084()).method_26215()) {
                    // Centres the mob on the block with zero yaw and pitch; the later method_17892
                    // check uses this position.
                    mob.method_5808(x + 0.5, y, z + 0.5, 0.0F, 0.0F);
                    if (world.method_17892(mob)) return true;
                }
            }
        }
        return false;
    }

    public static boolean active(class_3222 player) {
        Encounter encounter = ENCOUNTERS.get(player.method_5667());
        // A recorded encounter whose player has changed worlds reports false here before the next
        // tick removes it.
        return encounter != null && encounter.world == player.method_51469();
    }

    public static void clear(class_3222 player) {
        Encounter encounter = ENCOUNTERS.remove(player.method_5667());
        if (encounter != null) encounter.clear();
    }

    /**
     * Holds the spawn world and foe UUIDs. clear discards only the foes that world can still
     * resolve; others are left to the load handler.
     */
    private record Encounter(class_3218 world, Set<UUID> foes) {
        void clear() {
            for (UUID id : foes) {
                class_1297 entity = world.method_66347(id);
                if (entity != null) entity.method_31472();
            }
        }
    }

}
