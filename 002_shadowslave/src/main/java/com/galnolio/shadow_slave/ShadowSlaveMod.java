/*
 * Registers the shadow_slave items and armor materials and keeps the mod's per-player and
 * per-entity state in static maps shared by the whole class. Static fields initialize in source
 * order when the class loads, so each item field calls reg once at that point, and the materials
 * must already be set before the armor items that use them. The public helpers all work on the
 * Data record returned by data(player): canClaimCitadel tests it, becomeSupreme promotes it once,
 * and essenceCap derives a capacity from it and from DreamCitadels.essenceBonus.
 */
package com.galnolio.shadow_slave;
import java.util.Deque;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;

import net.fabricmc.api.ModInitializer;
import net.minecraft.class_1309;
import net.minecraft.class_1740;
import net.minecraft.class_1741;
import net.minecraft.class_1753;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_1819;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_243;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3489;
import net.minecraft.class_5321;
import net.minecraft.class_7924;
import net.minecraft.class_8051;
import net.minecraft.class_9334;
import net.minecraft.class_9886;

public final class ShadowSlaveMod implements ModInitializer {
    /**
     * A class_1819 subclass used only by GLASS_MIRROR; its settings come from reg and already
     * carry GLASS_MIRROR's own method_7889(1) call.
     */
    private static final class MirrorWeaponItem extends class_1819 {
        MirrorWeaponItem(class_1792.class_1793 settings) {
            // Chains onto the settings passed in: 336 through method_7895, the
            // class_3489.field_52381 tag through method_61647, and a copy of the
            // class_9334.field_56396 component value taken from class_1802.field_8255's default
            // components when this constructor runs.
            super(settings.method_7895(336)
                .method_61647(class_3489.field_52381)
                .method_57349(class_9334.field_56396, class_1802.field_8255.method_57347().method_58694(class_9334.field_56396)));
        }

        /**
         * Returns a fixed 60 whatever the stack or user, so every mirror stack reports the same
         * value.
         */
        @Override
        public int method_7881(class_1799 stack, class_1309 user) {
            return 60;
        }
    }

    /**
     * Immutable record stored as a value in PLACED_WEAVER_TRAPS; the map key supplies the
     * position, and this record supplies the world, mode, owner and expiry that go with it.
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
    public static final String MOD_ID = "shadow_slave";
    /**
     * Reuses the existing class_1937.field_25181 key, unlike DREAM_WORLD, which builds its own
     * key.
     */
    private static final class_5321<class_1937> TRANSCENDENCE_ARENA = class_1937.field_25181;
    private static final int ARENA_SIZE = 50;
    /**
     * With ARENA_SIZE 50, the arena is placed around x 200, z 0.
     */
    private static final int ARENA_CENTER_X = 200;
    private static final int ARENA_CENTER_Z = 0;
    private static final int TRIAL_FOE_COUNT = 67;
    /**
     * Set equal to TRIAL_FOE_COUNT, so both constants are 67.
     */
    private static final int TRIAL_TOTAL_COUNT = TRIAL_FOE_COUNT;
    /**
     * Builds the key shadow_slave:dream_world in the class_7924.field_41223 registry;
     * dreamWorldKey hands out this same instance.
     */
    private static final class_5321<class_1937> DREAM_WORLD = class_5321.method_29179(
        class_7924.field_41223, class_2960.method_60655(MOD_ID, "dream_world"));

    public static class_5321<class_1937> dreamWorldKey() { return DREAM_WORLD; }

    /**
     * All four conditions must hold. For example, a transcended level-15 player with an aspect
     * other than "none" and ascension false passes, while the same player at level 14 fails.
     */
    public static boolean canClaimCitadel(class_3222 player) {
        Data d = data(player);
        return d.level >= 15 && d.transcended && !d.ascension && !d.aspect.equals("none");
    }

    public static String playerAspect(class_3222 player) { return data(player).aspect; }

    /**
     * The supreme flag makes this a one-time promotion. A second call sends no message and leaves
     * level, xp and essence unchanged.
     */
    public static void becomeSupreme(class_3222 player) {
        Data d = data(player);
        if (!d.supreme) {
            d.supreme = true;
            d.transcended = true;
            // Level only rises: level 12 becomes 16, and level 20 stays 20. xp is reset in both
            // cases.
            d.level = Math.max(16, d.level); d.xp = 0;
            // Overwrites essence rather than adding to it, so 300 essence becomes 1000.0.
            d.essence = 1000.0;
            d.supremeEssenceGranted = true;
            player.method_7353(class_2561.method_43470("§6You are now Supreme at Core level " + d.level
                + "! Soul Essence: 1,000. Grow your domain to gain up to 500 extra capacity, and defeat nightmares to reach level 25."), false);
        }
    }

