package com.galnolio.shadow_slave;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerEntityEvents;
import net.minecraft.class_1297;
import net.minecraft.class_1308;
import net.minecraft.class_1311;
import net.minecraft.class_1322;
import net.minecraft.class_1324;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3730;
import net.minecraft.class_5134;

/**
 * Dream Nightmares. A hostile creature that spawns inside the dream world becomes a
 * RANKED Nightmare: a coloured name and stat bonuses read from its level.
 * The level lives in the "shadow_slave:nightmare_N" entity tag; missing bonuses are applied on load.
 */
public final class NightmareCreatures {
    private NightmareCreatures() {}

    public static final String FRESH = "shadow_slave:nightmare_fresh";
    private static final String PREFIX = "shadow_slave:nightmare_";
    private static final class_2960 HEALTH =
            class_2960.method_60655(ShadowSlaveMod.MOD_ID, "nightmare_health");
    private static final class_2960 SPEED =
            class_2960.method_60655(ShadowSlaveMod.MOD_ID, "nightmare_speed");

    public static void initialize() {
        ServerEntityEvents.ENTITY_LOAD.register((entity, world) -> {
            int level = level(entity);
            // Untagged entities (level 0) and non-class_1308 entities get no bonuses.
            if (level == 0 || !(entity instanceof class_1308 mob)) return;
            class_1324 health = mob.method_5996(class_5134.field_23716);
            // The modifier id guards against stacking, so reloading the same mob never adds a
            // second bonus.
            if (health != null && !health.method_6196(HEALTH)) {
                // Amount is 0.5 × level, giving 3.5 at level 7. Speed below uses 0.08 × level,
                // giving 0.56 at level 7.
                health.method_26837(new class_1322(HEALTH, 0.5 * level, class_1322.class_1323.field_6330));
                // Healing happens only when the modifier is first added, so a reloaded mob keeps
                // its current health.
                mob.method_6033(mob.method_6063());
            }
            class_1324 speed = mob.method_5996(class_5134.field_23719);
            if (speed != null && !speed.method_6196(SPEED)) {
                speed.method_26837(new class_1322(SPEED, 0.08 * level, class_1322.class_1323.field_6330));
            }
            mob.method_5738(FRESH);
        });
    }

    /**
     * Rolls a rank for a just-spawned hostile mob inside the dream world.
     */
    public static void mark(class_1308 mob, class_3218 world, class_3730 reason) {
        if (!world.method_27983().equals(ShadowSlaveMod.dreamWorldKey())) return;
        if (mob.method_5864().method_5891() != class_1311.field_6302) return;
        // An already-ranked mob is never rolled again, which keeps it to one level tag.
        if (level(mob) > 0) return; //already ranked
        // Spawns for any reason not listed here stay unranked.
        if (reason != class_3730.field_16459 && reason != class_3730.field_16472
                && reason != class_3730.field_16469 && reason != class_3730.field_16527
                && reason != class_3730.field_16463 && reason != class_3730.field_16460) return;
        //weights halve per level: level 1 is the most common, level 7 the rarest
        int roll = world.method_8409().method_43048(127), level = 1;
        // With a roll below 127, the bands are 64, 32, 16, 8, 4 and 2 for levels 1 to 6, and the
        // single remaining value gives level 7. For example, 126 minus 64, 32, 16, 8, 4 and 2
        // reaches 0 at level 7.
        for (int weight = 64; level < 7 && roll >= weight; level++) {
            roll -= weight;
            weight /= 2;
        }
        mob.method_5780(PREFIX + level);
        mob.method_5780(FRESH);
        mob.method_5665(class_2561.method_43470("§5Nightmare ")
                .method_10852(mob.method_5864().method_5897())
                .method_27693(" §d[" + level + "/7]"));
        mob.method_5880(true); //name always shown
    }

    /**
     * Ranks a trial Nightmare. Always level 1, always named.
     */
    public static void markTrial(class_1308 mob) {
        // No existing-rank check is made. Because level() returns the lowest tag found, a mob that
        // already had a higher tag reads as level 1 afterwards.
        mob.method_5780(PREFIX + "1");
        mob.method_5780(FRESH);
        mob.method_5665(class_2561.method_43470("§5Nightmare ")
                .method_10852(mob.method_5864().method_5897())
                .method_27693(" §d[1/7]"));
        mob.method_5880(true);
    }

    public static int level(class_1297 entity) {
        if (entity == null) return 0;
        // If several level tags are present, the lowest tier wins.
        for (int tier = 1; tier <= 7; tier++) {
            if (entity.method_5752().contains(PREFIX + tier)) return tier;
        }
        return 0;
    }

    /** +25% damage per level. */
    public static float damageMultiplier(class_1297 attacker) {
        // Level 7 gives 2.75 and an unranked or null attacker gives 1.0.
        return 1.0f + 0.25f * level(attacker);
    }
}
