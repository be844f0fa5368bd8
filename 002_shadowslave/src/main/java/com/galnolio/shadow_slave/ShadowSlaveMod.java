/*
 * Registers the shadow_slave items and armor materials and keeps the mod's per-player and
 * per-entity state in static maps shared by the whole class. Static fields initialize in source
 * order when the class loads, so each item field calls reg once at that point, and the materials
 * must already be set before the armor items that use them. The public helpers all work on the
 * Data record returned by data(player): canClaimCitadel tests it, becomeSupreme promotes it once,
 * and essenceCap derives a capacity from it and from DreamCitadels.essenceBonus.
 */
package com.galnolio.shadow_slave;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.entity.event.v1.ServerLivingEntityEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.event.player.AttackEntityCallback;
import net.fabricmc.fabric.api.event.player.UseBlockCallback;
import net.fabricmc.fabric.api.event.player.UseEntityCallback;
import net.fabricmc.fabric.api.event.player.UseItemCallback;
import net.fabricmc.fabric.api.itemgroup.v1.ItemGroupEvents;
import net.fabricmc.fabric.api.message.v1.ServerMessageEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_11368;
import net.minecraft.class_11372;
import net.minecraft.class_12099;
import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_1282;
import net.minecraft.class_1293;
import net.minecraft.class_1294;
import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1304;
import net.minecraft.class_1308;
import net.minecraft.class_1309;
import net.minecraft.class_1313;
import net.minecraft.class_1322;
import net.minecraft.class_1324;
import net.minecraft.class_1531;
import net.minecraft.class_1542;
import net.minecraft.class_1588;
import net.minecraft.class_1628;
import net.minecraft.class_1632;
import net.minecraft.class_1665;
import net.minecraft.class_1667;
import net.minecraft.class_1740;
import net.minecraft.class_1741;
import net.minecraft.class_1753;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_1819;
import net.minecraft.class_1934;
import net.minecraft.class_1937;
import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_2186;
import net.minecraft.class_2244;
import net.minecraft.class_2246;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2388;
import net.minecraft.class_238;
import net.minecraft.class_2390;
import net.minecraft.class_2398;
import net.minecraft.class_239;
import net.minecraft.class_243;
import net.minecraft.class_2561;
import net.minecraft.class_2680;
import net.minecraft.class_2902;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.class_3489;
import net.minecraft.class_3532;
import net.minecraft.class_3730;
import net.minecraft.class_3959;
import net.minecraft.class_3965;
import net.minecraft.class_5134;
import net.minecraft.class_5321;
import net.minecraft.class_6908;
import net.minecraft.class_7924;
import net.minecraft.class_8051;
import net.minecraft.class_9334;
import net.minecraft.class_9886;
import net.minecraft.server.MinecraftServer;

public final class ShadowSlaveMod implements ModInitializer {
    /**
     * A class_1819 subclass used only by GLASS_MIRROR; its settings come from reg and already
     * carry GLASS_MIRROR's own method_7889(1) call.
     */
    private static final class MirrorWeaponItem extends class_1819 {
        /**
         * Sets a maximum damage of 336, a tag, and a component value copied from another item's
         * default components when the item is built.
         */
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
         * Always reports a use duration of 60 ticks, which is three seconds at the standard 20
         * ticks per second.
         */
        @Override
        public int method_7881(class_1799 stack, class_1309 user) {
            return 60;
        }
    }

    /**
     * Immutable record stored as a value in PLACED_WEAVER_TRAPS; the map key supplies the
     * position, and this record supplies the world, mode, owner and expiry that go with it.
     * Immutable holder tying a trap to a world key, a mode number, an owner UUID and an expiry
     * value; every field is set once in the constructor.
     */
    private static final class PlacedWeaverTrap {
        /**
         * expiry is the world's method_75260 value plus 1,200 ticks at placement, and world
         * records which dimension the trap block was set in.
         * Mode 0 is a cobweb trap, 1 a wire trap and 2 an inverted spell, matching weaverTrapName;
         * expiry is compared against the world's method_75260 value, not a player counter.
         */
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
     * Arena world key; `startAscension` resolves it through the server and aborts the trial when
     * the lookup returns null.
     * Dimension key for the trial arena; tickTrialSurvival compares the player's dimension with
     * it, and clearTrial fetches the arena world from the server through it.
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
     * Registry key for the dream dimension; the bed prompt is suppressed while the player is
     * already in a world with this key.
     * Built from namespace "shadow_slave" and path "dream_world"; the colosseum command compares
     * the player's current world key against it and refuses anywhere else.
     * Registry key for the shadow_slave:dream_world dimension; spawning, summoning, knight ticking
     * and Echo drops all compare a world's key against it.
     * Registry key "shadow_slave:dream_world"; tick code finds the dream world by comparing world
     * keys to it with equals.
     * Key of the Dream world; enterDream, leaveDream and tickDream compare it with the player's
     * current world key to decide whether the player is dreaming.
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
     * Return world and return position are always put together by enterDream and removed together
     * by leaveDream, so either both entries exist for a UUID or neither does.
     */
    private static final Map<UUID, class_3218> DREAM_RETURN_WORLD = new ConcurrentHashMap<>();
    private static final Map<UUID, class_243> DREAM_RETURN_POS = new ConcurrentHashMap<>();
    private static final Map<UUID, Data> DATA = new ConcurrentHashMap<>();
    /**
     * Keyed by player UUID; each value's id is compared with an armor stand's UUID, so a clone
     * swap only succeeds on the player's own clone.
     * Keyed by caster UUID; the value is a Data built from the clone entity's UUID. shadow_clone
     * checks cloneOf first, so a second use swaps places with the clone instead of adding another
     * entry.
     * Maps an owner to its clone's `Data`, whose `id` names the copy entity; the matching
     * `CLONE_TTL` entry is a countdown lowered once per tick.
     * Player UUID to a Data record whose id is the clone entity's UUID; cloneOf removes the entry
     * once that entity is gone.
     */
    private static final Map<UUID, Data> CLONES = new ConcurrentHashMap<>();
    private static final Map<UUID, Map<String, Integer>> ABILITY_COOLDOWNS = new ConcurrentHashMap<>();
    private static final Map<UUID, Integer> LANTERN_COOLDOWNS = new ConcurrentHashMap<>();
    /**
     * Each UUID maps to its own map from string key to a deque of integers.
     * For each string key, a deque of field_6012 readings with the oldest first; tickFlaws trims
     * from the head only, so it relies on the readings being added in ascending order.
     */
    private static final Map<UUID, Map<String, Deque<Integer>>> FLAME_USES = new ConcurrentHashMap<>();
    /**
     * Caster UUID to marked entity UUID. Written by shadow_mark and death_mark, each new mark
     * replacing the old one; in this method it is removed only when shadow_move actually seizes
     * the target.
     * Player UUID to marked entity UUID, pruned by marked() when the entity is missing or dead.
     */
    private static final Map<UUID, UUID> MARK = new ConcurrentHashMap<>();
    /**
     * Set to 600 each time a clone spawns; unlike REFLECTION_TTL it holds a plain count, not a
     * deadline derived from field_6012.
     */
    private static final Map<UUID, Integer> CLONE_TTL = new ConcurrentHashMap<>();
    private static final Map<UUID, Integer> ASCEND_BOSSES = new ConcurrentHashMap<>();
    /**
     * Holds the counter value at which a player's notice expires, taken from field_6012 plus the
     * duration. It is always written and removed together with BOSS_NOTICE_TEXT under the same
     * UUID.
     * While a player has an entry here, the Soul Essence action-bar line in `tick` is suppressed.
     */
    private static final Map<UUID, Integer> BOSS_NOTICE_UNTIL = new ConcurrentHashMap<>();
    private static final Map<UUID, class_2561> BOSS_NOTICE_TEXT = new ConcurrentHashMap<>();
    /**
     * Each UUID maps to a set of integers, where the other TRIAL_ maps hold a single value per
     * UUID.
     * Player UUID to the entity ids of that player's trial mobs; killing one removes its id from
     * the set.
     * Holds integer entity ids from `method_5628`, not UUIDs; `startAscension` creates a fresh set
     * on every start.
     * Integer entity ids of the foes tied to a player's trial; clearTrial discards each one still
     * present in the arena.
     */
    private static final Map<UUID, Set<Integer>> TRIAL_MOBS = new ConcurrentHashMap<>();
    private static final Map<UUID, Integer> TRIAL_SHADOW = new ConcurrentHashMap<>();
    private static final Map<UUID, Integer> TRIAL_START_TICK = new ConcurrentHashMap<>();
    private static final Map<UUID, Integer> TRIAL_REINFORCEMENT_WAVE = new ConcurrentHashMap<>();
    /**
     * Together with TRIAL_RETURN_POS, the place clearTrial teleports the player back to; both must
     * be present or no teleport happens.
     * The return world and return position are stored separately, so save writes them only when
     * both entries exist for the player.
     */
    private static final Map<UUID, class_3218> TRIAL_RETURN_WORLD = new ConcurrentHashMap<>();
    private static final Map<UUID, class_243> TRIAL_RETURN_POS = new ConcurrentHashMap<>();
    /**
     * GUARDIANS maps a player to the UUID of the entity that absorbs their hits; GUARDIAN_TARGETS
     * records the last living target a prediction-aspect player struck.
     * Owner UUID to guardian entity UUID; an owner with no `GUARDIAN_TTL` entry is treated as
     * having a guardian that never expires.
     */
    private static final Map<UUID, UUID> GUARDIANS = new ConcurrentHashMap<>();
    private static final Map<UUID, UUID> GUARDIAN_TARGETS = new ConcurrentHashMap<>();
    private static final Map<UUID, Integer> GUARDIAN_TTL = new ConcurrentHashMap<>();
    /**
     * Knight UUID to owner UUID; together with SUMMONED_KNIGHTS it lets the damage hook ignore
     * hits from a player's own summoned knight.
     * Knight UUID to owner UUID. A knight is owned exactly when it has an entry here, and
     * tickColosseumKnights uses that to choose between hunting players and guarding.
     */
    private static final Map<UUID, UUID> KNIGHT_OWNERS = new ConcurrentHashMap<>();
    /**
     * Knight UUID to guard block. A missing entry means the knight follows its owner instead of
     * holding a spot.
     */
    private static final Map<UUID, class_2338> KNIGHT_GUARD_POSITIONS = new ConcurrentHashMap<>();
    /**
     * Owner UUID to the world time at which summoning is allowed again. A missing entry
     * reads as 0, which means ready.
     */
    private static final Map<UUID, Integer> KNIGHT_COOLDOWNS = new ConcurrentHashMap<>();
    /**
     * The three creative-knight maps hold tick stamps measured on the attacker's own tick counter
     * (field_6012) plus an offset, and the knight being grabbed.
     * Player UUID to the tick at which the taunt ends. tickCreativeKnightTaunts clears all three
     * taunt maps together once this is reached or the player goes offline.
     */
    private static final Map<UUID, Integer> CREATIVE_KNIGHT_PUNK_UNTIL = new ConcurrentHashMap<>();
    private static final Map<UUID, Integer> CREATIVE_KNIGHT_THROW_TICK = new ConcurrentHashMap<>();
    /**
     * Only the presence of the caster's UUID matters here: any entry blocks every ability checked
     * after the level gate, whatever the Integer value.
     * The three WEAVER_ maps for trap states map a target's UUID to an expiry tick in world time,
     * so it holds across death and respawn; for example, a world time of 1000 plus 300 gives 1300,
     * and the entry is dropped once the world time reaches it.
     */
    private static final Map<UUID, Integer> WEAVER_TRAPS = new ConcurrentHashMap<>();
    private static final Map<UUID, Integer> WEAVER_WIRE_TRAPS = new ConcurrentHashMap<>();
    private static final Map<UUID, Integer> WEAVER_INVERSE_SPELLS = new ConcurrentHashMap<>();
    /**
     * Ends a 100-tick window that also acts as a cooldown, so the Weaver's game-mode switch and
     * slot clearing cannot repeat within it.
     */
    private static final Map<UUID, Integer> CREATIVE_WEAVER_PUNK_UNTIL = new ConcurrentHashMap<>();
    /**
     * Player UUID to the selected trap mode: 0, 1 or 2, cycled by sneaking while using the item.
     */
    private static final Map<UUID, Integer> WEAVER_TRAP_MODE = new ConcurrentHashMap<>();
    /**
     * Counts new sneak presses made while the cobweb trap holds; reaching 8 frees the player.
     */
    private static final Map<UUID, Integer> WEAVER_TRAP_ESCAPE_PROGRESS = new ConcurrentHashMap<>();
    /**
     * Sneak state from the previous tick, so holding sneak counts once and only a press after a
     * release adds progress.
     */
    private static final Map<UUID, Boolean> WEAVER_TRAP_ESCAPE_SNEAKING = new ConcurrentHashMap<>();
    /**
     * The key is a position alone, with no world in it. A second put at the same position replaces
     * the earlier trap even when its world differs, which is why the world is kept inside
     * PlacedWeaverTrap.
     * Keyed by block position only, so a trap at the same coordinates in another world still
     * counts as occupied.
     * One trap per block position; a later put at the same position replaces the earlier trap.
     */
    private static final Map<class_2338, PlacedWeaverTrap> PLACED_WEAVER_TRAPS = new ConcurrentHashMap<>();
    /**
     * Unlike the UUID-keyed collections, this concurrent set holds plain strings.
     */
    private static final Set<String> DREAM_ENCOUNTERS = ConcurrentHashMap.newKeySet();
    private static final Map<UUID, UUID> CREATIVE_KNIGHT_GRABBERS = new ConcurrentHashMap<>();
    /**
     * Tells a summoned knight from a wild one, so its death can start a cooldown instead of
     * dropping an Echo.
     */
    private static final Set<UUID> SUMMONED_KNIGHTS = ConcurrentHashMap.newKeySet();
    /**
     * Keyed by the victim's UUID, not the caster's; each shadow-domain pulse adds 10 to the
     * victim's count.
     */
    private static final Map<UUID, Integer> SHADOW_SINK_TICKS = new ConcurrentHashMap<>();
    /**
     * Caster UUID to the UUID of the current reflection copy; reflection removes the previous
     * entry before spawning the next, so one copy is tracked per caster.
     * `REFLECTION_TTL` stores an absolute expiry value compared against the player's `field_6012`
     * counter, not a countdown.
     */
    private static final Map<UUID, UUID> REFLECTIONS = new ConcurrentHashMap<>();
    /**
     * Player UUID to the tick until which the mirror barrier lasts; a missing entry reads as 0, so
     * the barrier is off.
     * Holds an absolute deadline, field_6012 at cast plus 40, which matches the 2 seconds in the
     * reflection message at the 20-per-second rate the cooldown message divides by.
     */
    private static final Map<UUID, Integer> REFLECTION_TTL = new ConcurrentHashMap<>();
    private static final Set<UUID> WHITE_FIRE = ConcurrentHashMap.newKeySet();
    /**
     * Arrow UUID to locked target UUID; rebuilt each tick by tickPerfectShotArrows, which drops
     * entries for arrows it did not process.
     */
    private static final Map<UUID, UUID> PERFECT_SHOT_TARGETS = new ConcurrentHashMap<>();

    // Falling Sword: name marker and per-target contact cooldowns.
    private static final String FALLING_SWORD_MARKER = "§8Falling Sword of the Swords Domain";
    /**
     * The outer key is a UUID, and the inner map goes from target UUID to an integer. This one is
     * a plain HashMap, not a ConcurrentHashMap.
     * Keyed by dropped-item entity UUID; an entry is dropped when its sword stack is fully pulled
     * out, so no entries remain for removed entities.
     * Plain HashMap: sword UUID to (hit entity UUID to remaining cooldown ticks), read and written
     * only from the tick code.
     */
    private static final Map<UUID, Map<UUID, Integer>> FALLING_SWORD_CONTACT_COOLDOWNS = new HashMap<>();

    private static final String COLOSSEUM_KNIGHT_MARKER = "Colosseum Knight";

    /**
     * The identifier shadow_slave:sword_mastery_passive is built once and shared by every use.
     * One shared id so `tick` can remove the bonus every tick before deciding whether to add it
     * again.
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
     * Knight armor pieces share one material and differ only in equipment slot.
     * Each armor piece is built from the same armor material, with its own slot type passed to
     * method_66332.
     */
    private static final class_1792 KNIGHT_HELMET = reg("knight_helmet", s -> new class_1792(s.method_66332(KNIGHT_ARMOR_MATERIAL, class_8051.field_41934)));

    private static final class_1792 KNIGHT_CHESTPLATE = reg("knight_chestplate", s -> new class_1792(s.method_66332(KNIGHT_ARMOR_MATERIAL, class_8051.field_41935)));

    private static final class_1792 KNIGHT_LEGGINGS = reg("knight_leggings", s -> new class_1792(s.method_66332(KNIGHT_ARMOR_MATERIAL, class_8051.field_41936)));

    private static final class_1792 KNIGHT_BOOTS = reg("knight_boots", s -> new class_1792(s.method_66332(KNIGHT_ARMOR_MATERIAL, class_8051.field_41937)));

    /**
     * ENDER_BALL and SOUL_ESSENCE_BOTTLE pass 16 to method_7889, and the artifacts below pass 1.
     * Trinkets stack to 16 or 1; the three knight-style swords share the first stat value 10F and
     * differ only in the second; GLASS_MIRROR is built as a MirrorWeaponItem.
     */
    public static final class_1792 ENDER_BALL = reg("ender_ball", s -> new class_1792(s.method_7889(16)));

    public static final class_1792 SOUL_ESSENCE_BOTTLE = reg("soul_essence_bottle", s -> new class_1792(s.method_7889(16)));

    // Glass armor
    /**
     * The four glass pieces are the exact items that glassSet and the glass branch of tickFlaws
     * compare worn stacks against.
     */
    public static final class_1792 GLASS_HELMET = reg("glass_helmet", s -> new class_1792(s.method_66332(GLASS_ARMOR_MATERIAL, class_8051.field_41934)));
    public static final class_1792 GLASS_CHESTPLATE = reg("glass_chestplate", s -> new class_1792(s.method_66332(GLASS_ARMOR_MATERIAL, class_8051.field_41935)));
    public static final class_1792 GLASS_LEGGINGS = reg("glass_leggings", s -> new class_1792(s.method_66332(GLASS_ARMOR_MATERIAL, class_8051.field_41936)));
    public static final class_1792 GLASS_BOOTS = reg("glass_boots", s -> new class_1792(s.method_66332(GLASS_ARMOR_MATERIAL, class_8051.field_41937)));


    // Special items / artifacts
    public static final class_1792 SHADOW_LANTERN = reg("shadow_lantern", s -> new class_1792(s.method_7889(1)));

    /**
     * tickFlaws looks for this item in the inventory and hands out one copy whose name shows the
     * player's shadow code.
     */
    public static final class_1792 SHADOW_CODE_BOOK = reg("shadow_code_book", s -> new class_1792(s.method_7889(1)));

    public static final class_1792 DREAMING_HEART = reg("dreaming_heart", s -> new class_1792(s.method_7889(1)));

    /**
     * Dropped by an unsummoned knight killed by a player in the dream world, and spent to summon
     * an owned knight.
     */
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

    /**
     * The swords domain uses this item for the stacks it drops onto targets.
     * Static fields initialise in textual order, so this registration runs after the maps and sets
     * above.
     */
    public static final class_1792 FALLING_SWORD = reg("falling_sword", s -> new class_1792(s.method_66333(class_9886.field_52588, 10.0F, -2.4F)));

    /**
     * Built as a class_1753 instead of a plain class_1792, with 768 passed through method_7895 and
     * 1 through method_61649.
     * Built once during class initialisation through reg under the id kai_bow; perfect_shot
     * compares held stacks against this exact item with method_31574.
     * Registered through reg; tickPerfectShotArrows only steers arrows whose owner holds this item
     * in either hand.
     */
    public static final class_1792 KAI_BOW = reg("kai_bow", s -> new class_1753(s.method_7895(768).method_61649(1)));

    public static final class_1792 SILVER_ARROW = reg("silver_arrow", s -> new class_1792(s.method_7889(64)));

    /**
     * Has two uses: on an entity through applyWeaverMemory, and on a block face through
     * useWeaverMemory. Both set the same 10-tick item cooldown.
     */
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

/*
 * Wires a Fabric server mod for an aspect-based progression system: it registers its items, then
 * hooks chat, death, attack, damage, block, item and entity-use events, server ticks and commands.
 * Per-player progress lives in Data records reached through data(p), and each handler reads and
 * updates those fields. Shared static maps, keyed by player or entity UUIDs, carry state from one
 * event to another, such as guardians, summoned knights, reflection windows and trial mobs. Each
 * server tick runs the per-player routines first and then the world-wide routines, so effects
 * begun in callbacks advance once per tick.
 */