    /**
     * The supreme test comes first because becomeSupreme also sets transcended; if the order were
     * swapped, a supreme player would get 500. Other players get 500 when transcended and 100
     * otherwise.
     */
    private static int essenceCap(class_3222 player) {
        Data d = data(player);
        return d.supreme ? 1000 + DreamCitadels.essenceBonus(player)
            : d.transcended ? 500 : 100;
    }
    /**
     * Every map and set below is static, so it is shared by all players, worlds and threads for
     * the life of the class. ConcurrentHashMap rejects null keys and values, so putting a null
     * world, position or Data into one of them throws.
     */
    private static final Map<UUID, class_3218> DREAM_RETURN_WORLD = new ConcurrentHashMap<>();
    private static final Map<UUID, class_243> DREAM_RETURN_POS = new ConcurrentHashMap<>();
    private static final Map<UUID, Data> DATA = new ConcurrentHashMap<>();
    private static final Map<UUID, Data> CLONES = new ConcurrentHashMap<>();
    private static final Map<UUID, Map<String, Integer>> CDS = new ConcurrentHashMap<>();
    private static final Map<UUID, Integer> WCD = new ConcurrentHashMap<>();
    /**
     * Each UUID maps to its own map from string key to a deque of integers.
     */
    private static final Map<UUID, Map<String, Deque<Integer>>> FLAME_USES = new ConcurrentHashMap<>();
    private static final Map<UUID, UUID> MARK = new ConcurrentHashMap<>();
    private static final Map<UUID, Integer> CLONE_TTL = new ConcurrentHashMap<>();
    private static final Map<UUID, Integer> ASCEND_BOSSES = new ConcurrentHashMap<>();
    private static final Map<UUID, Integer> BOSS_NOTICE_UNTIL = new ConcurrentHashMap<>();
    private static final Map<UUID, class_2561> BOSS_NOTICE_TEXT = new ConcurrentHashMap<>();
    /**
     * Each UUID maps to a set of integers, where the other TRIAL_ maps hold a single value per
     * UUID.
     */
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
     * The key is a position alone, with no world in it. A second put at the same position replaces
     * the earlier trap even when its world differs, which is why the world is kept inside
     * PlacedWeaverTrap.
     */
    private static final Map<class_2338, PlacedWeaverTrap> PLACED_WEAVER_TRAPS = new ConcurrentHashMap<>();
    /**
     * Unlike the UUID-keyed collections, this concurrent set holds plain strings.
     */
    private static final Set<String> DREAM_ENCOUNTERS = ConcurrentHashMap.newKeySet();
    private static final Map<UUID, UUID> CREATIVE_KNIGHT_GRABBERS = new ConcurrentHashMap<>();
    private static final Set<UUID> SUMMONED_KNIGHTS = ConcurrentHashMap.newKeySet();
    private static final Map<UUID, Integer> SHADOW_SINK_TICKS = new ConcurrentHashMap<>();
    private static final Map<UUID, UUID> REFLECTIONS = new ConcurrentHashMap<>();
    private static final Map<UUID, Integer> REFLECTION_TTL = new ConcurrentHashMap<>();
    private static final Set<UUID> WHITE_FIRE = ConcurrentHashMap.newKeySet();
    private static final Map<UUID, UUID> PERFECT_SHOT_TARGETS = new ConcurrentHashMap<>();

    // Falling Sword: name marker and per-target contact cooldowns.
    private static final String FALLING_SWORD_MARKER = "§8Falling Sword of the Swords Domain";
    /**
     * The outer key is a UUID, and the inner map goes from target UUID to an integer. This one is
     * a plain HashMap, not a ConcurrentHashMap.
     */
    private static final Map<UUID, Map<UUID, Integer>> FALLING_SWORD_CONTACT_COOLDOWNS = new HashMap<>();

    private static final String COLOSSEUM_KNIGHT_MARKER = "Colosseum Knight";

    /**
     * The identifier shadow_slave:sword_mastery_passive is built once and shared by every use.
     */
    private static final class_2960 SWORD_MASTERY_MODIFIER = class_2960.method_60655(MOD_ID, "sword_mastery_passive");
    private static final class_1741 KNIGHT_ARMOR_MATERIAL = registerKnightArmorMaterial();
    /**
     * Copies all eight components of class_1740.field_7889 in order and changes only the fifth
     * (comp_2303), which is raised by 1.0F.
     */
    private static final class_1741 GLASS_ARMOR_MATERIAL = new class_1741(class_1740.field_7889.comp_3166(), class_1740.field_7889.comp_2298(),
        class_1740.field_7889.comp_3167(), class_1740.field_7889.comp_2300(), class_1740.field_7889.comp_2303() + 1.0F,
        class_1740.field_7889.comp_2304(), class_1740.field_7889.comp_2301(), class_1740.field_7889.comp_3168());

    /**
     * The knight and glass armor items read their material fields from inside the factory lambda.
     * Those fields are declared above, so they are already set if the factory runs during
     * registration; a material declared later would still be null at that point.
     */
    private static final class_1792 KNIGHT_HELMET = reg("knight_helmet", s -> new class_1792(s.method_66332(KNIGHT_ARMOR_MATERIAL, class_8051.field_41934)));

