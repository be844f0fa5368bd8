package com.galnolio.shadow_slave;
import java.util.Deque;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.fabricmc.api.ModInitializer;
import net.minecraft.class_1309;
import net.minecraft.class_1322;
import net.minecraft.class_1738;
import net.minecraft.class_1740;
import net.minecraft.class_1741;
import net.minecraft.class_1753;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1819;
import net.minecraft.class_1829;
import net.minecraft.class_1834;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_2378;
import net.minecraft.class_243;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_5134;
import net.minecraft.class_5321;
import net.minecraft.class_6880;
import net.minecraft.class_7923;
import net.minecraft.class_7924;
import net.minecraft.class_9274;
import net.minecraft.class_9285;

/**
 * All state is kept in static maps shared by every caller. The concurrent maps reject null keys
 * and values, so clearing an entry means removing it rather than storing null.
 */
public final class ShadowSlaveMod implements ModInitializer {

    // ── Core Data ─────────────────────────────────────────────────────────
    public static final String MOD_ID = "shadow_slave";
    private static final class_5321<class_1937> TRANSCENDENCE_ARENA = class_1937.field_25181;
    private static final int ARENA_SIZE = 50;
    private static final int ARENA_CENTER_X = 200;
    private static final int ARENA_CENTER_Z = 0;
    /**
     * Kept separate from TRIAL_TOTAL_COUNT even though both are currently 67, so either can be
     * changed on its own.
     */
    private static final int TRIAL_FOE_COUNT = 67;
    private static final int TRIAL_TOTAL_COUNT = 67;
    /**
     * The key's identifier is MOD_ID with the path "dream_world", for example
     * "shadow_slave:dream_world".
     */
    private static final class_5321<class_1937> DREAM_WORLD = class_5321.method_29179(class_7924.field_41223,
            class_2960.method_60655(MOD_ID, "dream_world"));

    /**
     * Returns the same constant key on every call, so callers can compare it with == or equals.
     */
    public static class_5321<class_1937> dreamWorldKey() {
        return DREAM_WORLD;
    }

    private static final Map<UUID, class_3218> DREAM_RETURN_WORLD = new ConcurrentHashMap<>();
    private static final Map<UUID, class_243> DREAM_RETURN_POS = new ConcurrentHashMap<>();
    private static final Map<UUID, Data> DATA = new ConcurrentHashMap<>();
    private static final Map<UUID, Data> CLONES = new ConcurrentHashMap<>();
    private static final Map<UUID, Map<String, Integer>> CDS = new ConcurrentHashMap<>();
    private static final Map<UUID, Integer> WCD = new ConcurrentHashMap<>();
    private static final Map<UUID, Map<String, Deque<Integer>>> FLAME_USES = new ConcurrentHashMap<>();
    private static final Map<UUID, UUID> MARK = new ConcurrentHashMap<>();

    private static final Map<UUID, Integer> CLONE_TTL = new ConcurrentHashMap<>();
    private static final Map<UUID, Integer> ASCEND_BOSSES = new ConcurrentHashMap<>();
    private static final Map<UUID, Integer> BOSS_NOTICE_UNTIL = new ConcurrentHashMap<>();
    private static final Map<UUID, class_2561> BOSS_NOTICE_TEXT = new ConcurrentHashMap<>();
    private static final Map<UUID, Set<Integer>> TRIAL_MOBS = new ConcurrentHashMap<>();
    private static final Map<UUID, Integer> TRIAL_SHADOW = new ConcurrentHashMap<>();
    private static final Map<UUID, Integer> TRIAL_START_TICK = new ConcurrentHashMap<>();
    private static final Map<UUID, Integer> TRIAL_REINFORCEMENT_WAVE = new ConcurrentHashMap<>();
    private static final Map<UUID, class_3218> TRIAL_RETURN_WORLD = new ConcurrentHashMap<>();
    private static final Map<UUID, class_243> TRIAL_RETURN_POS = new ConcurrentHashMap<>();
    private static final Map<UUID, UUID> GUARDIANS = new ConcurrentHashMap<>();
    private static final Map<UUID, UUID> GUARDIAN_TARGETS = new ConcurrentHashMap<>();
    private static final Map<UUID, Integer> GUARDIAN_TTL = new ConcurrentHashMap<>();
    private static final Map<UUID, UUID> KNIGHT_OWNERS = new ConcurrentHashMap<>();
    private static final Map<UUID, class_2338> KNIGHT_GUARD_POSITIONS = new ConcurrentHashMap<>();
    private static final Map<UUID, Integer> KNIGHT_COOLDOWNS = new ConcurrentHashMap<>();
    private static final Map<UUID, Integer> CREATIVE_KNIGHT_PUNK_UNTIL = new ConcurrentHashMap<>();
    private static final Map<UUID, Integer> CREATIVE_KNIGHT_THROW_TICK = new ConcurrentHashMap<>();
    private static final Map<UUID, Integer> WEAVER_TRAPS = new ConcurrentHashMap<>();
    private static final Map<UUID, Integer> WEAVER_WIRE_TRAPS = new ConcurrentHashMap<>();
    private static final Map<UUID, Integer> WEAVER_INVERSE_SPELLS = new ConcurrentHashMap<>();
    private static final Map<UUID, Integer> CREATIVE_WEAVER_PUNK_UNTIL = new ConcurrentHashMap<>();
    private static final Map<UUID, Integer> WEAVER_TRAP_MODE = new ConcurrentHashMap<>();
    private static final Map<UUID, Integer> WEAVER_TRAP_ESCAPE_PROGRESS = new ConcurrentHashMap<>();
    private static final Map<UUID, Boolean> WEAVER_TRAP_ESCAPE_SNEAKING = new ConcurrentHashMap<>();
    /**
     * Keyed by position, so a second trap at the same position replaces the first.
     */
    private static final Map<class_2338, PlacedWeaverTrap> PLACED_WEAVER_TRAPS = new ConcurrentHashMap<>();
    private static final Set<String> DREAM_ENCOUNTERS = ConcurrentHashMap.newKeySet();
    private static final Map<UUID, UUID> CREATIVE_KNIGHT_GRABBERS = new ConcurrentHashMap<>();
    private static final Set<UUID> SUMMONED_KNIGHTS = ConcurrentHashMap.newKeySet();