    /**
     * The helper subsystems are initialized before any handler here is registered, so their state
     * exists before the first event can reach it.
     */
    @Override public void onInitialize() {
        NightmareCreatures.initialize();
        SupremeDomains.initialize();
        AwakeningTrialMobs.initialize();
        SupremeAbilities.initialize();
        MemoryItems.initialize();
        // Adds every mod item, in this order, to the vanilla "combat" item group.
        ItemGroupEvents.modifyEntriesEvent(class_5321.method_29179(class_7924.field_44688, class_2960.method_60656("combat"))).register(e -> List.of(KNIGHT_HELMET, KNIGHT_CHESTPLATE, KNIGHT_LEGGINGS, KNIGHT_BOOTS, GLASS_HELMET, GLASS_CHESTPLATE, GLASS_LEGGINGS, GLASS_BOOTS, ENDER_BALL, SOUL_ESSENCE_BOTTLE, SHADOW_LANTERN, SHADOW_CODE_BOOK, DREAMING_HEART, COLOSSEUM_ECHO, LONG_SWORD, FLAME_SWORD, FLYING_RAPIER, GLASS_MIRROR, SOUL_RAPER, FALLING_SWORD, KAI_BOW, SILVER_ARROW, WEAVER_MEMORY).forEach(e::method_45421));
        // A true result from handleShadowCode means the text was taken as a code, and returning
        // false keeps it out of public chat.
        ServerMessageEvents.ALLOW_CHAT_MESSAGE.register((msg, p, t) -> !handleShadowCode(p, msg.method_46291().getString().trim()));
        // A soul-aspect awakening trial lets the player survive one death; every other death goes
        // ahead.
        ServerLivingEntityEvents.ALLOW_DEATH.register((e, s, a) -> {
            if (e instanceof class_3222 p) {
                Data d = data(p);
                // awakeningRevived turns the revival into a one-shot; it is reset only when the
                // trial fails or ends.
                if (d.awakeningActive && d.awakeningAspect.equals("soul") && !d.awakeningRevived) {
                    d.awakeningRevived = true;
                    p.method_6033(p.method_6063()); p.method_5646();
                    p.method_6092(new class_1293(class_1294.field_5924, 200, 1, false, true, true));
                    particles(p.method_51469(), p.method_73189(), 0x1122AA, 40);
                    p.method_51469().method_8396(null, p.method_24515(), class_3417.field_14981, class_3419.field_15248, 0.6F, 1.2F);
                    p.method_7353(class_2561.method_43470("§5Your soul returns from death. Now kill an Iron Golem to awaken."), false);
                    return false;
                }
            }
            return true;
        });
        ServerLivingEntityEvents.AFTER_DEATH.register((e, src) -> {
            // A player's death clears cooldowns, fails a running ascension or awakening trial and
            // resets the revival flag, so the next awakening attempt may revive again.
            if (e instanceof class_3222 dead) { clearCooldownState(dead); DreamCitadels.releaseOnDeath(dead); Data d = data(dead); if (d.ascension) { clearTrial(dead, false); dead.method_7353(class_2561.method_43470("§cAscension trial failed. Use /aspect ascended at level 15 to retry."), false); } if (d.awakeningActive) { AwakeningTrialMobs.clear(dead); d.awakeningActive = false; d.awakeningTicks = 0; d.awakeningRevived = false; dead.method_7353(class_2561.method_43470("§cAwakening trial failed. Sleep again to retry; no new Ender Ball is needed."), false); } }
            DreamCitadels.onDeath(e);
            // Summoned entities grant nothing, and the knight branch returns early, so neither
            // counts toward essence or XP.
            if (SupremeAbilities.isSummon(e)) return;
            if (isColosseumKnight(e)) {
                if (src.method_5529() instanceof class_3222 kp) handleColosseumKnightDeath((class_1632)e, kp);
                else handleColosseumKnightNonPlayerDeath((class_1632)e);
                return;
            }
            // Everything below needs a player killer; environmental kills end here.
            if (!(src.method_5529() instanceof class_3222 p)) return;
            if (isWeaver(e)) {
                p.method_7270(new class_1799(WEAVER_MEMORY));
                p.method_7353(class_2561.method_43470("§dThe Weaver's Memory is yours. Sneak-right-click it to cycle traps; right-click ground to place the selected trap."), false);
                particles(p.method_51469(), e.method_73189(), 0xD9B3FF, 48);
            }
            Data d = data(p);
            // A revived soul trial ends when the player kills the entity type that the revival
            // message names, and it grants no kill XP.
            if (d.awakeningActive && d.awakeningAspect.equals("soul") && d.awakeningRevived && e.method_5864() == class_1299.field_6147) { finishAwakening(p); return; }
            if (!isAwakened(d)) return;
            // Essence gain is min(30, 5 + max(1, round(maxHealth / 8))): max health 20 gives
            // round(2.5)=3, so +8; max health 300 gives 5+38, capped at 30. The new total is
            // clamped to essenceCap.
            if (d.aspect.equals("soul")) { int gain = Math.min(30, 5 + Math.max(1, Math.round(e.method_6063()/8))); d.essence = Math.min(essenceCap(p), d.essence+gain); particles(p.method_51469(), e.method_73189(), 0x1122AA, 28); p.method_7353(class_2561.method_43470("§1Soul Essence +"+gain), true); if (d.domainTicks>0) p.method_6025(2F); }
            var trial = TRIAL_MOBS.get(p.method_5667()); if (trial != null) trial.remove(e.method_5628());
            // The level cap is 25 for supreme players and 15 otherwise; non-mob kills never count,
            // and above level 10 only nightmare creatures do.
            if (d.ascension) return; int cap = d.supreme ? 25 : 15; if (d.level >= cap) return; int nightmare = NightmareCreatures.level(e); if (!(e instanceof class_1308) || (d.level > 10 && nightmare == 0)) return;
            // A nightmare kill is worth its level times 5 (level 3 gives 15); an ordinary mob
            // gives 1.
            int gained = nightmare > 0 ? nightmare * 5 : 1; d.xp += gained; if (nightmare > 0) p.method_7353(class_2561.method_43470("§5Nightmare "+nightmare+" defeated: +"+gained+" Core kills."), true);
            // Each level costs level*5 XP, with the remainder carried over: at level 3 with 20 XP,
            // 15 is spent and level 4 keeps 5. Reaching 15 starts ascension, zeroes XP and stops
            // the loop.
            while (d.level < cap && d.xp >= d.level*5) { d.xp-=d.level*5; d.level++; p.method_6025(1F); p.method_7353(class_2561.method_43470("§dAspect level "+d.level+" reached — "+rank(d)+". HP increased by 1."), false); if (d.level==11) p.method_7353(class_2561.method_43470("§cStrength I unlocked."), false); if (d.level==15) { startAscension(p); d.xp=0; break; } }
            // XP does not bank past the cap.
            if (d.level >= cap) d.xp = 0;
        });
        AttackEntityCallback.EVENT.register((p, w, h, t, hit) -> {
            if (p instanceof class_3222 sp) {
                if (isColosseumKnight(t)) {
                    // A player for whom method_68878 is true (the same test that skips item
                    // consumption) is not stunned. Instead their game mode is changed and they are
                    // pulled toward the knight.
                    if (sp.method_68878()) {
                        class_1632 knight = (class_1632)t;
                        sp.method_7336(class_1934.field_9215);
                        // Aims at a point one block above the knight's position. The pull is
                        // applied only when the squared offset exceeds 0.01, so a near-zero vector
                        // is never normalized.
                        class_243 gripDirection = knight.method_73189().method_1031(0, 1, 0).method_1020(sp.method_73189());
                        if (gripDirection.method_1027() > 0.01) sp.method_18799(gripDirection.method_1029().method_1021(0.38).method_1031(0, 0.12, 0));
                        sp.field_64356 = true;
                        // The taunt window ends 100 ticks from now and the throw is due 8 ticks
                        // from now, both on this player's tick counter.
                        CREATIVE_KNIGHT_PUNK_UNTIL.put(sp.method_5667(), sp.field_6012 + 100);
                        CREATIVE_KNIGHT_THROW_TICK.put(sp.method_5667(), sp.field_6012 + 8);
                        CREATIVE_KNIGHT_GRABBERS.put(sp.method_5667(), knight.method_5667());
                        w.method_8396(null, t.method_24515(), class_3417.field_14649, class_3419.field_15248, 1F, 0.8F);
                        particles((class_3218)w, t.method_73189().method_1031(0,1,0), 0xD0D7DC, 36);
                        return class_1269.field_5811;
                    }
                    // The knight's shield stops the attacker and stuns them.
                    w.method_8396(null, t.method_24515(), class_3417.field_15150.comp_349(), class_3419.field_15248, 1F, 1.35F);
                    // Zeroing the velocity halts the attacker's momentum before the 60-tick
                    // effects go on.
                    sp.method_18799(class_243.field_1353); sp.field_64356 = true;
                    sp.method_6092(new class_1293(class_1294.field_5909, 60, 10, false, false, true)); // Slowness
                    sp.method_6092(new class_1293(class_1294.field_5911, 60, 1, false, false, true)); // Weakness
                    particles((class_3218)w, t.method_73189().method_1031(0,1,0), 0xD0D7DC, 28);
                    sp.method_7353(class_2561.method_43470("§7The knight's metal shield rings — you are stunned!"), true);
                    return class_1269.field_5811;
                }
                // Only awakened players get the aspect effects below.
                Data d = data(sp); if (!isAwakened(d)) return class_1269.field_5811;
                // Manifest is broken by any attack and its effect is removed.
                if (d.manifest) { d.manifest = false; sp.method_6016(class_1294.field_5904); sp.method_7353(class_2561.method_43470("§cShadow Manifest ended by attacking."), true); }
                if (d.domainTicks>0 && d.domainKind.equals("swords") && t instanceof class_1309 domainTarget) slashParticles((class_3218)w, sp, domainTarget);
                if (sp.method_6047().method_31574(FLAME_SWORD) && t instanceof class_1309 target) { igniteWhiteFire(target); particles((class_3218)w, target.method_73189(), 0xFFFFFF, 14); }
                // Soul Raper removes one effect from the target, applies 40 ticks of weakness and
                // 20 of slowness, and deals 4 extra damage, all only with the soul aspect.
                if (d.aspect.equals("soul") && sp.method_6047().method_31574(SOUL_RAPER) && t instanceof class_1309 target) { target.method_6016(class_1294.field_5907); target.method_6092(new class_1293(class_1294.field_5911, 40, 1, false, false, true)); target.method_6092(new class_1293(class_1294.field_5909, 20, 0, false, false, true)); damage(target, sp.method_48923().method_48831(), 4F); target.field_6008 = 0; particles((class_3218)w, target.method_73189(), 0x1122AA, 18); }
                if (d.aspect.equals("swords") && sp.method_6047().method_31573(class_3489.field_42611)) {
                    // Mastery is min(3, swordXp / 20) from hits with tagged weapons: 20 hits give
                    // +1, and 60 or more give the cap of +3.
                    d.swordXp++; int old=d.swordMastery; d.swordMastery=Math.min(3,d.swordXp/20);
                    if (d.swordMastery!=old) sp.method_7353(class_2561.method_43470("§fPassive Sword Mastery increased to +"+d.swordMastery+" damage."), true);
                }
                // The last living target struck is recorded for the prediction aspect, even when
                // no silver arrow is held.
                if (d.aspect.equals("prediction") && t instanceof class_1309 target) { GUARDIAN_TARGETS.put(sp.method_5667(), target.method_5667()); if (sp.method_6047().method_31574(SILVER_ARROW)) particles((class_3218)w, target.method_73189(), 0xFF3333, 10); }
                // Particles appear only on even ticks of the attacker's counter.
                if (d.aspect.equals("prediction") && sp.field_6012%2==0) particles((class_3218)w, sp.method_73189(), 0xFF3333);
            }
            return class_1269.field_5811;
        });
        // The checks run in order, and the first one that returns ends the evaluation, so a
        // guardian intercept takes precedence over domain immunity, parry and reflection.
        ServerLivingEntityEvents.ALLOW_DAMAGE.register((e,s,a) -> {
            // A player's own summoned colosseum knight can never hurt them; other knights fall
            // through to the normal rules.
            if (e instanceof class_3222 wp && s.method_5529() instanceof class_1632 knight && isColosseumKnight(knight) && SUMMONED_KNIGHTS.contains(knight.method_5667()) && wp.method_5667().equals(KNIGHT_OWNERS.get(knight.method_5667()))) return false;
            if (!(e instanceof class_3222 p)) return true;
            Data d=data(p); if(!isAwakened(d)) return true;
            // Looks within an 8-block expanded box for the guardian by UUID and deals the full
            // incoming amount to the first living match in the player's place.
            UUID gid=GUARDIANS.get(p.method_5667()); if(gid!=null) for(class_1297 g:p.method_51469().method_8333(p,p.method_5829().method_1014(8),en->en.method_5667().equals(gid))) if(g instanceof class_1309 l&&l.method_5805()){damage(l,p.method_48923().method_48831(),a);particles(p.method_51469(),l.method_73189(),0xC0C0C0,12);return false;}
            // An active prediction domain cancels every hit outright.
            if(d.domainTicks>0&&d.domainKind.equals("prediction")){particles(p.method_51469(),p.method_73189(),0xFFD9FF,8);return false;}
            // The swords domain only draws slash particles here and does not cancel the damage.
            if(d.domainTicks>0&&d.domainKind.equals("swords")&&s.method_5529() instanceof class_1309 slasher)slashParticles(p.method_51469(),slasher,p);
            // Parry: negate the hit during the window and counter a living attacker
            if(d.aspect.equals("swords")&&d.parryUntil>p.field_6012){if(s.method_5529() instanceof class_1309 l){damage(l,p.method_48923().method_48802(p),SupremeDomains.slashBonus(p,18+d.swordMastery*2));particles(p.method_51469(),l.method_73189(),0xFFFFFF,30);}particles(p.method_51469(),p.method_73189(),0xFFFFFF,30);return false;}
            // Mirror reflection barrier
            if(d.aspect.equals("glass")&&REFLECTION_TTL.getOrDefault(p.method_5667(),0)>p.field_6012){if(s.method_5529() instanceof class_1309 l&&l.method_5805()){damage(l,p.method_48923().method_48802(p),Math.max(4F,a*1.5F));particles(p.method_51469(),p.method_73189(),0x99DDFF,28);particles(p.method_51469(),l.method_73189(),0x99DDFF,28);}return false;}
            // Glass Mirror weapon reflects the hit back at a living attacker.
            if(d.aspect.equals("glass")&&p.method_6047().method_31574(GLASS_MIRROR)&&s.method_5529() instanceof class_1309 l&&l.method_5805()){damage(l,p.method_48923().method_48802(p),a);particles(p.method_51469(),l.method_73189(),0x99DDFF,24);return false;}
            // While dangerCooldown is ahead of the tick counter, each hit has a 30% chance to be
            // dodged.
            if(d.aspect.equals("prediction")&&d.dangerCooldown>p.field_6012&&p.method_59922().method_43057()<0.3F){dodgeAnimation(p.method_51469(),p);return false;}
            return true;
        });
        // Client-side calls pass. Using the Weaver Memory on a block places a trap only for
        // awakened players and is refused otherwise. A class_2244 block only prompts awakened
        // players outside the dream world and never blocks the use.
        UseBlockCallback.EVENT.register((p,w,h,hit)->{if(w.method_8608()||!(p instanceof class_3222 sp))return class_1269.field_5811;class_1799 held=sp.method_5998(h);if(held.method_31574(WEAVER_MEMORY)){return isAwakened(data(sp))?useWeaverMemory(sp,h,hit):class_1269.field_5814;}if(w.method_8320(hit.method_17777()).method_26204() instanceof class_2244){Data d=data(sp);if(isAwakened(d)&&!sp.method_51469().method_27983().equals(DREAM_WORLD))sp.method_7353(class_2561.method_43470("§5The Dream is calling. Use /aspect dream enter to enter, or ignore this feeling."),false);}return class_1269.field_5811;});
        // The Ender Ball always runs awaken. The listed power items are refused with a message
        // until the player is awakened.
        UseItemCallback.EVENT.register((p,w,h)->{if(w.method_8608()||!(p instanceof class_3222 sp))return class_1269.field_5811;class_1799 s=p.method_5998(h);if(s.method_31574(ENDER_BALL)){awaken(sp,s);return class_1269.field_5812;}if(!isAwakened(data(sp))&&(s.method_31574(GLASS_MIRROR)||s.method_31574(SOUL_ESSENCE_BOTTLE)||s.method_31574(DREAMING_HEART)||s.method_31574(COLOSSEUM_ECHO)||s.method_31574(WEAVER_MEMORY))){sp.method_7353(class_2561.method_43470("§cComplete your awakening trial before using powers."),true);return class_1269.field_5814;}
            // The order of checks matters: an active cooldown refuses first, then 2 essence must
            // be spent, and only after that is the 360-tick cooldown set, so a failed spend never
            // triggers the cooldown.
            if(s.method_31574(GLASS_MIRROR)){if(sp.method_7357().method_7904(s)){sp.method_7353(class_2561.method_43470("§cGlass Mirror cooldown: "+(sp.method_7357().method_7905(s,0)*18)+"s"),true);return class_1269.field_5814;}if(!spendEssence(sp,2))return class_1269.field_5814;sp.method_7357().method_62835(s,360);sp.method_7353(class_2561.method_43470("§bGlass Mirror ready; cooldown set to 18 seconds."),true);return class_1269.field_5812;}
            // Restores up to 100 essence, clamped to the cap, and reports the real gain: 250 of
            // 300 gives "+50 (300/300)". The bottle is used up only when method_68878 is false,
            // and the 60-tick cooldown is set before the restore.
            if(s.method_31574(SOUL_ESSENCE_BOTTLE)){if(sp.method_7357().method_7904(s))return class_1269.field_5814;sp.method_7357().method_62835(s,60);Data d=data(sp);double c=essenceCap(sp),b=d.essence;d.essence=Math.min(c,d.essence+100);if(!sp.method_68878())s.method_7934(1);sp.method_7353(class_2561.method_43470("§bSoul Essence restored: +"+(int)(d.essence-b)+" ("+(int)d.essence+"/"+(int)c+")"),true);return class_1269.field_5812;}
            // Enters the dream first and then uses up one heart, again skipped when method_68878
            // is true.
            if(s.method_31574(DREAMING_HEART)){enterDream(sp);if(!sp.method_68878())s.method_7934(1);return class_1269.field_5812;}
            // Works only from hand field_5808 and passes the sneak state on to the summon.
            if(s.method_31574(COLOSSEUM_ECHO)&&h==class_1268.field_5808)return summonColosseumKnight(sp,sp.method_5715());
            return class_1269.field_5811;});
        UseEntityCallback.EVENT.register((p,w,h,e,hit)->{if(w.method_8608()||!(p instanceof class_3222 sp))return class_1269.field_5811;if(sp.method_5998(h).method_31574(WEAVER_MEMORY)){if(!isAwakened(data(sp)))return class_1269.field_5814;applyWeaverMemory(sp,e);return class_1269.field_5812;}
            // Any armor stand whose custom name contains "statue", in any letter case, opens the
            // ability list. Locale.ROOT keeps the lowercasing the same on every locale.
            if(e instanceof class_1531 statue&&statue.method_5797()!=null&&statue.method_5797().getString().toLowerCase(Locale.ROOT).contains("statue")){showAspectAbilities(sp);return class_1269.field_5812;}
            // Inserts a copy of the dropped stack into the inventory and writes what is left back
            // onto the entity. Once nothing remains, the entity and its contact cooldown entry are
            // removed. Only swords lying inside an active Swords Domain can be pulled.
            if(e instanceof class_1542 dropped&&isDomainFallingSword(dropped)&&inActiveSwordDomain(sp.method_51469().method_8503(),sp.method_51469(),dropped.method_73189())){class_1799 swordStack=dropped.method_6983().method_7972();if(sp.method_31548().method_7394(swordStack)){dropped.method_6979(swordStack);if(swordStack.method_7960()){FALLING_SWORD_CONTACT_COOLDOWNS.remove(dropped.method_5667());dropped.method_31472();}particles(sp.method_51469(),dropped.method_73189().method_1031(0,.35,0),0xFFFFFF,18);sp.method_7353(class_2561.method_43470("§fYou pull the Falling Sword from the Swords Domain."),true);return class_1269.field_5812;}}
            // Scans every clone entry and swaps only when the stand is this player's own clone.
            if(e instanceof class_1531 as)for(var en:CLONES.entrySet())if(en.getValue().id.equals(as.method_5667())&&en.getKey().equals(sp.method_5667())){swapWithClone(sp,as);return class_1269.field_5812;}return class_1269.field_5811;});
        // Per-player ticks run first for each online player, then the world-wide routines, with
        // the dream citadels last.
        ServerTickEvents.END_SERVER_TICK.register(s->{for(class_3222 p:s.method_3760().method_14571()){tick(p);tickFlaws(p);tickDream(p);}tickCreativeKnightTaunts(s);tickWhiteFire(s);tickPerfectShotArrows(s);tickShadowMovement(s);tickFallingSwords(s);tickColosseumKnights(s);tickWeaverEncounters(s);tickPlacedWeaverTraps(s);DreamCitadels.tick(s);});
        // The command tree is built by commands(d) each time the registration event fires.
        CommandRegistrationCallback.EVENT.register((d,r,e)->commands(d));
    }

/*
 * Registers the aspect command tree and the helpers behind it. A chat hook matches typed text
 * against each online player's shadow code. A blocker denies the aspect commands while any online
 * player holds an active swords or voice domain. A timed overlay notice is kept per player in two
 * UUID-keyed maps. Aspect lookups treat "flame" as "fire". Per-player progress lives in the Data
 * object returned by data(player), and the commands change its fields directly. The notice is only
 * refreshed and cleared if tickBossNotice runs for each player every tick.
 */

    /**
     * Returns true only when some online player's code matched, so the caller can treat the
     * command as consumed. Surrounding whitespace and one leading slash are stripped, so "  /Abc "
     * becomes "Abc" and matches a code of "abc", since the comparison ignores case.
     */
    public static boolean handleShadowCode(class_3222 player, String command) {
        String entered = command.trim().replaceFirst("^/", "");
        // Empty input, or a world with no server attached, ends the scan at once with false.
        if (entered.isEmpty() || player.method_51469().method_8503() == null) return false;
        for (class_3222 shadow : player.method_51469().method_8503().method_3760().method_14571()) {
            Data d = data(shadow);
            // Only players whose aspect is "shadow" and whose code is non-empty can match. The
            // first match in list order wins, and the loop returns right after it.
            if (!d.aspect.equals("shadow") || d.shadowCode.isEmpty() || !entered.equalsIgnoreCase(d.shadowCode))
                continue;
            // The code's owner is the one acted on, not the player who typed it. If owners type
            // their own code, they see only the owner message, because the second message needs a
            // different typer.
            shadow.method_5768(shadow.method_51469());
            shadow.method_7353(class_2561.method_43470("§8Your Shadow Code was entered; the flaw claims you."), false);
            if (player != shadow) player.method_7353(class_2561.method_43470("§8The Shadow Code claims its owner."), false);
            return true;
        }
        return false;
    }

    /**
     * Checks every online player, the asker included, with no world or distance test. One swords
     * or voice domain anywhere on the server blocks everyone, unlike the 25-block check in
     * typedAction.
     */
    public static boolean commandsBlocked(class_3222 player) {
        for (class_3222 owner : player.method_51469().method_8503().method_3760().method_14571()) {
            Data d = data(owner);
            if (d.domainTicks > 0 && (d.domainKind.equals("swords") || d.domainKind.equals("voice"))) return true;
        }
        return false;
    }

    /**
     * Runs in a fixed order: motion is reset, field_64356 is set, and two effects are applied for
     * 80 ticks at amplifiers 10 and 2. Then 24 particles of colour 0x66CCFF appear at the player,
     * and an overlay message follows on the same true-flagged path the boss notice uses.
     */
    public static void punishBlockedCommand(class_3222 player) {
        player.method_18799(class_243.field_1353);
        player.field_64356 = true;
        player.method_6092(new class_1293(class_1294.field_5909, 80, 10, false, false, true));
        player.method_6092(new class_1293(class_1294.field_5911, 80, 2, false, false, true));
        particles(player.method_51469(), player.method_73189(), 0x66CCFF, 24);
        player.method_7353(class_2561.method_43470("§cThe Voice Domain stuns anyone who attempts a command."), true);
    }

    /**
     * Every subcommand hangs under the "aspect" root, so a blocked root hides all of them. Choose,
     * reroll, set, level, resetcooldowns and both max-level spellings also need the field_63210
     * permission.
     */
    private static void commands(CommandDispatcher<class_2168> d) {
        d.register(class_2170.method_9247("aspect").requires(source -> {
                    // If resolving the player throws, for example for a source that is not a
                    // player, the node is treated as allowed and the failure shows up in the
                    // executor instead.
                    try { return !commandsBlocked(source.method_9207()); }
                    catch (Exception ignored) { return true; }
                })
                .then(class_2170.method_9247("help").executes(c -> aspectHelp(c.getSource().method_9207())))
                .then(class_2170.method_9247("status").executes(c -> { showAspectStatus(c.getSource().method_9207()); return 1; }))
                .then(class_2170.method_9247("citadels").executes(c -> DreamCitadels.show(c.getSource().method_9207())))
                .then(class_2170.method_9247("choose").requires(source -> source.method_75037().hasPermission(class_12099.field_63210)).then(class_2170.method_9244("aspect", StringArgumentType.word()).executes(c -> {
                    class_3222 p = c.getSource().method_9207();
                    String aspect = StringArgumentType.getString(c, "aspect");
                    // valid() is case-sensitive here and accepts "flame", so "Fire" is rejected
                    // but "flame" is stored as given.
                    if (!valid(aspect)) return fail(p, "Unknown aspect.");
                    // Choose only works from "none"; a player who already holds an aspect has to
                    // go through reroll.
                    if (!data(p).aspect.equals("none")) return fail(p, "You already have an aspect; use reroll.");
                    // A level already above 1 is kept; only a level of 0 or below is raised to 1.
                    data(p).aspect = aspect; data(p).level = Math.max(1, data(p).level);
                    p.method_7353(class_2561.method_43470("§dAwakened " + aspect + "."), false); return 1;
                })))
                .then(class_2170.method_9247("reroll").requires(source -> source.method_75037().hasPermission(class_12099.field_63210)).executes(c -> {
                    class_3222 p = c.getSource().method_9207(); Data x = data(p);
                    // The pool holds seven entries and leaves out "flame", so a reroll never lands
                    // on that alias.
                    String[] aspects = {"shadow","fire","prediction","swords","glass","soul","voice"}; String old = x.aspect;
                    // Keeps drawing until the result differs from the old aspect. If the old value
                    // was "none" or "flame", the first draw always stands, because neither is in
                    // the pool.
                    do x.aspect = aspects[p.method_59922().method_43048(aspects.length)]; while (aspects.length > 1 && x.aspect.equals(old));
                    x.level = Math.max(1, x.level);
                    p.method_7353(class_2561.method_43470("§dAspect rerolled to " + x.aspect + ". You still have only one aspect."), false); return 1;
                }))
                .then(class_2170.method_9247("set").requires(source -> source.method_75037().hasPermission(class_12099.field_63210)).then(class_2170.method_9244("player", class_2186.method_9305()).then(class_2170.method_9244("aspect", StringArgumentType.word()).executes(c -> {
                    class_3222 target = class_2186.method_9315(c, "player");
                    // Unlike choose, input is lowercased first, so "Voice" is stored as "voice".
                    String aspect = StringArgumentType.getString(c, "aspect").toLowerCase(java.util.Locale.ROOT);
                    // The failure message goes to whoever ran the command, not to the target.
                    if (!valid(aspect) || aspect.equals("none")) return fail(c.getSource().method_9207(), "Unknown aspect.");
                    data(target).aspect = aspect;
                    data(target).level = Math.max(1, data(target).level);
                    target.method_7353(class_2561.method_43470("§dYour Aspect was set to " + aspect + "."), false);
                    return 1;
                }))))
                .then(class_2170.method_9247("level").requires(source -> source.method_75037().hasPermission(class_12099.field_63210)).then(class_2170.method_9244("player", class_2186.method_9305()).then(class_2170.method_9244("level", IntegerArgumentType.integer(1,25)).executes(c -> {
                    // The argument type already limits the level to 1 through 25, so no range
                    // check is needed here.
                    class_3222 target = class_2186.method_9315(c, "player"); int level = IntegerArgumentType.getInteger(c, "level");
                    // XP is reset on every set, even when the level is unchanged.
                    data(target).level = level; data(target).xp = 0;
                    // Any level from 16 up also calls becomeSupreme, so setting level 16 grants
                    // that rank without a citadel claim.
                    if (level > 15) becomeSupreme(target);
                    target.method_7353(class_2561.method_43470("§6Your Core Level was set to " + level + "."), false); return 1;
                }))))
                .then(class_2170.method_9247("resetcooldowns").requires(source -> source.method_75037().hasPermission(class_12099.field_63210)).executes(c -> { resetCooldowns(c.getSource().method_9207()); return 1; }))
                .then(class_2170.method_9247("ability").then(class_2170.method_9244("power", StringArgumentType.word()).executes(c -> ability(c.getSource().method_9207(), StringArgumentType.getString(c, "power")))))
                .then(class_2170.method_9247("action").then(class_2170.method_9244("name", StringArgumentType.word()).executes(c -> typedAction(c.getSource().method_9207(), StringArgumentType.getString(c, "name")))))
                .then(class_2170.method_9247("ascended").executes(c -> { startAscension(c.getSource().method_9207()); return 1; }))
                .then(class_2170.method_9247("maxlevel").requires(source -> source.method_75037().hasPermission(class_12099.field_63210)).executes(c -> maxLevel(c.getSource().method_9207())))
                .then(class_2170.method_9247("max-level").requires(source -> source.method_75037().hasPermission(class_12099.field_63210)).executes(c -> maxLevel(c.getSource().method_9207())))
                .then(class_2170.method_9247("dream")
                        .then(class_2170.method_9247("enter").executes(c -> { enterDream(c.getSource().method_9207()); return 1; }))
                        .then(class_2170.method_9247("leave").executes(c -> { leaveDream(c.getSource().method_9207()); return 1; })))
                .then(class_2170.method_9247("colosseum").executes(c -> { class_3222 p = c.getSource().method_9207(); if (!p.method_51469().method_27983().equals(DREAM_WORLD)) return fail(p, "The Colosseum Knight exists only in the Dream World."); buildColosseum(p.method_51469(), p.method_24515()); spawnColosseumKnight(p.method_51469(), p.method_24515(), null, false); bossNotice(p, class_2561.method_43470("§6A stone colosseum rises in the Dream. The Colosseum Knight awaits in the center with 100 HP."), 120); return 1; }))
                .then(class_2170.method_9247("keybind").then(class_2170.method_9244("weapon", StringArgumentType.word()).executes(c -> weapon(c.getSource().method_9207(), StringArgumentType.getString(c, "weapon")))))
        );
        // This top-level alias has only the permission check and skips the commandsBlocked test,
        // so it stays usable during a swords or voice domain.
        d.register(class_2170.method_9247("resetcooldowns").requires(s -> s.method_75037().hasPermission(class_12099.field_63210)).executes(c -> { resetCooldowns(c.getSource().method_9207()); return 1; }));
    }

    /**
     * Only sends fixed lines and always reports success with 1.
     */
    private static int aspectHelp(class_3222 p) {
        p.method_7353(class_2561.method_43470("§dShadow Slave: Aspects §7— awaken one Aspect, gain Core XP by defeating mobs, and unlock stronger abilities as you level."), false);
        p.method_7353(class_2561.method_43470("§f/aspect status §7shows your Aspect, Core Level, awakening, and Soul Essence."), false);
        p.method_7353(class_2561.method_43470("§7Craft an Ender Ball from nine Ender Pearls, use it, then sleep in a bed. Complete the assigned trial to awaken one of seven Aspects at level 1. /aspect choose and /aspect reroll are operator-only."), false);
        p.method_7353(class_2561.method_43470("§f/aspect ability <power> §7uses an ability. /aspect action <name> is an alias for ability actions."), false);
        p.method_7353(class_2561.method_43470("§7Aspects specialize in shadow movement, fire and heat, prediction and dodging, sword mastery, glass reflections, soul essence, or the Voice Domain. Most abilities have cooldowns and rank requirements."), false);
        p.method_7353(class_2561.method_43470("§7Dreams, bosses, domains, and items expand progression: use /aspect dream enter, /aspect colosseum, and /aspect ascended when unlocked."), false);
        p.method_7353(class_2561.method_43470("§7After Core level 10, only nightmares give Core kills. Dream nightmare ranks 1–7 grant 5–35 kills, with higher ranks rarer. After level 15, claim a citadel to become Supreme and unlock levels 16–25. /aspect citadels surveys citadels and shows your domains."), false);
        return 1;
    }

    /**
     * A new notice replaces any earlier one for the same player. The duration is floored at 20, so
     * a request for 5 ticks expires at field_6012 + 20; the colosseum passes 120.
     */
    private static void bossNotice(class_3222 p, class_2561 message, int durationTicks) {
        BOSS_NOTICE_TEXT.put(p.method_5667(), message);
        BOSS_NOTICE_UNTIL.put(p.method_5667(), p.field_6012 + Math.max(20, durationTicks));
        p.method_7353(message, true);
    }

    /**
     * Shown at counter 100 with a duration of 120, the notice expires at 220. It is re-sent at
     * 110, 120 and so on through 210, whenever the counter is a multiple of 10, and at 220 it is
     * removed.
     */
    private static void tickBossNotice(class_3222 p) {
        UUID id = p.method_5667();
        Integer until = BOSS_NOTICE_UNTIL.get(id);
        if (until == null) return;
        if (until <= p.field_6012) {
            BOSS_NOTICE_UNTIL.remove(id);
            BOSS_NOTICE_TEXT.remove(id);
            // An empty overlay message overwrites the last notice so it does not linger once both
            // map entries are gone.
            p.method_7353(class_2561.method_43473(), true);
        } else if (p.field_6012 % 10 == 0) {
            class_2561 message = BOSS_NOTICE_TEXT.get(id);
            if (message != null) p.method_7353(message, true);
        }
    }

    /**
     * Jumps straight to the cap, 25 if supreme and otherwise 15, without the citadel or Supreme
     * steps. XP is cleared, ascension is turned off and transcendence is turned on.
     */
    private static int maxLevel(class_3222 p) {
        Data x = data(p);
        x.level = x.supreme ? 25 : 15; x.xp = 0; x.ascension = false; x.transcended = true;
        // Essence is raised to at least 100, then clamped to the cap, and the clamp wins. With a
        // cap of 300, 40 becomes 100 and 500 becomes 300; a cap below 100 gives exactly the cap.
        x.essence = Math.min(essenceCap(p), Math.max(100.0, x.essence));
        p.method_7353(class_2561.method_43470("§6Aspect level set to " + x.level + ". Transcendence unlocked; Soul Essence cap is now " + essenceCap(p) + "." + (x.supreme ? " Supreme rank retained." : " Claim a Dream citadel to become Supreme and unlock level 25.")), false);
        return 1;
    }

    /**
     * Input is lowercased, so "Shadow_Move_W" works. The shadow_move_ prefix is handled on its own
     * path; every other name is accepted only inside another player's voice domain.
     */
    public static int typedAction(class_3222 p, String raw) {
        String action = raw.toLowerCase(java.util.Locale.ROOT);
        if (action.startsWith("shadow_move_")) {
            Data d = data(p); if (!d.aspect.equals("shadow")) return fail(p, "Shadow Movement belongs to the Shadow aspect.");
            if (!d.shadowMoving) return fail(p, "Activate Shadow Movement before moving the shadow.");
            String direction = action.substring("shadow_move_".length());
            if (!java.util.Set.of("w","a","s","d").contains(direction)) return fail(p, "Shadow Movement accepts only W, A, S, or D.");
            // The 2 essence is spent only after all shadow checks pass. On failure 0 is returned
            // with no movement, and spendEssence produces any message.
            if (!spendEssence(p, 2)) return 0;
            double step = 0.35;
            // Each step moves the stored shadow position 0.35 on one axis: w lowers Z, s raises
            // it, a lowers X and d raises it. Y is not stepped but is reset to the player's
            // current height on the next line.
            switch(direction) { case "w" -> d.shadowZ -= step; case "s" -> d.shadowZ += step; case "a" -> d.shadowX -= step; case "d" -> d.shadowX += step; }
            d.shadowY = p.method_23318(); particles(p.method_51469(), new class_243(d.shadowX,d.shadowY,d.shadowZ), 0x111111, 5); return 1;
        }
        boolean trapped = false;
        for (class_3222 other : p.method_51469().method_8503().method_3760().method_14571()) {
            // Only another player's active voice domain counts, in the same world and within 25.0
            // blocks. A player's own voice domain never traps them.
            Data d = data(other); if (other != p && d.domainTicks > 0 && d.domainKind.equals("voice") && other.method_51469()==p.method_51469() && other.method_73189().method_1022(p.method_73189())<=25.0) { trapped = true; break; }
        }
        if (!trapped) return fail(p, "You are not inside the Voice Domain.");
        // The aim vector is normalized and scaled to 5, but only its X and Z parts are added, so
        // height and facing stay as they were. Aiming straight along +X moves the player to x + 5.
        if (action.equals("sprint")) { if (!spendEssence(p,2)) return 0; class_243 dir = aimRotation(p).method_1029().method_1021(5.0); teleport(p,p.method_51469(),p.method_23317()+dir.field_1352,p.method_23318(),p.method_23321()+dir.field_1350,p.method_36454(),p.method_36455()); p.method_7353(class_2561.method_43470("§bVoice Domain accepted: sprint 5 blocks forward."), true); particles(p.method_51469(),p.method_73189(),0x99DDFF,35); return 1; }
        // Inside a voice domain, any name other than "sprint" fails with this message.
        return fail(p, "Mirror Prison only accepts the typed action: sprint.");
    }

    /**
     * "flame" is accepted as an alias, and "none" is absent, so neither choose nor set can assign
     * it.
     */
    private static boolean valid(String aspect) {
        return java.util.Set.of("shadow","fire","prediction","swords","glass","soul","voice","flame").contains(aspect);
    }

    /**
     * "flame" is first mapped to "fire", so both give the same list. Any other unknown aspect,
     * including "none", yields an empty array rather than null. List sizes differ, for example 11
     * for voice and 5 for swords.
     */
    private static String[] wheelPowers(String aspect) {
        return switch (aspect.equals("flame") ? "fire" : aspect) {
            case "shadow" -> new String[]{"shadow_move","shadow_mark","shadow_step","shadow_clone","shadow_manifest","shadow_binding","shadow_burst"};
            case "fire" -> new String[]{"flame_weapon","flame_dash","solar_burst","flame_regeneration","incarnation","flame_wave"};
            case "prediction" -> new String[]{"future_sight","danger_sense","path_of_fate","memory_echo","true_sight","prediction_transcendent_domain"};
            case "swords" -> new String[]{"blade_wave","perfect_parry","sword_domain","thousand_cuts","absolute_blade"};
            case "glass" -> new String[]{"mirror_step","reflection","shattered_reflection","mirror_prison","body_theft","mirror_realm","glass_transcendent_domain"};
            case "soul" -> new String[]{"soul_drain","soul_strike","soul_shockwave","wraith_step","death_mark","soul_chain","reapers_domain"};
            case "voice" -> new String[]{"soul_sight","perfect_shot","wings_sky","sonic_burst","winged_arrows","heavens_voice","voice_transcendent_domain","voice_stop","voice_run","voice_attack","voice_sleep"};
            default -> new String[0];
        };
    }

