// Stand-in for Minecraft's vanilla blocks (class_2246).
package net.minecraft;

public class class_2246 {
    public static final class_2248 field_10124 = of("air", false);
    public static final class_2248 field_10033 = of("glass", true);
    public static final class_2248 field_10056 = of("stone_bricks", true);
    public static final class_2248 field_10092 = of("magma_block", true);
    public static final class_2248 field_10093 = of("polished_andesite", true);
    public static final class_2248 field_10102 = of("sand", true);
    public static final class_2248 field_10153 = of("quartz_block", true);
    public static final class_2248 field_10343 = of("cobweb", false);
    public static final class_2248 field_10360 = of("smooth_stone", true);
    public static final class_2248 field_10540 = of("obsidian", true);
    public static final class_2248 field_10589 = of("tripwire", false);
    /**
     * Lanterns and campfires have a small collision box in the game, but non-solid blocks here
     * collide with nothing, as a full cube or nothing are the only shapes.
     */
    public static final class_2248 field_22110 = of("soul_lantern", false);
    public static final class_2248 field_28900 = of("deepslate", true);

    /** The ground of every world, and the bed near the overworld spawn (host names: the mod names neither). */
    public static final class_2248 STONE = of("stone", true);
    public static final class_2248 BED = new class_2244("minecraft:red_bed");

    // ---- 1.21.11 (002)
    public static final class_2248 field_9975 = of("spruce_planks", true);
    public static final class_2248 field_9978 = of("smooth_quartz", true);
    public static final class_2248 field_9987 = of("bedrock", true);
    public static final class_2248 field_10036 = of("fire", false);
    public static final class_2248 field_10075 = of("dark_oak_planks", true);
    public static final class_2248 field_10085 = of("iron_block", true);
    public static final class_2248 field_10087 = of("white_stained_glass", true);
    public static final class_2248 field_10146 = of("dark_prismarine", true);
    public static final class_2248 field_10161 = of("oak_planks", true);
    public static final class_2248 field_10174 = of("sea_lantern", true);
    public static final class_2248 field_10205 = of("gold_block", true);
    public static final class_2248 field_10219 = of("grass_block", true);
    public static final class_2248 field_10225 = of("packed_ice", true);
    public static final class_2248 field_10234 = of("emerald_block", true);
    public static final class_2248 field_10244 = of("stripped_dark_oak_log", true);
    /**
     * Stairs and walls collide as a full cube here; in the game stairs have a stepped shape and
     * walls a collision box taller than one block.
     */
    public static final class_2248 field_10245 = of("oak_stairs", true);
    public static final class_2248 field_10252 = of("stone_brick_wall", true);
    public static final class_2248 field_10253 = of("coarse_dirt", true);
    /**
     * Carpets, and closed doors, have collision in the game but none here.
     */
    public static final class_2248 field_10338 = of("red_carpet", false);
    public static final class_2248 field_10382 = of("water", false);
    public static final class_2248 field_10384 = of("blue_ice", true);
    public static final class_2248 field_10423 = of("prismarine_bricks", true);
    public static final class_2248 field_10437 = of("quartz_pillar", true);
    public static final class_2248 field_10491 = of("snow_block", true);
    public static final class_2248 field_10519 = of("oak_log", true);
    public static final class_2248 field_10521 = of("oak_door", false);
    public static final class_2248 field_10536 = of("black_carpet", false);
    public static final class_2248 field_10552 = of("chiseled_stone_bricks", true);
    public static final class_2248 field_10566 = of("dirt", true);
    public static final class_2248 field_16541 = of("lantern", false);
    public static final class_2248 field_17350 = of("campfire", false);
    public static final class_2248 field_22089 = of("soul_fire", false);
    public static final class_2248 field_22423 = of("crying_obsidian", true);
    public static final class_2248 field_23261 = of("lodestone", true);
    public static final class_2248 field_23860 = of("soul_campfire", false);
    public static final class_2248 field_23873 = of("polished_blackstone", true);
    public static final class_2248 field_23874 = of("polished_blackstone_bricks", true);
    public static final class_2248 field_23876 = of("chiseled_polished_blackstone", true);
    public static final class_2248 field_27114 = of("amethyst_block", true);
    public static final class_2248 field_27879 = of("powder_snow", false);
    public static final class_2248 field_28888 = of("deepslate_bricks", true);
    public static final class_2248 field_28896 = of("deepslate_tiles", true);
    public static final class_2248 field_28904 = of("polished_deepslate", true);

    /** A vanilla block, registered under its id (so /setblock finds it). */
    private static class_2248 of(String id, boolean solid) {
        return class_2378.method_10230(class_7923.field_41175, class_2960.method_60656(id), new class_2248("minecraft:" + id, solid));
    }
}