    /**
     * The fields are final, so a trap's world, mode, owner and expiry are fixed once it is placed.
     * Changing any of them means storing a new instance.
     */
    private static final class PlacedWeaverTrap {
        final class_5321<class_1937> world;
        final int mode;
        final UUID owner;
        final long expiry;

        PlacedWeaverTrap(class_5321<class_1937> world, int mode, UUID owner, long expiry) {
            this.world = world;
            this.mode = mode;
            this.owner = owner;
            this.expiry = expiry;
        }
    }

    private static final Map<UUID, Integer> SHADOW_SINK_TICKS = new ConcurrentHashMap<>();
    private static final Map<UUID, UUID> REFLECTIONS = new ConcurrentHashMap<>();
    private static final Map<UUID, Integer> REFLECTION_TTL = new ConcurrentHashMap<>();
    private static final Set<UUID> WHITE_FIRE = ConcurrentHashMap.newKeySet();
    private static final Map<UUID, UUID> PERFECT_SHOT_TARGETS = new ConcurrentHashMap<>();

    private static final String FALLING_SWORD_MARKER = "§8Falling Sword of the Swords Domain";
    /**
     * Unlike the other maps here, this is a plain HashMap, so every read and write must stay on a
     * single thread.
     */
    private static final Map<UUID, Map<UUID, Integer>> FALLING_SWORD_CONTACT_COOLDOWNS = new HashMap<>();
    private static final String COLOSSEUM_KNIGHT_MARKER = "Colosseum Knight";

    private static final class_2960 SWORD_MASTERY_MODIFIER = class_2960.method_60655(MOD_ID, "sword_mastery_passive");

    /**
     * This must stay above the four knight armor fields. Static initializers run in text order and
     * KnightArmorItem's constructor reads this field, so moving it below them would hand each
     * piece a null material.
     */
    private static final class_6880<class_1741> KNIGHT_ARMOR_MATERIAL = registerKnightArmorMaterial();

    /**
     * Registration happens during static initialization of this class, in field order.
     */
    private static final class_1792 KNIGHT_HELMET = reg("knight_helmet",
            new KnightArmorItem(class_1738.class_8051.field_41934));
    private static final class_1792 KNIGHT_CHESTPLATE = reg("knight_chestplate",
            new KnightArmorItem(class_1738.class_8051.field_41935));
    private static final class_1792 KNIGHT_LEGGINGS = reg("knight_leggings",
            new KnightArmorItem(class_1738.class_8051.field_41936));
    private static final class_1792 KNIGHT_BOOTS = reg("knight_boots",
            new KnightArmorItem(class_1738.class_8051.field_41937));

    /**
     * Every instance reads KNIGHT_ARMOR_MATERIAL at construction, so it can only be built after
     * that field has been assigned.
     */
    private static final class KnightArmorItem extends class_1738 {
        KnightArmorItem(class_1738.class_8051 type) {
            super(KNIGHT_ARMOR_MATERIAL, type, new class_1792.class_1793());
        }
    }