    private static String domainFor(String aspect) {
        // Same flame-to-fire mapping as wheelPowers. Soul maps to "reapers_domain" rather than a
        // name ending in _transcendent_domain.
        return switch (aspect.equals("flame") ? "fire" : aspect) { case "shadow" -> "shadow_transcendent_domain"; case "fire" -> "flame_transcendent_domain"; case "prediction" -> "prediction_transcendent_domain"; case "swords" -> "swords_transcendent_domain"; case "glass" -> "glass_transcendent_domain"; case "soul" -> "reapers_domain"; case "voice" -> "voice_transcendent_domain"; default -> "unknown domain"; };
    }
    private static String domainDescription(String aspect) {
        // Follows the same aspect keys as domainFor. An unknown aspect gets a generic text instead
        // of failing.
        return switch (aspect.equals("flame") ? "fire" : aspect) { case "shadow" -> "drag enemies into the ground and suppress abilities in a 25-block shadow domain"; case "fire" -> "create a white-flame domain that burns enemies and drains Soul Essence"; case "prediction" -> "nullify incoming damage and reveal the flow of attacks"; case "swords" -> "control the arena, slow foes, and deal reduced sword-domain damage"; case "glass" -> "form Mirror Prison, reversing controls and ability aim"; case "soul" -> "drain life and empower the Reaper's Domain"; case "voice" -> "command and hinder every enemy in the domain"; default -> "unlocked aspect domain"; };
    }

/*
 * Runs a player's aspect powers. ability normalizes the requested name and turns "power_1" to
 * "power_6" into a named power through powerFor, using the player's current aspect. Supreme
 * abilities go to SupremeAbilities. Other powers first pay 2 Soul Essence through spendEssence and
 * then run in performAbility, with the cost refunded on a zero result. copiedAbility runs the same
 * path under a borrowed aspect by swapping the aspect field of the shared per-player Data object.
 */

    /**
     * Passes essenceCap through unchanged for package callers.
     */
    static int supremeEssenceCap(class_3222 p){return essenceCap(p);}

    /**
     * Only powers listed by wheelPowers for the given aspect can be copied. The swap below makes
     * powerFor inside ability resolve "power_N" against the copied aspect. Essence is still taken
     * from the player's own Data, and the awakening and stun checks still apply. The finally block
     * restores the real aspect even if ability throws.
     */
    static int copiedAbility(class_3222 player,String aspect,String power){
        if(!List.of(wheelPowers(aspect)).contains(power)) return fail(player,"That power was not copied.");
        // Run the ability as if the player had the copied aspect, then restore the real one.
        Data d=data(player); String original=d.aspect;
        try{d.aspect=aspect;return ability(player,power);}finally{d.aspect=original;}
    }
    /**
     * Clearing these flags must not depend on which power was copied, so every one is reset. Wings
     * are cut to one remaining tick rather than cleared, and a zero or negative wingsTicks is left
     * alone.
     */
    static void endCopiedAbilities(class_3222 player){
        // Ends any lasting state a copied power may have started.
        Data d=data(player); d.domainTicks=0; d.manifest=false; d.incarnation=false; d.wraith=false; d.perfectShot=false; d.shadowMoving=false; d.dangerCooldown=0; if(d.wingsTicks>0)d.wingsTicks=1;
    }

    /**
     * Maps a slot from ability (1 to 6) to a power name. "flame" is treated as "fire". Each
     * default branch catches the last slot: fire slot 6 gives "flame_wave", and shadow slot 6
     * stays "shadow_binding". An unknown aspect always yields "shadow_step". For example, aspect
     * "voice" with "power_3" gives "wings_sky", which ability then runs without an essence cost.
     */
    private static String powerFor(String aspect, int slot) {
        if (aspect.equals("flame")) aspect = "fire";
        return switch (aspect) {
            case "shadow" -> switch (slot) {
                case 1 -> "shadow_move"; case 2 -> "shadow_mark"; case 3 -> "shadow_step";
                case 4 -> "shadow_clone"; case 5 -> "shadow_manifest"; case 6 -> "shadow_binding"; default -> "shadow_burst";
            };
            case "fire" -> switch (slot) {
                case 1 -> "flame_weapon";case 2 -> "flame_dash";case 3 -> "solar_burst";case 4 -> "flame_regeneration";case 5 -> "incarnation";default -> "flame_wave";};
            case "prediction" -> switch (slot) {
                case 1 -> "future_sight";case 2 -> "danger_sense";case 3 -> "path_of_fate";case 4 -> "memory_echo";case 5 -> "true_sight";default -> "prediction_transcendent_domain";};
            case "swords" -> switch (slot) {
                case 1 -> "sword_mastery";case 2 -> "blade_wave";case 3 -> "perfect_parry";case 4 -> "sword_domain";case 5 -> "thousand_cuts";case 6 -> "absolute_blade";default -> "sword_mastery";};
            case "glass" -> switch (slot) {
                case 1 -> "mirror_step";case 2 -> "reflection";case 3 -> "shattered_reflection";case 4 -> "mirror_prison";case 5 -> "body_theft";default -> "mirror_realm";};
            case "soul" -> switch (slot) {
                case 1 -> "soul_drain";case 2 -> "soul_strike";case 3 -> "soul_shockwave";case 4 -> "wraith_step";case 5 -> "death_mark";case 6 -> "soul_chain";default -> "reapers_domain";};
            case "voice" -> switch (slot) {
                case 1 -> "soul_sight";case 2 -> "perfect_shot";case 3 -> "wings_sky";case 4 -> "sonic_burst";case 5 -> "winged_arrows";case 6 -> "heavens_voice";default -> "voice_transcendent_domain";};
            default -> "shadow_step";
        };
    }

    /**
     * Returns fixed text for a power name. Any name not listed, including aliases such as
     * "flame_sword", falls back to "aspect power".
     */
    private static String powerDescription(String power) {
        return switch (power) {
            // Shadow
            case "shadow_move" -> "move your shadow with W/A/S/D, then click again to thrash the nearest entity";
            case "shadow_mark" -> "mark a target";
            case "shadow_step" -> "teleport through shadow";
            case "shadow_clone" -> "summon a running shadow clone";
            case "shadow_manifest" -> "manifest supernatural speed";
            case "shadow_binding" -> "bind and slow a target";
            case "shadow_burst" -> "release a shadow burst";
            // Fire
            case "flame_weapon" -> "summon the Flame Sword";
            case "flame_dash" -> "dash through enemies with white fire";
            case "solar_burst" -> "explode with solar force";
            case "flame_regeneration" -> "restore health and resist fire";
            case "incarnation" -> "become a powerful flame incarnation";
            case "flame_wave" -> "send a burning wave forward";
            // Prediction
            case "future_sight" -> "heighten predictive senses";
            case "danger_sense" -> "dodge a predicted attack";
            case "path_of_fate" -> "see and follow a favorable path";
            case "memory_echo" -> "echo a remembered action";
            case "true_sight" -> "see hidden entities and weaknesses";
            // Swords
            case "sword_mastery" -> "improve sword damage through combat";
            case "blade_wave" -> "release a long cutting wave";
            case "perfect_parry" -> "parry attacks and counter with force";
            case "sword_domain" -> "control a slowed sword arena";
            case "thousand_cuts" -> "strike nearby enemies repeatedly";
            case "absolute_blade" -> "empower and unleash the ultimate blade";
            // Glass / mirror
            case "mirror_step" -> "teleport through connected glass";
            case "reflection" -> "summon a reflection that parries attacks";
            case "shattered_reflection" -> "launch glass shards";
            case "mirror_prison" -> "reverse a target's controls and aim";
            case "body_theft" -> "weaken a target through a mirror connection";
            case "mirror_realm" -> "draw nearby entities into the Mirror Realm";
            // Soul / reaper
            case "soul_drain" -> "drain nearby life for Soul Essence";
            case "soul_strike" -> "strike through physical armor";
            case "wraith_step" -> "become a fast intangible wraith";
            case "death_mark" -> "mark a target for escalating damage";
            case "soul_chain" -> "slow, drain, and bind an enemy";
            case "soul_shockwave" -> "fire a dark-blue shock wave through armor that shakes struck players";
            // Voice
            case "soul_sight" -> "reveal health, hostility, and weaknesses";
            case "perfect_shot" -> "toggle guided critical arrows";
            case "wings_sky" -> "fly with Speed and Slow Falling";
            case "sonic_burst" -> "knock back foes and break projectiles";
            case "winged_arrows" -> "cycle specialized arrow effects";
            case "heavens_voice" -> "command enemies and call down a beam";
            case "voice_stop" -> "command enemies to stop";
            case "voice_run" -> "command enemies to flee";
            case "voice_attack" -> "command enemies to attack";
            case "voice_sleep" -> "command enemies to sleep";
            default -> "aspect power";
        };
    }

    /**
     * The alias only works one way. Kind "flame" accepts aspect "fire" or "flame", but kind "fire"
     * with aspect "flame" compares exactly and returns false.
     */
    private static boolean domainMatchesAspect(String aspect, String kind) {
        return switch (kind) {
            case "flame" -> aspect.equals("fire") || aspect.equals("flame");
            default -> aspect.equals(kind);
        };
    }

    private static int ability(class_3222 p, String raw) {
        Data d = data(p);
        if (!isAwakened(d)) return fail(p,"Use an Ender Ball, sleep, and complete your awakening trial before using powers.");
        // Locale.ROOT keeps lowercasing the same whatever the server's default locale is.
        String a = raw.toLowerCase(Locale.ROOT);
        // The regex must match the whole string, so "power_7" or "power_12" pass through
        // unchanged. charAt(6) is the digit after "power_": "power_4" becomes slot 4.
        if (a.matches("power_[1-6]")) a = powerFor(d.aspect, a.charAt(6)-'0');
        // Supreme abilities are checked before the stun check and the essence charge, so this path
        // skips both.
        if(SupremeAbilities.handles(a)) return SupremeAbilities.activate(p,a);
        if(SupremeAbilities.stunned(p)) return fail(p,"You are stunned.");
        if(a.equals("prediction_domain")) a="prediction_transcendent_domain";
        // These powers cost no essence up front.
        if(a.equals("wings_sky")||a.endsWith("_transcendent_domain")||a.equals("reapers_domain")||"flame_weapon".equals(a)||"flame_sword".equals(a)||"glass_mirror".equals(a)) return performAbility(p,a);
        // spendEssence has already shown its own failure message, so this only reports 0.
        if(!spendEssence(p,2)) return 0;
        int result = performAbility(p,a);
        // Refund the cost when the power did not go off.
        if(result==0) d.essence+=2.0;
        return result;
    }

    /**
     * The awakening check is repeated because consumeSupremeEssence reaches this method without
     * going through ability. With 1.5 essence and an amount of 2, it fails and nothing is
     * deducted.
     */
    private static boolean spendEssence(class_3222 p, int amount) {
        Data d = data(p);
        if (!isAwakened(d)) { fail(p,"Complete your awakening trial before using powers."); return false; }
        if (d.essence < amount) { fail(p,"This move requires at least "+amount+" Soul Essence."); return false; }
        d.essence -= amount; return true;
    }

    // The supreme abilities draw on the same essence reserve used while awakened.
    static boolean level16Unlocked(class_3222 p) {return isAwakened(data(p)) && data(p).level>=16;}
    /**
     * Uses the same essence pool and the same failure messages as ordinary powers.
     */
    static boolean consumeSupremeEssence(class_3222 p,int amount){return spendEssence(p,amount);}
    /**
     * The cast truncates the essence value, so 3.9 is reported as 3.
     */
    static int supremeEssence(class_3222 p){return (int)data(p).essence;}

/*
 * Looks up a player's ability by name and applies its effects in the world. performAbility
 * lowercases the name and maps power_N slots to aspect abilities. It then runs a fixed chain of
 * gates (awakening, level, web trap, domain suppression, ultimate level, cooldown) before an
 * if-chain picks one branch. Successful branches end in use(p, ability) and refusals in fail(p,
 * message). Per-player state lives in the Data object from data(p) and in the static maps keyed by
 * the caster's UUID, which some abilities write and others read: shadow_mark or death_mark fill
 * MARK, and shadow_move consumes it.
 */