    private static final class_1792 KNIGHT_CHESTPLATE = reg("knight_chestplate", s -> new class_1792(s.method_66332(KNIGHT_ARMOR_MATERIAL, class_8051.field_41935)));

    private static final class_1792 KNIGHT_LEGGINGS = reg("knight_leggings", s -> new class_1792(s.method_66332(KNIGHT_ARMOR_MATERIAL, class_8051.field_41936)));

    private static final class_1792 KNIGHT_BOOTS = reg("knight_boots", s -> new class_1792(s.method_66332(KNIGHT_ARMOR_MATERIAL, class_8051.field_41937)));

    /**
     * ENDER_BALL and SOUL_ESSENCE_BOTTLE pass 16 to method_7889, and the artifacts below pass 1.
     */
    public static final class_1792 ENDER_BALL = reg("ender_ball", s -> new class_1792(s.method_7889(16)));

    public static final class_1792 SOUL_ESSENCE_BOTTLE = reg("soul_essence_bottle", s -> new class_1792(s.method_7889(16)));

    // Glass armor
    public static final class_1792 GLASS_HELMET = reg("glass_helmet", s -> new class_1792(s.method_66332(GLASS_ARMOR_MATERIAL, class_8051.field_41934)));
    public static final class_1792 GLASS_CHESTPLATE = reg("glass_chestplate", s -> new class_1792(s.method_66332(GLASS_ARMOR_MATERIAL, class_8051.field_41935)));
    public static final class_1792 GLASS_LEGGINGS = reg("glass_leggings", s -> new class_1792(s.method_66332(GLASS_ARMOR_MATERIAL, class_8051.field_41936)));
    public static final class_1792 GLASS_BOOTS = reg("glass_boots", s -> new class_1792(s.method_66332(GLASS_ARMOR_MATERIAL, class_8051.field_41937)));


    // Special items / artifacts
    public static final class_1792 SHADOW_LANTERN = reg("shadow_lantern", s -> new class_1792(s.method_7889(1)));

    public static final class_1792 SHADOW_CODE_BOOK = reg("shadow_code_book", s -> new class_1792(s.method_7889(1)));

    public static final class_1792 DREAMING_HEART = reg("dreaming_heart", s -> new class_1792(s.method_7889(1)));

    public static final class_1792 COLOSSEUM_ECHO = reg("colosseum_echo", s -> new class_1792(s.method_7889(1)));

    /**
     * Every sword passes 10.0F, and only the second value differs: -2.8F here, -2.2F flame, -1.6F
     * rapier, and -2.4F for soul raper and falling sword.
     */
    public static final class_1792 LONG_SWORD = reg("long_sword", s -> new class_1792(s.method_66333(class_9886.field_52588, 10.0F, -2.8F)));

    public static final class_1792 FLAME_SWORD = reg("flame_sword", s -> new class_1792(s.method_66333(class_9886.field_52588, 10.0F, -2.2F)));

    public static final class_1792 FLYING_RAPIER = reg("flying_rapier", s -> new class_1792(s.method_66333(class_9886.field_52588, 10.0F, -1.6F)));

    public static final class_1792 GLASS_MIRROR = reg("glass_mirror", s -> new MirrorWeaponItem(s.method_7889(1)));

    /**
     * The only weapon built on class_9886.field_52590; the other swords use field_52588.
     */
    public static final class_1792 SOUL_RAPER = reg("soul_raper", s -> new class_1792(s.method_66333(class_9886.field_52590, 10.0F, -2.4F)));

    public static final class_1792 FALLING_SWORD = reg("falling_sword", s -> new class_1792(s.method_66333(class_9886.field_52588, 10.0F, -2.4F)));

    /**
     * Built as a class_1753 instead of a plain class_1792, with 768 passed through method_7895 and
     * 1 through method_61649.
     */
    public static final class_1792 KAI_BOW = reg("kai_bow", s -> new class_1753(s.method_7895(768).method_61649(1)));

    public static final class_1792 SILVER_ARROW = reg("silver_arrow", s -> new class_1792(s.method_7889(64)));

    public static final class_1792 WEAVER_MEMORY = reg("weaver_memory", s -> new class_1792(s.method_7889(1)));

    /**
     * Builds a class_7924.field_41197 key for shadow_slave:n and passes that key, the factory and
     * a fresh settings object to class_1802.method_51348, then returns its result. Because every
     * call gets its own new class_1793, calls chained inside one factory, such as the mirror's,
     * never carry over to another item.
     */
    private static class_1792 reg(String n, Function<class_1792.class_1793, class_1792> factory) {
        return class_1802.method_51348(class_5321.method_29179(class_7924.field_41197,
            class_2960.method_60655(MOD_ID, n)), factory, new class_1792.class_1793());
    }
}