    public static final class_1792 ENDER_BALL = reg("ender_ball",
            new class_1792(new class_1792.class_1793().method_7889(16)));
    public static final class_1792 SOUL_ESSENCE_BOTTLE = reg("soul_essence_bottle",
            new class_1792(new class_1792.class_1793().method_7889(16)));

    private static final class GlassArmorItem extends class_1738 {
        GlassArmorItem(class_1738.class_8051 type) {
            super(class_1740.field_7892, type, new class_1792.class_1793());
        }

        @Override
        public class_9285 method_7844() {
            // The modifier id ends with the piece's own type suffix, so the four glass pieces get
            // four distinct ids. With a shared id, pieces worn together would clash on one
            // identifier instead of each adding its own 1.0.
            return super.method_7844().method_57484(class_5134.field_23725,
                    new class_1322(class_2960.method_60655(MOD_ID, "glass_toughness_" + method_48398().method_48400()),
                            1.0, class_1322.class_1323.field_6328),
                    class_9274.field_49224);
        }
    }

    public static final class_1792 GLASS_HELMET = reg("glass_helmet", new GlassArmorItem(class_1738.class_8051.field_41934));
    public static final class_1792 GLASS_CHESTPLATE = reg("glass_chestplate",
            new GlassArmorItem(class_1738.class_8051.field_41935));
    public static final class_1792 GLASS_LEGGINGS = reg("glass_leggings",
            new GlassArmorItem(class_1738.class_8051.field_41936));
    public static final class_1792 GLASS_BOOTS = reg("glass_boots",
            new GlassArmorItem(class_1738.class_8051.field_41937));
    public static final class_1792 SHADOW_LANTERN = reg("shadow_lantern", new class_1792(new class_1792.class_1793().method_7889(1)));
    public static final class_1792 SHADOW_CODE_BOOK = reg("shadow_code_book", new class_1792(new class_1792.class_1793().method_7889(1)));
    public static final class_1792 DREAMING_HEART = reg("dreaming_heart", new class_1792(new class_1792.class_1793().method_7889(1)));
    public static final class_1792 COLOSSEUM_ECHO = reg("colosseum_echo", new class_1792(new class_1792.class_1793().method_7889(1)));
    public static final class_1792 LONG_SWORD = reg("long_sword", new class_1829(class_1834.field_8923, new class_1792.class_1793().method_57348(class_1829.method_57394(class_1834.field_8923, 10, -2.8F))));
    public static final class_1792 FLAME_SWORD = reg("flame_sword", new class_1829(class_1834.field_8923, new class_1792.class_1793().method_57348(class_1829.method_57394(class_1834.field_8923, 10, -2.2F))));
    public static final class_1792 FLYING_RAPIER = reg("flying_rapier", new class_1829(class_1834.field_8923, new class_1792.class_1793().method_57348(class_1829.method_57394(class_1834.field_8923, 10, -1.6F))));
    public static final class_1792 GLASS_MIRROR = reg("glass_mirror", new MirrorWeaponItem(new class_1792.class_1793().method_7889(1)));
    public static final class_1792 SOUL_RAPER = reg("soul_raper", new class_1829(class_1834.field_22033, new class_1792.class_1793().method_57348(class_1829.method_57394(class_1834.field_22033, 10, -2.4F))));
    public static final class_1792 FALLING_SWORD = reg("falling_sword", new class_1829(class_1834.field_8923, new class_1792.class_1793().method_57348(class_1829.method_57394(class_1834.field_8923, 10, -2.4F))));
    public static final class_1792 KAI_BOW = reg("kai_bow", new class_1753(new class_1792.class_1793().method_7895(768)));
    public static final class_1792 SILVER_ARROW = reg("silver_arrow", new class_1792(new class_1792.class_1793().method_7889(64)));
    public static final class_1792 WEAVER_MEMORY = reg("weaver_memory", new class_1792(new class_1792.class_1793().method_7889(1)));

    private static final class MirrorWeaponItem extends class_1819 {
        MirrorWeaponItem(class_1792.class_1793 settings) {
            super(settings);
        }

        @Override
        public int method_7881(class_1799 stack, class_1309 user) {
            // Returns 60 regardless of the stack or user passed in.
            return 60;
        }
    }

    // Registers an item under the mod's namespace.
    private static <T extends class_1792> T reg(String id, T item) {
        // Returns the item it was given, so each static field holds the exact instance placed in
        // the registry. Ids must stay distinct within MOD_ID.
        return class_2378.method_10230(class_7923.field_41178, class_2960.method_60655(MOD_ID, id), item);
    }

}