    /**
     * Returns what fail or use return, or a literal: 0 for the silent level check and for a domain
     * clash, 1 for dodge and for toggles that skip use. The gate order matters: a name produced by
     * power_N mapping is still aliased and checked by every later gate, and dodge returns only
     * after the domain suppression check.
     */
    private static int performAbility(class_3222 p, String raw) {
        String ability = raw.toLowerCase(Locale.ROOT);
        Data x = data(p);
        // Awakening is checked before anything else, so an unawakened player gets this message
        // even for unknown ability names.
        if (!isAwakened(x)) return fail(p, "Use an Ender Ball, sleep, and complete your awakening trial before using powers.");
        // power_1 .. power_6 map to the aspect's own abilities
        if (ability.matches("power_[1-6]")) ability = powerFor(x.aspect, ability.charAt(6) - '0');
        // A level below 1 returns 0 with no message, unlike the other gates. This runs after
        // power_N mapping: for "power_3", charAt(6) is '3' and '3' - '0' gives 3, so
        // powerFor(x.aspect, 3) chose the name checked from here on.
        if (x.level < 1) return 0;
        // Placed before dodge and every toggle, so a WEAVER_TRAPS entry blocks those too.
        if (WEAVER_TRAPS.containsKey(p.method_5667())) return fail(p, "The Weaver's web holds your Aspect shut. Break the cobweb trap to use abilities.");
        // Both spellings reach the _transcendent_domain branch: prediction_domain becomes
        // prediction_transcendent_domain, from which that branch derives dk = "prediction".
        if (ability.equals("prediction_domain")) ability = "prediction_transcendent_domain";
        if (ability.equals("fire_transcendent_domain")) ability = "flame_transcendent_domain";
        // A swords domain suppresses abilities for its whole duration; a shadow domain does so
        // only once domainTicks is 140 or below. For example, a shadow domain at 141 lets
        // shadow_step through and at 140 refuses it. Domain abilities stay usable, so a recast or
        // clash can still happen. Only the caster's own Data is read.
        if (x.domainTicks > 0 && (x.domainKind.equals("swords") || (x.domainKind.equals("shadow") && x.domainTicks <= 140)) && !ability.endsWith("_transcendent_domain")) return fail(p, "Aspect abilities are suppressed inside this domain.");
        // Returns before the cooldown and use steps, so dodge never reads or records a cooldown in
        // this method.
        if (ability.equals("dodge")) return 1;
        // Ultimate abilities need Aspect Level 10
        if ((ability.equals("incarnation") || ability.equals("mirror_realm") || ability.equals("fate_rewrite") || ability.equals("absolute_blade")) && x.level < 10) return fail(p, "Ultimate abilities unlock at Aspect Level 10.");
        // While shadowMoving is set, the cooldown is forced to 0, so the second activation that
        // places the shadow is not blocked by whatever the first activation's use recorded.
        int cooldown = ability.equals("shadow_move") && x.shadowMoving ? 0 : cooldown(p, ability);
        // Dividing by 20.0 keeps fractions: a remaining 50 prints "2.5s", where integer division
        // would print 2.
        if (cooldown > 0) return fail(p, "Ability " + ability + " cooldown: " + cooldown / 20.0 + "s");
        class_3218 w = p.method_51469();
        if (ability.equals("shadow_move")) {
            if (!x.aspect.equals("shadow")) return fail(p, "Shadow Movement belongs to the Shadow aspect.");
            // The first activation only records the caster's current coordinates in shadowX/Y/Z
            // and sets shadowMoving; this method never moves those coordinates afterwards.
            if (!x.shadowMoving) {
                x.shadowMoving = true;
                x.shadowX = p.method_23317();
                x.shadowY = p.method_23318();
                x.shadowZ = p.method_23321();
                p.method_7353(class_2561.method_43470("\u00a78Shadow Movement active: use W/A/S/D to place your shadow, then use the ability again."), true);
                shadowFloorParticles(w, new class_243(x.shadowX, x.shadowY, x.shadowZ), 45);
                return use(p, ability);
            }
            // Cleared before the target search, so even when no target is found the next use
            // starts a fresh first activation.
            x.shadowMoving = false;
            class_1297 victim = null;
            UUID marked = MARK.get(p.method_5667());
            if (marked != null) {
                class_1297 candidate = w.method_66347(marked);
                // The mark counts only if method_66347 finds it in this world, it is a class_1309,
                // it passes method_5805 and it isn't the caster; otherwise victim stays null and
                // the mark stays in MARK.
                if (candidate instanceof class_1309 l && l.method_5805() && candidate != p) victim = candidate;
            }
            if (victim instanceof class_1309 l) {
                // The target UUID and a 50-tick counter are stored in the caster's Data; the hit
                // made here is a flat 10 damage.
                x.shadowAttackTarget = l.method_5667();
                x.shadowAttackTicks = 50;
                l.method_5875(true);
                l.field_5960 = true;
                damage(l, p.method_48923().method_48831(), 10.0F);
                // The mark is consumed only on a successful seize, so a failed attempt can be
                // retried against the same mark.
                MARK.remove(p.method_5667());
                l.method_5834(false);
                p.method_7353(class_2561.method_43470("\u00a78Your shadow races across the floor, seizes " + l.method_5477().getString() + ", and begins thrashing them underground."), true);
            } else {
                p.method_7353(class_2561.method_43470("\u00a77Mark an entity first; the shadow found no marked target."), true);
            }
            // Both outcomes reach use, so a second activation that finds no target still counts as
            // a use.
            return use(p, ability);
        }
        if (ability.equals("soul_shockwave")) {
            if (!x.aspect.equals("soul")) return fail(p, "Soul Shockwave belongs to the Soul aspect.");
            class_243 o = p.method_33571(), r = p.method_5828(1.0F);
            // Beam visual: a burst every 0.45 blocks from 1 to 18 along the look vector, about 38
            // bursts.
            for (double d = 1.0; d <= 18.0; d += 0.45) particles(w, o.method_1019(r.method_1021(d)), 0x071044, 3);
            // The hit area is the axis-aligned box spanning the origin and the 18-block endpoint,
            // grown by 1.5. Aiming diagonally widens it far beyond a thin beam: at 45 degrees
            // between x and z it is about 15.7 blocks across in each.
            for (class_1297 e : w.method_8333(p, new class_238(o, o.method_1019(r.method_1021(18.0))).method_1014(1.5), v -> v instanceof class_1309 && v != p && v.method_5805())) {
                if (e instanceof class_1309 l) {
                    damage(l, p.method_48923().method_48831(), 12.0F);
                    // Each hit target also gets three class_1293 effects lasting 35, 45 and 35
                    // ticks, the last at amplifier 2.
                    l.method_6092(new class_1293(class_1294.field_38092, 35, 0, false, false, true));
                    l.method_6092(new class_1293(class_1294.field_5916, 45, 0, false, false, true));
                    l.method_6092(new class_1293(class_1294.field_5909, 35, 2, false, false, true));
                    if (l instanceof class_3222 sp) sp.method_7353(class_2561.method_43470("\u00a71A Soul Shockwave shakes your vision."), true);
                }
            }
            particles(w, p.method_73189(), 0x071044, 100);
            return use(p, ability);
        }
        if (ability.equals("shadow_clone")) {
            class_1297 old = cloneOf(p);
            // An existing clone makes this use a swap, and the swap still goes through use.
            if (old != null) { swapWithClone(p, old); return use(p, ability); }
            // The new copy is placed one block off in both +x and +z from the caster.
            class_1531 c = createVisualCopy(w, p, p.method_23317() + 1.0, p.method_23318(), p.method_23321() + 1.0);
            c.method_5665(class_2561.method_43470("\u00a78" + p.method_5477().getString() + "'s Shadow Clone"));
            c.method_5880(true);
            c.method_5875(false);
            // Every class_1304 slot on the clone receives method_7972 of the caster's stack in the
            // same slot.
            for (class_1304 s : class_1304.values()) c.method_5673(s, p.method_6118(s).method_7972());
            c.method_5996(class_5134.field_23716).method_6192(p.method_6063());
            c.method_6033(p.method_6032());
            w.method_8649(c);
            // Registered only after method_8649 spawns the entity; CLONE_TTL restarts at 600 for
            // every new clone.
            CLONES.put(p.method_5667(), new Data(c.method_5667()));
            CLONE_TTL.put(p.method_5667(), 600);
            particles(w, c.method_73189(), 0x111111);
            return use(p, ability);
        }
        if (ability.equals("shadow_step") || ability.equals("teleport")) {
            // A marked entity takes precedence over whatever the caster is looking at.
            class_1297 t = marked(p);
            class_243 d;
            // At night an unmarked step travels freely
            if (t == null && w.method_23886()) d = nightDestination(w, p, 30.0);
            else {
                // Reached by day with no mark, or whenever a mark exists; the looked-at entity
                // within 30 blocks is the fallback only when there is no mark.
                if (t == null) t = look(p, 30.0);
                if (t == null) return fail(p, "Look at an entity, or use Shadow Step at night for free-range travel.");
                if (t.method_73183() != w) return fail(p, "The shadow is in another dimension.");
                // findShadow picks a spot near t; a null from it or from nightDestination leads to
                // the space message below.
                d = findShadow(w, t);
            }
            if (d == null) return fail(p, "That shadow does not have two blocks of space.");
            // Yaw and pitch are copied from the caster, so the teleport keeps the view direction.
            teleport(p, w, d.field_1352, d.field_1351, d.field_1350, p.method_36454(), p.method_36455());
            particles(w, d, 0x111111, 28);
            return use(p, ability);
        }
        if (ability.equals("shadow_mark")) {
            class_1297 t = look(p, 30.0);
            // An empty look still reaches use, so a missed shadow_mark counts as a use; a hit
            // replaces any earlier mark in MARK.
            if (t != null) { MARK.put(p.method_5667(), t.method_5667()); t.method_5834(true); particles(w, t.method_73189(), 0x111111); }
            return use(p, ability);
        }
        if (ability.equals("shadow_manifest")) {
            if (!x.aspect.equals("shadow")) return fail(p, "Shadow Manifest is only unlocked for the Shadow aspect.");
            // manifest is only ever set to true here; nothing in this method clears it.
            x.manifest = true;
            p.method_6092(new class_1293(class_1294.field_5905, 160, 0, false, false, true));
            particles(w, p.method_73189(), 0x111111, 36);
            return use(p, ability);
        }
        if (ability.equals("shadow_binding")) {
            // Requires both the shadow aspect and level 8, stricter than the general level check.
            if (!x.aspect.equals("shadow") || x.level < 8) return fail(p, "Shadow Binding requires Shadow Rank 8.");
            class_1297 t = lookLiving(p, 30.0);
            if (t == null) return fail(p, "Look at a mob or player within 30 blocks.");
            t.method_5834(true);
            // Motion is zeroed once. Only class_1309 targets then get the two 160-tick effects at
            // amplifiers 10 and 4; a non-living target gets just the flag and the zeroed motion.
            t.method_18800(0.0, 0.0, 0.0);
            if (t instanceof class_1309 l) {
                l.method_6092(new class_1293(class_1294.field_5909, 160, 10, false, false, true));
                l.method_6092(new class_1293(class_1294.field_5911, 160, 4, false, false, true));
            }
            particles(w, t.method_73189(), 0x111111, 60);
            return use(p, ability);
        }
        if (ability.equals("flame_weapon")) return weapon(p, "fire");
        if (ability.equals("future_sight")) {
            class_1297 t = lookLiving(p, 24.0);
            if (t == null) return fail(p, "Look at an entity.");
            t.method_5834(true);
            particles(w, t.method_73189(), 0xFF2222, 30);
            return use(p, ability);
        }
        if (ability.equals("danger_sense")) {
            // Stores an absolute value, field_6012 now plus 240 (1000 becomes 1240), not a
            // countdown.
            x.dangerCooldown = p.field_6012 + 240;
            p.method_7353(class_2561.method_43470("\u00a7cDanger Sense active: predicted attacks trigger a clean evasive dodge."), true);
            particles(w, p.method_73189(), 0xFF2222, 30);
            return use(p, ability);
        }
        if (ability.equals("path_of_fate")) {
            class_243 d = p.method_5828(1.0F);
            // Fifteen bursts one block apart along the look vector, starting from method_73189
            // rather than the method_33571 point used by soul_shockwave.
            for (int i = 1; i <= 15; i++) particles(w, p.method_73189().method_1019(d.method_1021(i)), 0xFF2222, 8);
            p.method_6092(new class_1293(class_1294.field_5904, 80, 0, false, false, true));
            return use(p, ability);
        }
        if (ability.equals("memory_echo")) {
            class_1297 t = look(p, 12.0);
            particles(w, t == null ? p.method_73189() : t.method_73189(), 0xFF2222, 70);
            p.method_7353(class_2561.method_43470("\u00a7cMemory Echo: recent traces revealed."), true);
            return use(p, ability);
        }
        if (ability.equals("true_sight")) {
            // Flags every class_1309 in the caster's bounding box grown by 24; unlike other scans,
            // the predicate has no method_5805 filter.
            for (class_1297 e : w.method_8333(p, p.method_5829().method_1014(24.0), v -> v instanceof class_1309 && v != p)) e.method_5834(true);
            p.method_6092(new class_1293(class_1294.field_5925, 240, 0, false, false, true));
            particles(w, p.method_73189(), 0xFF2222, 60);
            return use(p, ability);
        }
        if (ability.equals("fate_rewrite")) {
            p.method_6092(new class_1293(class_1294.field_5907, 60, 4, false, false, true));
            p.method_6092(new class_1293(class_1294.field_5924, 60, 2, false, false, true));
            particles(w, p.method_73189(), 0xFF2222, 90);
            p.method_7353(class_2561.method_43470("\u00a7cFate Rewrite: your last action is rejected."), true);
            return use(p, ability);
        }
        if (ability.equals("soul_sight")) {
            for (class_1297 e : w.method_8333(p, p.method_5829().method_1014(24.0), v -> v instanceof class_1309 && v != p)) {
                if (e instanceof class_1309 l) {
                    // The flag becomes whether method_43048(5) returned 0 and is cleared
                    // otherwise, so entities flagged earlier can lose it. Each scanned entity also
                    // sends its own chat line.
                    e.method_5834(e.method_59922().method_43048(5) == 0);
                    // Anything not of class_1588 is labelled Neutral. HP figures are rounded, so
                    // 7.6 of 20.0 shows as 8/20.
                    p.method_7353(class_2561.method_43470("\u00a7bSoul Sight: " + e.method_5477().getString() + " HP " + Math.round(l.method_6032()) + "/" + Math.round(l.method_6063()) + " \u2014 " + (e instanceof class_1588 ? "Hostile" : "Neutral") + "; weaknesses: magic"), false);
                }
            }
            particles(w, p.method_73189(), 0x9ED8FF, 55);
            return use(p, ability);
        }
        if (ability.equals("perfect_shot")) {
            if (!p.method_6047().method_31574(KAI_BOW) && !p.method_6079().method_31574(KAI_BOW)) return fail(p, "Hold Kai's Enhanced Bow to toggle Perfect Shot.");
            // A toggle: field_5910 is removed only when switching off, and the branch returns 1
            // without calling use.
            x.perfectShot = !x.perfectShot;
            if (!x.perfectShot) p.method_6016(class_1294.field_5910);
            p.method_7353(class_2561.method_43470(x.perfectShot ? "\u00a7bPerfect Shot enabled: arrows are guided critical shots until toggled off." : "\u00a77Perfect Shot disabled."), true);
            return 1;
        }
        if (ability.equals("wings_sky")) {
            // Needs at least 20 and subtracts 20: 35 leaves 15, and exactly 20 is enough and
            // leaves 0.
            if (x.essence < 20.0) return fail(p, "Wings of the Sky requires 20 Soul Essence.");
            x.essence -= 20.0;
            x.wingsTicks = 300;
            // The prior field_7478 and field_7479 values are stored in Data before both are forced
            // true; after that, the originals exist only in these fields. wingsTicks starts at
            // 300.
            x.previousAllowFlying = p.method_31549().field_7478;
            x.previousFlying = p.method_31549().field_7479;
            p.method_31549().field_7478 = true;
            p.method_31549().field_7479 = true;
            // Called only after both flags have changed.
            p.method_7355();
            p.method_6092(new class_1293(class_1294.field_5906, 320, 0, false, false, true));
            p.method_6092(new class_1293(class_1294.field_5904, 320, 1, false, false, true));
            wingParticles(w, p);
            particles(w, p.method_73189(), 0xFFFFFF, 40);
            return use(p, ability);
        }
        if (ability.equals("sonic_burst")) {
            for (class_1297 e : w.method_8333(p, p.method_5829().method_1014(8.0), v -> v instanceof class_1309 && v != p)) {
                if (e instanceof class_1309 l) {
                    damage(l, p.method_48923().method_48821(p), 8.0F);
                    l.method_6092(new class_1293(class_1294.field_5909, 50, 2, false, false, true));
                    // Knockback is the caster-to-target direction, normalised, times 1.2, plus 0.4
                    // upward. A target 3 blocks along +x gets (1.2, 0.4, 0) added through
                    // method_18799.
                    l.method_18799(l.method_73189().method_1020(p.method_73189()).method_1029().method_1021(1.2).method_1031(0.0, 0.4, 0.0));
                }
            }
            particles(w, p.method_73189(), 0xFFFFFF, 140);
            return use(p, ability);
        }
        if (ability.equals("winged_arrows")) {
            p.method_7353(class_2561.method_43470("\u00a7bWinged Arrows: your next arrow is infused \u2014 Piercing, Binding, Explosive, or Silencing."), true);
            p.method_6092(new class_1293(class_1294.field_5912, 100, 0, false, false, true));
            particles(w, p.method_73189(), 0x9ED8FF, 65);
            return use(p, ability);
        }
        if (ability.equals("heavens_voice")) {
            for (class_1297 e : w.method_8333(p, p.method_5829().method_1014(24.0), v -> v instanceof class_1309 && v != p)) {
                if (e instanceof class_1309 l) {
                    l.method_6092(new class_1293(class_1294.field_5909, 300, 4, false, false, true));
                    l.method_6092(new class_1293(class_1294.field_5911, 300, 2, false, false, true));
                    // Replaces the target's velocity with a straight-down 0.2, discarding
                    // horizontal motion.
                    l.method_18800(0.0, -0.2, 0.0);
                    // Eight 5-particle bursts stacked one block apart from the target upward.
                    for (int i = 0; i < 8; i++) particles(w, e.method_73189().method_1031(0.0, i, 0.0), 0xFFFFFF, 5);
                    damage(l, p.method_48923().method_48831(), 12.0F);
                }
            }
            // The caster also takes 100-tick effects at amplifier 1, of the same two types placed
            // on targets.
            p.method_6092(new class_1293(class_1294.field_5909, 100, 1, false, false, true));
            p.method_6092(new class_1293(class_1294.field_5911, 100, 1, false, false, true));
            particles(w, p.method_73189(), 0xFFFFFF, 220);
            return use(p, ability);
        }
        if (ability.equals("voice_stop") || ability.equals("voice_sleep") || ability.equals("voice_run") || ability.equals("voice_attack")) {
            for (class_1297 e : w.method_8333(p, p.method_5829().method_1014(10.0), v -> v instanceof class_1309 && v != p)) {
                if (e instanceof class_1309 l) {
                    if (ability.equals("voice_stop")) {
                        l.method_18800(0.0, 0.0, 0.0);
                        l.method_6092(new class_1293(class_1294.field_5909, 100, 10, false, false, true));
                    }
                    if (ability.equals("voice_sleep")) l.method_6092(new class_1293(class_1294.field_5919, 100, 0, false, false, true));
                    // Only class_1588 entities are pushed away by voice_run; other entities in
                    // range are left as they are by this command.
                    if (ability.equals("voice_run") && e instanceof class_1588) l.method_18799(l.method_73189().method_1020(p.method_73189()).method_1029().method_1021(1.2).method_1031(0.0, 0.2, 0.0));
                    if (ability.equals("voice_attack")) l.method_5834(true);
                }
            }
            // "voice_stop".substring(6) is "stop", the part after the "voice_" prefix.
            p.method_7353(class_2561.method_43470("\u00a7bVoice of Command: " + ability.substring(6) + "."), true);
            return use(p, ability);
        }
        if (ability.equals("soul_drain")) {
            for (class_1297 e : w.method_8333(p, p.method_5829().method_1014(5.0), v -> v instanceof class_1309 && v != p)) {
                if (e instanceof class_1309 l) {
                    damage(l, p.method_48923().method_48831(), 4.0F);
                    // Adds 3 per entity hit, capped at essenceCap(p): from 50 with a cap of 60,
                    // hitting four targets ends at 60, not 62.
                    x.essence = Math.min(essenceCap(p), x.essence + 3.0);
                }
            }
            particles(w, p.method_73189(), 0x1122AA, 45);
            return use(p, ability);
        }
        if (ability.equals("soul_strike")) {
            // The pattern match both null-checks and types the look result; a missing or
            // non-living target fails without use.
            if (lookLiving(p, 25.0) instanceof class_1309 l) {
                damage(l, p.method_48923().method_48831(), 12.0F);
                particles(w, l.method_73189(), 0x1122AA, 35);
                return use(p, ability);
            }
            return fail(p, "Look at a living target.");
        }
        if (ability.equals("wraith_step")) {
            x.wraith = true;
            // Sets both wraith and field_5960 true; nothing in this method resets them.
            p.field_5960 = true;
            p.method_6092(new class_1293(class_1294.field_5904, 60, 2, false, false, true));
            particles(w, p.method_73189(), 0x1122AA, 60);
            return use(p, ability);
        }
        if (ability.equals("death_mark")) {
            class_1297 t = lookLiving(p, 30.0);
            if (t == null) return fail(p, "Look at a living target.");
            // Writes MARK exactly like shadow_mark, so shadow_move can consume a death mark too;
            // unlike shadow_mark, it fails without a living target.
            MARK.put(p.method_5667(), t.method_5667());
            t.method_5834(true);
            particles(w, t.method_73189(), 0x1122AA, 50);
            return use(p, ability);
        }
        if (ability.equals("soul_chain")) {
            if (lookLiving(p, 30.0) instanceof class_1309 l) {
                l.method_6092(new class_1293(class_1294.field_5909, 160, 4, false, false, true));
                damage(l, p.method_48923().method_48831(), 6.0F);
                x.essence = Math.min(essenceCap(p), x.essence + 5.0);
                particles(w, l.method_73189(), 0x1122AA, 70);
                return use(p, ability);
            }
            return fail(p, "Look at a living target.");
        }
        if (ability.endsWith("_transcendent_domain")) {
            if (!x.transcended) return fail(p, "Transcend first to unlock your aspect domain.");
            // dk is everything before the suffix: "flame_transcendent_domain" gives "flame", which
            // domainMatchesAspect then checks against x.aspect.
            String dk = ability.substring(0, ability.indexOf("_transcendent_domain"));
            if (!domainMatchesAspect(x.aspect, dk)) return fail(p, "The " + dk + " domain can only be used by the matching aspect.");
            if (x.essence < 100.0) return fail(p, "Domains require at least 100 Soul Essence and shut off below 100.");
            // Two active domains within 25 blocks cancel each other
            for (class_3222 o : w.method_8503().method_3760().method_14571()) {
                Data od = data(o);
                // Any online player from method_14571 in the same world, within 25 blocks and with
                // domainTicks above 0, zeroes both domains. The method then returns 0 before any
                // essence is spent or use is called.
                if (o != p && od.domainTicks > 0 && o.method_51469() == w && o.method_73189().method_1022(p.method_73189()) <= 25.0) {
                    od.domainTicks = 0;
                    x.domainTicks = 0;
                    o.method_7353(class_2561.method_43470("\u00a7cDomain clash! Both domains collapse."), true);
                    p.method_7353(class_2561.method_43470("\u00a7cDomain clash! Both domains collapse."), true);
                    return 0;
                }
            }
            // Costs 7 essence after the 100 check, so 130 becomes 123; domainTicks starts at 300.
            x.essence -= 7.0;
            x.domainTicks = 300;
            x.domainKind = dk;
            x.domainVoice = dk.equals("voice");
            // The colour is chosen by dk; any kind not listed gets the last value, which the soul
            // domain also uses below.
            int col = dk.equals("flame") || dk.equals("swords") ? 0xFFFFFF : dk.equals("prediction") ? 0xFFD9FF : dk.equals("glass") ? 0x99DDFF : dk.equals("voice") ? 0x66CCFF : 0x071044;
            particles(w, p.method_73189(), col, 160);
            groundDomainParticles(w, p.method_73189(), col, dk);
            // The glass domain is announced as Mirror Prison and every other kind as "<dk>
            // Domain".
            p.method_7353(class_2561.method_43470("\u00a7b" + (dk.equals("glass") ? "Mirror Prison" : dk + " Domain") + " activated. It collapses if your essence falls below 100."), true);
            return use(p, ability);
        }
        // Same gates, 25-block clash scan and 7 essence cost as the _transcendent_domain branch,
        // with dk fixed to soul and no success message.
        if (ability.equals("reapers_domain")) {
            if (!x.transcended) return fail(p, "Transcend first to unlock your aspect domain.");
            if (!domainMatchesAspect(x.aspect, "soul")) return fail(p, "The soul domain can only be used by the Soul aspect.");
            if (x.essence < 100.0) return fail(p, "Domains require at least 100 Soul Essence and shut off below 100.");
            for (class_3222 o : w.method_8503().method_3760().method_14571()) {
                Data od = data(o);
                if (o != p && od.domainTicks > 0 && o.method_51469() == w && o.method_73189().method_1022(p.method_73189()) <= 25.0) {
                    od.domainTicks = 0;
                    x.domainTicks = 0;
                    o.method_7353(class_2561.method_43470("\u00a7cDomain clash! Both domains collapse."), true);
                    p.method_7353(class_2561.method_43470("\u00a7cDomain clash! Both domains collapse."), true);
                    return 0;
                }
            }
            x.essence -= 7.0;
            x.domainTicks = 300;
            x.domainKind = "soul";
            x.domainVoice = false;
            particles(w, p.method_73189(), 0x071044, 120);
            groundDomainParticles(w, p.method_73189(), 0x071044, "soul");
            return use(p, ability);
        }
        if (ability.equals("flame_dash")) {
            class_243 d = p.method_5828(1.0F);
            for (int i = 1; i <= 8; i++) {
                class_243 q = p.method_73189().method_1019(d.method_1021(i));
                particles(w, q, 0xFFFFFF, 14);
                // Eight points one block apart along the look vector; each runs attackBox with
                // radius 1.4 and 6 damage, then method_5639(4.0F) on living entities within 1.4 of
                // the point.
                attackBox(p, q, 1.4, 6.0F);
                for (class_1297 e : w.method_8333(p, new class_238(q, q).method_1014(1.4), v -> v instanceof class_1309 && v != p)) e.method_5639(4.0F);
                // d never changes in the loop, so all eight calls set the same velocity, 0.8 times
                // the look vector.
                p.method_18800(d.field_1352 * 0.8, d.field_1351 * 0.8, d.field_1350 * 0.8);
            }
            p.method_6092(new class_1293(class_1294.field_5918, 80, 0, false, false, true));
            return use(p, ability);
        }
        if (ability.equals("solar_burst")) {
            particles(w, p.method_73189(), 0xFFFFFF, 100);
            for (class_1297 e : w.method_8333(p, p.method_5829().method_1014(6.0), v -> v instanceof class_1309 && v != p)) {
                // Damage comes from method_48802(p), unlike the method_48831 source most branches
                // use.
                if (e instanceof class_1309 l) damage(l, p.method_48923().method_48802(p), 14.0F);
            }
            return use(p, ability);
        }
        if (ability.equals("flame_regeneration")) {
            p.method_6092(new class_1293(class_1294.field_5924, 160, 1, false, false, true));
            p.method_6092(new class_1293(class_1294.field_5918, 160, 0, false, false, true));
            particles(w, p.method_73189(), 0xFFFFFF, 50);
            return use(p, ability);
        }
        if (ability.equals("incarnation")) {
            // Reached only at level 10 or above, because incarnation is one of the four ultimates
            // gated earlier.
            x.incarnation = true;
            p.method_6092(new class_1293(class_1294.field_5918, 400, 0, false, false, true));
            p.method_6092(new class_1293(class_1294.field_5910, 400, 3, false, false, true));
            p.method_6092(new class_1293(class_1294.field_5902, 400, 0, false, false, true));
            particles(w, p.method_73189(), 0xFFFFFF, 100);
            return use(p, ability);
        }
        if (ability.equals("mirror_step")) {
            // glassSet is checked first, then findGlass; a null result fails with no teleport and
            // no use.
            if (!glassSet(p)) return fail(p, "Wear the complete glass armor set.");
            class_243 gh = findGlass(w, p);
            if (gh == null) return fail(p, "Look at a connected glass surface.");
            teleport(p, w, gh.field_1352, gh.field_1351, gh.field_1350, p.method_36454(), p.method_36455());
            particles(w, gh, 0x99DDFF, 70);
            return use(p, ability);
        }
        if (ability.equals("reflection")) {
            // The previous reflection is dropped from REFLECTIONS first, and its entity is
            // discarded only if one with that UUID is within 20 blocks of the caster.
            UUID old = REFLECTIONS.remove(p.method_5667());
            if (old != null) {
                for (class_1297 e : w.method_8333(p, p.method_5829().method_1014(20.0), v -> v.method_5667().equals(old))) e.method_31472();
            }
            class_1531 r = createVisualCopy(w, p, p.method_23317() + 1.0, p.method_23318(), p.method_23321());
            r.method_5665(class_2561.method_43470("\u00a7b" + p.method_5477().getString() + "'s Reflection"));
            r.method_5880(true);
            // Unlike the shadow clone, which passes false, the reflection passes true to
            // method_5875.
            r.method_5875(true);
            for (class_1304 s : class_1304.values()) r.method_5673(s, p.method_6118(s).method_7972());
            w.method_8649(r);
            REFLECTIONS.put(p.method_5667(), r.method_5667());
            // For example, with field_6012 at 1000 the stored deadline is 1040.
            REFLECTION_TTL.put(p.method_5667(), p.field_6012 + 40);
            particles(w, r.method_73189(), 0x99DDFF, 50);
            p.method_7353(class_2561.method_43470("\u00a7bReflection active: incoming attacks will be parried for 2 seconds."), true);
            return use(p, ability);
        }
        if (ability.equals("shattered_reflection")) {
            class_243 o = p.method_33571().method_1019(p.method_5828(1.0F).method_1021(5.0));
            particles(w, o, 0x99DDFF, 80);
            // Four boxes around a point 5 blocks ahead, at x offsets -1.8, -0.6, 0.6, 1.8 and z
            // offsets -0.6, 0.6, -0.6, 0.6, form a zigzag row of radius-1.5 boxes dealing 7 each.
            for (int i = 0; i < 4; i++) attackBox(p, o.method_1031((i - 1.5) * 1.2, 0.0, (i % 2 - 0.5) * 1.2), 1.5, 7.0F);
            return use(p, ability);
        }
        if (ability.equals("mirror_prison")) {
            class_1297 t = lookLiving(p, 20.0);
            if (t == null) return fail(p, "Look at a target.");
            particles(w, t.method_73189(), 0x99DDFF, 100);
            if (t instanceof class_1309 l) {
                l.method_6092(new class_1293(class_1294.field_5909, 160, 10, false, false, true));
                l.method_6092(new class_1293(class_1294.field_5912, 160, 0, false, false, true));
            }
            return use(p, ability);
        }
        if (ability.equals("body_theft")) {
            class_1297 t = lookLiving(p, 20.0);
            if (t == null) return fail(p, "Look at a target to form a Mirror Connection.");
            particles(w, t.method_73189(), 0x99DDFF, 70);
            if (t instanceof class_1309 l) l.method_6092(new class_1293(class_1294.field_5911, 100, 2, false, false, true));
            return use(p, ability);
        }
        if (ability.equals("mirror_realm")) {
            // Looks up the world registered as shadow_slave:mirror_realm; if method_3847 returns
            // null, the ability fails and nobody is moved.
            class_3218 m = w.method_8503().method_3847(class_5321.method_29179(class_7924.field_41223, class_2960.method_60655(MOD_ID, "mirror_realm")));
            if (m == null) return fail(p, "The Mirror Realm is not available in this world.");
            List<class_1297> all = new ArrayList<>();
            // The caster goes first in the list, ahead of the scanned entities.
            all.add(p);
            all.addAll(w.method_8333(p, p.method_5829().method_1014(30.0), v -> v instanceof class_1309 && v.method_5805()));
            double y = p.method_23318() + 2.0;
            // Everyone keeps their offset from the caster inside the realm
            for (class_1297 e : all) {
                // Offsets use only x and z. The caster moves first but keeps its x and z, so later
                // offsets still measure from the original spot: a mob 4 blocks along +x lands 4
                // blocks along +x of the caster in the realm. Everyone lands 2 above the caster's
                // starting height.
                double mx = e.method_23317() - p.method_23317(), mz = e.method_23321() - p.method_23321();
                // The effects go on before the move, so a mob's copy in the realm keeps them.
                if (e instanceof class_1309 l) {
                    l.method_6092(new class_1293(class_1294.field_38092, 200, 0, false, false, true));
                    l.method_6092(new class_1293(class_1294.field_5909, 200, 2, false, false, true));
                }
                e.method_48105(m, p.method_23317() + mx, y, p.method_23321() + mz, Set.of(), e.method_36454(), e.method_36455(), true);
                // Only other players get the reversed-controls line; the caster receives its own
                // message after the loop.
                if (e instanceof class_3222 sp && sp != p) sp.method_7353(class_2561.method_43470("\u00a7bMirror Realm: your controls are reversed."), true);
            }
            p.method_7353(class_2561.method_43470("\u00a7bMirror Realm: your controls remain normal."), true);
            particles(m, p.method_73189(), 0x99DDFF, 160);
            p.method_7353(class_2561.method_43470("\u00a7bMirror Realm: everyone within 30 blocks has been drawn inside."), true);
            return use(p, ability);
        }
        if (ability.equals("flame_sword") || ability.equals("glass_mirror")) return weapon(p, ability.equals("flame_sword") ? "fire" : "glass");
        // Every name that gets this far, including sword_mastery and unknown names, first emits
        // one burst in an aspect colour; fire, flame and swords share one value.
        int c = x.aspect.equals("glass") ? 0x99DDFF : x.aspect.equals("fire") || x.aspect.equals("flame") ? 0xFFFFFF : x.aspect.equals("swords") ? 0xFFFFFF : x.aspect.equals("prediction") ? 0xFF2222 : 0x111111;
        particles(w, p.method_73189(), c);
        if (ability.equals("sword_mastery")) {
            // Only reports x.swordMastery and returns 1 without use.
            p.method_7353(class_2561.method_43470("\u00a7fPassive Sword Mastery: \u00a77+" + x.swordMastery + " sword damage (maximum +3). It is active with swords, including in the Dream World."), true);
            return 1;
        }
        if (ability.equals("blade_wave")) {
            for (int i = 1; i <= 15; i++) {
                class_243 q = p.method_33571().method_1019(aimRotation(p).method_1021(i));
                particles(w, q, 0xFFFFFF, 7);
                // Damage grows by half a point per mastery level: mastery 3 gives 7 + 1.5 = 8.5
                // for each of the 15 boxes along aimRotation.
                attackBox(p, q, 1.25, 7.0F + x.swordMastery * 0.5F);
            }
            p.method_23667(class_1268.field_5808, true);
            return use(p, ability);
        }
        if (ability.equals("perfect_parry")) {
            // An absolute deadline 25 ahead of field_6012, shorter than the 30-tick effects
            // granted with it.
            x.parryUntil = p.field_6012 + 25;
            p.method_6092(new class_1293(class_1294.field_5907, 30, 4, false, false, true));
            p.method_6092(new class_1293(class_1294.field_5910, 30, 2, false, false, true));
            particles(w, p.method_73189(), 0xFFFFFF, 30);
            return use(p, "perfect_parry");
        }
        if (ability.equals("sword_domain")) {
            p.method_6092(new class_1293(class_1294.field_5904, 200, 1, false, false, true));
            for (class_1297 e : w.method_8333(p, p.method_5829().method_1014(7.0), v -> v instanceof class_1309 && v != p)) {
                if (e instanceof class_1309 l) l.method_6092(new class_1293(class_1294.field_5909, 200, 1, false, false, true));
            }
            particles(w, p.method_73189(), 0xFFFFFF, 60);
            // Integer damage of 3 + swordMastery (mastery 2 gives 5) over a radius-7 box centred
            // on the caster.
            attackBox(p, p.method_73189(), 7.0, 3 + x.swordMastery);
            p.method_23667(class_1268.field_5808, true);
            return use(p, ability);
        }
        if (ability.equals("thousand_cuts_charge")) {
            // Only records field_6012 and returns 1 without use; thousand_cuts_release reads
            // cutCharge later.
            x.cutCharge = p.field_6012;
            return 1;
        }
        if (ability.equals("thousand_cuts_release")) {
            List<class_1297> foes = w.method_8333(p, p.method_5829().method_1014(10.0), v -> v instanceof class_1309 && v != p && v.method_5805());
            if (foes.isEmpty()) foes = List.of(p);
            // Only the first 8 entries get a burst, a swing and a hit of
            // SupremeDomains.slashBonus(p, 5 + swordMastery).
            for (int i = 0; i < Math.min(foes.size(), 8); i++) {
                class_1297 e = foes.get(i);
                particles(w, e.method_73189(), 0xFFFFFF, 10);
                p.method_23667(class_1268.field_5808, true);
                if (e instanceof class_1309 l && e != p) damage(l, p.method_48923().method_48802(p), SupremeDomains.slashBonus(p, 5 + x.swordMastery));
            }
            // Recorded under the name "thousand_cuts", which is also the name the plain charge
            // answers to below.
            return use(p, "thousand_cuts");
        }
        if (ability.equals("thousand_cuts")) {
            // Behaves exactly like thousand_cuts_charge: it stores the tick and returns 1 without
            // use.
            x.cutCharge = p.field_6012;
            return 1;
        }
        if (ability.equals("absolute_blade")) {
            p.method_6092(new class_1293(class_1294.field_5910, 200, 3, false, false, true));
            p.method_6092(new class_1293(class_1294.field_5907, 200, 1, false, false, true));
            // Twenty boxes of radius 1.5 dealing 10 + swordMastery, with the same level 10 gate as
            // the other ultimates.
            for (int i = 1; i <= 20; i++) {
                class_243 q = p.method_33571().method_1019(aimRotation(p).method_1021(i));
                particles(w, q, 0xFFFFFF, 9);
                attackBox(p, q, 1.5, 10 + x.swordMastery);
            }
            return use(p, ability);
        }
        if (ability.equals("flame_wave")) {
            for (int i = 1; i <= 12; i++) {
                class_243 q = p.method_33571().method_1019(aimRotation(p).method_1021(i));
                particles(w, q, 0xFFFFFF, 8);
                attackBox(p, q, 1.4, 7.0F);
                // At each of the 12 points, alive class_1309 entities within 1.4 are passed to
                // igniteWhiteFire after attackBox runs.
                for (class_1297 e : w.method_8333(p, new class_238(q, q).method_1014(1.4), v -> v instanceof class_1309 && v != p && v.method_5805())) {
                    if (e instanceof class_1309 l) igniteWhiteFire(l);
                }
            }
            return use(p, ability);
        }
        // Generic aspect abilities share these effects by name
        if (ability.equals("shadow_burst") || ability.equals("flame_burst") || ability.equals("prediction_strike") || ability.equals("glass_shard") || ability.equals("glass_prism")) attackBox(p, p.method_33571().method_1019(p.method_5828(1.0F).method_1021(3.0)), 2.0, 6.0F);
        if (ability.equals("blade_dance") || ability.equals("sword_lunge") || ability.equals("sword_arc")) slash(p, ability);
        // These are independent ifs, so one name can trigger several effects. flame_burst gets the
        // attack box plus method_33572(false) from both the burst and flame rules. blade_dance
        // gets slash and field_5910 from both the blade rule and the last rule. glass_prism gets
        // the box and field_5907 twice.
        if (ability.contains("burst") || ability.contains("wave") || ability.contains("heat")) p.method_33572(false);
        if (ability.contains("barrier") || ability.contains("prism")) p.method_6092(new class_1293(class_1294.field_5907, 100, 0));
        if (ability.contains("blade") || ability.contains("sword_") || ability.contains("lunge") || ability.contains("arc")) p.method_6092(new class_1293(class_1294.field_5910, 100, 1));
        if (ability.contains("predict") || ability.contains("foresight") || ability.contains("strike")) particles(w, p.method_73189(), 0xFF2222, 28);
        if (ability.contains("flame")) p.method_33572(false);
        if (ability.contains("glass")) p.method_6092(new class_1293(class_1294.field_5907, 100, 0));
        if (ability.contains("sword") || ability.equals("blade_dance")) p.method_6092(new class_1293(class_1294.field_5910, 100, 1));
        // Every name reaching here, matched or not, is passed to use, so an unknown name that
        // clears the gates still emits a burst and counts as a use.
        return use(p, ability);
    }

    private static void attackBox(class_3222 player, class_243 center, double radius, float damage) {
        class_3218 world = player.method_51469();
        for (class_1297 entity : world.method_8333(player, new class_238(center, center).method_1014(radius), z -> z instanceof class_1309 && z.method_5805() && z != player)) {
            if (entity instanceof class_1309 living) {
                Data state = data(player);
                // While a domain is active, damage is halved, and under the "prediction" domain it
                // is zero, so no hit is sent.
                float dealt = state.domainTicks > 0 ? (state.domainKind.equals("prediction") ? 0F : damage * .5F) : damage;
                if (dealt > 0F) damage(living, player.method_48923().method_48802(player), dealt);
            }
        }
    }

    private static void slash(class_3222 player, String ability) {
        class_3218 world = player.method_51469();
        class_243 origin = player.method_33571();
        class_243 dir = player.method_5828(1F);
        // Five points at 0.7 to 3.5 blocks along the look direction, alternately raised 0.35 and
        // lowered 0.15. An entity inside several of these boxes is passed to attackBox once per
        // box.
        for (int i = 1; i <= 5; i++) {
            class_243 point = origin.method_1019(dir.method_1021(i * .7)).method_1031(0, i % 2 == 0 ? .35 : -.15, 0);
            particles(world, point, 0xFFFFFF, 5);
            attackBox(player, point, 1.15, ability.equals("sword_lunge") ? 9F : 6F);
        }
        player.method_23667(class_1268.field_5808, true);
    }

    private static void wingParticles(class_3218 world, class_3222 player) {
        class_243 base = player.method_73189().method_1031(0, 1.15, 0);
        // The two sides bob 0.18 blocks on sine waves one radian apart, and flash white every
        // sixth tick.
        class_243 left = base.method_1031(-0.75, Math.sin(player.field_6012 * 0.18) * 0.18, 0), right = base.method_1031(0.75, Math.sin(player.field_6012 * 0.18 + 1.0) * 0.18, 0);
        particles(world, left, player.field_6012 % 6 == 0 ? 0xFFFFFF : 0x9ED8FF, 5);
        particles(world, right, player.field_6012 % 6 == 0 ? 0xFFFFFF : 0x9ED8FF, 5);
        particles(world, base.method_1031(0, 0.35, 0), 0xFFFFFF, 2);
    }

    private static int cooldown(class_3222 player, String ability) {
        // Returns the remaining ticks, or 0 when the ability was never used or has expired.
        return Math.max(0, ABILITY_COOLDOWNS.getOrDefault(player.method_5667(), Collections.emptyMap()).getOrDefault(ability, 0) - player.field_6012);
    }

    private static int use(class_3222 player, String ability) {
        Data state = data(player);
        // Fire or flame aspect adds 20 strain per use, capped at 240; Flame Wave is exempt from
        // both strain and the use window.
        if ((state.aspect.equals("fire") || state.aspect.equals("flame")) && !ability.equals("flame_wave")) {
            state.flameStrain = Math.min(240, state.flameStrain + 20);
            Map<String, Deque<Integer>> byAbility = FLAME_USES.computeIfAbsent(player.method_5667(), k -> new ConcurrentHashMap<>());
            // All non-Flame-Wave abilities share the single "all" deque, so the limit is per
            // player, not per ability.
            Deque<Integer> uses = byAbility.computeIfAbsent("all", k -> new ArrayDeque<>());
            // Only uses within the last 340 ticks count toward the flaw
            while (!uses.isEmpty() && player.field_6012 - uses.peekFirst() > 340) uses.removeFirst();
            // The check runs before this use is recorded, so the penalty lands on the seventh use
            // inside 340 ticks (17 seconds at the 20 ticks per second used elsewhere). The use
            // still goes ahead.
            if (uses.size() >= 6) {
                damage(player, player.method_48923().method_48813(), 4.0F);
                player.method_7353(class_2561.method_43470("§cFlame Flaw: using non-Flame-Wave abilities more than six times in 17 seconds burns two hearts."), true);
            }
            uses.addLast(player.field_6012);
        }
        // Cooldown lengths in ticks, for example 600 is 30 seconds and 3600 is three minutes.
        int ticks = switch (ability) {
            case "shadow_binding" -> 600;
            case "mirror_realm", "absolute_blade", "incarnation" -> 400;
            case "body_theft", "solar_burst" -> 200;
            case "fate_rewrite" -> 3600;
            default -> 100;
        };
        // Stores the tick at which the ability becomes ready again, not a duration; cooldown()
        // subtracts the current tick from it.
        ABILITY_COOLDOWNS.computeIfAbsent(player.method_5667(), k -> new ConcurrentHashMap<>()).put(ability, player.field_6012 + ticks);
        // Always returns 1, even when the flame penalty was applied.
        return 1;
    }

    private static int weapon(class_3222 player, String name) {
        Data data = data(player);
        // "auto" opens the memory menu and a memory row summons that memory's items once it is
        // unlocked, at any level; an aspect with no case below, such as "none", yields
        // "Unknown weapon."
        String requested = name.toLowerCase(Locale.ROOT);
        if (requested.equals("auto")) {
            if (ServerPlayNetworking.canSend(player, MemoryMenuPayload.ID)) ServerPlayNetworking.send(player, new MemoryMenuPayload(data.aspect, data.memories));
            return 1;
        }
        int memory = switch (requested) {
            case "puppeteers_shroud" -> MemoryItems.SHROUD;
            case "sharpened_sword" -> MemoryItems.SWORD;
            case "silver_bell" -> MemoryItems.BELL;
            default -> 0;
        };
        if ((data.memories & memory) != 0) {
            for (class_1792 item : MemoryItems.items(memory)) player.method_7270(new class_1799(item));
            return 1;
        }
        if (data.level < 12) return fail(player, "Custom weapons unlock at level 12.");
        class_1792 selected = switch (requested) {
            case "shadow", "lantern" -> SHADOW_LANTERN;
            case "swords", "sword" -> LONG_SWORD;
            case "fire", "flame" -> FLAME_SWORD;
            case "rapier", "prediction", "flying_rapier" -> FLYING_RAPIER;
            case "glass", "mirror" -> GLASS_MIRROR;
            case "soul", "soul_raper" -> SOUL_RAPER;
            case "bow", "kai_bow", "voice" -> KAI_BOW;
            case "silver_arrow" -> SILVER_ARROW;
            default -> null;
        };
        if (selected == null) return fail(player, "Unknown weapon.");
        // The remaining ticks are shown in seconds, for example 50 ticks as "2.5s".
        if (selected == SHADOW_LANTERN && Math.max(0, LANTERN_COOLDOWNS.getOrDefault(player.method_5667(), 0) - player.field_6012) > 0) return fail(player, "Shadow Lantern cooldown: " + Math.max(0, LANTERN_COOLDOWNS.getOrDefault(player.method_5667(), 0) - player.field_6012) / 20.0 + "s");
        int cost = selected == FLYING_RAPIER ? 80 : selected == SHADOW_LANTERN ? 20 : selected == GLASS_MIRROR ? 50 : 10;
        // Essence is checked before it is taken, so a failed request costs nothing.
        if (data.essence < cost) return fail(player, "Not enough Soul Essence.");
        data.essence -= cost;
        if (selected == SHADOW_LANTERN) {
            // The lantern's 200-tick cooldown starts only after payment succeeds.
            LANTERN_COOLDOWNS.put(player.method_5667(), player.field_6012 + 200);
            for (class_1297 target : player.method_51469().method_8333(player, player.method_5829().method_1014(8), z -> z instanceof class_1309 && z != player && z.method_5805()))
                if (target instanceof class_1309 living) {
                    living.method_6092(new class_1293(class_1294.field_5919, 70, 0, false, false, true));
                    particles(player.method_51469(), living.method_73189(), 0x111111, 12);
                }
        }
        class_1799 granted = new class_1799(selected);
        player.method_7270(granted);
        if (selected == SILVER_ARROW) {
            UUID previous = GUARDIANS.remove(player.method_5667());
            if (previous != null) for (class_1297 old : player.method_51469().method_8333(player, player.method_5829().method_1014(24), q -> q.method_5667().equals(previous))) old.method_31472();
            class_1531 guardian = new class_1531(player.method_51469(), player.method_23317() + 1, player.method_23318() + 1, player.method_23321() + 1);
            guardian.method_5648(true);
            guardian.method_5684(false);
            guardian.method_5875(true);
            guardian.method_5665(class_2561.method_43470("§fSilver Arrow Guardian"));
            guardian.method_5673(class_1304.field_6173, new class_1799(SILVER_ARROW));
            player.method_51469().method_8649(guardian);
            GUARDIANS.put(player.method_5667(), guardian.method_5667());
            GUARDIAN_TTL.put(player.method_5667(), 1200);
            player.method_7353(class_2561.method_43470("§cPrediction weapon summoned: the Silver Arrow Guardian will pursue the last entity you hit."), true);
        }
        particles(player.method_51469(), player.method_73189(), selected == GLASS_MIRROR ? 0x99DDFF : selected == SHADOW_LANTERN ? 0x111111 : 0xFFFFFF, 32);
        return 1;
    }

