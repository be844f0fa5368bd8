/*
 * Registers the Winter Beast content when the class loads and wires its runtime hooks at mod
 * initialization. Static fields register the entity type, the frost bloom block and its item, the
 * aura item, the spawn egg and the whiteout effect. onInitialize then attaches the entity's
 * attributes, adds three items to the combat item group, and starts the WinterArena and aura
 * hooks. ground is a helper for finding an empty block with a solid one beneath it.
 */
package com.galnolio.shadow_slave;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.itemgroup.v1.ItemGroupEvents;
import net.fabricmc.fabric.api.object.builder.v1.entity.FabricDefaultAttributeRegistry;
import net.minecraft.class_1291;
import net.minecraft.class_1299;
import net.minecraft.class_1311;
import net.minecraft.class_1792;
import net.minecraft.class_1802;
import net.minecraft.class_1826;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2378;
import net.minecraft.class_2498;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_4081;
import net.minecraft.class_4970;
import net.minecraft.class_5321;
import net.minecraft.class_6880;
import net.minecraft.class_7923;
import net.minecraft.class_7924;

public final class WinterBeastContent implements ModInitializer {

    public static final class_1299<WinterBeastEntity> WINTER_BEAST = class_2378.method_10230(class_7923.field_41177, id("winter_beast"),
            class_1299.class_1300.method_5903(WinterBeastEntity::new, class_1311.field_6302)
                    .method_17687(5.0f, 6.0f)
                    .method_27299(16)
                    .method_27300(2)
                    .method_5905(class_5321.method_29179(class_7924.field_41266, id("winter_beast"))));

    public static final class_2248 FROST_BLOOM = class_2378.method_10230(class_7923.field_41175, id("azure_frost_bloom"),
            new FrostBloomBlock(class_4970.class_2251.method_9637()
                    .method_63500(class_5321.method_29179(class_7924.field_41254, id("azure_frost_bloom")))
                    .method_9634().method_22488().method_9618()
                    .method_9626(class_2498.field_11537).method_9631(state -> 10)));
    /**
     * Must come after FROST_BLOOM, since static fields initialize in declaration order and this
     * reads the block.
     */
    public static final class_1792 FROST_BLOOM_ITEM = class_1802.method_7989(FROST_BLOOM);
    public static final class_1792 AURA = class_1802.method_51348(class_5321.method_29179(class_7924.field_41197, id("winter_beast_aura")),
            WinterBeastAuraItem::new, new class_1792.class_1793().method_7889(1));
    /**
     * Must come after WINTER_BEAST, which the egg's settings read while the class initializes.
     */
    public static final class_1792 SPAWN_EGG = class_1802.method_51348(class_5321.method_29179(class_7924.field_41197, id("winter_beast_spawn_egg")),
            class_1826::new, new class_1792.class_1793().method_72499(WINTER_BEAST));
    public static final class_6880<class_1291> WHITEOUT = class_2378.method_47985(class_7923.field_41174, id("winter_whiteout"), new WhiteoutEffect());

    /**
     * Builds every registry id here under the ShadowSlaveMod.MOD_ID namespace.
     */
    public static class_2960 id(String path) {
        return class_2960.method_60655(ShadowSlaveMod.MOD_ID, path);
    }

    @Override
    public void onInitialize() {
        FabricDefaultAttributeRegistry.register(WINTER_BEAST, WinterBeastEntity.createAttributes());
        ItemGroupEvents.modifyEntriesEvent(class_5321.method_29179(class_7924.field_44688, class_2960.method_60656("combat"))).register(entries -> {
            entries.method_45421(AURA);
            entries.method_45421(SPAWN_EGG);
            entries.method_45421(FROST_BLOOM_ITEM);
        });
        WinterArena.initialize();
        // Adds tick and shutdown listeners on each call, so onInitialize must run only once.
        WinterBeastAuraItem.initialize();
    }

    // Scans downward from a few blocks above the given point for an empty block resting on a solid one.
    static class_2338 ground(class_3218 world, double x, double y, double z) {
        // Checks 16 positions, from 4 above the given y down to 11 below it; for y = 64 that is 68
        // down to 53.
        class_2338 start = class_2338.method_49637(x, y + 4.0, z);
        for (int i = 0; i < 16; i++) {
            class_2338 pos = start.method_10069(0, -i, 0);
            if (!world.method_8320(pos.method_10074()).method_26220(world, pos.method_10074()).method_1110()
                    && world.method_8320(pos).method_26220(world, pos).method_1110()) {
                return pos;
            }
        }
        // Returned when none of the 16 positions qualifies, so callers must handle null.
        return null;
    }

    private static final class WhiteoutEffect extends class_1291 {

        private WhiteoutEffect() {
            // Holds no behaviour beyond its category and colour; WinterBeastAuraItem applies it
            // only to player targets.
            super(class_4081.field_18272, 0xdbf5ff);
        }
    }
}