    private static boolean isAwakened(Data data) {
        // Any aspect other than "none" counts as awakened.
        return !data.aspect.equals("none");
    }

    private static void tickTrialReinforcements(class_3222 player) {
        Set<Integer> trial = TRIAL_MOBS.get(player.method_5667());
        Integer start = TRIAL_START_TICK.get(player.method_5667());
        // Nothing happens during the first 2400 ticks or when no trial is running.
        if (trial == null || start == null || !data(player).ascension || player.field_6012 - start < 2400) return;
        // One wave of reinforcements per 2400 ticks of trial time
        int wave = (player.field_6012 - start) / 2400;
        // The wave number is saved before anything spawns, so each wave spawns once. If several
        // waves are skipped between calls, only one batch of ten spawns.
        int previous = TRIAL_REINFORCEMENT_WAVE.getOrDefault(player.method_5667(), 0);
        if (wave <= previous) return;
        TRIAL_REINFORCEMENT_WAVE.put(player.method_5667(), wave);
        class_3218 world = player.method_51469();
        // Reinforcements always gather around the fixed point (200, 64, 0), wherever the player
        // is.
        int cx = ARENA_CENTER_X, cz = ARENA_CENTER_Z, y = 64;
        class_1299<?>[] types = {class_1299.field_6051, class_1299.field_6137, class_1299.field_6079, class_1299.field_6071, class_1299.field_6123};
        // The seed comes from the player's UUID and the wave number, so a given player and wave
        // always get the same mob types and positions.
        Random random = new Random(player.method_5667().getLeastSignificantBits() + wave);
        // Up to ten spawns; a created entity that is not a class_1308 is skipped, so a wave can
        // hold fewer.
        for (int i = 0; i < 10; i++) {
            class_1297 ent = types[random.nextInt(types.length)].method_5883(world, class_3730.field_16462);
            if (ent instanceof class_1308 mob) {
                double angle = random.nextDouble() * Math.PI * 2.0;
                // Spawns fall in a ring 10 to 22 blocks from the centre.
                double radius = 10.0 + random.nextDouble() * 12.0;
                mob.method_5808(cx + 0.5 + Math.cos(angle) * radius, y, cz + 0.5 + Math.sin(angle) * radius, random.nextFloat() * 360F, 0F);
                mob.method_5665(class_2561.method_43470("§cTrial Reinforcement"));
                mob.method_5880(false);
                world.method_8649(mob);
            }
        }
        bossNotice(player, class_2561.method_43470("§cThe trial has lasted 2 minutes. Ten additional foes have entered the arena to keep the fight moving."), 100);
    }

    private static void tickTrialShadow(class_3222 player) {
        Integer id = TRIAL_SHADOW.get(player.method_5667());
        if (id == null) return;
        class_1297 entity = player.method_51469().method_8469(id);
        // If the shadow is gone, the TRIAL_SHADOW entry stays but is ignored.
        if (!(entity instanceof class_1531 shadow) || !shadow.method_5805()) return;
        class_243 offset = player.method_73189().method_1020(shadow.method_73189());
        // A far shadow moves 0.18 per tick toward the player; a near one deals 4 damage every 10
        // ticks.
        if (offset.method_1027() > 3.0) {
            shadow.method_18799(offset.method_1029().method_1021(0.18));
            shadow.method_5784(class_1313.field_6308, shadow.method_18798());
        } else if (player.field_6012 % 10 == 0) damage(player, player.method_48923().method_48812(shadow), 4F);
        if (player.field_6012 % 60 == 0) {
            // Every 60 ticks one of three outcomes is picked with equal odds.
            int roll = player.method_59922().method_43048(3);
            if (roll == 0) player.method_6092(new class_1293(class_1294.field_5909, 40, 1, false, false, true));
            else if (roll == 1) player.method_6092(new class_1293(class_1294.field_5911, 60, 1, false, false, true));
            else damage(player, player.method_48923().method_48831(), 6F);
            particles(player.method_51469(), shadow.method_73189(), 0x221144, 35);
        }
    }

/*
 * Runs a per-player ability loop for a Fabric mod. `tick` reads the player's `Data` record and
 * leaves early for players who are not awakened. For awakened players it re-applies attribute
 * modifiers and aspect effects, ages timed companions (reflection, guardian, clone), drains
 * essence while a domain is active, and runs the trial sub-ticks. All cross-tick state lives in
 * static concurrent maps keyed by the owning player's UUID. `startAscension` fills the trial maps
 * and builds the arena that the trial tick helpers later read.
 */

    /**
     * Called once per player tick. `tickAwakening` runs for every player, and everything after it
     * needs `isAwakened`. Companion ageing happens before their movement, so an expired companion
     * is never moved on its last tick.
     */
    private static void tick(class_3222 p) {
        Data x = data(p);
        tickAwakening(p);
        if (!isAwakened(x)) return;
        class_3218 w = p.method_51469();
        int reflectionExpiry = REFLECTION_TTL.getOrDefault(p.method_5667(), 0);
        // A value of 0 means no reflection. For example, with an expiry of 1200 the reflection is
        // discarded on the first tick where `field_6012` reaches 1200 or more.
        if (reflectionExpiry > 0 && reflectionExpiry <= p.field_6012) {
            UUID rid=REFLECTIONS.remove(p.method_5667()); REFLECTION_TTL.remove(p.method_5667());
            if(rid!=null){class_1297 r=w.method_66347(rid);if(r!=null)r.method_31472();}
            p.method_7353(class_2561.method_43470("§7Your Reflection faded."),true);
        }
        class_1324 health = p.method_5996(class_5134.field_23716);
        // The modifier is removed and then re-added so it tracks the current level without
        // stacking. Its amount is `level` minus 1, floored at 0: level 1 gives 0 and level 5 gives
        // 4.
        if (health != null) { class_2960 id = class_2960.method_60655(MOD_ID, "level_health");
            health.method_6200(id); health.method_26835(new class_1322(id, Math.max(0, x.level - 1), class_1322.class_1323.field_6328)); }
        class_1324 attack = p.method_5996(class_5134.field_23721);
        if (attack != null) { attack.method_6200(SWORD_MASTERY_MODIFIER);
            // The bonus applies only when the aspect is swords, the main-hand stack has the
            // `field_42611` tag and `swordMastery` is positive; otherwise the removal above leaves
            // attack unmodified.
            if(x.aspect.equals("swords")&&p.method_6047().method_31573(class_3489.field_42611)&&x.swordMastery>0)attack.method_26835(new class_1322(SWORD_MASTERY_MODIFIER,x.swordMastery,class_1322.class_1323.field_6328)); }
        UUID gid = GUARDIANS.get(p.method_5667());
        if (gid != null) {
            int ttl=GUARDIAN_TTL.getOrDefault(p.method_5667(),Integer.MAX_VALUE);
            // `Integer.MAX_VALUE` marks an unlimited guardian. A counted TTL loses one per tick,
            // and at 0 the entity is discarded and all three guardian maps are cleared. Setting
            // `gid` to null skips the movement block below.
            if(ttl!=Integer.MAX_VALUE){ if(--ttl<=0){GUARDIAN_TTL.remove(p.method_5667());GUARDIAN_TARGETS.remove(p.method_5667());class_1297 gone=w.method_66347(gid);if(gone!=null)gone.method_31472();GUARDIANS.remove(p.method_5667());gid=null;}else GUARDIAN_TTL.put(p.method_5667(),ttl); }
        }
        if(gid!=null){
            // Searches only a box grown by 24 around the player; a guardian outside it, or one
            // that has died, is discarded and loses its entries below.
            class_1297 e = w.method_8333(p, p.method_5829().method_1014(24), ex -> ex.method_5667().equals(GUARDIANS.get(p.method_5667()))).stream().findFirst().orElse(null);
            if (e instanceof class_1531 g && g.method_5805()) {
                UUID targetId=GUARDIAN_TARGETS.get(p.method_5667()); class_1297 targetEntity=(targetId==null)?null:w.method_66347(targetId);
                // Aims one block above the target's position. Above a squared distance of 1.5 it
                // moves 0.38 toward the target each tick; closer than that it stops and deals 4
                // damage every 10 ticks.
                if(targetEntity instanceof class_1309 target&&target.method_5805()){ class_243 chase=target.method_73189().method_1031(0,1,0).method_1020(g.method_73189()); if(chase.method_1027()>1.5)g.method_18799(chase.method_1029().method_1021(0.38)); else {g.method_18799(class_243.field_1353);if(p.field_6012%10==0)damage(target,g.method_48923().method_48812(g),4);} } else {
                    // With no living target it orbits at radius 1.8 and height 1.2. The angle
                    // advances 0.12 radians per tick, so one lap takes about 52 ticks, and
                    // velocity is 25% of the remaining offset.
                    class_243 orbit=p.method_73189().method_1031(Math.cos(p.field_6012*0.12)*1.8,1.2,Math.sin(p.field_6012*0.12)*1.8).method_1020(g.method_73189());
                    g.method_18799(orbit.method_1021(0.25));
                }
                // The velocity set above is applied as an immediate move in the same tick.
                g.method_5784(class_1313.field_6308,g.method_18798());
                if(p.field_6012%5==0)particles(w,g.method_73189(),0xC0C0C0,5);
            } else { GUARDIAN_TTL.remove(p.method_5667()); GUARDIAN_TARGETS.remove(p.method_5667()); class_1297 gone=w.method_66347(gid); if(gone!=null)gone.method_31472(); GUARDIANS.remove(p.method_5667()); }
        }
        // A 40-tick effect refreshed every 10 ticks overlaps itself, so it never lapses between
        // refreshes.
        if (x.level > 10 && p.field_6012 % 10 == 0) p.method_6092(new class_1293(class_1294.field_5910, 40, 0, false, false, true));
        // Manifesting gives amplifier 3; otherwise amplifier 1 applies while `method_23886` is
        // true, and the effect is stripped when neither holds.
        if (x.aspect.equals("shadow")) { if(x.manifest) p.method_6092(new class_1293(class_1294.field_5904,40,3,false,false,true)); else if(w.method_23886())p.method_6092(new class_1293(class_1294.field_5904,40,1,false,false,true)); else p.method_6016(class_1294.field_5904);}
        if (x.aspect.equals("fire")||x.aspect.equals("flame")) { if(w.method_8530())p.method_6092(new class_1293(class_1294.field_5924,40,0,false,false,true));else p.method_6016(class_1294.field_5924); }
        double cap=essenceCap(p);
        // Essence is clamped to the cap every tick, so a lowered cap takes effect at once. Every
        // 20 ticks it regains 0.5, or 1.5 once transcended; refilling 100 at 0.5 takes 200 such
        // steps.
        x.essence=Math.min(cap,x.essence); if (x.essence < cap && p.field_6012%20==0) x.essence = Math.min(cap, x.essence + (x.transcended ? 1.5 : 0.5));
        tickBossNotice(p);
        // The display truncates both values to whole numbers.
        if(p.field_6012%10==0&&!BOSS_NOTICE_UNTIL.containsKey(p.method_5667()))p.method_7353(class_2561.method_43470("§bSoul Essence: "+(int)x.essence+"/"+(int)cap),true);
        tickTrialShadow(p);
        tickTrialReinforcements(p);
        tickTrialSurvival(p);
        // Counts down wings and re-applies two 25-tick effects each tick. At zero it restores the
        // flight flags saved in `Data`, pushes them with `method_7355` and strips both effects.
        if (x.wingsTicks > 0) { x.wingsTicks--; p.method_6092(new class_1293(class_1294.field_5906,25,0,false,false,true)); p.method_6092(new class_1293(class_1294.field_5904,25,1,false,false,true)); if(p.field_6012%3==0)wingParticles(w,p); if(x.wingsTicks==0){p.method_31549().field_7479=x.previousFlying;p.method_31549().field_7478=x.previousAllowFlying;p.method_7355();p.method_6016(class_1294.field_5906);p.method_6016(class_1294.field_5904);p.method_7353(class_2561.method_43470("§7Wings of the Sky faded."),true);} }
        // The bonus holds only while `KAI_BOW` is in either hand.
        if(x.perfectShot&&(p.method_6047().method_31574(KAI_BOW)||p.method_6079().method_31574(KAI_BOW))){ p.method_6092(new class_1293(class_1294.field_5910,25,4,false,false,true)); if(p.field_6012%3==0)perfectShotTrail(w,p); }
        // Raycasts 5 blocks straight up from the eyes; a block hit applies the two effects, so
        // they hold only while something is overhead.
        if (x.aspect.equals("voice")) { class_3965 hit=w.method_17742(new class_3959(p.method_33571(),p.method_33571().method_1031(0,5,0),class_3959.class_3960.field_17558,class_3959.class_242.field_1348,p)); if(hit.method_17783()==class_239.class_240.field_1332){p.method_6092(new class_1293(class_1294.field_5909,25,0,false,false,true));p.method_6092(new class_1293(class_1294.field_5911,25,0,false,false,true));} if(p.field_6012%6==0)particles(w,p.method_73189(),p.field_6012%12==0?0xFFFFFF:0x9ED8FF,5); }
        // Wraith ends on the first tick where `field_6012` is a multiple of 60, so it lasts
        // anywhere from 1 to 60 ticks depending on when it started.
        if (x.wraith) { p.field_5960 = true; if (p.field_6012 % 60 == 0) { x.wraith = false; p.field_5960=false; p.method_7353(class_2561.method_43470("§1Wraith Step ended."),true);} }
        // Below 100 essence the domain collapses at once; swords-domain players are restored
        // first. Otherwise it drains 7/20 = 0.35 per tick, or 0.7 with `domainVoice`. The domain
        // ends when `domainTicks` reaches 0, and effects pulse only every 10 ticks.
        if (x.domainTicks > 0) { if(x.essence<100){if(x.domainKind.equals("swords"))restoreSwordDomainPlayers(p);x.domainTicks=0;p.method_7353(class_2561.method_43470("§cYour domain collapses: Soul Essence is below 100."),true);}else{double drain=(x.domainVoice?14:7)/20.0;x.essence=Math.max(0,x.essence-drain);x.domainTicks--;if(x.domainTicks==0&&x.domainKind.equals("swords"))restoreSwordDomainPlayers(p);if(p.field_6012%10==0){int color=x.domainKind.equals("glass")||x.domainKind.equals("voice")?0x99DDFF:x.domainKind.equals("flame")||x.domainKind.equals("swords")?0xFFFFFF:x.domainKind.equals("prediction")?0xFFD9FF:0x071044;particles(w,p.method_73189(),color,70);groundDomainParticles(w,p.method_73189(),color,x.domainKind);
                // Each pulse hits living entities within 25 blocks, never the caster. In the
                // shadow domain a victim's sink count reaches 200 after 20 pulses, about 200
                // ticks; from then on the victim gets the extra downward push and the
                // `field_38092` effect.
                for(class_1297 e:w.method_8333(p,p.method_5829().method_1014(25),other->other instanceof class_1309&&other!=p&&other.method_5805())){
                    if(e instanceof class_1309 living){
                        // Glass applies amplifier-10 `field_5909` plus `field_5912`, and sends a
                        // message to any player caught in it.
                        if(x.domainKind.equals("glass")){living.method_6092(new class_1293(class_1294.field_5909,20,10,false,false,true));living.method_6092(new class_1293(class_1294.field_5912,20,0,false,false,true));particles(w,living.method_73189(),0x99DDFF,12);if(living instanceof class_3222 victim)victim.method_7353(class_2561.method_43470("§bMirror Prison: controls and ability aim are reversed. Type your action to perform it."),true);}
                        else if(x.domainKind.equals("voice")){living.method_6092(new class_1293(class_1294.field_5909,20,1,false,false,true));particles(w,living.method_73189(),0x66CCFF,8);}
                        else if(x.domainKind.equals("flame")){igniteWhiteFire(living);damage(living,p.method_48923().method_48831(),3);if(living instanceof class_3222 victim)data(victim).essence=Math.max(0,data(victim).essence-0.5);}
                        else if(x.domainKind.equals("swords")){if(living instanceof class_3222 v){Data vd=data(v);if(!vd.swordDomainForced){vd.swordDomainForced=true;vd.previousGameMode=v.field_13974.method_14257();v.method_7336(class_1934.field_9215);v.method_7353(class_2561.method_43470("§cSword Domain: all players are bound to Survival and commands are sealed."),true);}}living.method_6092(new class_1293(class_1294.field_5909,30,3,false,false,true));slashParticles(w,p,living);
                            // Every 20 ticks it spawns a `FALLING_SWORD` item 12 blocks above
                            // `groundSwordY`, drifting down at 0.18 per tick with a random yaw.
                            if(p.field_6012%20==0){double groundY=groundSwordY(w,living);class_1542 falling=new class_1542(w,living.method_23317(),groundY+12,living.method_23321(),new class_1799(FALLING_SWORD));falling.method_5665(class_2561.method_43470(FALLING_SWORD_MARKER));falling.method_5880(false);falling.method_5875(false);falling.method_18800(0,-0.18,0);falling.method_6989();falling.method_36456(p.method_59922().method_43057()*360);w.method_8649(falling);}
                            if(living!=p)damage(living,p.method_48923().method_48831(),2);}
                        else if(x.domainKind.equals("shadow")){living.method_6092(new class_1293(class_1294.field_5909,20,1,false,false,true));int sinkTicks=SHADOW_SINK_TICKS.merge(living.method_5667(),10,Integer::sum);living.method_18799(living.method_18798().method_1031(0,-0.12,0));living.method_5859(living.method_23317(),living.method_23318()-0.1,living.method_23321());if(sinkTicks>=200)living.method_18799(living.method_18798().method_1031(0,-0.18,0));if(sinkTicks>=200)living.method_6092(new class_1293(class_1294.field_38092,30,0,false,false,true));living.field_6017=0;particles(w,living.method_73189().method_1031(0,-0.35,0),0x071044,8);damage(living,p.method_48923().method_48831(),2);}
                        else{damage(living,p.method_48923().method_48831(),2);living.method_18799(living.method_18798().method_1031(0,-0.08,0));}
                    }
                }}}}
        // The cooldown counts down one per tick and stops at zero.
        if (x.dangerCooldown > 0) x.dangerCooldown--;
        Data c = CLONES.get(p.method_5667());
        // `computeIfPresent` lowers the TTL; at 0 or below the copy is discarded and both maps are
        // cleared. A clone with no TTL entry is never expired here.
        if (c != null && CLONE_TTL.computeIfPresent(p.method_5667(),(k,v)->v-1)!=null&&CLONE_TTL.getOrDefault(p.method_5667(),0)<=0) { class_1297 dead=w.method_66347(c.id); if(dead!=null)dead.method_31472(); CLONES.remove(p.method_5667()); CLONE_TTL.remove(p.method_5667()); c=null; }
        if (c != null && w.method_66347(c.id) instanceof class_1531 shadowCopy) {
            // Picks the nearest living entity within 16 blocks of the copy, excluding the owner.
            class_1297 target=shadowCopy.method_73183().method_8333(shadowCopy,shadowCopy.method_5829().method_1014(16),other->other!=p&&other!=shadowCopy&&other instanceof class_1309&&other.method_5805()).stream().min(Comparator.comparingDouble(other->other.method_5858(shadowCopy))).orElse(null);
            // A squared distance of 2.25 means 1.5 blocks. Beyond it the copy moves at 0.24 per
            // tick; within it, it stops and deals 3 damage every 10 of the copy's own ticks.
            if(target!=null){class_243 chase=target.method_73189().method_1020(shadowCopy.method_73189());shadowCopy.method_18799(chase.method_1027()>2.25?chase.method_1029().method_1021(0.24):class_243.field_1353);if(shadowCopy.field_6012%10==0&&target instanceof class_1309 living)damage(living,shadowCopy.method_48923().method_48812(shadowCopy),3f);}else shadowCopy.method_18799(class_243.field_1353);
            // Adds 8 degrees of yaw per tick, so the copy turns continuously.
            shadowCopy.method_5784(class_1313.field_6308,shadowCopy.method_18798()); shadowCopy.method_36456(shadowCopy.method_36454()+8f);
        }
    }

    /**
     * Returns true only when the attacker has the prediction aspect at level 5 or higher, the
     * target is what the attacker looks at within 30 blocks, and a random roll is below 0.3, about
     * 30% of checks. When true, a living target is lifted by 0.35, pitched to 35 and marked with
     * red particles.
     */
    private static boolean predictionDodge(class_1297 target, class_3222 attacker) {
        Data x=data(attacker); if(!x.aspect.equals("prediction")||x.level<5)return false;
        class_1297 t=lookLiving(attacker,30); if(t!=target||attacker.method_59922().method_43057()>=0.3f)return false;
        if(target instanceof class_1309 living){living.method_6092(new class_1293(class_1294.field_5909,12,1,false,false,false));living.method_18800(0,0.35,0);living.method_36457(35);particles((class_3218)target.method_73183(),target.method_73189(),0xFF2222,28);}
        return true;
    }

    /**
     * Requires an awakened aspect at level 15. A repeat call while already transcended or
     * mid-trial returns silently. `ascension` is set before the arena lookup and cleared again if
     * the lookup fails.
     */
    private static void startAscension(class_3222 p) {
        Data x=data(p); if(!isAwakened(x)||x.level<15){fail(p,"The ascension trial requires an awakened Aspect at Core level 15.");return;}
        if(x.transcended||x.ascension)return; x.ascension=true; x.ascensionTicks=0;
        class_3218 w = p.method_51469().method_8503().method_3847(TRANSCENDENCE_ARENA);
        if(w==null){x.ascension=false;p.method_7353(class_2561.method_43470("§cThe transcendence arena dimension is unavailable."),true);return;}
        // Rebuilds a two-layer 50-by-50 floor on every start, spanning x 175 to 224 and z -25 to
        // 24 at heights 62 and 63.
        for(int dx=-25;dx<25;dx++)for(int dz=-25;dz<25;dz++){w.method_8501(new class_2338(ARENA_CENTER_X+dx,62,dz),class_2246.field_10540.method_9564());w.method_8501(new class_2338(ARENA_CENTER_X+dx,63,dz),class_2246.field_10102.method_9564());}
        // The return world and position are saved before teleporting so the trial end can send the
        // player back.
        TRIAL_RETURN_WORLD.put(p.method_5667(),p.method_51469()); TRIAL_RETURN_POS.put(p.method_5667(),p.method_73189()); teleport(p,w,200.5,64,.5,p.method_36454(),p.method_36455());
        Set<Integer> ids=ConcurrentHashMap.newKeySet(); TRIAL_MOBS.put(p.method_5667(),ids); TRIAL_START_TICK.put(p.method_5667(),p.field_6012); TRIAL_REINFORCEMENT_WAVE.put(p.method_5667(),0);
        // The Shadow stands 11 blocks from the spawn point along negative z, and only its integer
        // id is stored.
        class_1531 shadow=createVisualCopy(w,p,200.5,64,-10.5); shadow.method_5665(class_2561.method_43470("§8The Shadow")); shadow.method_5880(true);shadow.method_5834(true); w.method_8649(shadow); TRIAL_SHADOW.put(p.method_5667(),shadow.method_5628());
        // The generator is seeded from the UUID's low bits, so each player gets the same foe types
        // and layout on every attempt.
        Random r=new Random(p.method_5667().getLeastSignificantBits()); class_1299<?>[] types={class_1299.field_6051,class_1299.field_6137,class_1299.field_6079,class_1299.field_6071,class_1299.field_6123};
        // Makes 67 attempts and records only those that produced a mob. Foes are placed on a ring
        // 8 to 23 blocks from the arena centre.
        for(int i=0;i<TRIAL_FOE_COUNT;i++){ if(types[r.nextInt(types.length)].method_5883(w,class_3730.field_16462) instanceof class_1308 mob){double a=r.nextDouble()*Math.PI*2,d=8+r.nextDouble()*15;mob.method_5808(200.5+Math.cos(a)*d,64,.5+Math.sin(a)*d,r.nextFloat()*360,0);mob.method_5665(class_2561.method_43470("§eTrial Foe "+(i+1)));mob.method_5880(false);w.method_8649(mob);ids.add(mob.method_5628());}}
        bossNotice(p,class_2561.method_43470("§5Ascension trial: survive three minutes in the End arena. You do not need to kill any trial foes or The Shadow. Dying or leaving the arena fails the trial."),160);
    }

/*
 * Server-side game logic that keeps per-player state in concurrent maps keyed by UUID and runs
 * per-tick routines for an arena survival trial, a shadow that drags a target downward, and arrows
 * that home on the nearest living entity. A trial runs through tickTrialSurvival each tick:
 * leaving the bounds fails it through clearTrial, and reaching 3600 ticks calls finishTrial, which
 * runs clearTrial before granting rank. Target picking casts the look ray from aimRotation against
 * entity boxes, and spot finding tests blocks for a free two-high cell with something beneath.
 * Most state is dropped lazily when its entity is no longer found.
 */

    private static void tickTrialSurvival(class_3222 p) {
        Data d = data(p);
        // Only living players with an active ascension trial are counted.
        if (!d.ascension || !p.method_5805()) return;
        // The allowed zone is a box, not a circle: within 25 blocks of X 200.5 and of Z 0.5 on
        // each axis separately, Y from 60 to 80. For example X 226 gives 25.5 and fails the trial.
        if (!p.method_51469().method_27983().equals(TRANSCENDENCE_ARENA) || Math.abs(p.method_23317()-200.5) > 25 || Math.abs(p.method_23321()-0.5) > 25 || p.method_23318() < 60 || p.method_23318() > 80) {
            clearTrial(p, true);
            p.method_7353(class_2561.method_43470("§cYou left the arena. Ascension trial failed; use /aspect ascended to retry."), false);
            return;
        }
        // 3600 ticks is the three minutes named in the completion message at 20 ticks a second.
        d.ascensionTicks++;
        // A notice goes out every 100 ticks; adding 19 before dividing by 20 rounds the remaining
        // seconds up, so at tick 3500 it reads (100+19)/20 = 5.
        if (d.ascensionTicks >= 3600) finishTrial(p); else if (d.ascensionTicks % 100 == 0) bossNotice(p, class_2561.method_43470("§5Ascension: survive " + ((3600-d.ascensionTicks + 19) / 20) + " more seconds."), 60);
    }

    private static void clearTrial(class_3222 p, boolean returnToStart) {
        // The ascension flag is cleared first, so tickTrialSurvival ignores this player from the
        // next tick on.
        Data d = data(p); d.ascension = false; d.ascensionTicks = 0;
        UUID id = p.method_5667();
        class_3218 arena = p.method_51469().method_8503().method_3847(TRANSCENDENCE_ARENA);
        Set<Integer> foes = TRIAL_MOBS.remove(id); Integer shadow = TRIAL_SHADOW.remove(id);
        // Map entries are removed whether or not the arena world is loaded; entities are discarded
        // only when it is.
        if (arena != null) {
            if (foes != null) for (int foe : foes) { class_1297 e = arena.method_8469(foe); if (e != null) e.method_31472(); }
            class_1297 e = shadow == null ? null : arena.method_8469(shadow); if (e != null) e.method_31472();
        }
        TRIAL_START_TICK.remove(id); TRIAL_REINFORCEMENT_WAVE.remove(id); ASCEND_BOSSES.remove(id);
        class_3218 returnWorld = TRIAL_RETURN_WORLD.remove(id); class_243 returnPos = TRIAL_RETURN_POS.remove(id);
        // The player keeps their current yaw and pitch when sent back.
        if (returnToStart && returnWorld != null && returnPos != null) teleport(p, returnWorld, returnPos.field_1352, returnPos.field_1351, returnPos.field_1350, p.method_36454(), p.method_36455());
    }

    private static void finishTrial(class_3222 p) {
        // Data is taken before clearTrial so the same record can be updated after the return
        // teleport.
        Data x = data(p);
        clearTrial(p, true);
        // Essence is clamped into the range 0 to essenceCap(p), computed after transcended is set;
        // a negative value such as -5 becomes 0.
        x.transcended = true; x.level = 15; x.essence = Math.min(essenceCap(p), Math.max(0, x.essence));
        p.method_7353(class_2561.method_43470("§6Ascension trial complete! You survived three minutes and returned to your starting point. Rank: Saint. Soul Essence cap: 500. Claim a Dream citadel to become Supreme."), false);
        particles(p.method_51469(), p.method_73189(), 0x6622AA, 160);
    }

    private static String powerDescription(String aspect, int slot) { return powerDescription(powerFor(aspect, slot)); }

    /**
     * Looks the shadow id up in the player's current world, not the arena; false when no id is
     * stored, the entity is absent or it is dead.
     */
    private static boolean trialShadowAlive(class_3222 p) {
        Integer id = TRIAL_SHADOW.get(p.method_5667());
        return id != null && p.method_51469().method_8469(id) != null && p.method_51469().method_8469(id).method_5805();
    }

    /**
     * Builds a class_1531 at the given spot with the source player's yaw and pitch, and fills
     * every equipment slot from the stack method_7972 returns for the player's item in that slot.
     */
    private static class_1531 createVisualCopy(class_3218 world, class_3222 source, double x, double y, double z) {
        class_1531 copy = new class_1531(class_1299.field_6131, world); copy.method_5808(x,y,z,source.method_36454(),source.method_36455());
        copy.method_5880(true); copy.method_5875(false); copy.method_5684(false); copy.method_6913(true);
        for (class_1304 slot : class_1304.values()) copy.method_5673(slot, source.method_6118(slot).method_7972());
        return copy;
    }

    /**
     * Returns the clone only when it is a living class_1531 in the player's current world;
     * otherwise the entry is removed, so a clone in another dimension is also forgotten.
     */
    private static class_1297 cloneOf(class_3222 p) {
        Data d = CLONES.get(p.method_5667()); if (d == null) return null;
        if (p.method_51469().method_66347(d.id) instanceof class_1531 a && a.method_5805()) return a; CLONES.remove(p.method_5667()); return null;
    }
    private static void swapWithClone(class_3222 p, class_1297 c) {
        // Both positions are read before moving anything, so the clone lands on the player's old
        // spot rather than its own.
        class_3218 w = p.method_51469(); class_243 a=p.method_73189(), b=c.method_73189();
        teleport(p,w,b.field_1352,b.field_1351,b.field_1350,p.method_36454(),p.method_36455()); c.method_5859(a.field_1352,a.field_1351,a.field_1350);
        particles(w,p.method_73189(),0x111111,24); p.method_7353(class_2561.method_43470("§8You swapped places with your shadow clone."),true);
    }

    /**
     * Samples the look ray from eye height, starting at range and stepping back 0.5 at a time down
     * to 1, so the farthest standable block wins; range 10 gives 19 samples. Returns null when
     * none qualifies.
     */
    private static class_243 nightDestination(class_3218 w, class_3222 p, double range) {
        class_243 dir = p.method_5828(1), v;
        for (double d=range; d>=1.0; d-=0.5) {
            v = p.method_33571().method_1019(dir.method_1021(d));
            class_2338 b = class_2338.method_49637(v.field_1352,v.field_1351,v.field_1350);
            // A spot qualifies when its block and the one above pass method_26215 and the one
            // below does not.
            if (w.method_8320(b).method_26215() && w.method_8320(b.method_10084()).method_26215() && !w.method_8320(b.method_10074()).method_26215()) return class_243.method_24955(b);
        }
        return null;
    }

    /**
     * Scans the target's column from its floored Y down to the world's minimum height and returns
     * the first cell with the same two-free-over-one-solid test as nightDestination, or null.
     */
    private static class_243 findShadow(class_3218 world, class_1297 target) {
        int x=class_3532.method_15357(target.method_23317()), z=class_3532.method_15357(target.method_23321());
        int start=class_3532.method_15357(target.method_23318());
        for (int y=start; y>=world.method_31607(); y--) {
            class_2338 feet=new class_2338(x,y,z);
            if (world.method_8320(feet).method_26215() && world.method_8320(feet.method_10084()).method_26215() && !world.method_8320(feet.method_10074()).method_26215()) return class_243.method_24955(feet);
        }
        return null;
    }

    /**
     * Lazy lookup: a missing or dead marked entity clears the mark and yields null.
     */
    private static class_1297 marked(class_3222 p) { UUID id = MARK.get(p.method_5667()); if (id == null) return null; class_1297 e = p.method_51469().method_66347(id); if (e != null && e.method_5805()) return e; MARK.remove(p.method_5667()); return null; }
    /**
     * The look vector is inverted when any other player in the same world within 25 blocks has an
     * active domain of kind "glass"; the first such player decides.
     */
    private static class_243 aimRotation(class_3222 p) {
        class_243 v = p.method_5828(1);
        for (class_3222 other : p.method_51469().method_8503().method_3760().method_14571()) {
            Data d = data(other);
            if (d.domainTicks > 0 && d.domainKind.equals("glass") && other != p && other.method_51469() == p.method_51469() && other.method_73189().method_1022(p.method_73189()) <= 25) return v.method_1021(-1);
        }
        return v;
    }

    /**
     * Casts from the eye along aimRotation and keeps the entity whose box is hit closest; d starts
     * at range squared so only hits inside range count. Candidates come from the ray's bounding
     * box grown by 1.
     */
    private static class_1297 look(class_3222 p, double range) {
        class_243 s = p.method_33571(), e = s.method_1019(aimRotation(p).method_1021(range));
        class_1297 best=null; double d=range*range;
        for (class_1297 q : p.method_51469().method_8333(p, new class_238(s,e).method_1014(1), z -> z != p)) {
            Optional<class_243> hit=q.method_5829().method_992(s,e);
            if (hit.isPresent() && s.method_1025(hit.get())<d) { best=q; d=s.method_1025(hit.get()); }
        }
        return best;
    }

    /**
     * Same ray pick as look but only class_1309 entities are candidates.
     */
    private static class_1297 lookLiving(class_3222 p, double range) {
        class_243 s = p.method_33571(), e = s.method_1019(aimRotation(p).method_1021(range));
        class_1297 best=null; double d=range*range;
        for (class_1297 q : p.method_51469().method_8333(p, new class_238(s,e).method_1014(1), z -> z instanceof class_1309 && z != p)) {
            Optional<class_243> hit=q.method_5829().method_992(s,e);
            if (hit.isPresent() && s.method_1025(hit.get())<d) { best=q; d=s.method_1025(hit.get()); }
        }
        return best;
    }

    private static void tickShadowMovement(MinecraftServer server) {
        for (class_3222 p : server.method_3760().method_14571()) {
            Data d = data(p); if (!d.shadowMoving && d.shadowAttackTarget == null) continue;
            class_3218 w = p.method_51469();
            // While the shadow is moving only its floor particles are drawn; the attack branch is
            // skipped.
            if (d.shadowMoving) {
                shadowFloorParticles(w, new class_243(d.shadowX,d.shadowY,d.shadowZ), 8); continue;
            }
            if (w.method_66347(d.shadowAttackTarget) instanceof class_1309 l && l.method_5805()) {
                class_243 shadow = new class_243(d.shadowX,d.shadowY,d.shadowZ);
                class_243 targetFloor = new class_243(l.method_23317(), l.method_23318(), l.method_23321());
                // progress rises as shadowAttackTicks falls: 50 gives 0, 25 gives 0.5, 0 gives 1.
                // Because the shadow position is overwritten with the blend each tick, it closes
                // on the target faster than a straight line would.
                double progress = 1.0 - (Math.max(0, d.shadowAttackTicks) / 50.0);
                class_243 current = shadow.method_35590(targetFloor, Math.min(1.0, progress));
                d.shadowX = current.field_1352; d.shadowY = current.field_1351; d.shadowZ = current.field_1350;
                shadowFloorParticles(w, current, 12);
                // Above 32 ticks the target is lifted; counting from 50 that is the first 17
                // ticks.
                if (d.shadowAttackTicks > 32) {
                    l.method_18800(0,0.28,0); l.method_5784(class_1313.field_6308, new class_243(0,0.12,0));
                } else {
                    double ground = w.method_8624(class_2902.class_2903.field_13203, l.method_31477(), l.method_31479());
                    // Pull-down aims 3 blocks below the heightmap surface but never below one
                    // block above the world's minimum height; while the target is above that depth
                    // it gets an extra downward move.
                    double underground = Math.max(w.method_31607()+1, ground-3);
                    l.method_18800(0,-0.30,0); l.method_5784(class_1313.field_6308, new class_243(0,-0.18,0));
                    if (l.method_23318() > underground) l.method_5784(class_1313.field_6308, new class_243(0,-0.12,0));
                    // field_6017 is reset each pull-down tick.
                    l.field_6017 = 0; particles(w,l.method_73189(),0x050505,8);
                }
                l.field_64356 = true; d.shadowAttackTicks--;
                // On the last tick motion is zeroed and the attack ends by clearing the target.
                if (d.shadowAttackTicks <= 0) {
                    l.method_5875(false); l.field_5960=false; l.method_18799(class_243.field_1353); l.field_64356=true;
                    particles(w,l.method_73189(),0x050505,100); d.shadowAttackTarget=null;
                }
            } else { d.shadowAttackTarget=null; d.shadowAttackTicks=0; }
        }
    }

    private static void tickPerfectShotArrows(MinecraftServer server) {
        Set<UUID> alive = new HashSet<>();
        for (class_3218 world : server.method_3738()) {
            for (class_1297 entity : world.method_27909()) {
                // Only live class_1665 entities owned by a player are considered; everything else
                // in every world is skipped.
                if (!(entity instanceof class_1665 arrow) || !arrow.method_5805() || !(arrow.method_24921() instanceof class_3222 player)) continue;
                Data d = data(player); if (!d.perfectShot || !(player.method_6047().method_31574(KAI_BOW) || player.method_6079().method_31574(KAI_BOW))) continue;
                // Recording the arrow here keeps its target entry from being pruned at the end of
                // the tick.
                alive.add(arrow.method_5667());
                UUID targetId = PERFECT_SHOT_TARGETS.get(arrow.method_5667());
                class_1297 target = targetId == null ? null : world.method_66347(targetId);
                class_1309 living = target instanceof class_1309 candidate ? candidate : null;
                // A target is picked again when none is stored, it is no longer living, or it is
                // the shooter.
                if (living == null || !living.method_5805() || target == player) {
                    class_243 pos = arrow.method_73189();
                    class_238 search = new class_238(pos,pos).method_1014(8.0);
                    // The box search is 8 blocks each way; the squared-distance filter below 64
                    // trims it to a sphere of radius 8, and the nearest wins.
                    target = world.method_8333(player, search, e -> e instanceof class_1309 && e.method_5805() && e != player).stream()
                        .filter(e -> e.method_5707(pos) < 64.0)
                        .min(Comparator.comparingDouble(e -> e.method_5707(pos)))
                        .orElse(null);
                    if (target instanceof class_1309 candidate) { PERFECT_SHOT_TARGETS.put(arrow.method_5667(), target.method_5667()); living = candidate; }
                }
                if (living == null || !living.method_5805()) continue;
                // Aims at 0.82 of the target's height.
                class_243 crit = living.method_73189().method_1031(0,living.method_17682()*0.82,0);
                class_243 steer = crit.method_1020(arrow.method_73189());
                // Steering is skipped within 0.1 blocks of the aim point, where normalising the
                // offset would be unstable.
                if (steer.method_1027() > 0.01) {
                    // Current speed is kept with a floor of 0.45, so slow arrows are sped up.
                    double speed = Math.max(0.45, arrow.method_18798().method_1033());
                    arrow.method_18799(steer.method_1029().method_1021(speed));
                    // Yaw and pitch are rebuilt from the new velocity so the arrow faces where it
                    // flies.
                    arrow.method_36456((float)(Math.atan2(arrow.method_18798().field_1350,arrow.method_18798().field_1352)*180/Math.PI)-90f);
                    arrow.method_36457((float)(Math.atan2(arrow.method_18798().field_1351,Math.sqrt(arrow.method_18798().field_1352*arrow.method_18798().field_1352+arrow.method_18798().field_1350*arrow.method_18798().field_1350))*180/Math.PI));
                }
                if (arrow instanceof class_1667 vanillaArrow) vanillaArrow.method_7439(true);
                if (arrow.field_6012 % 2 == 0) particles(world, crit, 0xFFD9FF, 2);
            }
        }
        PERFECT_SHOT_TARGETS.keySet().removeIf(id -> !alive.contains(id));
    }

    /**
     * Draws a dotted line every 0.5 blocks from the eye for up to 40 blocks, cut short at the
     * first block the ray hits, plus a burst at the end.
     */
    private static void perfectShotTrail(class_3218 w, class_3222 p) {
        class_243 start = p.method_33571();
        class_243 dir = p.method_5828(1);
        class_243 end = start.method_1019(dir.method_1021(40));
        class_3965 hit = w.method_17742(new class_3959(start, end, class_3959.class_3960.field_17558, class_3959.class_242.field_1348, p));
        if (hit.method_17783() != class_239.class_240.field_1333) end = hit.method_17784();
        double length = start.method_1022(end);
        for (double d = .5; d < length; d += .5) particles(w, start.method_1019(dir.method_1021(d)), 0xFFFFFF, 1);
        particles(w, end, 0xFFD9FF, 8);
    }

    private static void slashParticles(class_3218 w, class_1297 attacker, class_1297 target) {
        class_243 center = target.method_73189().method_1031(0,target.method_17682()*.55,0);
        class_243 forward = target.method_73189().method_1020(attacker.method_73189());
        // If attacker and target overlap, the attacker's look vector gives the direction.
        if (forward.method_1027() < .01) forward = attacker.method_5828(1);
        forward = new class_243(forward.field_1352,0,forward.field_1350).method_1029();
        class_243 side = new class_243(-forward.field_1350,0,forward.field_1352);
        for (int i=0;i<13;i++) {
            // t runs from -1.15 to 1.15 in 12 even steps of 2.3/12; the sine term lifts the arc
            // from 0 at the ends to 1.15 at the middle, so i = 6 (t = 0) sits 0.7 above center.
            double t = -1.15 + i*0.19166666666666665;
            class_243 point = center.method_1019(side.method_1021(t*1.35)).method_1031(0,Math.sin((t+1.15)/2.3*Math.PI)*1.15-.45,0);
            particles(w,point,0xFFFFFF,2);
        }
        particles(w,center,0xDDEEFF,8);
    }

    private static void dodgeAnimation(class_3218 w, class_3222 p) {
        class_243 forward = p.method_5828(1);
        class_243 lateral = new class_243(-forward.field_1350,0,forward.field_1352).method_1029();
        // The dodge side is chosen at random, perpendicular to the look direction.
        if (p.method_59922().method_43056()) lateral = lateral.method_1021(-1);
        p.method_18800(lateral.field_1352*.9,.16,lateral.field_1350*.9); p.field_64356=true;
        // Applies class_1294.field_5904 for 12 ticks at amplifier 2, with particles and icon flags
        // as given.
        p.method_6092(new class_1293(class_1294.field_5904,12,2,false,false,true));
        for (int i=0;i<10;i++) {
            class_243 q = p.method_73189().method_1020(lateral.method_1021(i*.18)).method_1031(0,.35+i*.05,0);
            particles(w,q,0xFF2222,2);
        }
        particles(w,p.method_73189().method_1031(0,1,0),0xFFD9FF,14);
    }

    /**
     * Identified by class plus an exact custom name string; a renamed entity no longer matches.
     */
    private static boolean isColosseumKnight(class_1297 e) { return e instanceof class_1632 && e.method_5797() != null && COLOSSEUM_KNIGHT_MARKER.equals(e.method_5797().getString()); }

    private static void buildColosseum(class_3218 w, class_2338 center) {
        // Radius 24 circle: floor at cy-1 out to radius+1, a field_10124 layer at cy inside
        // radius-3, and field_10252 rings 8 high between radius-1 and radius+1.
        int cx=center.method_10263(), cy=center.method_10264(), cz=center.method_10260(); int radius=24;
        for (int dx=-radius-2; dx<=radius+2; dx++) for (int dz=-radius-2; dz<=radius+2; dz++) {
            double dist=Math.sqrt(dx*dx+dz*dz);
            if (dist <= radius+1) {
                w.method_8501(new class_2338(cx+dx,cy-1,cz+dz),class_2246.field_10056.method_9564());
                if (dist < radius-3)w.method_8501(new class_2338(cx+dx,cy,cz+dz),class_2246.field_10124.method_9564());
            }
            for (int y=0;y<8;y++) if (dist >= radius-1 && dist <= radius+1) w.method_8501(new class_2338(cx+dx,cy+y,cz+dz),class_2246.field_10252.method_9564());
        }
        // 16 columns of field_10093, 11 high, every 22.5 degrees on the radius.
        for (int i=0;i<16;i++) { double a=i*Math.PI/8; int x=cx+(int)Math.round(Math.cos(a)*radius), z=cz+(int)Math.round(Math.sin(a)*radius); for(int y=0;y<11;y++) w.method_8501(new class_2338(x,cy+y,z),class_2246.field_10093.method_9564()); }
        // Places field_10124 in a 7-wide, 5-high patch through the wall's three layers, from
        // radius-1 to radius+1 on each side of cz.
        for (int dx=-3;dx<=3;dx++) for(int y=0;y<5;y++) for(int t=radius-1;t<=radius+1;t++){ w.method_8501(new class_2338(cx+dx,cy+y,cz-t),class_2246.field_10124.method_9564()); w.method_8501(new class_2338(cx+dx,cy+y,cz+t),class_2246.field_10124.method_9564()); }
    }

/*
 * Runs two item abilities and the knight fights they lead to; knights exist only in the dream
 * world. An unowned Colosseum Knight hunts the nearest player and drops a Colosseum Echo when a
 * player kills it. Using the Echo summons a weaker, owned knight that guards its owner or a fixed
 * spot and attacks only non-players; its death puts the owner on a seven-minute summon cooldown.
 * Weaver's Memory either puts one of three timed trap states on an entity or places a trap block.
 * Static concurrent maps keyed by UUID or block position carry all state between the use handlers,
 * death handlers and tick loops.
 */

    private static void spawnColosseumKnight(class_3218 w, class_2338 center, UUID owner, boolean summoned) {
        // Knights are never created outside the dream world; summonColosseumKnight checks this
        // too, so it can report the reason to the player.
        if (!w.method_27983().equals(DREAM_WORLD)) return;
        // Discards every Colosseum Knight within eight blocks of the spawn block first, so only
        // one knight stands at a spot. The discarded knights' map entries are left as they are.
        for (class_1297 e : w.method_8333(null, new class_238(center).method_1014(8.0), ShadowSlaveMod::isColosseumKnight)) e.method_31472();
        class_1632 knight = class_1299.field_6117.method_5883(w, class_3730.field_16462);
        // method_5883 can return null, and in that case nothing is spawned and no maps are
        // touched.
        if (knight == null) return;
        knight.method_5808(center.method_10263() + 0.5, center.method_10264(), center.method_10260() + 0.5, 0.0f, 0.0f);
        knight.method_5665(class_2561.method_43470(COLOSSEUM_KNIGHT_MARKER));
        knight.method_5880(true); knight.method_5971(); knight.method_5977(false);
        class_1324 hp = knight.method_5996(class_5134.field_23716);
        // A summoned knight gets half the health of a wild one: 50 against 100.
        float maxHealth = summoned ? 50.0f : 100.0f;
        if (hp != null) hp.method_6192(maxHealth);
        knight.method_6033(maxHealth);
        knight.method_5673(class_1304.field_6169, new class_1799(KNIGHT_HELMET));
        knight.method_5673(class_1304.field_6174, new class_1799(KNIGHT_CHESTPLATE));
        knight.method_5673(class_1304.field_6172, new class_1799(KNIGHT_LEGGINGS));
        knight.method_5673(class_1304.field_6166, new class_1799(KNIGHT_BOOTS));
        knight.method_5673(class_1304.field_6173, new class_1799(class_1802.field_8371));
        knight.method_5673(class_1304.field_6171, new class_1799(class_1802.field_8255));
        /* The knight never drops its equipment. */
        for (class_1304 slot : class_1304.values()) knight.method_5946(slot, 0.0f);
        // Ownership is recorded only after the entity is added, and only for summoned knights.
        // Wild knights stay out of every map and so hunt players.
        w.method_8649(knight);
        if (summoned) {
            SUMMONED_KNIGHTS.add(knight.method_5667());
            KNIGHT_OWNERS.put(knight.method_5667(), owner);
            // Every owned knight starts with a guard position. Follow mode is set afterwards by
            // summonColosseumKnight removing that position.
            if (owner != null) KNIGHT_GUARD_POSITIONS.put(knight.method_5667(), center);
        }
    }

    private static class_1269 summonColosseumKnight(class_3222 p, boolean areaGuard) {
        if (!p.method_51469().method_27983().equals(DREAM_WORLD)) {
            p.method_7353(class_2561.method_43470("§cThe Colosseum Echo can only summon its knight in the Dream World."), true);
            return class_1269.field_5814;
        }
        // The stored tick is compared with the world time.
        int ready = KNIGHT_COOLDOWNS.getOrDefault(p.method_5667(), 0);
        if (ready > p.method_51469().method_75260()) {
            // Adding 19 before dividing by 20 rounds up to whole seconds. For example, 8,400 ticks
            // left gives 8419 / 20 = 420 s, shown as 7m 0s, and 30 ticks left gives 49 / 20 = 2,
            // shown as 0m 2s.
            p.method_7353(class_2561.method_43470("§cThe Colosseum Knight is recovering. Cooldown: " + ((ready - p.method_51469().method_75260() + 19) / 20 / 60) + "m " + ((ready - p.method_51469().method_75260() + 19) / 20 % 60) + "s."), true);
            return class_1269.field_5814;
        }
        // A linear scan of every owned knight for this player's UUID; the checks below keep it to
        // at most one.
        UUID old = KNIGHT_OWNERS.entrySet().stream().filter(e -> e.getValue().equals(p.method_5667())).map(Map.Entry::getKey).findFirst().orElse(null);
        if (old != null) {
            // The lookup uses the player's current world only, so a knight that cannot be found
            // there is treated as gone.
            class_1297 existing = p.method_51469().method_66347(old);
            if (existing != null && existing.method_5805()) {
                p.method_7353(class_2561.method_43470("§cYour Colosseum Knight is already guarding you or an area."), true);
                return class_1269.field_5814;
            }
            /* Dead/recalled entities should not lock a player forever. */
            KNIGHT_OWNERS.remove(old); KNIGHT_GUARD_POSITIONS.remove(old); SUMMONED_KNIGHTS.remove(old);
        }
        // Essence is spent only after every refusal check has passed, so a refused summon costs
        // nothing.
        if (!spendEssence(p, 2)) return class_1269.field_5814;
        // Area mode anchors the knight eight blocks out along the player's facing vector. A player
        // at (0, 64, 0) facing +z anchors at block (0, 64, 8); personal mode uses the player's own
        // block.
        class_2338 anchor = areaGuard ? class_2338.method_49638(p.method_73189().method_1019(p.method_5828(1.0f).method_1021(8.0))) : p.method_24515();
        spawnColosseumKnight(p.method_51469(), anchor, p.method_5667(), true);
        // spawnColosseumKnight always stores a guard position for an owned knight, so personal
        // mode removes it right away to turn the knight into a follower. The stale entries were
        // cleared above, so the scan finds only the new knight.
        if (!areaGuard) KNIGHT_OWNERS.entrySet().stream().filter(e -> e.getValue().equals(p.method_5667())).map(Map.Entry::getKey).findFirst().ifPresent(KNIGHT_GUARD_POSITIONS::remove);
        // When method_68878 returns false, one item is taken from the main-hand stack.
        if (!p.method_68878()) {
            p.method_6047().method_7934(1);
        }
        bossNotice(p, class_2561.method_43470(areaGuard ? "§7The Colosseum Knight is bound to guard this area." : "§7The Colosseum Knight rises to guard you. Sneak while using another Echo to guard an area."), 100);
        return class_1269.field_5812;
    }

    private static void handleColosseumKnightDeath(class_1632 knight, class_3222 killer) {
        UUID id = knight.method_5667();
        // All three tracking entries are removed before anything else, so the player can summon
        // again once the cooldown ends.
        UUID owner = KNIGHT_OWNERS.remove(id);
        KNIGHT_GUARD_POSITIONS.remove(id);
        boolean summoned = SUMMONED_KNIGHTS.remove(id);
        if (owner != null) {
            // 8,400 ticks is the seven minutes named in the message at 20 ticks per second, counted
            // in world time whether the owner is online, respawned or back.
            KNIGHT_COOLDOWNS.put(owner, (int) killer.method_51469().method_75260() + 8400);
        }
        /* Only a knight that was not summoned drops an Echo in the Dream World. */
        if (!summoned && killer.method_51469().method_27983().equals(DREAM_WORLD)) {
            killer.method_51469().method_8649(new class_1542(killer.method_51469(),
                    knight.method_23317(), knight.method_23318(), knight.method_23321(), new class_1799(COLOSSEUM_ECHO)));
            bossNotice(killer, class_2561.method_43470("§dThe Colosseum Knight leaves behind a Colosseum Echo."), 100);
        }
        if (summoned && owner != null) {
            class_3222 p = killer.method_51469().method_8503().method_3760().method_14602(owner);
            if (p != null) bossNotice(p, class_2561.method_43470("§cYour Colosseum Knight has fallen. The Echo will recover for 7 minutes."), 100);
        }
    }

    /**
     * Handles deaths with no killing player. A wild knight dying this way drops nothing, and only
     * a summoned one with an owner starts the cooldown.
     */
    private static void handleColosseumKnightNonPlayerDeath(class_1632 knight) {
        UUID id = knight.method_5667();
        UUID owner = KNIGHT_OWNERS.remove(id);
        KNIGHT_GUARD_POSITIONS.remove(id);
        if (SUMMONED_KNIGHTS.remove(id) && owner != null) {
            class_3222 p = knight.method_73183().method_8503().method_3760().method_14602(owner);
            KNIGHT_COOLDOWNS.put(owner, (int) knight.method_73183().method_75260() + 8400);
            if (p != null) bossNotice(p, class_2561.method_43470("§cYour Colosseum Knight has fallen. The Echo will recover for 7 minutes."), 100);
        }
    }

    private static void tickCreativeKnightTaunts(MinecraftServer server) {
        // Iterates over a copy of the keys because entries are removed inside the loop.
        for (UUID id : new HashSet<>(CREATIVE_KNIGHT_PUNK_UNTIL.keySet())) {
            class_3222 p = server.method_3760().method_14602(id); Integer until = CREATIVE_KNIGHT_PUNK_UNTIL.get(id);
            if (p == null || until == null || p.field_6012 >= until) {
                CREATIVE_KNIGHT_PUNK_UNTIL.remove(id);
                CREATIVE_KNIGHT_THROW_TICK.remove(id);
                CREATIVE_KNIGHT_GRABBERS.remove(id);
                continue;
            }
            Integer throwAt = CREATIVE_KNIGHT_THROW_TICK.get(id);
            // The throw fires once: its tick and grabber entries are removed, and the taunt
            // message keeps showing until the end tick.
            if (throwAt != null && p.field_6012 >= throwAt) {
                UUID knightId = CREATIVE_KNIGHT_GRABBERS.remove(id);
                CREATIVE_KNIGHT_THROW_TICK.remove(id);
                class_1297 knight = knightId == null ? null : p.method_51469().method_66347(knightId);
                // Pushes the player directly away from the grabbing knight, or along the player's
                // facing vector if that knight cannot be found.
                class_243 away = knight == null ? p.method_5828(1.0f) : p.method_73189().method_1020(knight.method_73189());
                // Falls back to +z when the direction is shorter than 0.1 (squared length under
                // 0.01), so normalizing never divides by almost zero.
                if (away.method_1027() < 0.01) away = new class_243(0.0, 0.0, 1.0);
                // For example, a player at (3, 64, 4) and a knight at (0, 64, 0) give the
                // direction (0.6, 0, 0.8). Scaled by 1.2 and lifted, the velocity becomes (0.72,
                // 0.75, 0.96).
                p.method_18799(away.method_1029().method_1021(1.2).method_1031(0.0, 0.75, 0.0));
                p.field_64356 = true;
            }
            p.method_7353(class_2561.method_43470("§cKnight: You're a punk."), true);
        }
    }

    private static void tickColosseumKnights(MinecraftServer server) {
        for (class_3218 w : server.method_3738()) {
            java.util.Iterator<class_1297> it = w.method_27909().iterator();
            while (it.hasNext()) {
                class_1297 e = it.next();
                if (!isColosseumKnight(e) || !(e instanceof class_1632 knight)) continue;
                // Any knight found outside the dream world is discarded every tick, whether it is
                // owned or not.
                if (!w.method_27983().equals(DREAM_WORLD)) { knight.method_31472(); continue; }
                UUID owner = KNIGHT_OWNERS.get(knight.method_5667());
                class_3222 ownerPlayer = owner == null ? null : server.method_3760().method_14602(owner);
                class_2338 guard = KNIGHT_GUARD_POSITIONS.get(knight.method_5667());
                // An owned knight must never keep its own owner as a target.
                if (ownerPlayer != null && knight.method_5968() == ownerPlayer) knight.method_5980(null);
                class_1309 target = null;
                /* Unowned knights hunt the nearest player; owned knights ignore every
                   player and pick the closest living non-player entity near their anchor. */
                class_243 anchor = guard == null && ownerPlayer != null ? ownerPlayer.method_73189()
                        : guard == null ? knight.method_73189() : class_243.method_24953(guard);
                if (owner == null) {
                    if (w.method_18459(knight.method_23317(), knight.method_23318(), knight.method_23321(), 20.0, false) instanceof class_3222 nearest) target = nearest;
                } else {
                    class_238 search = new class_238(anchor, anchor).method_1014(20.0);
                    for (class_1297 candidate : w.method_8333(knight, search, z -> z instanceof class_1309 l && l.method_5805() && z != ownerPlayer && z != knight && !(z instanceof class_1531))) {
                        // The predicate cannot skip every player, since only the owner is excluded
                        // by identity, so other players are dropped here.
                        if (candidate instanceof class_3222) continue;
                        // Keeps the candidate closest to the anchor, not to the knight, so a guard
                        // protects its spot or its owner first.
                        if (target == null || candidate.method_5707(anchor) < target.method_5707(anchor)) target = (class_1309) candidate;
                    }
                }
                // The knight walks back toward its owner only in follow mode and only when more
                // than five blocks away, with or without a target.
                if (ownerPlayer != null && guard == null && knight.method_5739(ownerPlayer) > 5.0f) knight.method_5942().method_6335(ownerPlayer, 1.1);
                // With no target the knight does nothing more this tick.
                if (target == null) continue;
                knight.method_5980(target);
                double dist = knight.method_5739(target);
                // Both attacks fire only on exact multiples of the knight's tick count, so the
                // loop must run every tick. At tick 400 both can fire, because 400 % 25 and 400 %
                // 80 are both 0.
                if (dist <= 3.2 && knight.field_6012 % 25 == 0) { damage(target, knight.method_48923().method_48812(knight), 8.0f); slashParticles(w, knight, target); }
                if (dist <= 15.0 && knight.field_6012 % 80 == 0) knightLongSlash(w, knight, target);
            }
        }
    }

    private static void knightLongSlash(class_3218 w, class_1632 knight, class_1309 target) {
        class_243 start = knight.method_73189().method_1031(0.0, 1.35, 0.0);
        class_243 end = target.method_73189().method_1031(0.0, target.method_17682() * 0.55, 0.0);
        // The particle line is capped at 16 blocks, but the hitbox below still spans the whole
        // start-to-end box.
        class_243 delta = end.method_1020(start); double length = Math.min(16.0, delta.method_1033());
        // Returns when the points are almost the same, so normalizing never acts on a near-zero
        // vector.
        if (length < 0.1) return; class_243 dir = delta.method_1029();
        // Particles go every 0.35 blocks starting at 0.5. A length of 5 gives points at 0.5, 0.85,
        // up to 4.7, which is 13 in all.
        for (double d = 0.5; d <= length; d += 0.35) particles(w, start.method_1019(dir.method_1021(d)), 0xFFFFFF, 3);
        // An axis-aligned box around the two points, grown 0.9 on each side, so a diagonal slash
        // also hits anything inside its bounding box.
        class_238 hitbox = new class_238(start, end).method_1009(0.9, 0.9, 0.9);
        // An owned knight's slash spares players, as its targeting does.
        for (class_1297 e : w.method_8333(knight, hitbox, z -> z instanceof class_1309 l && l.method_5805() && !(z instanceof class_3222 && KNIGHT_OWNERS.containsKey(knight.method_5667())))) {
            class_1309 victim = (class_1309)e;
            // The timed effect is added only when damage reports the hit as landed.
            if (damage(victim, knight.method_48923().method_48812(knight), 10.0f)) victim.method_6092(new class_1293(class_1294.field_5909, 30, 1, false, false, true));
        }
        w.method_8396(null, knight.method_24515(), class_3417.field_14706, class_3419.field_15248, 1.1f, 1.5f);
    }

    private static void applyWeaverMemory(class_3222 owner, class_1297 target) {
        if (target == owner) return;
        int mode = WEAVER_TRAP_MODE.getOrDefault(owner.method_5667(), 0);
        // An item cooldown ends the call before any essence is spent.
        if (owner.method_7357().method_7904(new class_1799(WEAVER_MEMORY))) return;
        if (!spendEssence(owner, 2)) return;
        // Each mode stores its own expiry: mode 0 lasts 300 ticks and resets the escape progress,
        // mode 1 lasts 100 and mode 2 lasts 80. Each effect's duration matches its stored expiry.
        if (target instanceof class_1309 living) switch (mode) {
            case 0 -> { WEAVER_TRAPS.put(living.method_5667(), (int) owner.method_51469().method_75260() + 300); WEAVER_TRAP_ESCAPE_PROGRESS.put(living.method_5667(), 0); WEAVER_TRAP_ESCAPE_SNEAKING.put(living.method_5667(), false); living.method_6092(new class_1293(class_1294.field_5909, 300, 4, false, false, true)); }
            case 1 -> { WEAVER_WIRE_TRAPS.put(living.method_5667(), (int) owner.method_51469().method_75260() + 100); living.method_6092(new class_1293(class_1294.field_5909, 100, 2, false, false, true)); living.method_6092(new class_1293(class_1294.field_5899, 100, 0, false, false, true)); }
            default -> { WEAVER_INVERSE_SPELLS.put(living.method_5667(), (int) owner.method_51469().method_75260() + 80); living.method_6092(new class_1293(class_1294.field_5916, 80, 0, false, false, true)); }
        } else { target.method_18799(class_243.field_1353); target.field_64356 = true; }
        particles(owner.method_51469(), target.method_73189().method_1031(0.0, 1.0, 0.0), 0xD9B3FF, 32);
        owner.method_7357().method_62835(new class_1799(WEAVER_MEMORY), 10);
        owner.method_7353(class_2561.method_43470("§dWeaver's Memory ensnares " + target.method_5477().getString() + " with a " + weaverTrapName(mode) + "."), true);
    }

    private static class_1269 useWeaverMemory(class_3222 p, class_1268 hand, class_3965 hit) {
        int mode = WEAVER_TRAP_MODE.getOrDefault(p.method_5667(), 0);
        if (p.method_5715()) {
            // Sneaking only cycles the mode, 0 to 1 to 2 and back to 0, and costs no essence.
            mode = (mode + 1) % 3;
            WEAVER_TRAP_MODE.put(p.method_5667(), mode);
            p.method_7353(class_2561.method_43470("§dWeaver's Memory selected: §f" + weaverTrapName(mode) + "§d. Right-click the ground to place it."), true);
            return class_1269.field_5812;
        }
        // The trap goes in the block next to the clicked face, not in the clicked block.
        class_2338 pos = hit.method_17777().method_10093(hit.method_17780());
        // The target block must be air, and the block under it must pass method_26212.
        if (!p.method_51469().method_8320(pos).method_26215() || !p.method_51469().method_8320(pos.method_10074()).method_26212(p.method_51469(), pos.method_10074())) {
            p.method_7353(class_2561.method_43470("§cThe trap needs an empty space on solid ground."), true);
            return class_1269.field_5814;
        }
        if (PLACED_WEAVER_TRAPS.containsKey(pos)) { p.method_7353(class_2561.method_43470("§cA Weaver trap is already here."), true); return class_1269.field_5814; }
        if (!spendEssence(p, 2)) return class_1269.field_5814;
        // Each mode places its own block type, and the mode is also kept in the trap record.
        class_2248 block = mode == 0 ? class_2246.field_10343 : mode == 1 ? class_2246.field_10589 : class_2246.field_22089;
        p.method_51469().method_8501(pos, block.method_9564());
        // Each trap's record stores its own world, but the map is keyed by position alone, as
        // checked above.
        PLACED_WEAVER_TRAPS.put(pos, new PlacedWeaverTrap(p.method_51469().method_27983(), mode, p.method_5667(), p.method_51469().method_75260() + 1_200L));
        p.method_7357().method_62835(new class_1799(WEAVER_MEMORY), 10);
        p.method_7353(class_2561.method_43470("§dPlaced Weaver trap: §f" + weaverTrapName(mode)), true);
        particles(p.method_51469(), class_243.method_24953(pos), 0xD9B3FF, 18);
        return class_1269.field_5812;
    }

/*
 * Runs the server-side effects for the Weaver traps, the dream-world encounter builds, Sword
 * Domain falling swords and white fire, all kept in static maps and sets keyed by entity UUID or
 * block position. The tick methods scan players, worlds or entities, check the stored deadlines
 * and apply effects, particles and action-bar messages. Trap state is written either by the
 * Weaver's timed attacks or by a player stepping into a placed trap. The cobweb, wire and inverse
 * maps are then read and cleared by the per-player loop in tickWeaverEncounters.
 */

	/**
	 * Any mode other than 1 or 2 falls to "Cobweb Trap".
	 */
	private static String weaverTrapName(int mode) { return switch (mode) { case 1 -> "Wire Trap"; case 2 -> "Inverted Spell"; default -> "Cobweb Trap"; }; }
	private static void triggerPlacedWeaverTrap(class_3222 player, class_2338 pos, PlacedWeaverTrap trap) {
		// Does nothing if the trap belongs to another world or the player is its owner, so owners
		// can walk over their own traps.
		if (trap.world != player.method_51469().method_27983() || trap.owner.equals(player.method_5667())) return;
		// Removes the map entry and replaces the block before applying the effect, so a trap fires
		// at most once.
		PLACED_WEAVER_TRAPS.remove(pos); player.method_51469().method_8501(pos, class_2246.field_10124.method_9564());
		// Arrow cases do not fall through. Only mode 0 resets escape progress and the sneak state,
		// so a fresh cobweb always needs 8 new presses.
		switch (trap.mode) { case 0 -> { WEAVER_TRAPS.put(player.method_5667(), (int) player.method_51469().method_75260() + 300); WEAVER_TRAP_ESCAPE_PROGRESS.put(player.method_5667(), 0); WEAVER_TRAP_ESCAPE_SNEAKING.put(player.method_5667(), false); player.method_7353(class_2561.method_43470("§fA cobweb trap catches you! Mash Sneak (Shift) 8 times to escape."), true);} case 1 -> { WEAVER_WIRE_TRAPS.put(player.method_5667(), (int) player.method_51469().method_75260() + 100); player.method_6092(new class_1293(class_1294.field_5909, 100, 2, false, false, true)); player.method_6092(new class_1293(class_1294.field_5899, 100, 0, false, false, true)); player.method_7353(class_2561.method_43470("§7A wire trap cuts into your legs."), true);} case 2 -> { WEAVER_INVERSE_SPELLS.put(player.method_5667(), (int) player.method_51469().method_75260() + 80); player.method_7353(class_2561.method_43470("§fAn inverted spell turns your controls around!"), true);} }
		particles(player.method_51469(), player.method_73189().method_1031(0.0, 1.0, 0.0), 0xD9B3FF, 32);
	}
	/**
	 * Every tick, drops traps whose world is gone, whose expiry has passed, or whose block no
	 * longer matches the type for its mode. Otherwise it fires the trap on the first player whose
	 * bounding box meets the block.
	 */
	private static void tickPlacedWeaverTraps(MinecraftServer server) {
		for (Map.Entry<class_2338, PlacedWeaverTrap> entry : PLACED_WEAVER_TRAPS.entrySet()) {
			class_2338 pos = entry.getKey(); PlacedWeaverTrap trap = entry.getValue(); class_3218 world = server.method_3847(trap.world);
			// Mode picks the expected block: 0 uses field_10343, 1 uses field_10589, and anything
			// else uses field_22089; a broken or replaced block removes the trap.
			if (world == null || trap.expiry <= world.method_75260() || !world.method_8320(pos).method_27852(trap.mode == 0 ? class_2246.field_10343 : trap.mode == 1 ? class_2246.field_10589 : class_2246.field_22089)) { PLACED_WEAVER_TRAPS.remove(pos); continue; }
			// The break stops after the first overlapping player, so at most one player is handled
			// per trap per tick.
			for (class_3222 player : server.method_3760().method_14571()) if (player.method_51469() == world && !trap.owner.equals(player.method_5667()) && player.method_5829().method_994(new class_238(pos))) { triggerPlacedWeaverTrap(player, pos, trap); break; }
		}
	}
	/**
	 * The static set holds world-key strings, so the build runs once per world per server process;
	 * later calls return at the add check.
	 */
	private static void ensureDreamEncounters(class_3218 world) {
		// Seeding with the world seed keeps positions stable across restarts. nextInt(1201)-600
		// gives x and z in -600..600, and the cave sits 90 east and 20 south of the colosseum.
		String key = world.method_27983().method_29177().toString(); if (!DREAM_ENCOUNTERS.add(key)) return; Random random = new Random(world.method_8412() ^ 0x57EA7EL); int x=random.nextInt(1201)-600,z=random.nextInt(1201)-600; class_2338 col=new class_2338(x,80,z); buildColosseum(world,col); spawnColosseumKnight(world,col,null,false); class_2338 cave=new class_2338(x+90,80,z+20); buildWeaverCave(world,cave); spawnWeaver(world,cave.method_10069(0,1,0));
	}
	/**
	 * Carves a cylinder of radius 10 and height 8 (y 0..7). The later wall pass overwrites rings
	 * with r from 9 to 11 and builds full 21x21 floor and ceiling layers. It then places 64
	 * field_10343 blocks on a 2-block grid at y 0 and opens a 1x2 gap at (0,-10), where r=10 had
	 * been wall.
	 */
	private static void buildWeaverCave(class_3218 world, class_2338 c){ for(int dx=-10; dx<=10; dx++) for(int dz=-10; dz<=10; dz++) for(int y=-1; y<=8; y++){ double r=Math.sqrt(dx*dx+dz*dz); class_2338 p=c.method_10069(dx,y,dz); if(r<=10&&y<=7) world.method_8501(p,class_2246.field_10124.method_9564()); if((r>=9&&r<=11)||y==-1||y==8) world.method_8501(p,class_2246.field_28888.method_9564()); } for(int dx=-7; dx<=7; dx+=2) for(int dz=-7; dz<=7; dz+=2) world.method_8501(c.method_10069(dx,0,dz),class_2246.field_10343.method_9564()); world.method_8501(c.method_10069(0,0,-10),class_2246.field_10124.method_9564()); world.method_8501(c.method_10069(0,1,-10),class_2246.field_10124.method_9564()); }
	/**
	 * Returns without spawning if the entity cannot be created. It centres the entity on the
	 * block, names it, and sets an attribute base and the current value to 100 before adding it to
	 * the world.
	 */
	private static void spawnWeaver(class_3218 world, class_2338 pos){ class_1628 spider=class_1299.field_6079.method_5883(world,class_3730.field_16462); if(spider!=null){ spider.method_5808(pos.method_10263()+0.5,pos.method_10264(),pos.method_10260()+0.5,0,0); spider.method_5665(class_2561.method_43470("The Weaver")); spider.method_5880(true); spider.method_5971(); class_1324 hp=spider.method_5996(class_5134.field_23716); if(hp!=null) hp.method_6192(100); spider.method_6033(100); world.method_8649(spider);} }
	/**
	 * Matches on type and the exact display name, so any such entity named "The Weaver" is treated
	 * as the Weaver.
	 */
	private static boolean isWeaver(class_1297 e){ return e instanceof class_1628 && e.method_5797()!=null && e.method_5797().getString().equals("The Weaver"); }
	/**
	 * Only the dream world runs the Weaver attacks, while the per-player loop below applies and
	 * expires trap effects in every world.
	 */
	private static void tickWeaverEncounters(MinecraftServer server) {
		for (class_3218 world : server.method_3738()) if (world.method_27983().equals(DREAM_WORLD)) { ensureDreamEncounters(world);
		// Each Weaver targets the player found by the lookup with range 24, and its tick counter
		// times three attacks: every 60 ticks within 22 blocks, 100 within 18, and 160 within 20.
		// These can coincide; at 300 both the 60 and 100 attacks fire. The string trail steps 0.35
		// from 0.5 toward the target, so d=7 draws 19 points.
		for (class_1297 e : world.method_27909()) if (isWeaver(e)&&e instanceof class_1628 weaver&&world.method_18459(weaver.method_23317(),weaver.method_23318(),weaver.method_23321(),24,false) instanceof class_3222 player){ double d=weaver.method_5739(player); class_243 o=weaver.method_73189().method_1031(0,1.2,0),t=player.method_73189().method_1031(0,1,0); if(weaver.field_6012%60==0&&d<=22){ for(double s=0.5;s<d;s+=0.35) particles(world,o.method_1019(t.method_1020(o).method_1029().method_1021(s)),0xFFFFFF,2); world.method_8501(player.method_24515(),class_2246.field_10343.method_9564()); WEAVER_TRAPS.put(player.method_5667(), (int) player.method_51469().method_75260() + 300); WEAVER_TRAP_ESCAPE_PROGRESS.put(player.method_5667(),0); WEAVER_TRAP_ESCAPE_SNEAKING.put(player.method_5667(),false); player.method_7353(class_2561.method_43470("§fThe Weaver's strings wrap around you. Mash Sneak (Shift) 8 times to break free."),true);} if(weaver.field_6012%100==0&&d<=18){ WEAVER_WIRE_TRAPS.put(player.method_5667(), (int) player.method_51469().method_75260() + 100); player.method_6092(new class_1293(class_1294.field_5909,100,2,false,false,true)); player.method_6092(new class_1293(class_1294.field_5899,100,0,false,false,true)); particles(world,player.method_73189(),0xFFFFFF,26); player.method_7353(class_2561.method_43470("§7A wire trap cuts into your legs."),true);} if(weaver.field_6012%160==0&&d<=20){ WEAVER_INVERSE_SPELLS.put(player.method_5667(), (int) player.method_51469().method_75260() + 80); player.method_7353(class_2561.method_43470("§fThe Weaver inverts your camera."),true); particles(world,player.method_73189().method_1031(0,1,0),0xFFFFFF,40);} } }
		// Escape progress counts each new press of sneak, not ticks held.
		for (class_3222 player : server.method_3760().method_14571()) { Integer trap=WEAVER_TRAPS.get(player.method_5667()); if(trap!=null){ boolean expired=trap<=player.method_51469().method_75260(); boolean sneaking=player.method_5715(); boolean wasSneaking=WEAVER_TRAP_ESCAPE_SNEAKING.getOrDefault(player.method_5667(),false); int progress=WEAVER_TRAP_ESCAPE_PROGRESS.getOrDefault(player.method_5667(),0); if(sneaking&&!wasSneaking){ progress++; WEAVER_TRAP_ESCAPE_PROGRESS.put(player.method_5667(),progress); player.method_7353(class_2561.method_43470("§fEscape the cobweb: §d"+progress+"§f/8"),true);} WEAVER_TRAP_ESCAPE_SNEAKING.put(player.method_5667(),sneaking); boolean escaped=progress>=8; if(expired||escaped){ WEAVER_TRAPS.remove(player.method_5667()); WEAVER_TRAP_ESCAPE_PROGRESS.remove(player.method_5667()); WEAVER_TRAP_ESCAPE_SNEAKING.remove(player.method_5667()); player.method_7353(class_2561.method_43470(escaped?"§aYou mash free of the Weaver's cobweb trap.":"§aThe cobweb trap dissolves."),true);} else { player.method_6092(new class_1293(class_1294.field_5909,25,4,false,false,true)); particles(player.method_51469(),player.method_73189(),0xFFFFFF,2);} } Integer wire=WEAVER_WIRE_TRAPS.get(player.method_5667()); if(wire!=null&&wire<=player.method_51469().method_75260()) WEAVER_WIRE_TRAPS.remove(player.method_5667()); Integer inverse=WEAVER_INVERSE_SPELLS.get(player.method_5667()); if(inverse!=null){ if(inverse<=player.method_51469().method_75260()){ WEAVER_INVERSE_SPELLS.remove(player.method_5667()); player.method_7353(class_2561.method_43470("§aYour camera returns to normal."),true); player.method_7353(class_2561.method_43470("controls remain normal"),true);} else if(player.field_6012%5==0){ teleport(player,player.method_51469(),player.method_23317(),player.method_23318(),player.method_23321(),player.method_36454()+180,-player.method_36455()); player.method_7353(class_2561.method_43470("controls are reversed"),true);} } Integer creativeTrap=CREATIVE_WEAVER_PUNK_UNTIL.get(player.method_5667()); if(creativeTrap!=null&&creativeTrap>player.field_6012&&player.field_6012%20==0){ player.method_7353(class_2561.method_43470("§fYou fell into my trap."),true);} if(player.method_51469().method_27983().equals(DREAM_WORLD)) for(class_1297 weaver:player.method_51469().method_8333(player,player.method_5829().method_1014(14),ShadowSlaveMod::isWeaver)) if(player.method_68878()){ Integer until=CREATIVE_WEAVER_PUNK_UNTIL.get(player.method_5667()); if(until==null||until<=player.field_6012){ CREATIVE_WEAVER_PUNK_UNTIL.put(player.method_5667(),player.field_6012+100); player.method_7336(class_1934.field_9215); player.method_5673(class_1304.field_6169,class_1799.field_8037); player.method_5673(class_1304.field_6174,class_1799.field_8037); player.method_5673(class_1304.field_6172,class_1799.field_8037); player.method_5673(class_1304.field_6166,class_1799.field_8037); player.method_31548().method_5447(player.method_31548().method_67532(),class_1799.field_8037); player.method_7353(class_2561.method_43470("§fYou fell into my trap."),false);} } }
	}
	/**
	 * Removes swords outside any active swords domain. For the rest, it counts down per-target hit
	 * cooldowns, then deals 8 damage to living entities in the widened box while falling faster
	 * than 0.01 per tick; a successful hit blocks that target for 12 ticks. A sword is pinned only
	 * when grounded, or when it is older than 10 ticks, has zero vertical speed and sits within
	 * 0.5 of the column's heightmap.
	 */
	private static void tickFallingSwords(MinecraftServer server) { for (class_3218 world : server.method_3738()) for (class_1297 entity : world.method_27909()) if (entity instanceof class_1542 sword && isDomainFallingSword(sword)) { if (!inActiveSwordDomain(server,world,sword.method_73189())) { FALLING_SWORD_CONTACT_COOLDOWNS.remove(sword.method_5667()); sword.method_31472(); continue; } Map<UUID,Integer> contacts=FALLING_SWORD_CONTACT_COOLDOWNS.computeIfAbsent(sword.method_5667(),k->new HashMap<>()); contacts.replaceAll((id,t)->t-1); contacts.entrySet().removeIf(e->e.getValue()<=0); if(!sword.method_24828()&&sword.method_18798().field_1351<-0.01) for(class_1297 hit:sword.method_73183().method_8333(sword,sword.method_5829().method_1009(0.2,0.45,0.2),e->e instanceof class_1309 living&&living.method_5805())) if(!contacts.containsKey(hit.method_5667())&&damage(hit,world.method_48963().method_48831(),8F)){ contacts.put(hit.method_5667(),12); particles(world,hit.method_73189(),0xFFFFFF,24);} if(!sword.method_24828()&&(sword.field_6012<=10||sword.method_18798().field_1351!=0||!(sword.method_23318()<=world.method_8624(class_2902.class_2903.field_13197,sword.method_31477(),sword.method_31479())+0.5))) continue; double y=groundSwordY(world,sword); if(sword.method_23318()>y+0.08) sword.method_5859(sword.method_23317(),y+0.04,sword.method_23321()); sword.method_5875(true); sword.method_18799(class_243.field_1353); sword.method_6989(); } }
	/**
	 * Requires both the FALLING_SWORD item and the exact colour-coded name, so plain dropped
	 * swords are ignored.
	 */
	private static boolean isDomainFallingSword(class_1542 entity) { return entity.method_6983().method_31574(FALLING_SWORD) && entity.method_5797() != null && FALLING_SWORD_MARKER.equals(entity.method_5797().getString()); }
	/**
	 * True when any player in the same world has a running "swords" domain within 25 blocks of the
	 * position.
	 */
	private static boolean inActiveSwordDomain(MinecraftServer server, class_3218 world, class_243 pos) { for (class_3222 owner : server.method_3760().method_14571()) { Data data = data(owner); if (owner.method_51469() == world && data.domainTicks > 0 && data.domainKind.equals("swords") && owner.method_73189().method_1022(pos) <= 25) return true; } return false; }
	/**
	 * Returns the higher of the entity's block Y and the column's heightmap top, plus 0.04. With
	 * block Y 64 and heightmap 70 it returns 70.04, and tickFallingSwords only ever moves a sword
	 * down onto this height.
	 */
	private static double groundSwordY(class_3218 world, class_1297 target) { class_2338 base = target.method_24515(); int y = world.method_8624(class_2902.class_2903.field_13197, base.method_10263(), base.method_10260()); return Math.max(base.method_10264(),y)+0.04; }
	/**
	 * tickWhiteFire reapplies method_5639(4) every tick while the entity stays in the set.
	 */
	private static void igniteWhiteFire(class_1309 entity) { WHITE_FIRE.add(entity.method_5667()); entity.method_5639(4); }
	/**
	 * Iterates a copy so entries can be removed mid-loop, and searches every world for the UUID.
	 * The fire is refreshed while the entity is living, alive and method_5799 is false. Otherwise
	 * the UUID is dropped and, if the entity was found, method_5646 is called on it.
	 */
	private static void tickWhiteFire(MinecraftServer server) { for (UUID id : new HashSet<>(WHITE_FIRE)) { class_1297 found=null; for(class_3218 world:server.method_3738()){ class_1297 candidate=world.method_66347(id); if(candidate!=null){found=candidate;break;} } if(found instanceof class_1309 living&&living.method_5805()&&!living.method_5799()){ living.method_5639(4); if(living.field_6012%3==0) particles((class_3218)living.method_73183(),living.method_73189(),0xFFFFFF,5);} else { WHITE_FIRE.remove(id); if(found instanceof class_1309 living) living.method_5646(); } } }
	/**
	 * Dust particles use size 1 and a default count of 18, drawn one block above the position;
	 * shadow floor particles sit 0.04 up with almost no vertical spread. restoreSwordDomainPlayers
	 * resets every player on the server whose swordDomainForced flag is set, whichever owner set
	 * it.
	 */
	private static class_2390 dust(int color){ return new class_2390(color,1); } private static void particles(class_3218 world,class_243 pos,int color){ particles(world,pos,color,18); } private static void particles(class_3218 world,class_243 pos,int color,int count){ world.method_65096(dust(color),pos.field_1352,pos.field_1351+1,pos.field_1350,count,0.5,0.7,0.5,0.02); } private static void shadowFloorParticles(class_3218 world,class_243 pos,int count){ world.method_65096(dust(0x080808),pos.field_1352,pos.field_1351+0.04,pos.field_1350,count,0.32,0.015,0.32,0.012); } private static void restoreSwordDomainPlayers(class_3222 owner){ for(class_3222 victim:owner.method_51469().method_8503().method_3760().method_14571()){ Data victimData=data(victim); if(victimData.swordDomainForced){ victim.method_7336(victimData.previousGameMode); victimData.swordDomainForced=false; victim.method_7353(class_2561.method_43470("§7Sword Domain ended: your previous game mode was restored."),true);} } }

/*
 * Tracks per-player aspect powers, a Dream dimension and an awakening trial on top of the Data
 * record that data(p) returns, plus static ConcurrentHashMaps keyed by player UUID for return
 * points, cooldowns and flame-use timestamps. awaken arms a trial, tickAwakening carries it across
 * repeated calls, and finishAwakening copies awakeningAspect into aspect. enterDream and
 * leaveDream are a pair that share the DREAM_RETURN maps. tickDream and tickFlaws apply per-call
 * effects chosen by aspect and current world, and clearCooldownState wipes every cooldown map for
 * one UUID together with the Data timers.
 */

    /**
     * Walks from s along d in whole steps from 1 to 20, floors each point to a block, and stops at
     * the first block whose lower-cased display name contains "glass". It returns the centre of
     * the neighbouring block in the method_5735 direction, or null when none of the 20 steps
     * matches. For example, a match at step 3 gives the block beside floor(s + 3d).
     */
    private static class_243 findGlass(class_3218 w, class_3222 p) {
        class_243 s = p.method_33571();
        class_243 d = p.method_5828(1);
        for (int i = 1; i <= 20; i++) {
            class_2338 b = class_2338.method_49638(s.method_1019(d.method_1021(i)));
            var state = w.method_8320(b);
            String blockName = state.method_26204().method_9518().getString().toLowerCase();
            if (blockName.contains("glass"))
                return class_243.method_24955(b.method_10093(p.method_5735()));
        }
        return null;
    }

    /**
     * Covers a disc of radius 25 around p, which is every column with dx²+dz² ≤ 625, about 1,960
     * columns. Each column gets one dust particle just above the method_8598 height. The block
     * type for the sparser particles comes from kind, and any kind not listed falls to the default
     * block.
     */
    private static void groundDomainParticles(class_3218 w, class_243 p, int color, String kind) {
        int radius = 25;
        for (int dx = -radius; dx <= radius; dx++) {
            for (int dz = -radius; dz <= radius; dz++) {
                if (dx * dx + dz * dz > radius * radius) continue;
                class_2338 column = class_2338.method_49637(p.field_1352 + dx, p.field_1351, p.field_1350 + dz);
                class_2338 ground = w.method_8598(class_2902.class_2903.field_13197, column);
                double px = ground.method_10263() + 0.5, py = ground.method_10264() + 0.04, pz = ground.method_10260() + 0.5;
                w.method_65096(dust(color), px, py, pz, 1, 0, 0, 0, 0);
                // Block particles only on a sparse subset of the columns
                if (((dx * 31 + dz) & 3) == 0) {
                    class_2680 state = switch (kind) {
                        case "shadow", "soul" -> class_2246.field_10540.method_9564();
                        case "flame" -> class_2246.field_10036.method_9564();
                        case "glass" -> class_2246.field_10033.method_9564();
                        default -> class_2246.field_10085.method_9564();
                    };
                    w.method_65096(new class_2388(class_2398.field_11217, state), px, py, pz, 1, 0, 0, 0, .01);
                }
            }
        }
    }

    /**
     * Needs all four glass pieces worn in their own slots; an empty slot fails here, although the
     * glass check in tickFlaws accepts one.
     */
    private static boolean glassSet(class_3222 p) {
        return p.method_6118(class_1304.field_6169).method_31574(GLASS_HELMET) && p.method_6118(class_1304.field_6174).method_31574(GLASS_CHESTPLATE)
                && p.method_6118(class_1304.field_6172).method_31574(GLASS_LEGGINGS) && p.method_6118(class_1304.field_6166).method_31574(GLASS_BOOTS);
    }

    /**
     * Checks run in a fixed order so that essence is spent only after every refusal has been ruled
     * out. The return point is stored before teleport, which lets leaveDream bring the player
     * back. Arrival keeps x and z, sets y to 80, and raises nightmare to at least 1.
     */
    private static void enterDream(class_3222 p) {
        Data d = data(p);
        if (d.ascension) {
            fail(p, "Finish your ascension trial before entering the Dream.");
            return;
        }
        if (!isAwakened(d)) {
            p.method_7353(class_2561.method_43470("\u00a7cComplete your Ender Ball awakening trial before entering the Dream."), true);
            return;
        }
        if (p.method_51469().method_27983().equals(DREAM_WORLD)) {
            p.method_7353(class_2561.method_43470("\u00a7dYou are already dreaming."), true);
            return;
        }
        class_3218 dream = p.method_51469().method_8503().method_3847(DREAM_WORLD);
        if (dream == null) {
            p.method_7353(class_2561.method_43470("§cThe Dream World is unavailable."), true);
            return;
        }
        if (!spendEssence(p, 2)) return;
        DREAM_RETURN_WORLD.put(p.method_5667(), p.method_51469());
        DREAM_RETURN_POS.put(p.method_5667(), p.method_73189());
        teleport(p, dream, p.method_23317(), 80, p.method_23321(), p.method_36454(), p.method_36455());
        d.dreaming = true;
        if (d.nightmare < 1) d.nightmare = 1;

        d.corruption = Math.max(0, d.corruption);
        p.method_7353(class_2561.method_43470("§5You fall asleep and wake in the Dream. Nightmare " + roman(d.nightmare) + ". Use /aspect dream leave at any time."), false);
    }

    /**
     * Both return entries are removed here, so a second leave finds nothing. With no stored world
     * it falls back to method_30002 at (0, 100, 0). Corruption is reset but nightmare is left as
     * it is.
     */
    private static void leaveDream(class_3222 p) {
        if (!p.method_51469().method_27983().equals(DREAM_WORLD)) {
            p.method_7353(class_2561.method_43470("§7You are not in the Dream."), true);
            return;
        }
        class_3218 w = DREAM_RETURN_WORLD.remove(p.method_5667());
        class_243 pos = DREAM_RETURN_POS.remove(p.method_5667());
        if (w == null) {
            w = p.method_51469().method_8503().method_30002();
            pos = new class_243(0, 100, 0);
        }
        Data d = data(p);
        d.corruption = 0;
        d.dreaming = false;
        teleport(p, w, pos.field_1352, pos.field_1351, pos.field_1350, p.method_36454(), p.method_36455());
        p.method_7353(class_2561.method_43470("§dYou wake from the Dream. Your corruption has been cleared, but Nightmare level persists."), false);
    }

    /**
     * Runs the penalties for the current aspect on every call and skips everything while
     * method_68878 is true. The soul branch returns straight after calling method_5768, so no
     * other branch runs on that call.
     */
    private static void tickFlaws(class_3222 p) {
        Data d = data(p);
        if (p.method_68878()) return;
        if (d.aspect.equals("soul") && d.essence <= 0) {
            p.method_7353(class_2561.method_43470("§4Your Soul Essence is empty. Your soul fails."), true);
            p.method_5768(p.method_51469());
            return;
        }
        // flameStrain goes down by 1 per call and never below 0. Deque heads more than 340 older
        // than field_6012 are dropped: at 1000 a head of 650 goes (350), while 660 stays (exactly
        // 340). computeIfPresent does nothing for a player with no entry yet.
        if (d.aspect.equals("fire") || d.aspect.equals("flame")) {
            if (d.flameStrain > 0) d.flameStrain--;
            FLAME_USES.computeIfPresent(p.method_5667(), (id, by) -> {
                by.values().forEach(q -> {
                    while (!q.isEmpty() && p.field_6012 - q.peekFirst() > 340) q.removeFirst();
                });
                return by;
            });
        }
        // The effect has duration 25 and amplifier 2 and is re-applied on each call while neither
        // hand stack has tag field_42611, so it lasts only as long as that condition holds.
        if (d.aspect.equals("swords") && !p.method_6047().method_31573(class_3489.field_42611) && !p.method_6079().method_31573(class_3489.field_42611))
            p.method_6092(new class_1293(class_1294.field_5911, 25, 2, false, false, true));
        // Empty slots count as acceptable; a single non-glass item in any armour slot applies the
        // amplifier-0 effect.
        if (d.aspect.equals("glass")) {
            boolean glass = true;
            for (class_1799 st : List.of(p.method_6118(class_1304.field_6166), p.method_6118(class_1304.field_6172), p.method_6118(class_1304.field_6174), p.method_6118(class_1304.field_6169))) {
                if (!(st.method_7960() || st.method_31574(GLASS_HELMET) || st.method_31574(GLASS_CHESTPLATE) || st.method_31574(GLASS_LEGGINGS) || st.method_31574(GLASS_BOOTS))) {
                    glass = false;
                }
            }
            if (!glass) p.method_6092(new class_1293(class_1294.field_5911, 25, 0, false, false, true));
        }
        // The search box reaches 32 blocks along each axis, so its corners go beyond 45 blocks.
        // The squared-distance test, > 784 (28 blocks), is what actually selects the far living
        // entities that get method_5834(false).
        if (d.aspect.equals("prediction"))
            for (class_1297 e : p.method_51469().method_8333(p, p.method_5829().method_1014(32), z -> z instanceof class_1309 && z != p && z.method_5851() && z.method_5858(p) > 784))
                e.method_5834(false);
        if (d.aspect.equals("voice")) {
            // Casts a ray 3 blocks straight up from the eye position. Both effects are applied
            // only when the hit type is field_1332.
            class_3965 up = p.method_51469().method_17742(new class_3959(p.method_33571(), p.method_33571().method_1031(0, 3, 0), class_3959.class_3960.field_17558, class_3959.class_242.field_1348, p));
            if (up.method_17783() == class_239.class_240.field_1332) {
                p.method_6092(new class_1293(class_1294.field_5911, 25, 1, false, false, true));
                p.method_6092(new class_1293(class_1294.field_5909, 25, 1, false, false, true));
            }
        }
        if (d.aspect.equals("shadow")) {
            // The code is made once from the first six characters of a random UUID, upper-cased,
            // and is kept in Data afterwards.
            if (d.shadowCode.isEmpty())
                d.shadowCode = UUID.randomUUID().toString().substring(0, 6).toUpperCase(Locale.ROOT);
            boolean has = false;
            for (int i = 0; i < p.method_31548().method_5439(); i++)
                if (p.method_31548().method_5438(i).method_31574(SHADOW_CODE_BOOK)) { has = true; break; }
            // While the book is held, bookStart records the first field_6012 reading. method_5768
            // is called once the difference reaches 6000. The return skips the grant below.
            if (has) {
                d.bookIssued = true;
                if (d.bookStart <= 0) d.bookStart = p.field_6012;
                if (p.field_6012 - d.bookStart >= 6000) {
                    p.method_7353(class_2561.method_43470("§8The Shadow Code Book remained in your inventory for five minutes."), true);
                    p.method_5768(p.method_51469());
                }
                return;
            }
            // A missing book resets the timer. bookIssued is never cleared in this method, so a
            // book that leaves the inventory is not granted again here.
            d.bookStart = 0;
            if (!d.bookIssued) {
                class_1799 book = new class_1799(SHADOW_CODE_BOOK);
                book.method_57379(class_9334.field_49631, class_2561.method_43470("§8Shadow Code: §f" + d.shadowCode));
                p.method_7270(book);
                d.bookIssued = true;
                p.method_7353(class_2561.method_43470("§8Shadow Code Book granted. Its timer resets whenever it leaves your inventory."), false);
            }
        }
    }


    /**
     * Does nothing outside the Dream. The modulo checks on field_6012 set the cadence: world call
     * every 20, corruption every 1200, domain message every 200, and the field_38092 effect every
     * 6000 once nightmare is 3 or more.
     */
    private static void tickDream(class_3222 p) {
        Data d = data(p);
        if (p.method_51469().method_27983().equals(DREAM_WORLD)) {
            if (p.field_6012 % 20 == 0) p.method_51469().method_27910(0, 1200, false, true);
            if (p.field_6012 % 1200 == 0) {
                d.corruption++;
                // Every third corruption point raises nightmare by one, capped at 5; for example,
                // corruption going from 5 to 6 takes nightmare from 2 to 3.
                if (d.corruption % 3 == 0) d.nightmare = Math.min(5, d.nightmare + 1);
                p.method_7353(class_2561.method_43470("§8Whispers coil through the Dream. Corruption " + d.corruption + " · Nightmare " + roman(d.nightmare)), true);
            }
            if (p.field_6012 % 200 == 0) {
                String[] domains = {"The Drowned Forest", "The Forgotten Citadel", "The Sunken Expanse", "The Crimson Wastes", "The Hollow Mountain"};
                // The int casts truncate toward zero, so every coordinate from -255 to 255 counts
                // as 0. For example, x=600 and z=-300 give 2 + (-1) = 1, which is "The Forgotten
                // Citadel"; floorMod keeps negative sums inside the array.
                String domain = domains[Math.floorMod((int) p.method_23317() / 256 + (int) p.method_23321() / 256, domains.length)];
                p.method_7353(class_2561.method_43470("§5Dream Domain: §f" + domain), true);
            }
            if (d.nightmare >= 3 && p.field_6012 % 6000 == 0) p.method_6092(new class_1293(class_1294.field_38092, 30, 0, false, false, true));
        }
    }

    /**
     * Clamps n to 1..5, so 0 or less reads "I" and anything above 5 reads "V"; the empty entry at
     * index 0 is never returned.
     */
    private static String roman(int n) {
        return new String[]{"", "I", "II", "III", "IV", "V"}[Math.max(1, Math.min(5, n))];
    }

    /**
     * Refuses when an aspect is already held or a trial is already armed. Only after both checks
     * pass does it set awakeningArmed and call method_7934(1) on the stack, so a refused use
     * leaves the stack untouched.
     */
    private static void awaken(class_3222 p, class_1799 stack) {
        Data x = data(p);
        if (isAwakened(x)) {
            p.method_7353(class_2561.method_43470("§cYou can only hold one aspect."), true);
            return;
        }
        if (x.awakeningArmed) {
            p.method_7353(class_2561.method_43470("§5The Ender Ball is already bound to you. Sleep to begin or retry your trial."), false);
            return;
        }

        x.awakeningArmed = true;
        stack.method_7934(1);
        particles(p.method_51469(), p.method_73189(), 0x99DDFF, 24);
        p.method_51469().method_8396(null, p.method_24515(), class_3417.field_14981, class_3419.field_15248, 0.5F, 1.4F);
        p.method_7353(class_2561.method_43470("§5The Ender Ball dissolves. Sleep in a bed to begin your awakening trial."), false);
    }


    /**
     * A two-stage state machine driven by repeated calls. While armed but inactive it waits for
     * method_6113 to be true, then starts the trial. While active it checks the trial's progress.
     * awakeningArmed stays true through interruptions, so a retry never needs another stack.
     */
    private static void tickAwakening(class_3222 p) {
        Data d = data(p);
        if (isAwakened(d) || !d.awakeningArmed || !p.method_5805()) return;
        if (!d.awakeningActive) {
            if (!p.method_6113()) return;
            p.method_7358(false, true);
            // The aspect is drawn only once, while it is still "none", so a retried trial keeps
            // the same aspect.
            if (d.awakeningAspect.equals("none")) {
                String[] aspects = {"shadow", "fire", "prediction", "swords", "glass", "soul", "voice"};
                d.awakeningAspect = aspects[p.method_59922().method_43048(aspects.length)];
            }
            // If AwakeningTrialMobs.start fails, awakeningActive stays false and the next call
            // where method_6113 is true tries again.
            if (Set.of("prediction", "swords", "glass", "voice").contains(d.awakeningAspect) && !AwakeningTrialMobs.start(p)) {
                p.method_7353(class_2561.method_43470("§cYour trial needs room for ten nightmares. Sleep somewhere with open ground nearby to retry."), false);
                return;
            }
            d.awakeningActive = true;
            d.awakeningTicks = 0;
            d.awakeningRevived = false;
            if (d.awakeningAspect.equals("shadow")) p.method_6092(new class_1293(class_1294.field_38092, 60, 0, false, false, true));
            String task = switch (d.awakeningAspect) {
                case "fire" -> "Set yourself on fire.";
                case "shadow" -> "Climb to a mountain summit at Y 128 or higher while afflicted with Darkness.";
                case "soul" -> "Face death to be revived, then kill an Iron Golem. A second death fails the trial.";
                default -> "Survive ten random Otherworld nightmares for one minute.";
            };
            p.method_7353(class_2561.method_43470("§5Awakening trial — " + d.awakeningAspect + ": §f" + task), false);
            return;
        }
        // For the mob aspects the trial fails as soon as AwakeningTrialMobs.active reports false;
        // the mobs are cleared and the tick count is reset.
        if (Set.of("prediction", "swords", "glass", "voice").contains(d.awakeningAspect) && !AwakeningTrialMobs.active(p)) {
            AwakeningTrialMobs.clear(p);
            d.awakeningActive = false;
            d.awakeningTicks = 0;
            p.method_7353(class_2561.method_43470("§cAwakening trial interrupted. Sleep again to retry; no new Ender Ball is needed."), false);
            return;
        }
        d.awakeningTicks++;
        if (d.awakeningAspect.equals("fire")) {
            if (p.method_5809()) {
                p.method_5646();
                finishAwakening(p);
            }
        } else if (d.awakeningAspect.equals("shadow")) {
            // The 60-length effect is re-applied on every call, which keeps the method_6059 check
            // below true for the whole trial.
            p.method_6092(new class_1293(class_1294.field_38092, 60, 0, false, false, true));
            if (d.awakeningTicks % 20 == 0 && p.method_23318() >= 128 && p.method_6059(class_1294.field_38092)) {
                class_3218 w = p.method_51469();
                class_2338 pos = p.method_24515();
                // Checked every 20 trial ticks. The player must be at y ≥ 128, in a biome with tag
                // field_36512, and within 2 of the method_8624 height at their column. No point on
                // the 3×3 grid 8 blocks apart may be higher than their y + 1. The outer loop stops
                // once summit turns false.
                boolean summit = w.method_23753(pos).method_40220(class_6908.field_36512) && Math.abs(w.method_8624(class_2902.class_2903.field_13202, pos.method_10263(), pos.method_10260()) - p.method_23318()) <= 2;
                for (int dx = -8; dx <= 8 && summit; dx += 8) for (int dz = -8; dz <= 8; dz += 8)
                    if (w.method_8624(class_2902.class_2903.field_13202, pos.method_10263() + dx, pos.method_10260() + dz) > p.method_23318() + 1) summit = false;
                if (summit) finishAwakening(p);
            }
        } else if (!d.awakeningAspect.equals("soul")) {
            if (d.awakeningTicks >= 1200) finishAwakening(p);
            else if (d.awakeningTicks % 100 == 0) p.method_7353(class_2561.method_43470("§5Awakening trial: survive " + ((1200 - d.awakeningTicks + 19) / 20) + " more seconds."), true);
        }
    }

    /**
     * Clears trial mobs first, then makes the trial aspect permanent and starts progression at
     * level 1, xp 0 and essence 100. The trial flags are reset so tickAwakening returns early from
     * now on. The field_38092 effect used by the shadow trial is removed.
     */
    private static void finishAwakening(class_3222 p) {
        AwakeningTrialMobs.clear(p);
        Data d = data(p);
        d.aspect = d.awakeningAspect;
        d.level = 1;
        d.xp = 0;
        d.essence = 100;
        d.awakeningArmed = false;
        d.awakeningActive = false;
        d.awakeningTicks = 0;
        d.awakeningRevived = false;

        p.method_6016(class_1294.field_38092);
        particles(p.method_51469(), p.method_73189(), 0x99DDFF, 60);
        p.method_51469().method_8396(null, p.method_24515(), class_3417.field_14981, class_3419.field_15248, 0.7F, 1.0F);
        p.method_7353(class_2561.method_43470("§dAwakened " + d.aspect + ". Trial complete! Core level 1. Rank: Sleeper. Your powers and Core progression are unlocked."), false);
    }


    /**
     * Removes the player's entry from all four cooldown maps, so the next use starts from empty.
     * It also passes mirror and memory stacks to the item cooldown manager and zeroes five timers
     * in Data.
     */
    private static void clearCooldownState(class_3222 p) {
        UUID id = p.method_5667();
        ABILITY_COOLDOWNS.remove(id);
        LANTERN_COOLDOWNS.remove(id);
        FLAME_USES.remove(id);
        KNIGHT_COOLDOWNS.remove(id);
        p.method_7357().method_7900(p.method_7357().method_62836(new class_1799(GLASS_MIRROR)));
        p.method_7357().method_7900(p.method_7357().method_62836(new class_1799(WEAVER_MEMORY)));
        Data d = data(p);
        d.parryUntil = 0; d.cutCharge = 0; d.shadowAttackTicks = 0; d.dangerCooldown = 0; d.domainTicks = 0;
    }

    private static void resetCooldowns(class_3222 p) {
        clearCooldownState(p);
        p.method_7353(class_2561.method_43470("§aAll ability, weapon, and Glass Mirror cooldowns reset."), true);
    }

    /**
     * Level bands: 1–5 Sleeper, 6–10 Awakened, 11–13 Ascended, 14–15 Saint, 16 and above Supreme.
     * An awakened player with level 0 or less still reads Sleeper.
     */
    private static String rank(Data d) {
        if (!isAwakened(d)) return "Unawakened";
        if (d.level <= 5) return "Sleeper";
        if (d.level <= 10) return "Awakened";
        if (d.level <= 13) return "Ascended";
        if (d.level <= 15) return "Saint";
        return "Supreme";
    }

/*
 * Keeps each player's mod progress in memory, keyed by UUID, shows it to the player as chat lines,
 * and saves it into and restores it from the player's save data. Player records are created on
 * first access by data() and shared by the status, memory and save/load paths. writePlayerData and
 * readPlayerData must use the same keys, and reading does nothing unless "ShadowAspect" was saved.
 * The trial return world and position live in separate maps that save/load fills and persists only
 * while the ascension flag is set.
 */

    /**
     * Each piece of text is sent as its own chat message. Essence is rounded for display and the
     * core cap shown is 25 for supreme and 15 otherwise. The awakening line appears only when
     * armed and not yet awakened, and the per-aspect lines are skipped while the aspect is "none".
     */
    private static void showAspectStatus(class_3222 player) {
        Data d = data(player);
        player.method_7353(class_2561.method_43470("§dAspect: §f" + d.aspect + " §7Core Level " + d.level
                + " (" + rank(d) + ") §bSoul Essence: " + Math.round(d.essence) + "/" + essenceCap(player)), false);
        player.method_7353(class_2561.method_43470("§6Rank: " + rank(d) + " §7— Core cap " + (d.supreme ? 25 : 15)), false);
        if (d.awakeningArmed && !isAwakened(d)) player.method_7353(class_2561.method_43470("§5Awakening: " + (d.awakeningActive ? d.awakeningAspect + " trial in progress" : "sleep in a bed to begin or retry your trial")), false);
        player.method_7353(class_2561.method_43470("§cFlaw: §f" + flawDescription(d.aspect)), false);
        if (!d.aspect.equals("none")) {
            player.method_7353(class_2561.method_43470("§6Level 16: §f" + SupremeAbilities.powerFor(d.aspect) + " §7— use the Supreme Ability key (Y), or /aspect ability supreme. /aspect summons lists remembered summons."), false);
            player.method_7353(class_2561.method_43470("§6Domain: §f" + domainFor(d.aspect) + " §7— " + domainDescription(d.aspect)), false);
            player.method_7353(class_2561.method_43470("§6Custom wheel abilities:"), false);
            for (String power : wheelPowers(d.aspect))
                player.method_7353(class_2561.method_43470("§b• §f" + power + " §7— " + powerDescription(power)), false);
        }
    }

    private static String flawDescription(String aspect) {
        // "flame" is mapped to "fire" before the switch, so both names share one description; any
        // unknown aspect falls through to the default text.
        return switch (aspect.equals("flame") ? "fire" : aspect) {
            case "fire" -> "Using one ability more than six non-Flame-Wave abilities in 17 seconds burns two hearts on the seventh use.";
            case "shadow" -> "The Shadow Code Book kills you after five continuous minutes in your inventory; leaving it out resets the timer, and entering its code kills you.";
            case "soul" -> "You die when Soul Essence reaches zero.";
            case "prediction" -> "You cannot see entities 28 blocks or farther away.";
            case "swords" -> "Weakness III when you are not holding a sword.";
            case "glass" -> "You may only wear glass armor; non-glass armor gives Weakness.";
            case "voice" -> "Being under a solid block gives Weakness II and Slowness II.";
            default -> "No Aspect flaw until an Aspect is awakened.";
        };
    }

    private static void showAspectAbilities(class_3222 player) {
        showAspectStatus(player);
    }

    /**
     * SupremeAbilities writes its own data first. Every key written here has a matching read in
     * readPlayerData, so renaming one without the other loses that value on the next load.
     */
    public static void writePlayerData(class_3222 player, class_11372 view) {
        SupremeAbilities.write(player, view);
        Data d = data(player);
        view.method_71469("ShadowAspect", d.aspect);
        view.method_71465("ShadowMemories", d.memories);
        view.method_71472("ShadowAwakeningArmed", d.awakeningArmed);
        view.method_71472("ShadowAwakeningActive", d.awakeningActive);
        view.method_71469("ShadowAwakeningAspect", d.awakeningAspect);
        view.method_71465("ShadowAwakeningTicks", d.awakeningTicks);
        view.method_71472("ShadowAwakeningRevived", d.awakeningRevived);
        view.method_71465("ShadowLevel", d.level);
        view.method_71465("ShadowXp", d.xp);
        view.method_71465("ShadowSwordXp", d.swordXp);
        view.method_71465("ShadowSwordMastery", d.swordMastery);
        view.method_71463("ShadowEssence", d.essence);
        view.method_71472("ShadowAscension", d.ascension);
        view.method_71465("ShadowAscensionTicks", d.ascensionTicks);
        class_3218 trialReturnWorld = TRIAL_RETURN_WORLD.get(player.method_5667()); class_243 trialReturnPos = TRIAL_RETURN_POS.get(player.method_5667());
        // The world is saved as the identifier string of its registry key, so on load it can be
        // looked up again by name.
        if (d.ascension && trialReturnWorld != null && trialReturnPos != null) { view.method_71469("ShadowTrialReturnWorld", trialReturnWorld.method_27983().method_29177().toString()); view.method_71463("ShadowTrialReturnX", trialReturnPos.field_1352); view.method_71463("ShadowTrialReturnY", trialReturnPos.field_1351); view.method_71463("ShadowTrialReturnZ", trialReturnPos.field_1350); }
        view.method_71472("ShadowTranscended", d.transcended);
        view.method_71472("ShadowSupreme", d.supreme);
        view.method_71472("ShadowSupremeEssenceGranted", d.supremeEssenceGranted);
        view.method_71472("ShadowManifest", d.manifest);
        view.method_71472("ShadowIncarnation", d.incarnation);
        view.method_71472("ShadowShadowSight", d.shadowSight);
        view.method_71472("ShadowWraith", d.wraith);
        view.method_71472("ShadowPerfectShot", d.perfectShot);
        view.method_71465("ShadowNightmare", d.nightmare);
        view.method_71465("ShadowCorruption", d.corruption);
        view.method_71469("ShadowCode", d.shadowCode);
        view.method_71472("ShadowBookIssued", d.bookIssued);
        view.method_71465("ShadowFlameStrain", d.flameStrain);
    }

    /**
     * If "ShadowAspect" is absent the method returns before data() is called, so no record is
     * created and any existing one is left unchanged; SupremeAbilities is still read in either
     * case.
     */
    public static void readPlayerData(class_3222 player, class_11368 view) {
        SupremeAbilities.read(player, view);
        if (view.method_71441("ShadowAspect").isEmpty()) return;
        Data d = data(player);
        d.aspect = view.method_71428("ShadowAspect", "none");
        // Only the low three bits are kept, one per memory (1, 2 and 4), so stray higher bits from
        // a save are dropped.
        d.memories = view.method_71424("ShadowMemories", 0) & 0b111;
        d.awakeningArmed = view.method_71433("ShadowAwakeningArmed", false);
        d.awakeningActive = view.method_71433("ShadowAwakeningActive", false);
        d.awakeningAspect = view.method_71428("ShadowAwakeningAspect", "none");
        d.awakeningTicks = view.method_71424("ShadowAwakeningTicks", 0);
        d.awakeningRevived = view.method_71433("ShadowAwakeningRevived", false);
        // A saved active trial for any of these four aspects is cancelled on load: its trial mobs
        // are cleared, the active flag is reset and the tick count goes back to 0.
        if (d.awakeningActive && java.util.Set.of("prediction", "swords", "glass", "voice").contains(d.awakeningAspect)) { AwakeningTrialMobs.clear(player); d.awakeningActive = false; d.awakeningTicks = 0; }
        // Level is forced to 0 with no aspect and otherwise raised to at least 1, so a saved 0
        // with an aspect loads as 1.
        d.level = d.aspect.equals("none") ? 0 : Math.max(1, view.method_71424("ShadowLevel", 1));
        d.xp = view.method_71424("ShadowXp", 0);
        d.swordXp = view.method_71424("ShadowSwordXp", 0);
        d.swordMastery = view.method_71424("ShadowSwordMastery", 0);
        d.essence = view.method_71422("ShadowEssence", 100.0);
        d.ascension = view.method_71433("ShadowAscension", false);
        d.ascensionTicks = view.method_71424("ShadowAscensionTicks", 0);
        class_2960 trialReturnId = class_2960.method_12829(view.method_71428("ShadowTrialReturnWorld", ""));
        // Nothing is restored if the identifier fails to parse or the server has no world under
        // that key. Missing coordinates default to 0, 80, 0.
        if (d.ascension && trialReturnId != null) { class_3218 returnWorld = player.method_51469().method_8503().method_3847(class_5321.method_29179(class_7924.field_41223, trialReturnId)); if (returnWorld != null) { TRIAL_RETURN_WORLD.put(player.method_5667(), returnWorld); TRIAL_RETURN_POS.put(player.method_5667(), new class_243(view.method_71422("ShadowTrialReturnX", 0.0), view.method_71422("ShadowTrialReturnY", 80.0), view.method_71422("ShadowTrialReturnZ", 0.0))); } }
        d.transcended = view.method_71433("ShadowTranscended", false);
        d.supreme = view.method_71433("ShadowSupreme", false);
        d.supremeEssenceGranted = view.method_71433("ShadowSupremeEssenceGranted", false);
        // Supreme raises level to at least 16 and grants 1000 essence once. Example: supreme true,
        // granted false, essence 40 loads as essence 1000 with granted true; the next load keeps
        // whatever essence was saved.
        if (d.supreme) { d.level = Math.max(16, d.level); if (!d.supremeEssenceGranted) { d.essence = 1000.0; d.supremeEssenceGranted = true; } }
        d.manifest = view.method_71433("ShadowManifest", false);
        d.incarnation = view.method_71433("ShadowIncarnation", false);
        d.shadowSight = view.method_71433("ShadowShadowSight", false);
        d.wraith = view.method_71433("ShadowWraith", false);
        d.perfectShot = view.method_71433("ShadowPerfectShot", false);
        // Clamped to at least 1, matching the default in Data.
        d.nightmare = Math.max(1, view.method_71424("ShadowNightmare", 1));
        d.corruption = view.method_71424("ShadowCorruption", 0);
        d.shadowCode = view.method_71428("ShadowCode", "");
        d.bookIssued = view.method_71433("ShadowBookIssued", false);
        d.flameStrain = view.method_71424("ShadowFlameStrain", 0);
    }

    /**
     * Sends the message in red with the overlay flag set, then returns 0.
     */
    private static int fail(class_3222 player, String s) { player.method_7353(class_2561.method_43470("§c" + s), true); return 0; }
    /**
     * New records use the no-argument constructor, so their id field stays null.
     */
    private static Data data(class_3222 p) { return DATA.computeIfAbsent(p.method_5667(), id -> new Data()); }

    public static void unlockNightmareMemory(class_3222 player) {
        Data d = data(player);
        // Runs only when some memory is still missing, and then with a one-in-four chance from the
        // world's random source.
        if (d.memories != 0b111 && player.method_51469().method_8409().method_43048(4) == 0) {
            java.util.List<Integer> missing = new java.util.ArrayList<>();
            // Collects the bits not yet set so that an owned memory is never picked again.
            // Example: memories 0b101 gives missing [2], so bit 2 ("Sharpened Sword") is set and
            // memories becomes 0b111, after which this method does nothing.
            for (int memory : new int[]{MemoryItems.SHROUD, MemoryItems.SWORD, MemoryItems.BELL}) if ((d.memories & memory) == 0) missing.add(memory);
            int memory = missing.get(player.method_51469().method_8409().method_43048(missing.size()));
            d.memories |= memory;
            String name = memory == MemoryItems.SHROUD ? "Puppeteer's Shroud" : memory == MemoryItems.SWORD ? "Sharpened Sword" : "Silver Bell";
            player.method_7353(class_2561.method_43470("§dMemory acquired: §f" + name + "§d! Open Custom Weapon Summon (O) to summon it. Memories stay unlocked after death."), false);
            player.method_51469().method_8396(null, player.method_24515(), class_3417.field_14981, class_3419.field_15248, .8f, 1.5f);
            particles(player.method_51469(), player.method_73189(), 0xBBAAFF, 36);
        }
    }

    private static class_1741 registerKnightArmorMaterial() {
        // Copies every component of an existing armor material except the two float components,
        // which are set to 1.0 and 0.0.
        return new class_1741(class_1740.field_7892.comp_3166(), class_1740.field_7892.comp_2298(), class_1740.field_7892.comp_3167(), class_1740.field_7892.comp_2300(), 1.0f, 0.0f, class_1740.field_7892.comp_2301(), class_1740.field_7892.comp_3168());
    }

    /**
     * Casts the entity's world to a server world and returns whether the damage call reports that
     * it applied.
     */
    private static boolean damage(class_1297 entity, class_1282 source, float amount) { return entity.method_64397((class_3218) entity.method_73183(), source, amount); }

    private static void teleport(class_3222 player, class_3218 world, double x, double y, double z, float yaw, float pitch) {
        // The empty flag set means the coordinates and rotation are applied as absolute values
        // rather than relative to the player.
        player.method_48105(world, x, y, z, java.util.Set.of(), yaw, pitch, true);
    }

    /**
     * Mutable per-player record. The fields saved by writePlayerData survive a reload; the others,
     * such as parry, cut charge, shadow position, domain and previous game mode state, are not
     * written there and start from the defaults declared here.
     */
    private static final class Data {
        UUID id; int level; int memories; int xp; int swordXp; int swordMastery = 0; int parryUntil; int cutCharge; double essence = 100; String aspect = "none";
        boolean awakeningArmed; boolean awakeningActive; String awakeningAspect = "none"; int awakeningTicks; boolean awakeningRevived; String shadowCode = ""; int bookStart; int flameStrain; boolean bookIssued; double shadowX, shadowY, shadowZ; UUID shadowAttackTarget; int shadowAttackTicks; boolean shadowMoving;
        /**
         * previousGameMode starts with a fixed default, so reading it before it is assigned yields
         * that value rather than null.
         */
        boolean ascension, transcended, supreme, supremeEssenceGranted, manifest, incarnation, shadowSight, wraith, perfectShot, dreaming; int ascensionTicks, nightmare = 1, corruption, wingsTicks, dangerCooldown; int domainTicks; double weaponEssence; boolean domainVoice, swordDomainForced; boolean previousAllowFlying, previousFlying; class_1934 previousGameMode = class_1934.field_9215;
        String domainKind = "shadow";
        Data() {} Data(UUID id) { this.id = id; }
    }
}
