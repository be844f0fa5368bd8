/*
 * Adds an aspect-based progression system to the server. Items, chat and interaction hooks, a
 * per-tick loop and an /aspect command tree all read and write one lazily created Data record per
 * player, plus many static concurrent maps keyed by UUID. The ability and action commands funnel
 * into ability(), which checks its gates, runs one power and ends in use(), where the cooldown
 * deadline and the fire flaw are recorded; the server-tick callback then advances every timer,
 * domain, trap and summoned entity. Timers mix two clocks: per-entity tick counts (field_6012) for
 * abilities and notices, and world time (method_8510) for Weaver traps and knight cooldowns. Only
 * the part of Data written by writePlayerData survives a restart; every map lives only in memory.
 */
package com.galnolio.shadow_slave;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Deque;
import java.util.EnumMap;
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

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.entity.event.v1.ServerLivingEntityEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.event.player.AttackEntityCallback;
import net.fabricmc.fabric.api.event.player.UseBlockCallback;
import net.fabricmc.fabric.api.event.player.UseEntityCallback;
import net.fabricmc.fabric.api.event.player.UseItemCallback;
import net.fabricmc.fabric.api.message.v1.ServerMessageEvents;
import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_1271;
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
import net.minecraft.class_1657;
import net.minecraft.class_1665;
import net.minecraft.class_1667;
import net.minecraft.class_1738;
import net.minecraft.class_1740;
import net.minecraft.class_1741;
import net.minecraft.class_1753;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_1819;
import net.minecraft.class_1829;
import net.minecraft.class_1834;
import net.minecraft.class_1856;
import net.minecraft.class_1887;
import net.minecraft.class_1893;
import net.minecraft.class_1934;
import net.minecraft.class_1937;
import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_2186;
import net.minecraft.class_2244;
import net.minecraft.class_2246;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2378;
import net.minecraft.class_238;
import net.minecraft.class_2388;
import net.minecraft.class_239;
import net.minecraft.class_2390;
import net.minecraft.class_2398;
import net.minecraft.class_243;
import net.minecraft.class_2487;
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
import net.minecraft.class_3959;
import net.minecraft.class_3965;
import net.minecraft.class_5134;
import net.minecraft.class_5321;
import net.minecraft.class_6880;
import net.minecraft.class_7923;
import net.minecraft.class_7924;
import net.minecraft.class_9274;
import net.minecraft.class_9285;
import net.minecraft.class_9304;
import net.minecraft.class_9334;
import net.minecraft.server.MinecraftServer;

import org.joml.Vector3f;

/**
 * All state and behaviour here is static. The items and the armor material are registered while
 * the class initialises, which happens before onInitialize runs and registers the callbacks and
 * commands.
 */
public final class ShadowSlaveMod implements ModInitializer {

    // ── Core Data ─────────────────────────────────────────────────────────
    public static final String MOD_ID = "shadow_slave";
    /**
     * World key for the ascension trial arena. startAscension resolves it through method_3847. If
     * the server returns null there, the ascension flag is cleared and the method stops before any
     * blocks are placed or trial maps are filled.
     */
    private static final class_5321<class_1937> TRANSCENDENCE_ARENA = class_1937.field_25181;
    /**
     * Side length of the square trial platform. startAscension halves it to 25 and loops dx and dz
     * from -25 to 24, so exactly 50 by 50 columns get the two floor layers.
     */
    private static final int ARENA_SIZE = 50;
    /**
     * Centre of the arena on the x axis. The platform, the player's arrival point (200.5, 64,
     * 0.5), the ring of trial foes and the ring of reinforcements are all placed relative to this
     * value and ARENA_CENTER_Z.
     */
    private static final int ARENA_CENTER_X = 200;
    private static final int ARENA_CENTER_Z = 0;
    /**
     * Number of spawn attempts startAscension makes. Only entities that turn out to be class_1308
     * are placed and added to the player's trial set. The notice and tally strings spell out 67 as
     * text, so changing this count means changing those strings as well.
     */
    private static final int TRIAL_FOE_COUNT = 67;
    /**
     * Used only for the tally shown after each trial kill. Killed is this total minus the set's
     * remaining size, so with 60 foes left the action bar reads "killed 7 / 67".
     */
    private static final int TRIAL_TOTAL_COUNT = 67;
    /**
     * The key's identifier is MOD_ID with the path "dream_world", for example
     * "shadow_slave:dream_world".
     * Dimension key "shadow_slave:dream_world". The colosseum command compares the player's
     * current world key to it.
     * The Dream dimension key. Entering and leaving compare the player's current world against it.
     */
    private static final class_5321<class_1937> DREAM_WORLD = class_5321.method_29179(class_7924.field_41223,
            class_2960.method_60655(MOD_ID, "dream_world"));

    /**
     * Public accessor for the Dream key. Code inside this class reads the private field directly.
     */
    public static class_5321<class_1937> dreamWorldKey() {
        return DREAM_WORLD;
    }

    /**
     * Return world and position saved by enterDream and removed by leaveDream. If the world entry
     * is missing, leaveDream falls back to the world from method_30002 at (0, 100, 0). Both maps
     * are held only in memory, so a restart forgets them.
     */
    private static final Map<UUID, class_3218> DREAM_RETURN_WORLD = new ConcurrentHashMap<>();
    private static final Map<UUID, class_243> DREAM_RETURN_POS = new ConcurrentHashMap<>();
    /**
     * Per-player aspect state, created on first access by data(). Nothing in this class removes an
     * entry. writePlayerData and readPlayerData copy the persistent part to and from NBT.
     */
    private static final Map<UUID, Data> DATA = new ConcurrentHashMap<>();
    /**
     * All state maps are keyed by the player's UUID and are concurrent. A player who is present in
     * WEAVER_TRAPS cannot use any ability past the level check.
     * Clone data is stored per player UUID.
     */
    private static final Map<UUID, Data> CLONES = new ConcurrentHashMap<>();
    /**
     * Player UUID to ability name to the tick, on the player's field_6012 counter, at which that
     * ability becomes usable again. use() writes the deadline, cooldown() turns it into remaining
     * ticks, and clearCooldownState drops the player's whole inner map on death or reset.
     */
    private static final Map<UUID, Map<String, Integer>> ABILITY_COOLDOWNS = new ConcurrentHashMap<>();
    /**
     * Shadow Lantern deadline on the player's field_6012 counter. weapon() sets it 200 ticks ahead
     * and refuses another lantern while the deadline lies in the future.
     */
    private static final Map<UUID, Integer> LANTERN_COOLDOWNS = new ConcurrentHashMap<>();
    /**
     * Tick stamps of recent fire-aspect ability uses. use() only ever writes the deque under the
     * key "all". tickFlaws prunes every deque each tick, so stamps older than 340 ticks disappear
     * even while no ability is being used.
     */
    private static final Map<UUID, Map<String, Deque<Integer>>> FLAME_USES = new ConcurrentHashMap<>();
    /**
     * Caster UUID to marked entity UUID. shadow_mark and death_mark both write here, so each
     * replaces the other's mark. marked() drops an entry whose entity is gone or dead, and the
     * second shadow_move press consumes the mark.
     */
    private static final Map<UUID, UUID> MARK = new ConcurrentHashMap<>();

    /**
     * Remaining lifetime of a player's shadow clone, in ticks. shadow_clone sets it to 600 and
     * tick() decrements it once per server tick. At 0 the clone is discarded and both map entries
     * are removed, which is 30 seconds at 20 ticks per second.
     */
    private static final Map<UUID, Integer> CLONE_TTL = new ConcurrentHashMap<>();
    private static final Map<UUID, Integer> ASCEND_BOSSES = new ConcurrentHashMap<>();
    /**
     * Expiry of the current boss notice on the player's field_6012 counter. While an entry exists,
     * tick() skips the Soul Essence action-bar readout so the notice is not overwritten.
     */
    private static final Map<UUID, Integer> BOSS_NOTICE_UNTIL = new ConcurrentHashMap<>();
    private static final Map<UUID, class_2561> BOSS_NOTICE_TEXT = new ConcurrentHashMap<>();
    /**
     * Entity ids (method_5628, not UUIDs) of the trial foes still to be killed, per trial player.
     * The set shrinks only in the death handler, when the credited killer is the player who owns
     * the set. The trial finishes at the kill that leaves it empty.
     */
    private static final Map<UUID, Set<Integer>> TRIAL_MOBS = new ConcurrentHashMap<>();
    /**
     * Entity id of the trial's Shadow armor stand. tickTrialShadow resolves it through method_8469
     * in whatever world the player is in at that moment, so the Shadow only acts while its id
     * resolves in that world.
     */
    private static final Map<UUID, Integer> TRIAL_SHADOW = new ConcurrentHashMap<>();
    /**
     * The player's field_6012 tick when the trial started. tickTrialReinforcements measures
     * elapsed trial time from it.
     */
    private static final Map<UUID, Integer> TRIAL_START_TICK = new ConcurrentHashMap<>();
    /**
     * Highest reinforcement wave already spawned. The check runs every tick, and this entry makes
     * each 2400-tick wave spawn once.
     */
    private static final Map<UUID, Integer> TRIAL_REINFORCEMENT_WAVE = new ConcurrentHashMap<>();
    /**
     * World that finishTrial sends the player back to. It is held as a live world object, not as a
     * key.
     */
    private static final Map<UUID, class_3218> TRIAL_RETURN_WORLD = new ConcurrentHashMap<>();
    private static final Map<UUID, class_243> TRIAL_RETURN_POS = new ConcurrentHashMap<>();
    /**
     * Player UUID to the Silver Arrow Guardian armor stand. GUARDIAN_TARGETS holds the last living
     * entity a prediction player hit, which the guardian chases. GUARDIAN_TTL counts down from
     * 1200 ticks in tick().
     */
    private static final Map<UUID, UUID> GUARDIANS = new ConcurrentHashMap<>();
    private static final Map<UUID, UUID> GUARDIAN_TARGETS = new ConcurrentHashMap<>();
    private static final Map<UUID, Integer> GUARDIAN_TTL = new ConcurrentHashMap<>();
    /**
     * Maps keyed by entity UUID. KNIGHT_OWNERS maps knight to owner, and KNIGHT_COOLDOWNS maps
     * owner to the world time at which a new summon is allowed.
     */
    private static final Map<UUID, UUID> KNIGHT_OWNERS = new ConcurrentHashMap<>();
    /**
     * Guard anchor for knights bound to an area. A knight without an entry follows its owner
     * instead. summonColosseumKnight removes the entry right after spawning when the Echo was used
     * without sneaking.
     */
    private static final Map<UUID, class_2338> KNIGHT_GUARD_POSITIONS = new ConcurrentHashMap<>();
    /**
     * Owner UUID to the world time (method_8510) at which a new knight may be summoned. Both
     * knight death handlers set it 8400 ticks ahead. clearCooldownState also removes it, so the
     * owner's own death or a reset lifts the wait.
     */
    private static final Map<UUID, Integer> KNIGHT_COOLDOWNS = new ConcurrentHashMap<>();
    /**
     * Tick, on the player's field_6012 counter, until which a player who struck a knight with
     * method_7337 true keeps receiving the taunt. It is set 100 ticks after the hit.
     */
    private static final Map<UUID, Integer> CREATIVE_KNIGHT_PUNK_UNTIL = new ConcurrentHashMap<>();
    /**
     * Tick at which the grabbed player is thrown, 8 ticks after the grab. tickCreativeKnightTaunts
     * removes the entry when it throws, so the throw happens once per grab.
     */
    private static final Map<UUID, Integer> CREATIVE_KNIGHT_THROW_TICK = new ConcurrentHashMap<>();
    /**
     * Each value is a deadline in world time, so it holds across death and respawn. For example,
     * caught at world time 1000 plus 300 means the effect ends at 1300.
     */
    private static final Map<UUID, Integer> WEAVER_TRAPS = new ConcurrentHashMap<>();
    /**
     * World-time expiry of a wire trap on an entity. The effects are applied as timed effects when
     * the trap lands; this entry only records the deadline and is removed once that deadline
     * passes.
     */
    private static final Map<UUID, Integer> WEAVER_WIRE_TRAPS = new ConcurrentHashMap<>();
    /**
     * World-time expiry of the inverted-controls spell. While it lasts, tickWeaverEncounters turns
     * the player around every 5 ticks.
     */
    private static final Map<UUID, Integer> WEAVER_INVERSE_SPELLS = new ConcurrentHashMap<>();
    /**
     * Tick on the player's field_6012 counter until which a method_7337 player caught near the
     * Weaver is left alone. It limits the forced game-mode change and gear strip to once per 100
     * ticks and drives a repeating message.
     */
    private static final Map<UUID, Integer> CREATIVE_WEAVER_PUNK_UNTIL = new ConcurrentHashMap<>();
    /**
     * Selected Weaver's Memory trap mode per player: 0 cobweb, 1 wire, 2 inverted spell, matching
     * weaverTrapName. A missing entry means 0, and useWeaverMemory cycles the value with (mode +
     * 1) % 3.
     */
    private static final Map<UUID, Integer> WEAVER_TRAP_MODE = new ConcurrentHashMap<>();
    /**
     * Sneak presses counted toward escaping a cobweb trap; 8 frees the player. Every path that
     * applies a new cobweb trap resets it to 0.
     */
    private static final Map<UUID, Integer> WEAVER_TRAP_ESCAPE_PROGRESS = new ConcurrentHashMap<>();
    /**
     * Sneak state seen on the previous tick. A press counts only on the change from not sneaking
     * to sneaking, so holding sneak down adds one, not one per tick.
     */
    private static final Map<UUID, Boolean> WEAVER_TRAP_ESCAPE_SNEAKING = new ConcurrentHashMap<>();
    /**
     * Keyed by position, so a second trap at the same position replaces the first.
     * Keyed by block position alone, so two worlds cannot hold a trap at the same coordinates at
     * once.
     * Keyed by position alone, so a trap at the same coordinates in another dimension replaces
     * this one.
     */
    private static final Map<class_2338, PlacedWeaverTrap> PLACED_WEAVER_TRAPS = new ConcurrentHashMap<>();
    /**
     * Keys of Dream worlds whose encounters have been built. add() returns false after the first
     * call, so ensureDreamEncounters builds the colosseum and Weaver cave once per world per
     * server run. The set is not saved, so after a restart they are built again at the same seeded
     * spot.
     */
    private static final Set<String> DREAM_ENCOUNTERS = ConcurrentHashMap.newKeySet();
    /**
     * Player UUID to the knight that grabbed them. The throw pushes the player away from this
     * knight, or along their own look direction if the knight can no longer be found.
     */
    private static final Map<UUID, UUID> CREATIVE_KNIGHT_GRABBERS = new ConcurrentHashMap<>();
    /**
     * Knights spawned from a Colosseum Echo. Membership gives them 50 instead of 100 health,
     * prevents the Echo drop on their death, and together with KNIGHT_OWNERS stops them from
     * hurting their owner in the damage callback.
     */
    private static final Set<UUID> SUMMONED_KNIGHTS = ConcurrentHashMap.newKeySet();

    /**
     * The fields are final, so a trap's world, mode, owner and expiry are fixed once it is placed.
     * Changing any of them means storing a new instance.
     * Immutable record of one placed trap. The expiry is a world-time value, not a player tick.
     * Mode 0, 1 or 2 selects the effect and the expected block. Any other mode only spawns
     * particles.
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

    /**
     * Accumulated shadow-domain sink time per entity. Each domain pulse, every 10 ticks, adds 10,
     * so the value follows ticks spent in the domain and the stronger pull starts on the 20th
     * pulse, when it reaches 200.
     */
    private static final Map<UUID, Integer> SHADOW_SINK_TICKS = new ConcurrentHashMap<>();
    /**
     * Player UUID to the current Reflection armor stand. REFLECTION_TTL holds its expiry on the
     * player's field_6012 counter, 40 ticks after casting. The damage callback treats the player
     * as reflecting only while that tick lies in the future.
     */
    private static final Map<UUID, UUID> REFLECTIONS = new ConcurrentHashMap<>();
    private static final Map<UUID, Integer> REFLECTION_TTL = new ConcurrentHashMap<>();
    /**
     * Entities currently burning with white fire. tickWhiteFire re-ignites each one every tick and
     * drops it once it is missing, dead or method_5799 reports true.
     */
    private static final Set<UUID> WHITE_FIRE = ConcurrentHashMap.newKeySet();
    /**
     * Perfect Shot arrow UUID to the entity the arrow steers toward. tickPerfectShotArrows
     * collects the live guided arrows each tick and removes every other key.
     */
    private static final Map<UUID, UUID> PERFECT_SHOT_TARGETS = new ConcurrentHashMap<>();

    /**
     * Custom name that marks a Falling Sword item entity spawned by a Swords domain.
     * isDomainFallingSword needs both this name and the FALLING_SWORD item, so an ordinary dropped
     * Falling Sword is ignored by the sword tick and the pickup hook.
     */
    private static final String FALLING_SWORD_MARKER = "§8Falling Sword of the Swords Domain";
    /**
     * Unlike the other maps here, this is a plain HashMap, so every read and write must stay on a
     * single thread.
     * Maps each sword to per-target cooldowns in ticks.
     */
    private static final Map<UUID, Map<UUID, Integer>> FALLING_SWORD_CONTACT_COOLDOWNS = new HashMap<>();
    /**
     * A knight is recognised only by being a class_1632 with exactly this custom name. Renaming
     * one takes it out of all knight handling, and giving any class_1632 this name brings it in.
     */
    private static final String COLOSSEUM_KNIGHT_MARKER = "Colosseum Knight";

    /**
     * Fixed modifier id for the sword mastery bonus. tick() removes it and adds it back every
     * tick, so the bonus never stacks and disappears on the first tick without a qualifying sword.
     */
    private static final class_2960 SWORD_MASTERY_MODIFIER = class_2960.method_60655(MOD_ID, "sword_mastery_passive");

    /**
     * This must stay above the four knight armor fields. Static initializers run in text order and
     * KnightArmorItem's constructor reads this field, so moving it below them would hand each
     * piece a null material.
     * This must stay above the item fields, because static fields initialise in order and the
     * material has to be registered first.
     */
    private static final class_6880<class_1741> KNIGHT_ARMOR_MATERIAL = registerKnightArmorMaterial();

    /**
     * The four knight armor items share one material, and spawnColosseumKnight equips every knight
     * with the full set.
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
     * Armor piece built on KNIGHT_ARMOR_MATERIAL; only the armor type differs between the four
     * items.
     */
    private static final class KnightArmorItem extends class_1738 {
        KnightArmorItem(class_1738.class_8051 type) {
            super(KNIGHT_ARMOR_MATERIAL, type, new class_1792.class_1793());
        }
    }

    /**
     * Using it in the main hand calls awaken(), which takes one item only when it actually assigns
     * an aspect.
     */
    public static final class_1792 ENDER_BALL = reg("ender_ball",
            new class_1792(new class_1792.class_1793().method_7889(16)));
    /**
     * Using it adds 100 Soul Essence up to the current cap, 100 or 500 once transcended, and takes
     * one item unless method_7337 is true for the player.
     */
    public static final class_1792 SOUL_ESSENCE_BOTTLE = reg("soul_essence_bottle",
            new class_1792(new class_1792.class_1793().method_7889(16)));

    /**
     * Glass armor on the material class_1740.field_7892, with one extra attribute modifier per
     * piece.
     */
    private static final class GlassArmorItem extends class_1738 {
        GlassArmorItem(class_1738.class_8051 type) {
            super(class_1740.field_7892, type, new class_1792.class_1793());
        }

        @Override
        public class_9285 method_7844() {
            // The modifier id ends with the piece's own type suffix, so the four glass pieces get
            // four distinct ids. With a shared id, pieces worn together would clash on one
            // identifier instead of each adding its own 1.0.
            // The modifier id includes the piece's type name so that each glass piece adds its own
            // +1 toughness.
            return super.method_7844().method_57484(class_5134.field_23725,
                    new class_1322(class_2960.method_60655(MOD_ID, "glass_toughness_" + method_48398().method_48400()),
                            1.0, class_1322.class_1323.field_6328),
                    class_9274.field_49224);
        }
    }

    /**
     * The four glass pieces. mirror_step needs all four worn, and the glass flaw accepts only
     * these items or empty stacks in the armor slots.
     */
    public static final class_1792 GLASS_HELMET = reg("glass_helmet", new GlassArmorItem(class_1738.class_8051.field_41934));
    public static final class_1792 GLASS_CHESTPLATE = reg("glass_chestplate",
            new GlassArmorItem(class_1738.class_8051.field_41935));
    public static final class_1792 GLASS_LEGGINGS = reg("glass_leggings",
            new GlassArmorItem(class_1738.class_8051.field_41936));
    public static final class_1792 GLASS_BOOTS = reg("glass_boots",
            new GlassArmorItem(class_1738.class_8051.field_41937));
    /**
     * Granted by weapon() for the shadow aspect. Granting it costs 20 essence, starts a 200-tick
     * cooldown and applies effect field_5919 to every living entity within 8 blocks.
     */
    public static final class_1792 SHADOW_LANTERN = reg("shadow_lantern", new class_1792(new class_1792.class_1793().method_7889(1)));
    /**
     * Carries the owner's Shadow Code in its custom name. tickFlaws grants it once and calls
     * method_5768 on a shadow player who keeps it in the inventory for 6000 ticks.
     */
    public static final class_1792 SHADOW_CODE_BOOK = reg("shadow_code_book", new class_1792(new class_1792.class_1793().method_7889(1)));
    /**
     * Using it calls enterDream, and one item is taken unless method_7337 is true for the player.
     */
    public static final class_1792 DREAMING_HEART = reg("dreaming_heart", new class_1792(new class_1792.class_1793().method_7889(1)));
    /**
     * Summons a Colosseum Knight in the Dream. It is dropped when a player kills, in the Dream, a
     * knight that was not itself summoned.
     */
    public static final class_1792 COLOSSEUM_ECHO = reg("colosseum_echo", new class_1792(new class_1792.class_1793().method_7889(1)));
    /**
     * The three sword items share tier class_1834.field_8923 and the value 10 in their attribute
     * settings, and differ only in the float argument.
     */
    public static final class_1792 LONG_SWORD = reg("long_sword", new class_1829(class_1834.field_8923, new class_1792.class_1793().method_57348(class_1829.method_57394(class_1834.field_8923, 10, -2.8F))));
    public static final class_1792 FLAME_SWORD = reg("flame_sword", new class_1829(class_1834.field_8923, new class_1792.class_1793().method_57348(class_1829.method_57394(class_1834.field_8923, 10, -2.2F))));
    public static final class_1792 FLYING_RAPIER = reg("flying_rapier", new class_1829(class_1834.field_8923, new class_1792.class_1793().method_57348(class_1829.method_57394(class_1834.field_8923, 10, -1.6F))));
    /**
     * Granted for the glass aspect. Right-clicking starts a 360-tick item cooldown, and holding it
     * in the main hand with the glass aspect sends hits back at a living source entity.
     */
    public static final class_1792 GLASS_MIRROR = reg("glass_mirror", new MirrorWeaponItem(new class_1792.class_1793().method_7889(1)));
    /**
     * Built on tier class_1834.field_22033. With the soul aspect its hits remove one effect from
     * the target, apply two others and deal 4 extra damage.
     */
    public static final class_1792 SOUL_RAPER = reg("soul_raper", new class_1829(class_1834.field_22033, new class_1792.class_1793().method_57348(class_1829.method_57394(class_1834.field_22033, 10, -2.4F))));
    public static final class_1792 FALLING_SWORD = reg("falling_sword", new class_1829(class_1834.field_8923, new class_1792.class_1793().method_57348(class_1829.method_57394(class_1834.field_8923, 10, -2.4F))));
    /**
     * Bow built with method_7895(768). weapon() enchants each granted copy, and Perfect Shot and
     * arrow steering work only while it is held in either hand.
     */
    public static final class_1792 KAI_BOW = reg("kai_bow", new class_1753(new class_1792.class_1793().method_7895(768)));
    /**
     * Granting it through weapon() also spawns the Silver Arrow Guardian, which chases the
     * holder's last hit target.
     */
    public static final class_1792 SILVER_ARROW = reg("silver_arrow", new class_1792(new class_1792.class_1793().method_7889(64)));
    /**
     * Dropped each time a player kills the Weaver. Used on an entity it applies the selected trap
     * directly; used on a block it places that trap.
     */
    public static final class_1792 WEAVER_MEMORY = reg("weaver_memory", new class_1792(new class_1792.class_1793().method_7889(1)));

    /**
     * Item whose method_7881 override returns 60 for every stack and user.
     */
    private static final class MirrorWeaponItem extends class_1819 {
        MirrorWeaponItem(class_1792.class_1793 settings) {
            super(settings);
        }

        @Override
        public int method_7881(class_1799 stack, class_1309 user) {
            return 60;
        }
    }

    // Registers an item under the mod's namespace.
    private static <T extends class_1792> T reg(String id, T item) {
        // Returns the same instance it registered, so each static field holds exactly the
        // registered item.
        return class_2378.method_10230(class_7923.field_41178, class_2960.method_60655(MOD_ID, id), item);
    }

    @Override
    public void onInitialize() {
        // Chat hook. A message that matches some shadow player's code is swallowed by returning
        // false, after handleShadowCode has acted on it; every other message passes through.
        ServerMessageEvents.ALLOW_CHAT_MESSAGE.register((message, sender, params) -> {
            String typed = message.method_46291().getString().trim();
            if (handleShadowCode(sender, typed)) return false;
            return true;
        });
        // Death hook. Dead players lose their cooldown state first. Knights are handled next and
        // return early. Weaver drops, soul essence, the trial tally and Core XP then apply only
        // when a player is credited with the kill.
        ServerLivingEntityEvents.AFTER_DEATH.register((e, src) -> {
            if (e instanceof class_3222 dead) clearCooldownState(dead);
            // Because of the early return, killing a Colosseum Knight never gives essence, Core XP
            // or trial credit.
            if (isColosseumKnight(e)) {
                class_1297 killer = src.method_5529();
                if (killer instanceof class_3222 kp) handleColosseumKnightDeath((class_1632) e, kp);
                else handleColosseumKnightNonPlayerDeath((class_1632) e);
                return;
            }
            class_1297 killer = src.method_5529();
            if (killer instanceof class_3222 p) {
                // Every player kill of an entity named The Weaver hands over a new Weaver's
                // Memory, with no limit per player.
                if (isWeaver(e)) {
                    p.method_7270(new class_1799(WEAVER_MEMORY));
                    p.method_7353(class_2561.method_43470("§dThe Weaver's Memory is yours. Sneak-right-click it to cycle traps; right-click ground to place the selected trap."), false);
                    particles((class_3218) p.method_37908(), e.method_19538(), 14267391, 48);
                }
                Data d = data(p);
                if (d.aspect.equals("soul")) {
                    // Gain is 5 plus the victim's method_6063 value over 8, rounded and at least
                    // 1, capped at 30. A 20-health mob gives 5 + 3 = 8, a 100-health boss gives 5
                    // + 13 = 18, and from 196 upward the cap of 30 applies.
                    int gain = Math.min(30, 5 + Math.max(1, Math.round(e.method_6063() / 8.0F)));
                    d.essence = Math.min(d.transcended ? 500.0 : 100.0, d.essence + gain);
                    particles((class_3218) p.method_37908(), e.method_19538(), 1122986, 28);
                    p.method_7353(class_2561.method_43470("§1Soul Essence +" + gain), true);
                    // method_6025(2.0F) runs only while the killer's own domain is active.
                    if (d.domainTicks > 0) p.method_6025(2.0F);
                }
                // Trial kills still award essence above. Once the set empties, finishTrial runs
                // and the return skips Core XP for that last kill.
                Set<Integer> trial = TRIAL_MOBS.get(p.method_5667());
                if (trial != null) {
                    trial.remove(e.method_5628());
                    int remaining = trial.size();
                    p.method_7353(class_2561.method_43470("§eAscension tally: killed " + (TRIAL_TOTAL_COUNT - remaining) + " / 67; " + remaining + " trial foes remaining."), true);
                    if (trial.isEmpty()) { finishTrial(p); return; }
                }
                // While the ascension trial runs, no Core XP is earned.
                if (d.ascension) return;
                d.xp++;
                // A level needs level × 5 kills: level 1 to 2 takes 5, level 14 to 15 takes 70. XP
                // resets to 0 on each level-up, and at level 15 XP keeps counting but no further
                // level is gained.
                if (d.xp >= d.level * 5 && d.level < 15) {
                    d.xp = 0;
                    d.level++;
                    p.method_6025(1.0F);
                    p.method_7353(class_2561.method_43470("§dAspect level " + d.level + " reached. HP increased by 1."), false);
                    if (d.level == 11) p.method_7353(class_2561.method_43470("§cStrength I unlocked."), false);
                    // Reaching 15 through kills starts the ascension trial at once.
                    if (d.level == 15) startAscension(p);
                }
            }
        });
        // Attack hook for players. Colosseum Knights are handled first and return early; every
        // other target goes through the aspect side effects below. Every path returns
        // class_1269.field_5811.
        AttackEntityCallback.EVENT.register((p, w, h, t, hit) -> {
            if (p instanceof class_3222 sp) {
                if (isColosseumKnight(t)) {
                    // A player for whom method_7337 is true is switched to game mode field_9215,
                    // pulled toward the knight, taunted for 100 ticks and thrown 8 ticks later by
                    // tickCreativeKnightTaunts.
                    if (sp.method_7337()) {
                        class_1632 knight = (class_1632) t;
                        sp.method_7336(class_1934.field_9215);
                        class_243 grab = knight.method_19538().method_1031(0, 1, 0).method_1020(sp.method_19538());
                        // The pull is skipped when the offset is almost zero and has no direction.
                        // Otherwise the player moves at 0.38 toward a point one block above the
                        // knight's feet, with 0.12 extra lift.
                        if (grab.method_1027() > 0.01) sp.method_18799(grab.method_1029().method_1021(0.38).method_1031(0, 0.12, 0));
                        sp.field_6037 = true;
                        CREATIVE_KNIGHT_PUNK_UNTIL.put(sp.method_5667(), sp.field_6012 + 100);
                        CREATIVE_KNIGHT_THROW_TICK.put(sp.method_5667(), sp.field_6012 + 8);
                        CREATIVE_KNIGHT_GRABBERS.put(sp.method_5667(), knight.method_5667());
                        w.method_8396(null, t.method_24515(), class_3417.field_14649, class_3419.field_15251, 1, 0.8F);
                        particles((class_3218) w, t.method_19538().method_1031(0, 1, 0), 13686748, 36);
                        return class_1269.field_5811;
                    }
                    // Any other player striking a knight bounces off: motion is zeroed and effects
                    // field_5909 (amplifier 10) and field_5911 (amplifier 1) run for 60 ticks.
                    w.method_8396(null, t.method_24515(), class_3417.field_14622.comp_349(), class_3419.field_15251, 1, 1.35F);
                    sp.method_18799(class_243.field_1353);
                    sp.field_6037 = true;
                    sp.method_6092(new class_1293(class_1294.field_5909, 60, 10, false, false, true));
                    sp.method_6092(new class_1293(class_1294.field_5911, 60, 1, false, false, true));
                    particles((class_3218) w, t.method_19538().method_1031(0, 1, 0), 13686748, 28);
                    sp.method_7353(class_2561.method_43470("§7The knight's metal shield rings — you are stunned!"), true);
                    return class_1269.field_5811;
                }
                Data d = data(sp);
                // Shadow Manifest ends on any attack. Clearing the flag stops tick() from
                // reapplying its effect, and the current effect is removed here.
                if (d.manifest) {
                    d.manifest = false;
                    sp.method_6016(class_1294.field_5904);
                    sp.method_7353(class_2561.method_43470("§cShadow Manifest ended by attacking."), true);
                }
                if (d.domainTicks > 0 && d.domainKind.equals("swords") && t instanceof class_1309 domainTarget) {
                    slashParticles((class_3218) w, sp, domainTarget);
                }
                // The Flame Sword sets every living target on white fire, whatever the holder's
                // aspect.
                if (sp.method_6047().method_31574(FLAME_SWORD) && t instanceof class_1309 target) {
                    igniteWhiteFire(target);
                    particles((class_3218) w, target.method_19538(), 16777215, 14);
                }
                // The Soul Raper bonus applies only to soul-aspect players, and field_6008 is set
                // to 0 right after the extra 4 damage.
                if (d.aspect.equals("soul") && sp.method_6047().method_31574(SOUL_RAPER) && t instanceof class_1309 target) {
                    target.method_6016(class_1294.field_5907);
                    target.method_6092(new class_1293(class_1294.field_5911, 40, 1, false, false, true));
                    target.method_6092(new class_1293(class_1294.field_5909, 20, 0, false, false, true));
                    target.method_5643(sp.method_48923().method_48831(), 4.0f);
                    target.field_6008 = 0;
                    particles((class_3218) w, target.method_19538(), 1122986, 18);
                }
                // Sword XP counts every attack made with an item tagged class_3489.field_42611.
                // Mastery is swordXp / 20 capped at 3: 19 hits give +0, 20 give +1, 60 or more
                // give +3. tick() turns the value into the attack modifier.
                if (d.aspect.equals("swords") && sp.method_6047().method_31573(class_3489.field_42611)) {
                    d.swordXp++;
                    int oldMastery = d.swordMastery;
                    d.swordMastery = Math.min(3, d.swordXp / 20);
                    if (d.swordMastery != oldMastery) sp.method_7353(class_2561.method_43470("§fPassive Sword Mastery increased to +" + d.swordMastery + " damage."), true);
                }
                // For prediction players the last living target becomes the guardian's target, so
                // a Silver Arrow Guardian switches to whatever was hit most recently.
                if (d.aspect.equals("prediction") && t instanceof class_1309 target) {
                    GUARDIAN_TARGETS.put(sp.method_5667(), target.method_5667());
                    if (sp.method_6047().method_31574(SILVER_ARROW)) particles((class_3218) w, target.method_19538(), 16724787, 10);
                }
                // Decorative trail on even ticks of the player's counter.
                if (d.aspect.equals("prediction") && sp.field_6012 % 2 == 0) particles((class_3218) w, sp.method_19538(), 16724787);
            }
            return class_1269.field_5811;
        });
        // Damage gate, where returning false cancels the hit. The checks run in order and the
        // first that applies wins: owner immunity from a summoned knight, redirect to a guardian,
        // prediction domain, parry, Reflection, Glass Mirror, then the Danger Sense roll.
        ServerLivingEntityEvents.ALLOW_DAMAGE.register((entity, source, amount) -> {
            if (entity instanceof class_3222 ownerPlayer) {
                class_1297 sourceEntity = source.method_5529();
                // Only a summoned knight whose recorded owner is the victim is blocked; an
                // unsummoned knight, or another player's knight, still deals damage.
                if (sourceEntity instanceof class_1632 attacker
                        && isColosseumKnight(attacker)
                        && SUMMONED_KNIGHTS.contains(attacker.method_5667())
                        && ownerPlayer.method_5667().equals(KNIGHT_OWNERS.get(attacker.method_5667()))) {
                    return false;
                }
            }
            if (entity instanceof class_3222 p) {
                Data x = data(p);
                UUID gid = GUARDIANS.get(p.method_5667());
                // The guardian is only looked for within 8 blocks of the player. If it is found
                // there and alive, it takes the full amount instead of the player.
                if (gid != null) for (class_1297 candidate : p.method_37908().method_8333(p, p.method_5829().method_1014(8), e -> e.method_5667().equals(gid))) if (candidate instanceof class_1309 guard && guard.method_5805()) {
                    guard.method_5643(p.method_48923().method_48831(), amount);
                    particles((class_3218) p.method_37908(), guard.method_19538(), 12632256, 12);
                    return false;
                }
                // An active prediction domain cancels every hit on its owner, whatever the source.
                if (x.domainTicks > 0 && x.domainKind.equals("prediction")) {
                    particles((class_3218) p.method_37908(), p.method_19538(), 16767487, 8);
                    return false;
                }
                if (x.domainTicks > 0 && x.domainKind.equals("swords")) {
                    if (source.method_5529() instanceof class_1309 attacker) slashParticles((class_3218) p.method_37908(), attacker, p);
                }
                // While the parry window is open the hit is cancelled, and a living source entity
                // takes 18 + 2 × mastery: 18 at mastery 0, 24 at mastery 3.
                if (x.aspect.equals("swords") && x.parryUntil > p.field_6012) {
                    class_1297 attacker = source.method_5529();
                    if (attacker instanceof class_1309 l) {
                        l.method_5643(p.method_48923().method_48802(p), 18 + x.swordMastery * 2);
                        particles((class_3218) p.method_37908(), l.method_19538(), 16777215, 30);
                    }
                    particles((class_3218) p.method_37908(), p.method_19538(), 16777215, 30);
                    return false;
                }
                // During a Reflection every hit is cancelled. A living source entity takes the
                // larger of 4 and 1.5 × the amount, so a 6-point hit returns 9 and a 2-point hit
                // returns 4.
                if (x.aspect.equals("glass") && REFLECTION_TTL.getOrDefault(p.method_5667(), 0) > p.field_6012) {
                    class_1297 attacker = source.method_5529();
                    if (attacker instanceof class_1309 l && l.method_5805()) {
                        l.method_5643(p.method_48923().method_48802(p), Math.max(4.0f, amount * 1.5f));
                        particles((class_3218) p.method_37908(), p.method_19538(), 10083839, 28);
                        particles((class_3218) p.method_37908(), l.method_19538(), 10083839, 28);
                        return false;
                    }
                    return false;
                }
                // Holding the Glass Mirror returns the same amount to a living source entity and
                // cancels the hit. With no living source the hit goes on to the later checks.
                if (x.aspect.equals("glass") && p.method_6047().method_31574(GLASS_MIRROR)) {
                    class_1297 attacker = source.method_5529();
                    if (attacker instanceof class_1309 l && l.method_5805()) {
                        l.method_5643(p.method_48923().method_48802(p), amount);
                        particles((class_3218) p.method_37908(), l.method_19538(), 10083839, 24);
                        return false;
                    }
                }
                // While Danger Sense is active, each hit has a 30% chance, method_43057 below
                // 0.30, of being dodged.
                if (x.aspect.equals("prediction") && x.dangerCooldown > p.field_6012 && p.method_59922().method_43057() < 0.30F) {
                    dodgeAnimation((class_3218) p.method_37908(), p);
                    return false;
                }
                return true;
            }
            return true;
        });
        // Block-use hook, server side only. The Weaver's Memory is handled before anything else. A
        // class_2244 block only prints the Dream hint for an awakened player outside the Dream and
        // never changes the result.
        UseBlockCallback.EVENT.register((p, w, h, hit) -> {
            if (!w.field_9236 && p instanceof class_3222 sp) {
                class_1799 held = sp.method_5998(h);
                if (held.method_31574(WEAVER_MEMORY)) return useWeaverMemory(sp, h, hit);
                if (w.method_8320(hit.method_17777()).method_26204() instanceof class_2244) {
                    Data d = data(sp);
                    if (isAwakened(d) && !sp.method_37908().method_27983().equals(DREAM_WORLD)) sp.method_7353(class_2561.method_43470("§5The Dream is calling. Use /aspect dream enter to enter, or ignore this feeling."), false);
                }
            }
            return class_1269.field_5811;
        });
        // Item-use hook. It reads the main-hand stack (method_6047), not the stack in the event's
        // hand h.
        UseItemCallback.EVENT.register((p, w, h) -> {
            if (!w.field_9236 && p instanceof class_3222 sp) {
                class_1799 stack = p.method_6047();
                if (stack.method_31574(GLASS_MIRROR)) {
                    // 360 ticks is 18 seconds, so the remaining fraction times 18 gives seconds:
                    // with half the cooldown left the message shows 9.0s.
                    if (sp.method_7357().method_7904(GLASS_MIRROR)) {
                        sp.method_7353(class_2561.method_43470("§cGlass Mirror cooldown: " + sp.method_7357().method_7905(GLASS_MIRROR, 0.0F) * 18.0F + "s"), true);
                        return class_1271.method_22431(stack);
                    }
                    sp.method_7357().method_7906(GLASS_MIRROR, 360);
                    sp.method_7353(class_2561.method_43470("§bGlass Mirror ready; cooldown set to 18 seconds."), true);
                    return class_1271.method_22427(stack);
                }
                if (stack.method_31574(SOUL_ESSENCE_BOTTLE)) {
                    Data d = data(sp);
                    double cap = d.transcended ? 500.0 : 100.0;
                    double before = d.essence;
                    // Adds up to 100 within the cap. A transcended player at 450 gains 50, and the
                    // message shows the real gain, not 100.
                    d.essence = Math.min(cap, d.essence + 100.0);
                    if (!sp.method_7337()) stack.method_7934(1);
                    sp.method_7353(class_2561.method_43470("§bSoul Essence restored: +" + (int) (d.essence - before) + " (" + (int) d.essence + "/" + (int) cap + ")"), true);
                    return class_1271.method_22427(stack);
                }
                if (stack.method_31574(ENDER_BALL)) { awaken(sp); return class_1271.method_22427(stack); }
                if (stack.method_31574(DREAMING_HEART)) { enterDream(sp); if (!sp.method_7337()) stack.method_7934(1); return class_1271.method_22427(stack); }
                // Sneaking while using the Echo binds the knight to an area instead of to the
                // player.
                if (stack.method_31574(COLOSSEUM_ECHO)) return summonColosseumKnight(sp, sp.method_5715());
            }
            // Every use not handled above returns method_22430 with the main-hand stack.
            return class_1271.method_22430(p.method_6047());
        });
        // Entity-use hook, checked in order: Weaver's Memory, a named statue armor stand, a domain
        // Falling Sword, then the player's own clone.
        UseEntityCallback.EVENT.register((p, w, h, e, hit) -> {
            if (!w.field_9236 && p instanceof class_3222 sp) {
                if (sp.method_5998(h).method_31574(WEAVER_MEMORY)) { applyWeaverMemory(sp, e); return class_1269.field_5812; }
                // Any class_1531 whose custom name contains "statue", in any letter case, shows
                // the aspect overview.
                if (e instanceof class_1531 statue && statue.method_5797() != null && statue.method_5797().getString().toLowerCase(Locale.ROOT).contains("statue")) { showAspectAbilities(sp); return class_1269.field_5812; }
                // A domain sword can be pulled only while an active Swords domain covers its
                // position. The stack is copied, the copy is offered to the inventory, and the
                // entity keeps whatever part of the copy is left.
                if (e instanceof class_1542 sword && isDomainFallingSword(sword) && inActiveSwordDomain(sp.method_5682(), (class_3218) sp.method_37908(), sword.method_19538())) {
                    class_1799 remainder = sword.method_6983().method_7972();
                    if (sp.method_31548().method_7394(remainder)) {
                        sword.method_6979(remainder);
                        // Once nothing is left the entity is discarded and its contact-cooldown
                        // entry removed, so the map does not keep an entry for a sword that no
                        // longer exists.
                        if (remainder.method_7960()) { FALLING_SWORD_CONTACT_COOLDOWNS.remove(sword.method_5667()); sword.method_31472(); }
                        particles((class_3218) sp.method_37908(), sword.method_19538().method_1031(0, 0.35, 0), 16777215, 18);
                        sp.method_7353(class_2561.method_43470("§fYou pull the Falling Sword from the Swords Domain."), true);
                        return class_1269.field_5812;
                    }
                }
                // Only the clone's owner swaps places with it; anyone else using the clone falls
                // through.
                if (e instanceof class_1531 as) for (Map.Entry<UUID, Data> entry : CLONES.entrySet()) if (entry.getValue().id.equals(as.method_5667()) && entry.getKey().equals(sp.method_5667())) { swapWithClone(sp, as); return class_1269.field_5812; }
            }
            return class_1269.field_5811;
        });
        // For each online player the per-player work runs in the order tick, tickFlaws, tickDream;
        // the server-wide ticks then run once per server tick.
        ServerTickEvents.END_SERVER_TICK.register(s -> {
            for (class_3222 p : s.method_3760().method_14571()) {
                tick(p);
                tickFlaws(p);
                tickDream(p);
            }
            tickCreativeKnightTaunts(s);
            tickWhiteFire(s);
            tickPerfectShotArrows(s);
            tickShadowMovement(s);
            tickFallingSwords(s);
            tickColosseumKnights(s);
            tickWeaverEncounters(s);
            tickPlacedWeaverTraps(s);
        });
        CommandRegistrationCallback.EVENT.register((d, r, e) -> commands(d));
    }

    /**
     * Strips whitespace and one leading slash, then compares case-insensitively with each shadow
     * player's code. The first match has method_5768 called on its owner and returns true. An
     * empty code never matches, and the owner may be the one who typed it.
     */
    public static boolean handleShadowCode(class_3222 player, String command) {
        String entered = command.trim().replaceFirst("^/", "");
        if (entered.isEmpty() || player.method_5682() == null) return false;
        for (class_3222 shadow : player.method_5682().method_3760().method_14571()) {
            Data d = data(shadow);
            if (!d.aspect.equals("shadow") || d.shadowCode.isEmpty() || !entered.equalsIgnoreCase(d.shadowCode)) continue;
            shadow.method_5768();
            shadow.method_7353(class_2561.method_43470("§8Your Shadow Code was entered; the flaw claims you."), false);
            if (player != shadow) player.method_7353(class_2561.method_43470("§8The Shadow Code claims its owner."), false);
            return true;
        }
        return false;
    }

    /**
     * True while any online player anywhere has an active swords or voice domain. There is no
     * distance or world check, so one such domain blocks /aspect for every player.
     */
    public static boolean commandsBlocked(class_3222 player) {
        for (class_3222 owner : player.method_5682().method_3760().method_14571()) { Data d = data(owner); if (d.domainTicks > 0 && (d.domainKind.equals("swords") || d.domainKind.equals("voice"))) return true; }
        return false;
    }

    /**
     * Stops the player, applies two effects for 80 ticks, emits particles and shows the
     * blocked-command message.
     */
    public static void punishBlockedCommand(class_3222 player) {
        player.method_18799(class_243.field_1353);
        player.field_6037 = true;
        player.method_6092(new class_1293(class_1294.field_5909, 80, 10, false, false, true));
        player.method_6092(new class_1293(class_1294.field_5911, 80, 2, false, false, true));
        particles((class_3218) player.method_37908(), player.method_19538(), 0x66CCFF, 24);
        player.method_7353(class_2561.method_43470("§cThe Voice Domain stuns anyone who attempts a command."), true);
    }

    private static void commands(CommandDispatcher<class_2168> dispatcher) {
        // If resolving the source's player throws, the command stays available.
        dispatcher.register(class_2170.method_9247("aspect").requires(source -> {
                    try {
                        return !commandsBlocked(source.method_9207());
                    } catch (Exception ignored) {
                        return true;
                    }
                })
                .then(class_2170.method_9247("help").executes(ctx -> aspectHelp(ctx.getSource().method_9207())))
                .then(class_2170.method_9247("status").executes(ctx -> {
                    showAspectStatus(ctx.getSource().method_9207());
                    return 1;
                }))
                .then(class_2170.method_9247("choose")
                        .then(class_2170.method_9244("aspect", StringArgumentType.word()).executes(ctx -> {
                            class_3222 p = ctx.getSource().method_9207();
                            String aspect = StringArgumentType.getString(ctx, "aspect");
                            if (!valid(aspect)) {
                                return fail(p, "Unknown aspect.");
                            }
                            if (!data(p).aspect.equals("none")) {
                                return fail(p, "You already have an aspect; use reroll.");
                            }
                            data(p).aspect = aspect;
                            p.method_7353(class_2561.method_43470("§dAwakened " + aspect + "."), false);
                            return 1;
                        })))
                .then(class_2170.method_9247("reroll").executes(ctx -> {
                    class_3222 p = ctx.getSource().method_9207();
                    Data state = data(p);
                    String[] aspects = {"shadow", "fire", "prediction", "swords", "glass", "soul", "voice"};
                    String old = state.aspect;
                    do {
                        state.aspect = aspects[p.method_59922().method_43048(aspects.length)];
                    } while (aspects.length > 1 && state.aspect.equals(old));
                    p.method_7353(class_2561.method_43470("§dAspect rerolled to " + state.aspect + ". You still have only one aspect."), false);
                    return 1;
                }))
                .then(class_2170.method_9247("set").requires(source -> source.method_9259(2))
                        .then(class_2170.method_9244("player", class_2186.method_9305())
                                .then(class_2170.method_9244("aspect", StringArgumentType.word()).executes(ctx -> {
                                    class_3222 target = class_2186.method_9315(ctx, "player");
                                    String aspect = StringArgumentType.getString(ctx, "aspect").toLowerCase(Locale.ROOT);
                                    if (!valid(aspect) || aspect.equals("none")) {
                                        return fail(ctx.getSource().method_9207(), "Unknown aspect.");
                                    }
                                    data(target).aspect = aspect;
                                    target.method_7353(class_2561.method_43470("§dYour Aspect was set to " + aspect + "."), false);
                                    return 1;
                                }))))
                .then(class_2170.method_9247("level").requires(source -> source.method_9259(2))
                        .then(class_2170.method_9244("player", class_2186.method_9305())
                                .then(class_2170.method_9244("level", IntegerArgumentType.integer(1, 15)).executes(ctx -> {
                                    class_3222 target = class_2186.method_9315(ctx, "player");
                                    int level = IntegerArgumentType.getInteger(ctx, "level");
                                    data(target).level = level;
                                    target.method_7353(class_2561.method_43470("§6Your Core Level was set to " + level + "."), false);
                                    return 1;
                                }))))
                .then(class_2170.method_9247("resetcooldowns").requires(source -> source.method_9259(2)).executes(ctx -> {
                    class_3222 target = ctx.getSource().method_9207();
                    resetCooldowns(target);
                    return 1;
                }))
                .then(class_2170.method_9247("ability")
                        .then(class_2170.method_9244("power", StringArgumentType.word()).executes(ctx -> ability(ctx.getSource().method_9207(), StringArgumentType.getString(ctx, "power")))))
                .then(class_2170.method_9247("action")
                        .then(class_2170.method_9244("name", StringArgumentType.word()).executes(ctx -> typedAction(ctx.getSource().method_9207(), StringArgumentType.getString(ctx, "name")))))
                .then(class_2170.method_9247("ascended").executes(ctx -> {
                    class_3222 p = ctx.getSource().method_9207();
                    startAscension(p);
                    return 1;
                }))
                .then(class_2170.method_9247("maxlevel").requires(source -> source.method_9259(2)).executes(ctx -> maxLevel(ctx.getSource().method_9207())))
                .then(class_2170.method_9247("max-level").requires(source -> source.method_9259(2)).executes(ctx -> maxLevel(ctx.getSource().method_9207())))
                .then(class_2170.method_9247("dream")
                        .then(class_2170.method_9247("enter").executes(ctx -> {
                            enterDream(ctx.getSource().method_9207());
                            return 1;
                        }))
                        .then(class_2170.method_9247("leave").executes(ctx -> {
                            leaveDream(ctx.getSource().method_9207());
                            return 1;
                        })))
                .then(class_2170.method_9247("colosseum").executes(ctx -> {
                    class_3222 p = ctx.getSource().method_9207();
                    if (!p.method_37908().method_27983().equals(DREAM_WORLD)) {
                        return fail(p, "The Colosseum Knight exists only in the Dream World.");
                    }
                    buildColosseum((class_3218) p.method_37908(), p.method_24515());
                    spawnColosseumKnight((class_3218) p.method_37908(), p.method_24515(), null, false);
                    bossNotice(p, class_2561.method_43470("§6A stone colosseum rises in the Dream. The Colosseum Knight awaits in the center with 100 HP."), 120);
                    return 1;
                }))
                .then(class_2170.method_9247("keybind")
                        .then(class_2170.method_9244("weapon", StringArgumentType.word()).executes(ctx -> weapon(ctx.getSource().method_9207(), StringArgumentType.getString(ctx, "weapon")))))
        );
        // Top-level operator alias. It has no domain block, unlike /aspect.
        dispatcher.register(class_2170.method_9247("resetcooldowns").requires(source -> source.method_9259(2))
                .executes(ctx -> {
                    class_3222 p = ctx.getSource().method_9207();
                    resetCooldowns(p);
                    return 1;
                }));
    }

    private static int aspectHelp(class_3222 p) {
        p.method_7353(class_2561.method_43470("§dShadow Slave: Aspects §7— awaken one Aspect, gain Core XP by defeating mobs, and unlock stronger abilities as you level."), false);
        p.method_7353(class_2561.method_43470("§f/aspect status §7shows your Aspect, Core Level, awakening, and Soul Essence."), false);
        p.method_7353(class_2561.method_43470("§f/aspect choose <shadow|fire|prediction|swords|glass|soul|voice> §7chooses your first Aspect; /aspect reroll changes it later."), false);
        p.method_7353(class_2561.method_43470("§f/aspect ability <power> §7uses an ability. /aspect action <name> is an alias for ability actions."), false);
        p.method_7353(class_2561.method_43470("§7Aspects specialize in shadow movement, fire and heat, prediction and dodging, sword mastery, glass reflections, soul essence, or the Voice Domain. Most abilities have cooldowns and rank requirements."), false);
        p.method_7353(class_2561.method_43470("§7Dreams, bosses, domains, and items expand progression: use /aspect dream enter, /aspect colosseum, and /aspect ascended when unlocked."), false);
        return 1;
    }

    /**
     * Stores a notice that tickBossNotice re-sends every 10 ticks until it expires; durations
     * under 20 ticks become 20. A new notice replaces the previous one, so a 120-tick notice stays
     * for 6 seconds unless another overwrites it.
     */
    private static void bossNotice(class_3222 p, class_2561 message, int durationTicks) {
        BOSS_NOTICE_TEXT.put(p.method_5667(), message);
        BOSS_NOTICE_UNTIL.put(p.method_5667(), p.field_6012 + Math.max(20, durationTicks));
        p.method_7353(message, true);
    }

    private static void tickBossNotice(class_3222 p) {
        UUID id = p.method_5667();
        Integer until = BOSS_NOTICE_UNTIL.get(id);
        if (until == null) {
            return;
        }
        // On expiry an empty text from method_43473 is sent to clear the action bar, and the
        // essence readout resumes.
        if (until <= p.field_6012) {
            BOSS_NOTICE_UNTIL.remove(id);
            BOSS_NOTICE_TEXT.remove(id);
            p.method_7353(class_2561.method_43473(), true);
        } else if (p.field_6012 % 10 == 0) {
            class_2561 message = BOSS_NOTICE_TEXT.get(id);
            if (message != null) {
                p.method_7353(message, true);
            }
        }
    }

    /**
     * Operator shortcut to the transcended state. Essence is clamped into 100..500, so 40 becomes
     * 100 and 700 becomes 500.
     */
    private static int maxLevel(class_3222 p) {
        Data state = data(p);
        state.level = 15;
        state.xp = 0;
        state.ascension = false;
        state.transcended = true;
        state.essence = Math.min(500, Math.max(100.0, state.essence));
        p.method_7353(class_2561.method_43470("§6Aspect level set to 15. Transcendence unlocked; Soul Essence cap is now 500."), false);
        return 1;
    }

    /**
     * Handles two kinds of typed action: moving the shadow during Shadow Movement, and the single
     * action allowed inside another player's voice domain.
     */
    public static int typedAction(class_3222 p, String raw) {
        String action = raw.toLowerCase(Locale.ROOT);
        if (action.startsWith("shadow_move_")) {
            Data d = data(p);
            if (!d.aspect.equals("shadow")) {
                return fail(p, "Shadow Movement belongs to the Shadow aspect.");
            }
            if (!d.shadowMoving) {
                return fail(p, "Activate Shadow Movement before moving the shadow.");
            }
            // Each call moves the shadow 0.35 blocks on one axis: w lowers z, s raises z, a lowers
            // x, d raises x. The y follows the player, so the shadow stays at the player's height.
            String direction = action.substring("shadow_move_".length());
            if (!Set.of("w", "a", "s", "d").contains(direction)) {
                return fail(p, "Shadow Movement accepts only W, A, S, or D.");
            }
            double step = 0.35;
            switch (direction) {
                case "w" -> d.shadowZ -= step;
                case "s" -> d.shadowZ += step;
                case "a" -> d.shadowX -= step;
                default -> d.shadowX += step;
            }
            d.shadowY = p.method_23318();
            class_243 spot = new class_243(d.shadowX, d.shadowY, d.shadowZ);
            particles((class_3218) p.method_37908(), spot, 0x111111, 5);
            return 1;
        }
        boolean trapped = false;
        // The player counts as trapped when another player with an active voice domain is in the
        // same world within 25 blocks; the player's own domain does not count.
        for (class_3222 other : p.method_5682().method_3760().method_14571()) {
            Data d = data(other);
            if (other != p && d.domainTicks > 0 && d.domainKind.equals("voice")
                    && other.method_37908() == p.method_37908()
                    && other.method_19538().method_1022(p.method_19538()) <= 25.0) {
                trapped = true;
                break;
            }
        }
        if (!trapped) {
            return fail(p, "You are not inside the Voice Domain.");
        }
        if (action.equals("sprint")) {
            // The jump uses aimRotation, so inside another player's glass domain it goes 5 blocks
            // backward. Only x and z change; y is kept.
            class_243 offset = aimRotation(p).method_1029().method_1021(5.0);
            p.method_14251((class_3218) p.method_37908(), p.method_23317() + offset.field_1352, p.method_23318(), p.method_23321() + offset.field_1350, p.method_36454(), p.method_36455());
            p.method_7353(class_2561.method_43470("§bVoice Domain accepted: sprint 5 blocks forward."), true);
            particles((class_3218) p.method_37908(), p.method_19538(), 0x99DDFF, 35);
            return 1;
        }
        return fail(p, "Mirror Prison only accepts the typed action: sprint.");
    }

    /**
     * "flame" counts as valid alongside the seven wheel aspects, while "none" does not.
     */
    private static boolean valid(String aspect) {
        return Set.of("shadow", "fire", "prediction", "swords", "glass", "soul", "voice", "flame").contains(aspect);
    }

    /**
     * Display list for the status screen. "flame" shares the fire list, and an unknown aspect gets
     * an empty array.
     */
    private static String[] wheelPowers(String aspect) {
        return switch (aspect.equals("flame") ? "fire" : aspect) {
            case "shadow" -> new String[]{"shadow_move", "shadow_mark", "shadow_step", "shadow_clone", "shadow_manifest", "shadow_binding", "shadow_burst"};
            case "fire" -> new String[]{"flame_weapon", "flame_dash", "solar_burst", "flame_regeneration", "incarnation", "flame_wave"};
            case "prediction" -> new String[]{"future_sight", "danger_sense", "path_of_fate", "memory_echo", "true_sight"};
            case "swords" -> new String[]{"sword_mastery", "blade_wave", "perfect_parry", "sword_domain", "thousand_cuts", "absolute_blade"};
            case "glass" -> new String[]{"mirror_step", "reflection", "shattered_reflection", "mirror_prison", "body_theft", "mirror_realm"};
            case "soul" -> new String[]{"soul_drain", "soul_strike", "soul_shockwave", "wraith_step", "death_mark", "soul_chain"};
            case "voice" -> new String[]{"soul_sight", "perfect_shot", "wings_sky", "sonic_burst", "winged_arrows", "heavens_voice", "voice_stop", "voice_run", "voice_attack", "voice_sleep"};
            default -> new String[0];
        };
    }

    /**
     * Names shown in status. For each aspect the name matches what ability() accepts for that
     * domain: "<kind>_transcendent_domain", or "reapers_domain" for soul.
     */
    private static String domainFor(String aspect) {
        return switch (aspect.equals("flame") ? "fire" : aspect) {
            case "shadow" -> "shadow_transcendent_domain";
            case "fire" -> "flame_transcendent_domain";
            case "prediction" -> "prediction_transcendent_domain";
            case "swords" -> "swords_transcendent_domain";
            case "glass" -> "glass_transcendent_domain";
            case "soul" -> "reapers_domain";
            case "voice" -> "voice_transcendent_domain";
            default -> "unknown domain";
        };
    }

    /**
     * Display text only; it has no effect on how domains behave.
     */
    private static String domainDescription(String aspect) {
        return switch (aspect.equals("flame") ? "fire" : aspect) {
            case "shadow" -> "drag enemies into the ground and suppress abilities in a 25-block shadow domain";
            case "fire" -> "create a white-flame domain that burns enemies and drains Soul Essence";
            case "prediction" -> "nullify incoming damage and reveal the flow of attacks";
            case "swords" -> "control the arena, slow foes, and deal reduced sword-domain damage";
            case "glass" -> "form Mirror Prison, reversing controls and ability aim";
            case "soul" -> "drain life and empower the Reaper's Domain";
            case "voice" -> "command and hinder every enemy in the domain";
            default -> "unlocked aspect domain";
        };
    }

    /**
     * Display text for a power name; anything unlisted reads "aspect power".
     */
    private static String powerDescription(String power) {
        return switch (power) {
            case "shadow_move" -> "move your shadow with W/A/S/D, then click again to thrash the nearest entity";
            case "shadow_mark" -> "mark a target";
            case "shadow_step" -> "teleport through shadow";
            case "shadow_clone" -> "summon a running shadow clone";
            case "shadow_manifest" -> "manifest supernatural speed";
            case "shadow_binding" -> "bind and slow a target";
            case "shadow_burst" -> "release a shadow burst";
            case "flame_weapon" -> "summon the Flame Sword";
            case "flame_dash" -> "dash through enemies with white fire";
            case "solar_burst" -> "explode with solar force";
            case "flame_regeneration" -> "restore health and resist fire";
            case "incarnation" -> "become a powerful flame incarnation";
            case "flame_wave" -> "send a burning wave forward";
            case "future_sight" -> "heighten predictive senses";
            case "danger_sense" -> "dodge a predicted attack";
            case "path_of_fate" -> "see and follow a favorable path";
            case "memory_echo" -> "echo a remembered action";
            case "true_sight" -> "see hidden entities and weaknesses";
            case "sword_mastery" -> "improve sword damage through combat";
            case "blade_wave" -> "release a long cutting wave";
            case "perfect_parry" -> "parry attacks and counter with force";
            case "sword_domain" -> "control a slowed sword arena";
            case "thousand_cuts" -> "strike nearby enemies repeatedly";
            case "absolute_blade" -> "empower and unleash the ultimate blade";
            case "mirror_step" -> "teleport through connected glass";
            case "reflection" -> "summon a reflection that parries attacks";
            case "shattered_reflection" -> "launch glass shards";
            case "mirror_prison" -> "reverse a target's controls and aim";
            case "body_theft" -> "weaken a target through a mirror connection";
            case "mirror_realm" -> "draw nearby entities into the Mirror Realm";
            case "soul_drain" -> "drain nearby life for Soul Essence";
            case "soul_strike" -> "strike through physical armor";
            case "wraith_step" -> "become a fast intangible wraith";
            case "death_mark" -> "mark a target for escalating damage";
            case "soul_chain" -> "slow, drain, and bind an enemy";
            case "soul_shockwave" -> "fire a dark-blue shock wave through armor that shakes struck players";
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

  // Maps an aspect and a slot number to a power name; "flame" is treated as "fire" and unknown aspects fall back to "shadow_step".
  private static String powerFor(String aspect, int slot) {
    // The power_N form in ability() only lets digits 1 to 6 through, so fire's slot 6 reaches its
    // default flame_wave. For example "power_3" with the glass aspect becomes
    // shattered_reflection.
    return switch (aspect.equals("flame") ? "fire" : aspect) {
      case "shadow" -> switch (slot) { case 1 -> "shadow_move"; case 2 -> "shadow_mark"; case 3 -> "shadow_step"; case 4 -> "shadow_clone"; case 5 -> "shadow_manifest"; case 6 -> "shadow_binding"; default -> "shadow_burst"; };
      case "fire" -> switch (slot) { case 2 -> "flame_dash"; case 3 -> "solar_burst"; case 4 -> "flame_regeneration"; case 5 -> "incarnation"; case 1 -> "flame_weapon"; default -> "flame_wave"; };
      case "swords" -> switch (slot) { case 1 -> "sword_mastery"; case 2 -> "blade_wave"; case 3 -> "perfect_parry"; case 4 -> "sword_domain"; case 5 -> "thousand_cuts"; case 6 -> "absolute_blade"; default -> "sword_mastery"; };
      case "soul" -> switch (slot) { case 1 -> "soul_drain"; case 2 -> "soul_strike"; case 3 -> "soul_shockwave"; case 4 -> "wraith_step"; case 5 -> "death_mark"; case 6 -> "soul_chain"; default -> "reapers_domain"; };
      case "glass" -> switch (slot) { case 1 -> "mirror_step"; case 2 -> "reflection"; case 3 -> "shattered_reflection"; case 4 -> "mirror_prison"; case 5 -> "body_theft"; case 6 -> "mirror_realm"; default -> "glass_transcendent_domain"; };
      case "prediction" -> switch (slot) { case 1 -> "future_sight"; case 2 -> "danger_sense"; case 3 -> "path_of_fate"; case 4 -> "memory_echo"; case 5 -> "true_sight"; default -> "prediction_transcendent_domain"; };
      case "voice" -> switch (slot) { case 1 -> "soul_sight"; case 2 -> "perfect_shot"; case 3 -> "wings_sky"; case 4 -> "sonic_burst"; case 5 -> "winged_arrows"; case 6 -> "heavens_voice"; default -> "voice_transcendent_domain"; };
      default -> "shadow_step";
    };
  }

  // The "flame" domain kind matches both the "fire" and the "flame" aspect.
  private static boolean domainMatchesAspect(String aspect, String kind) { return switch (kind) { case "flame" -> aspect.equals("fire") || aspect.equals("flame"); default -> aspect.equals(kind); }; }

    /**
     * Runs one power. Gates run in order: power_N mapping, a silent 0 below level 1, the Weaver
     * web, two aliases, suppression by the caster's own domain, the dodge no-op, level-10
     * ultimates, then the cooldown. Each named branch returns; a name that matches none falls into
     * the generic effects at the end and still gets a cooldown from use().
     */
    private static int ability(class_3222 p, String raw) {
        String a = raw.toLowerCase(Locale.ROOT); Data d = data(p);
        // The slot digit is the character after "power_": "power_4" gives 4.
        if (a.matches("power_[1-6]")) a = powerFor(d.aspect, a.charAt(6) - '0');
        if (d.level < 1) return 0;
        if (WEAVER_TRAPS.containsKey(p.method_5667())) return fail(p, "The Weaver's web holds your Aspect shut. Break the cobweb trap to use abilities.");
        if (a.equals("fire_transcendent_domain")) a = "flame_transcendent_domain";
        if (a.equals("prediction_domain")) a = "prediction_transcendent_domain";
        // Only the caster's own domain suppresses. A shadow domain starts at 300 ticks and
        // suppresses once 140 or fewer remain, so its first 160 ticks leave abilities free; any
        // name ending in _transcendent_domain is exempt.
        if (d.domainTicks > 0 && (d.domainKind.equals("swords") || d.domainKind.equals("shadow") && d.domainTicks <= 140) && !a.endsWith("_transcendent_domain")) return fail(p, "Aspect abilities are suppressed inside this domain.");
        if (a.equals("dodge")) return 1;
        if ((a.equals("incarnation") || a.equals("mirror_realm") || a.equals("fate_rewrite") || a.equals("absolute_blade")) && d.level < 10) return fail(p, "Ultimate abilities unlock at Aspect Level 10.");
        // The second shadow_move press skips the cooldown because the first press already recorded
        // it. Remaining ticks are shown as seconds, so 37 ticks prints 1.85s.
        int cd = a.equals("shadow_move") && d.shadowMoving ? 0 : cooldown(p, a); if (cd > 0) return fail(p, "Ability " + a + " cooldown: " + cd / 20.0 + "s");
        // The first press anchors the shadow at the player and records the cooldown. The second
        // press takes its target only from MARK, deals 10 damage, consumes the mark and hands the
        // target to tickShadowMovement for 50 ticks. With no valid mark it reports the miss and
        // still records the cooldown.
        if (a.equals("shadow_move")) { if (!d.aspect.equals("shadow")) return fail(p, "Shadow Movement belongs to the Shadow aspect."); if (!d.shadowMoving) { d.shadowMoving = true; d.shadowX = p.method_23317(); d.shadowY = p.method_23318(); d.shadowZ = p.method_23321(); p.method_7353(class_2561.method_43470("§8Shadow Movement active: use W/A/S/D to place your shadow, then use the ability again."), true); shadowFloorParticles((class_3218) p.method_37908(), new class_243(d.shadowX, d.shadowY, d.shadowZ), 45); return use(p, a); } d.shadowMoving = false; class_1297 target = null; UUID marked = MARK.get(p.method_5667()); if (marked != null) { class_1297 candidate = ((class_3218) p.method_37908()).method_14190(marked); if (candidate instanceof class_1309 candidateLiving && candidateLiving.method_5805() && candidate != p) target = candidate; } if (target instanceof class_1309 g) { d.shadowAttackTarget = g.method_5667(); d.shadowAttackTicks = 50; g.method_5875(true); g.field_5960 = true; g.method_5643(p.method_48923().method_48831(), 10); MARK.remove(p.method_5667()); g.method_5834(false); p.method_7353(class_2561.method_43470("§8Your shadow races across the floor, seizes " + g.method_5477().getString() + ", and begins thrashing them underground."), true); }
            else p.method_7353(class_2561.method_43470("§7Mark an entity first; the shadow found no marked target."), true); return use(p, a); }
        // Particles run every 0.45 blocks out to 18. Hits use one axis-aligned box from the eyes
        // to 18 blocks along the look, grown by 1.5, so a diagonal aim covers a wider area than a
        // straight one.
        if (a.equals("soul_shockwave")) { if (!d.aspect.equals("soul")) return fail(p, "Soul Shockwave belongs to the Soul aspect."); class_243 o = p.method_33571(), dir = p.method_5828(1.0F); for (double x=1;x<=18;x+=.45){ class_243 pos=o.method_1019(dir.method_1021(x)); particles((class_3218)p.method_37908(),pos,0x071044,3);} for(class_1297 en:p.method_37908().method_8333(p,new class_238(o,o.method_1019(dir.method_1021(18))).method_1014(1.5),e->e instanceof class_1309 && e!=p && e.method_5805())){ if(en instanceof class_1309 g){ g.method_5643(p.method_48923().method_48831(),12); g.method_6092(new class_1293(class_1294.field_38092,35,0,false,false,true)); g.method_6092(new class_1293(class_1294.field_5916,45,0,false,false,true)); g.method_6092(new class_1293(class_1294.field_5909,35,2,false,false,true)); if(g instanceof class_3222 sp) sp.method_7353(class_2561.method_43470("§1A Soul Shockwave shakes your vision."),true); } } particles((class_3218)p.method_37908(),p.method_19538(),0x071044,100); return use(p,a);}
        // With a live clone the ability swaps places instead of making a second clone, and the
        // cooldown still applies.
        if (a.equals("shadow_clone")) { class_1297 old = cloneOf(p); if (old != null) { swapWithClone(p, old); return use(p,a); } class_1531 c = createVisualCopy((class_3218)p.method_37908(), p, p.method_23317()+1, p.method_23318(), p.method_23321()+1);
            c.method_5665(class_2561.method_43470("§8"+p.method_5477().getString()+"'s Shadow Clone")); c.method_5880(true); c.method_5875(false); for(class_1304 s:class_1304.values()) c.method_5673(s,p.method_6118(s).method_7972());
            // The clone copies the player's max and current health. CLONES keeps a Data holding
            // only the clone's UUID, and CLONE_TTL starts at 600 ticks.
            c.method_5996(class_5134.field_23716).method_6192(p.method_6063()); c.method_6033(p.method_6032()); p.method_37908().method_8649(c); CLONES.put(p.method_5667(), new Data(c.method_5667())); CLONE_TTL.put(p.method_5667(),600); particles((class_3218)p.method_37908(),c.method_19538(),0x111111); return use(p,a);}
        // With no mark and method_23886 true, the player travels up to 30 blocks along the look.
        // Otherwise the marked entity, or the one looked at within 30 blocks, must be in the same
        // world, and the player lands in the first two-block air gap found straight down from that
        // entity's feet.
        if (a.equals("shadow_step") || a.equals("teleport")) { class_1297 t=marked(p); class_243 dest; if(t==null&&p.method_37908().method_23886()) dest=nightDestination((class_3218)p.method_37908(),p,30); else { if(t==null)t=look(p,30); if(t==null)return fail(p,"Look at an entity, or use Shadow Step at night for free-range travel."); if(t.method_37908()!=p.method_37908()) return fail(p,"The shadow is in another dimension."); dest=findShadow((class_3218)p.method_37908(),t);} if(dest==null)return fail(p,"That shadow does not have two blocks of space."); p.method_14251((class_3218)p.method_37908(),dest.field_1352,dest.field_1351,dest.field_1350,p.method_36454(),p.method_36455()); particles((class_3218)p.method_37908(),dest,0x111111,28); return use(p,a);}
        // The cooldown is recorded even when nothing is looked at.
        if (a.equals("shadow_mark")) { class_1297 e=look(p,30); if(e!=null){ MARK.put(p.method_5667(),e.method_5667()); e.method_5834(true); particles((class_3218)p.method_37908(),e.method_19538(),0x111111);} return use(p,a);}
        if (a.equals("shadow_manifest")) { if(!d.aspect.equals("shadow"))return fail(p,"Shadow Manifest is only unlocked for the Shadow aspect."); d.manifest=true; p.method_6092(new class_1293(class_1294.field_5905,160,0,false,false,true)); particles((class_3218)p.method_37908(),p.method_19538(),0x111111,36); return use(p,a);}
        // Needs the shadow aspect at level 8. Its 600-tick cooldown from use() is the second
        // longest, after fate_rewrite.
        if (a.equals("shadow_binding")) { if(!d.aspect.equals("shadow")||d.level<8)return fail(p,"Shadow Binding requires Shadow Rank 8."); class_1297 e=lookLiving(p,30); if(e==null)return fail(p,"Look at a mob or player within 30 blocks."); e.method_5834(true); e.method_18800(0,0,0); if(e instanceof class_1309 g){g.method_6092(new class_1293(class_1294.field_5909,160,10,false,false,true)); g.method_6092(new class_1293(class_1294.field_5911,160,4,false,false,true));} particles((class_3218)p.method_37908(),e.method_19538(),0x111111,60); return use(p,a);}
        if (a.equals("flame_weapon")) return weapon(p,"fire");
        if (a.equals("future_sight")) { class_1297 e=lookLiving(p,24); if(e==null)return fail(p,"Look at an entity."); e.method_5834(true); particles((class_3218)p.method_37908(),e.method_19538(),0xff2222,30); return use(p,a);}
        // Sets a tick deadline 240 ahead; the damage callback rolls a dodge while that deadline
        // lies in the future.
        if (a.equals("danger_sense")) { d.dangerCooldown=p.field_6012+240; p.method_7353(class_2561.method_43470("§cDanger Sense active: predicted attacks trigger a clean evasive dodge."),true); particles((class_3218)p.method_37908(),p.method_19538(),0xff2222,30); return use(p,a); }
        if (a.equals("path_of_fate")) { class_243 dir=p.method_5828(1.0F); for(int i=1;i<=15;i++) particles((class_3218)p.method_37908(),p.method_19538().method_1019(dir.method_1021(i)),0xff2222,8); p.method_6092(new class_1293(class_1294.field_5904,80,0,false,false,true)); return use(p,a); }
        // Only particles and a message; no entity state changes.
        if (a.equals("memory_echo")) { class_1297 e=look(p,12); class_243 pos=e==null?p.method_19538():e.method_19538(); particles((class_3218)p.method_37908(),pos,0xff2222,70); p.method_7353(class_2561.method_43470("§cMemory Echo: recent traces revealed."),true); return use(p,a); }
        if (a.equals("true_sight")) { for(class_1297 e:p.method_37908().method_8333(p,p.method_5829().method_1014(24),x->x instanceof class_1309 && x!=p)) e.method_5834(true); p.method_6092(new class_1293(class_1294.field_5925,240,0,false,false,true)); particles((class_3218)p.method_37908(),p.method_19538(),0xff2222,60); return use(p,a); }
        if (a.equals("fate_rewrite")) { p.method_6092(new class_1293(class_1294.field_5907,60,4,false,false,true)); p.method_6092(new class_1293(class_1294.field_5924,60,2,false,false,true)); particles((class_3218)p.method_37908(),p.method_19538(),0xff2222,90); p.method_7353(class_2561.method_43470("§cFate Rewrite: your last action is rejected."),true); return use(p,a); }
        // Sends one chat line per living entity within 24 blocks. Each entity gets method_5834 set
        // true with a 1-in-5 chance (method_43048(5) == 0), and class_1588 entities are called
        // Hostile, all others Neutral.
        if (a.equals("soul_sight")) { for(class_1297 e:p.method_37908().method_8333(p,p.method_5829().method_1014(24),x->x instanceof class_1309 && x!=p)){ if(e instanceof class_1309 l){e.method_5834((e.method_59922().method_43048(5)==0)); p.method_7353(class_2561.method_43470("§bSoul Sight: "+e.method_5477().getString()+" HP "+Math.round(l.method_6032())+"/"+Math.round(l.method_6063())+" — "+(e instanceof class_1588?"Hostile":"Neutral")+"; weaknesses: magic"),false);}} particles((class_3218)p.method_37908(),p.method_19538(),0x9ed8ff,55); return use(p,a); }
        // Toggles without a cooldown, since it returns 1 instead of going through use(). Turning
        // it off removes effect field_5910, which tick() refreshes while the toggle is on.
        if (a.equals("perfect_shot")) { if(!p.method_6047().method_31574(KAI_BOW)&&!p.method_6079().method_31574(KAI_BOW)) return fail(p,"Hold Kai's Enhanced Bow to toggle Perfect Shot."); d.perfectShot=!d.perfectShot; if(!d.perfectShot)p.method_6016(class_1294.field_5910); p.method_7353(class_2561.method_43470(d.perfectShot?"§bPerfect Shot enabled: arrows are guided critical shots until toggled off.":"§7Perfect Shot disabled."),true); return 1; }
        // Costs 20 essence and lasts 300 ticks. The previous flight flags are saved first, so
        // tick() can restore them when wingsTicks reaches 0.
        if (a.equals("wings_sky")) { if(d.essence<20) return fail(p,"Wings of the Sky requires 20 Soul Essence."); d.essence-=20; d.wingsTicks=300; d.previousAllowFlying=p.method_31549().field_7478; d.previousFlying=p.method_31549().field_7479; p.method_31549().field_7478=true; p.method_31549().field_7479=true; p.method_7355(); p.method_6092(new class_1293(class_1294.field_5906,320,0,false,false,true)); p.method_6092(new class_1293(class_1294.field_5904,320,1,false,false,true)); wingParticles((class_3218)p.method_37908(),p); particles((class_3218)p.method_37908(),p.method_19538(),0xffffff,40); return use(p,a); }
        // Deals 8 damage to each living entity within 8 blocks, then pushes each one straight away
        // from the caster at 1.2 with 0.4 lift.
        if (a.equals("sonic_burst")) { for(class_1297 e:p.method_37908().method_8333(p,p.method_5829().method_1014(8),x->x instanceof class_1309 && x!=p)) if(e instanceof class_1309 g){g.method_5643(p.method_48923().method_48821(p),8); g.method_6092(new class_1293(class_1294.field_5909,50,2,false,false,true)); g.method_18799(g.method_19538().method_1020(p.method_19538()).method_1029().method_1021(1.2).method_1031(0,.4,0));} particles((class_3218)p.method_37908(),p.method_19538(),0xffffff,140); return use(p,a); }
        if (a.equals("winged_arrows")) { p.method_7353(class_2561.method_43470("§bWinged Arrows: your next arrow is infused — Piercing, Binding, Explosive, or Silencing."),true); p.method_6092(new class_1293(class_1294.field_5912,100,0,false,false,true)); particles((class_3218)p.method_37908(),p.method_19538(),0x9ed8ff,65); return use(p,a); }
        // Affects every living entity within 24 blocks and also applies two effects to the caster
        // for 100 ticks.
        if (a.equals("heavens_voice")) { for(class_1297 e:p.method_37908().method_8333(p,p.method_5829().method_1014(24),x->x instanceof class_1309 && x!=p)) if(e instanceof class_1309 g){g.method_6092(new class_1293(class_1294.field_5909,300,4,false,false,true)); g.method_6092(new class_1293(class_1294.field_5911,300,2,false,false,true)); g.method_18800(0,-.2,0); for(int i=0;i<8;i++) particles((class_3218)p.method_37908(),e.method_19538().method_1031(0,i,0),0xffffff,5); g.method_5643(p.method_48923().method_48831(),12);} p.method_6092(new class_1293(class_1294.field_5909,100,1,false,false,true)); p.method_6092(new class_1293(class_1294.field_5911,100,1,false,false,true)); particles((class_3218)p.method_37908(),p.method_19538(),0xffffff,220); return use(p,a); }
        // All four commands cover living entities within 10 blocks. The message strips the
        // "voice_" prefix, so voice_sleep reads "sleep"; voice_run only pushes class_1588
        // entities.
        if (a.equals("voice_stop") || a.equals("voice_sleep") || a.equals("voice_run") || a.equals("voice_attack")) { for(class_1297 e:p.method_37908().method_8333(p,p.method_5829().method_1014(10),x->x instanceof class_1309 && x!=p)) if(e instanceof class_1309 g){if(a.equals("voice_stop")){g.method_18800(0,0,0); g.method_6092(new class_1293(class_1294.field_5909,100,10,false,false,true));} if(a.equals("voice_sleep")){g.method_6092(new class_1293(class_1294.field_5919,100,0,false,false,true));} if(a.equals("voice_run")&&e instanceof class_1588)g.method_18799(g.method_19538().method_1020(p.method_19538()).method_1029().method_1021(1.2).method_1031(0,.2,0)); if(a.equals("voice_attack"))g.method_5834(true);} p.method_7353(class_2561.method_43470("§bVoice of Command: "+a.substring(6)+"."),true); return use(p,a); }
        // Each living entity within 5 blocks adds 3 essence up to the cap, so four mobs give 12.
        if (a.equals("soul_drain")) { for(class_1297 e:p.method_37908().method_8333(p,p.method_5829().method_1014(5),x->x instanceof class_1309 && x!=p)) if(e instanceof class_1309 g){g.method_5643(p.method_48923().method_48831(),4); d.essence=Math.min(d.transcended?500:100,d.essence+3);} particles((class_3218)p.method_37908(),p.method_19538(),0x1122aa,45); return use(p,a); }
        // Fails without a cooldown when no living entity is looked at.
        if (a.equals("soul_strike")) { class_1297 e=lookLiving(p,25); if(e instanceof class_1309 g){g.method_5643(p.method_48923().method_48831(),12); particles((class_3218)p.method_37908(),g.method_19538(),0x1122aa,35); return use(p,a);} return fail(p,"Look at a living target.");}
        if (a.equals("wraith_step")) { d.wraith=true; p.field_5960=true; p.method_6092(new class_1293(class_1294.field_5904,60,2,false,false,true)); particles((class_3218)p.method_37908(),p.method_19538(),0x1122aa,60); return use(p,a); }
        if (a.equals("death_mark")) { class_1297 e=lookLiving(p,30); if(e==null)return fail(p,"Look at a living target."); MARK.put(p.method_5667(),e.method_5667()); e.method_5834(true); particles((class_3218)p.method_37908(),e.method_19538(),0x1122aa,50); return use(p,a); }
        if (a.equals("soul_chain")) { class_1297 e=lookLiving(p,30); if(e instanceof class_1309 g){g.method_6092(new class_1293(class_1294.field_5909,160,4,false,false,true)); g.method_5643(p.method_48923().method_48831(),6); d.essence=Math.min(d.transcended?500:100,d.essence+5); particles((class_3218)p.method_37908(),g.method_19538(),0x1122aa,70); return use(p,a);} return fail(p,"Look at a living target."); }
        // The kind is the text before "_transcendent_domain", e.g. glass. Casting needs
        // transcendence, the matching aspect and 100 essence. A live domain of another player
        // within 25 blocks in the same world collapses both and returns 0 with no cooldown. It
        // costs 7 up front and runs 300 ticks; tick() collapses domains below 100, so 106 essence
        // drops to 99 and collapses at once. With regeneration the net drain is about 82.5 over
        // 300 ticks, and a voice domain drains twice as fast.
        if (a.endsWith("_transcendent_domain")) { if(!d.transcended) return fail(p,"Transcend first to unlock your aspect domain."); String kind=a.substring(0,a.indexOf("_transcendent_domain")); if(!domainMatchesAspect(d.aspect,kind)) return fail(p,"The "+kind+" domain can only be used by the matching aspect."); if(d.essence<100) return fail(p,"Domains require at least 100 Soul Essence and shut off below 100."); for(class_3222 other:p.method_5682().method_3760().method_14571()){Data od=data(other); if(other!=p&&od.domainTicks>0&&other.method_37908()==p.method_37908()&&other.method_19538().method_1022(p.method_19538())<=25){od.domainTicks=0;d.domainTicks=0;other.method_7353(class_2561.method_43470("§cDomain clash! Both domains collapse."),true);p.method_7353(class_2561.method_43470("§cDomain clash! Both domains collapse."),true);return 0;}} d.essence-=7; d.domainTicks=300; d.domainKind=kind; d.domainVoice=kind.equals("voice"); int domainColor=kind.equals("flame")?0xffffff:kind.equals("swords")?0xffffff:kind.equals("prediction")?0xffd9ff:kind.equals("glass")?0x99ddff:kind.equals("voice")?0x66ccff:0x071044; particles((class_3218)p.method_37908(),p.method_19538(),domainColor,160); groundDomainParticles((class_3218)p.method_37908(),p.method_19538(),domainColor,kind); p.method_7353(class_2561.method_43470("§b"+(kind.equals("glass")?"Mirror Prison":kind+" Domain")+" activated. It collapses if your essence falls below 100."),true); return use(p,a); }
        // Same checks, cost and duration as the transcendent domains, with the kind fixed to soul.
        if (a.equals("reapers_domain")) { if(!d.transcended) return fail(p,"Transcend first to unlock your aspect domain."); if(!domainMatchesAspect(d.aspect,"soul")) return fail(p,"The soul domain can only be used by the Soul aspect."); if(d.essence<100) return fail(p,"Domains require at least 100 Soul Essence and shut off below 100."); for(class_3222 other:p.method_5682().method_3760().method_14571()){Data od=data(other); if(other!=p&&od.domainTicks>0&&other.method_37908()==p.method_37908()&&other.method_19538().method_1022(p.method_19538())<=25){od.domainTicks=0;d.domainTicks=0;other.method_7353(class_2561.method_43470("§cDomain clash! Both domains collapse."),true);p.method_7353(class_2561.method_43470("§cDomain clash! Both domains collapse."),true);return 0;}} d.essence-=7; d.domainTicks=300; d.domainKind="soul"; d.domainVoice=false; particles((class_3218)p.method_37908(),p.method_19538(),0x071044,120); groundDomainParticles((class_3218)p.method_37908(),p.method_19538(),0x071044,"soul"); return use(p,a); }
        // Eight steps one block apart. Each deals 6 damage within 1.4 blocks, sets entities there
        // on fire for 4 and sets the caster's velocity to 0.8 × the look direction. The boxes
        // overlap, so an entity can be inside several steps.
        if (a.equals("flame_dash")) { class_243 dir=p.method_5828(1.0F); for(int i=1;i<=8;i++){class_243 pos=p.method_19538().method_1019(dir.method_1021(i)); particles((class_3218)p.method_37908(),pos,0xffffff,14); attackBox(p,pos,1.4,6); for(class_1297 e:p.method_37908().method_8333(p,new class_238(pos,pos).method_1014(1.4),x->x instanceof class_1309 && x!=p))e.method_5639(4.0F); p.method_18800(dir.field_1352*.8,dir.field_1351*.8,dir.field_1350*.8);} p.method_6092(new class_1293(class_1294.field_5918,80,0,false,false,true)); return use(p,a); }
        // Deals 14 damage to each living entity within 6 blocks; use() gives it a 200-tick
        // cooldown.
        if (a.equals("solar_burst")) { particles((class_3218)p.method_37908(),p.method_19538(),0xffffff,100); for(class_1297 e:p.method_37908().method_8333(p,p.method_5829().method_1014(6),x->x instanceof class_1309 && x!=p))if(e instanceof class_1309 g)g.method_5643(p.method_48923().method_48802(p),14); return use(p,a);}
        if (a.equals("flame_regeneration")) { p.method_6092(new class_1293(class_1294.field_5924,160,1,false,false,true)); p.method_6092(new class_1293(class_1294.field_5918,160,0,false,false,true)); particles((class_3218)p.method_37908(),p.method_19538(),0xffffff,50); return use(p,a); }
        // Sets the incarnation flag and three 400-tick effects. It needs level 10 and has a
        // 400-tick cooldown.
        if (a.equals("incarnation")) { d.incarnation=true; p.method_6092(new class_1293(class_1294.field_5918,400,0,false,false,true)); p.method_6092(new class_1293(class_1294.field_5910,400,3,false,false,true)); p.method_6092(new class_1293(class_1294.field_5902,400,0,false,false,true)); particles((class_3218)p.method_37908(),p.method_19538(),0xffffff,100); return use(p,a); }
        // Needs all four glass pieces and a glass block along the look within 20 blocks; findGlass
        // returns the spot beside that block.
        if (a.equals("mirror_step")) { if(!glassSet(p))return fail(p,"Wear the complete glass armor set."); class_243 c=findGlass((class_3218)p.method_37908(),p); if(c==null)return fail(p,"Look at a connected glass surface."); p.method_14251((class_3218)p.method_37908(),c.field_1352,c.field_1351,c.field_1350,p.method_36454(),p.method_36455()); particles((class_3218)p.method_37908(),c,0x99ddff,70); return use(p,a);}
        if (a.equals("reflection")) {
            UUID old = REFLECTIONS.remove(p.method_5667());
            // An older Reflection within 20 blocks is discarded first, so near the player only the
            // new one remains.
            if (old != null) for (class_1297 e : p.method_37908().method_8333(p, p.method_5829().method_1014(20), x -> x.method_5667().equals(old))) e.method_31472();
            class_1531 r = createVisualCopy((class_3218) p.method_37908(), p, p.method_23317() + 1, p.method_23318(), p.method_23321());
            r.method_5665(class_2561.method_43470("§b" + p.method_5477().getString() + "'s Reflection")); r.method_5880(true); r.method_5875(true); for (class_1304 s : class_1304.values()) r.method_5673(s, p.method_6118(s).method_7972());
            // The reflection window is 40 ticks, 2 seconds, and tick() discards the stand when it
            // ends.
            p.method_37908().method_8649(r); REFLECTIONS.put(p.method_5667(), r.method_5667()); REFLECTION_TTL.put(p.method_5667(), p.field_6012 + 40);
            particles((class_3218) p.method_37908(), r.method_19538(), 0x99ddff, 50); p.method_7353(class_2561.method_43470("§bReflection active: incoming attacks will be parried for 2 seconds."), true); return use(p, a);
        }
        // Four boxes of radius 1.5 around a point 5 blocks ahead of the eyes, offset by x -1.8,
        // -0.6, 0.6, 1.8 and z -0.6, 0.6, -0.6, 0.6, each dealing 7.
        if (a.equals("shattered_reflection")) { class_243 c=p.method_33571().method_1019(p.method_5828(1.0F).method_1021(5)); particles((class_3218)p.method_37908(),c,0x99ddff,80); for(int i=0;i<4;i++)attackBox(p,c.method_1031((i-1.5)*1.2,0,(i%2-.5)*1.2),1.5,7); return use(p,a);}
        if (a.equals("mirror_prison")) { class_1297 e=lookLiving(p,20); if(e==null)return fail(p,"Look at a target."); particles((class_3218)p.method_37908(),e.method_19538(),0x99ddff,100); if(e instanceof class_1309 l){l.method_6092(new class_1293(class_1294.field_5909,160,10,false,false,true)); l.method_6092(new class_1293(class_1294.field_5912,160,0,false,false,true));} return use(p,a); }
        // Needs a living target within 20 blocks; use() gives it a 200-tick cooldown.
        if (a.equals("body_theft")) { class_1297 e=lookLiving(p,20); if(e==null)return fail(p,"Look at a target to form a Mirror Connection."); particles((class_3218)p.method_37908(),e.method_19538(),0x99ddff,70); if(e instanceof class_1309 l)l.method_6092(new class_1293(class_1294.field_5911,100,2,false,false,true)); return use(p,a); }
        // The caster is added first, then every living entity within 30 blocks. Each keeps its x/z
        // offset from the caster and lands 2 above the caster's starting height. The effects go on
        // before the move, so a mob's copy in the realm keeps them. If the realm cannot be found,
        // nothing is moved.
        if (a.equals("mirror_realm")) { class_3218 world=(class_3218)p.method_37908(); class_3218 realm=p.method_5682().method_3847(class_5321.method_29179(class_7924.field_41223, class_2960.method_60655(MOD_ID, "mirror_realm"))); if(realm==null)return fail(p,"The Mirror Realm is not available in this world."); List<class_1297> moved=new ArrayList<>(); moved.add(p); moved.addAll(world.method_8333(p,p.method_5829().method_1014(30),e->e instanceof class_1309 && e.method_5805())); double y=p.method_23318()+2; for(class_1297 e:moved){double rx=e.method_23317()-p.method_23317(),rz=e.method_23321()-p.method_23321(); if(e instanceof class_1309 l){l.method_6092(new class_1293(class_1294.field_38092,200,0,false,false,true));l.method_6092(new class_1293(class_1294.field_5909,200,2,false,false,true));} e.method_48105(realm,p.method_23317()+rx,y,p.method_23321()+rz,Set.of(),e.method_36454(),e.method_36455()); if(e instanceof class_3222 sp&&sp!=p)sp.method_7353(class_2561.method_43470("§bMirror Realm: your controls are reversed."),true);} p.method_7353(class_2561.method_43470("§bMirror Realm: your controls remain normal."),true); particles(realm,p.method_19538(),0x99ddff,160); p.method_7353(class_2561.method_43470("§bMirror Realm: everyone within 30 blocks has been drawn inside."),true); return use(p,a);}
        // Aliases that grant the weapon through weapon(), with its level check and essence cost.
        if (a.equals("flame_sword") || a.equals("glass_mirror")) return weapon(p, a.equals("flame_sword") ? "fire" : "glass");
        // Every power that reaches this point emits particles in the aspect's colour before its
        // own branch runs.
        int c=d.aspect.equals("glass")?0x99ddff:d.aspect.equals("fire")||d.aspect.equals("flame")?0xffffff:d.aspect.equals("swords")?0xffffff:d.aspect.equals("prediction")?0xff2222:0x111111;
        particles((class_3218)p.method_37908(),p.method_19538(),c);
        // Information only; it returns without a cooldown.
        if (a.equals("sword_mastery")) { p.method_7353(class_2561.method_43470("§fPassive Sword Mastery: §7+"+d.swordMastery+" sword damage (maximum +3). It is active with swords, including in the Dream World."),true); return 1; }
        // Fifteen points one block apart along aimRotation, each dealing 7 + 0.5 × mastery within
        // 1.25 blocks, so 8.5 at mastery 3.
        if (a.equals("blade_wave")) { for(int i=1;i<=15;i++){class_243 pos=p.method_33571().method_1019(aimRotation(p).method_1021(i)); particles((class_3218)p.method_37908(),pos,0xffffff,7); attackBox(p,pos,1.25,7+d.swordMastery*.5f);} p.method_23667(class_1268.field_5808,true); return use(p,a); }
        // Opens the 25-tick parry window that the damage callback reads.
        if (a.equals("perfect_parry")) { d.parryUntil=p.field_6012+25; p.method_6092(new class_1293(class_1294.field_5907,30,4,false,false,true)); p.method_6092(new class_1293(class_1294.field_5910,30,2,false,false,true)); particles((class_3218)p.method_37908(),p.method_19538(),0xffffff,30); return use(p,"perfect_parry"); }
        if (a.equals("sword_domain")) { p.method_6092(new class_1293(class_1294.field_5904,200,1,false,false,true)); for(class_1297 e:p.method_37908().method_8333(p,p.method_5829().method_1014(7),x->x instanceof class_1309 && x!=p))if(e instanceof class_1309 l)l.method_6092(new class_1293(class_1294.field_5909,200,1,false,false,true)); particles((class_3218)p.method_37908(),p.method_19538(),0xffffff,60); attackBox(p,p.method_19538(),7,3+d.swordMastery); p.method_23667(class_1268.field_5808,true); return use(p,a); }
        // The charge names only record the tick and return without a cooldown. The release goes
        // through use() under the name thousand_cuts.
        if (a.equals("thousand_cuts_charge")) { d.cutCharge=p.field_6012; return 1; }
        // Hits at most the first 8 living entities within 10 blocks for 5 + mastery. With none
        // found the list holds only the caster, who gets the particles and swing but no damage.
        if (a.equals("thousand_cuts_release")) { List<class_1297> targets=p.method_37908().method_8333(p,p.method_5829().method_1014(10),e->e instanceof class_1309 && e!=p && e.method_5805()); if(targets.isEmpty()) targets=List.of(p); for(int i=0;i<Math.min(targets.size(),8);i++){class_1297 t=targets.get(i); particles((class_3218)p.method_37908(),t.method_19538(),0xffffff,10); p.method_23667(class_1268.field_5808,true); if(t instanceof class_1309 l&&t!=p)l.method_5643(p.method_48923().method_48802(p),5+d.swordMastery);} return use(p,"thousand_cuts"); }
        if (a.equals("thousand_cuts")) { d.cutCharge=p.field_6012; return 1; }
        // Twenty points along aimRotation, each dealing 10 + mastery within 1.5 blocks.
        if (a.equals("absolute_blade")) { p.method_6092(new class_1293(class_1294.field_5910,200,3,false,false,true)); p.method_6092(new class_1293(class_1294.field_5907,200,1,false,false,true)); for(int i=1;i<=20;i++){class_243 pos=p.method_33571().method_1019(aimRotation(p).method_1021(i)); particles((class_3218)p.method_37908(),pos,0xffffff,9); attackBox(p,pos,1.5,10+d.swordMastery);} return use(p,a); }
        // Twelve points, 7 damage each, and every living entity touched also gets white fire.
        // flame_wave is the one power use() leaves out of the fire flaw.
        if (a.equals("flame_wave")) { for(int i=1;i<=12;i++){class_243 pos=p.method_33571().method_1019(aimRotation(p).method_1021(i)); particles((class_3218)p.method_37908(),pos,0xffffff,8); attackBox(p,pos,1.4,7); for(class_1297 e:p.method_37908().method_8333(p,new class_238(pos,pos).method_1014(1.4),x->x instanceof class_1309 && x!=p && x.method_5805()))if(e instanceof class_1309 l)igniteWhiteFire(l);} return use(p,a); }
        // Generic tail for names without their own branch. The substring checks stack: sword_arc
        // runs slash(), then matches both "sword_" and "sword" below and gets the same effect
        // applied twice.
        if (a.equals("shadow_burst") || a.equals("flame_burst") || a.equals("prediction_strike") || a.equals("glass_shard") || a.equals("glass_prism")) attackBox(p,p.method_33571().method_1019(p.method_5828(1.0F).method_1021(3)),2,6);
        if (a.equals("blade_dance") || a.equals("sword_lunge") || a.equals("sword_arc")) slash(p,a);
        if (a.contains("burst") || a.contains("wave") || a.contains("heat")) p.method_33572(false);
        if (a.contains("barrier") || a.contains("prism")) p.method_6092(new class_1293(class_1294.field_5907,100,0));
        if (a.contains("blade") || a.contains("sword_") || a.contains("lunge") || a.contains("arc")) p.method_6092(new class_1293(class_1294.field_5910,100,1));
        if (a.contains("predict") || a.contains("foresight") || a.contains("strike")) particles((class_3218)p.method_37908(),p.method_19538(),0xff2222,28);
        if (a.contains("flame")) p.method_33572(false); if (a.contains("glass")) p.method_6092(new class_1293(class_1294.field_5907,100,0)); if (a.contains("sword")||a.equals("blade_dance")) p.method_6092(new class_1293(class_1294.field_5910,100,1));
        // Any remaining name, even one no branch knows, gets a 100-tick cooldown under that name.
        return use(p,a); }

	/**
	 * Damages each living entity in a cube of the given radius around the centre, excluding the
	 * caster. While the caster's own domain is active the damage is halved, so 7 becomes 3.5; a
	 * prediction domain makes it 0, and the hit is skipped.
	 */
	private static void attackBox(class_3222 player, class_243 center, double radius, float damage) {
		class_3218 world = (class_3218) player.method_37908();
		for (class_1297 entity : world.method_8333(player, new class_238(center, center).method_1014(radius), z -> z instanceof class_1309 && z.method_5805() && z != player)) {
			if (entity instanceof class_1309 living) {
				Data state = data(player);
				float dealt = state.domainTicks > 0 ? (state.domainKind.equals("prediction") ? 0F : damage * .5F) : damage;
				if (dealt > 0F) living.method_5643(player.method_48923().method_48802(player), dealt);
			}
		}
	}

	/**
	 * Five points 0.7 blocks apart along the look, alternately 0.35 above and 0.15 below the line.
	 * sword_lunge deals 9 at each point, other names 6.
	 */
	private static void slash(class_3222 player, String ability) {
		class_3218 world = (class_3218) player.method_37908();
		class_243 origin = player.method_33571();
		class_243 dir = player.method_5828(1F);
		for (int i = 1; i <= 5; i++) {
			class_243 point = origin.method_1019(dir.method_1021(i * .7)).method_1031(0, i % 2 == 0 ? .35 : -.15, 0);
			particles(world, point, 0xFFFFFF, 5);
			attackBox(player, point, 1.15, ability.equals("sword_lunge") ? 9F : 6F);
		}
		player.method_23667(class_1268.field_5808, true);
	}

	/**
	 * Wing points sit 0.75 blocks left and right at 1.15 height and bob on sine waves offset by 1
	 * radian, so they move out of step; every sixth tick both are white.
	 */
	private static void wingParticles(class_3218 world, class_3222 player) {
		class_243 base = player.method_19538().method_1031(0, 1.15, 0);
		class_243 left = base.method_1031(-0.75, Math.sin(player.field_6012 * 0.18) * 0.18, 0), right = base.method_1031(0.75, Math.sin(player.field_6012 * 0.18 + 1.0) * 0.18, 0);
		particles(world, left, player.field_6012 % 6 == 0 ? 0xFFFFFF : 0x9ED8FF, 5);
		particles(world, right, player.field_6012 % 6 == 0 ? 0xFFFFFF : 0x9ED8FF, 5);
		particles(world, base.method_1031(0, 0.35, 0), 0xFFFFFF, 2);
	}

	/**
	 * Remaining ticks, never negative. A deadline of 1200 at tick 1150 gives 50, and a missing
	 * entry gives 0.
	 */
	private static int cooldown(class_3222 player, String ability) {
		return Math.max(0, ABILITY_COOLDOWNS.getOrDefault(player.method_5667(), Collections.emptyMap()).getOrDefault(ability, 0) - player.field_6012);
	}

	/**
	 * Records the cooldown and, for fire players, the flaw. Stamps older than 340 ticks are pruned
	 * before counting and the current use is added after, so the seventh use within 340 ticks (17
	 * seconds) deals 4 damage: uses at ticks 0, 50, … 250 followed by one at 300 burns.
	 */
	private static int use(class_3222 player, String ability) {
		Data state = data(player);
		if ((state.aspect.equals("fire") || state.aspect.equals("flame")) && !ability.equals("flame_wave")) {
			// Strain rises by 20 per use up to 240 and falls by 1 per tick in tickFlaws.
			state.flameStrain = Math.min(240, state.flameStrain + 20);
			Map<String, Deque<Integer>> byAbility = FLAME_USES.computeIfAbsent(player.method_5667(), k -> new ConcurrentHashMap<>());
			Deque<Integer> uses = byAbility.computeIfAbsent("all", k -> new ArrayDeque<>());
			// Only uses within the last 340 ticks count toward the flaw
			while (!uses.isEmpty() && player.field_6012 - uses.peekFirst() > 340) uses.removeFirst();
			if (uses.size() >= 6) {
				player.method_5643(player.method_48923().method_48813(), 4.0F);
				player.method_7353(class_2561.method_43470("§cFlame Flaw: using non-Flame-Wave abilities more than six times in 17 seconds burns two hearts."), true);
			}
			uses.addLast(player.field_6012);
		}
		// Cooldown lengths in ticks: most powers 100 (5 seconds), fate_rewrite 3600 (3 minutes).
		int ticks = switch (ability) {
			case "shadow_binding" -> 600;
			case "mirror_realm", "absolute_blade", "incarnation" -> 400;
			case "body_theft", "solar_burst" -> 200;
			case "fate_rewrite" -> 3600;
			default -> 100;
		};
		ABILITY_COOLDOWNS.computeIfAbsent(player.method_5667(), k -> new ConcurrentHashMap<>()).put(ability, player.field_6012 + ticks);
		return 1;
	}

	/**
	 * Grants a weapon to players of level 12 or more, taking essence first. "auto" picks by
	 * aspect, so a flame player gets the Flame Sword and a prediction player the Flying Rapier.
	 * Costs are 80 for the rapier, 20 for the lantern, 50 for the mirror and 10 for everything
	 * else.
	 */
	private static int weapon(class_3222 player, String name) {
		Data data = data(player);
		if (data.level < 12) return fail(player, "Custom weapons unlock at level 12.");
		String requested = name.toLowerCase(Locale.ROOT);
		if (requested.equals("auto")) requested = data.aspect;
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
		// Remaining lantern ticks shown as seconds, so 130 ticks prints 6.5s.
		if (selected == SHADOW_LANTERN && Math.max(0, LANTERN_COOLDOWNS.getOrDefault(player.method_5667(), 0) - player.field_6012) > 0) return fail(player, "Shadow Lantern cooldown: " + Math.max(0, LANTERN_COOLDOWNS.getOrDefault(player.method_5667(), 0) - player.field_6012) / 20.0 + "s");
		int cost = selected == FLYING_RAPIER ? 80 : selected == SHADOW_LANTERN ? 20 : selected == GLASS_MIRROR ? 50 : 10;
		if (data.essence < cost) return fail(player, "Not enough Soul Essence.");
		data.essence -= cost;
		if (selected == SHADOW_LANTERN) {
			LANTERN_COOLDOWNS.put(player.method_5667(), player.field_6012 + 200);
			for (class_1297 target : player.method_37908().method_8333(player, player.method_5829().method_1014(8), z -> z instanceof class_1309 && z != player && z.method_5805()))
				if (target instanceof class_1309 living) {
					living.method_6092(new class_1293(class_1294.field_5919, 70, 0, false, false, true));
					particles((class_3218) player.method_37908(), living.method_19538(), 0x111111, 12);
				}
		}
		class_1799 granted = new class_1799(selected);
		if (selected == KAI_BOW) applyKaiBowPower(granted, player);
		player.method_7270(granted);
		if (selected == SILVER_ARROW) {
			// A previous guardian is only found and discarded within 24 blocks; its map entry is
			// replaced either way.
			UUID previous = GUARDIANS.remove(player.method_5667());
			if (previous != null) for (class_1297 old : player.method_37908().method_8333(player, player.method_5829().method_1014(24), q -> q.method_5667().equals(previous))) old.method_31472();
			class_1531 guardian = new class_1531(player.method_37908(), player.method_23317() + 1, player.method_23318() + 1, player.method_23321() + 1);
			guardian.method_5648(true);
			guardian.method_5684(false);
			guardian.method_5875(true);
			guardian.method_5665(class_2561.method_43470("§fSilver Arrow Guardian"));
			guardian.method_5673(class_1304.field_6173, new class_1799(SILVER_ARROW));
			player.method_37908().method_8649(guardian);
			GUARDIANS.put(player.method_5667(), guardian.method_5667());
			// Counted down by one per server tick in tick(), so 1200 is 60 seconds.
			GUARDIAN_TTL.put(player.method_5667(), 1200);
			player.method_7353(class_2561.method_43470("§cPrediction weapon summoned: the Silver Arrow Guardian will pursue the last entity you hit."), true);
		}
		particles((class_3218) player.method_37908(), player.method_19538(), selected == GLASS_MIRROR ? 0x99DDFF : selected == SHADOW_LANTERN ? 0x111111 : 0xFFFFFF, 32);
		return 1;
	}

	/**
	 * Reads the enchantment registry from the server's registry manager and puts field_9103 on the
	 * stack at level 5, then sets a custom name. orElseThrow throws if the registry has no such
	 * entry.
	 */
	private static void applyKaiBowPower(class_1799 stack, class_3222 player) {
		class_2378<class_1887> enchantments = player.method_5682().method_30611().method_30530(class_7924.field_41265);
		class_6880.class_6883<class_1887> power = enchantments.method_40264(class_1893.field_9103).orElseThrow();
		class_9304.class_9305 builder = new class_9304.class_9305(class_9304.field_49385);
		builder.method_57547(power, 5);
		stack.method_57379(class_9334.field_49633, builder.method_57549());
		stack.method_57379(class_9334.field_49631, class_2561.method_43470("Kai's Enhanced Bow · Power V · Long Range"));
	}

	/**
	 * Any chosen aspect counts except shadow, which also needs level 5; "none" never counts. A
	 * shadow player at level 4 cannot enter the Dream.
	 */
	private static boolean isAwakened(Data data) {
		return !data.aspect.equals("none") && (!data.aspect.equals("shadow") || data.level >= 5);
	}

	/**
	 * Waves come every 2400 ticks (2 minutes) of trial time. At 5000 ticks elapsed the wave is 2,
	 * and it spawns only if wave 2 is not yet recorded. Up to ten mobs land on a ring 10 to 22
	 * blocks around the arena centre; they are not added to TRIAL_MOBS, so they never count toward
	 * the trial.
	 */
	private static void tickTrialReinforcements(class_3222 player) {
		Set<Integer> trial = TRIAL_MOBS.get(player.method_5667());
		Integer start = TRIAL_START_TICK.get(player.method_5667());
		if (trial == null || start == null || !data(player).ascension || player.field_6012 - start < 2400) return;
		// One wave of reinforcements per 2400 ticks of trial time
		int wave = (player.field_6012 - start) / 2400;
		int previous = TRIAL_REINFORCEMENT_WAVE.getOrDefault(player.method_5667(), 0);
		if (wave <= previous) return;
		TRIAL_REINFORCEMENT_WAVE.put(player.method_5667(), wave);
		class_3218 world = (class_3218) player.method_37908();
		int cx = ARENA_CENTER_X, cz = ARENA_CENTER_Z, y = 64;
		class_1299<?>[] types = {class_1299.field_6051, class_1299.field_6137, class_1299.field_6079, class_1299.field_6071, class_1299.field_6123};
		// Seeding with the UUID's low bits plus the wave makes a given player's wave produce the
		// same mobs and positions every time.
		Random random = new Random(player.method_5667().getLeastSignificantBits() + wave);
		for (int i = 0; i < 10; i++) {
			class_1297 ent = types[random.nextInt(types.length)].method_5883(world);
			if (ent instanceof class_1308 mob) {
				double angle = random.nextDouble() * Math.PI * 2.0;
				double radius = 10.0 + random.nextDouble() * 12.0;
				mob.method_5808(cx + 0.5 + Math.cos(angle) * radius, y, cz + 0.5 + Math.sin(angle) * radius, random.nextFloat() * 360F, 0F);
				mob.method_5665(class_2561.method_43470("§cTrial Reinforcement"));
				mob.method_5880(false);
				world.method_8649(mob);
			}
		}
		bossNotice(player, class_2561.method_43470("§cThe trial has lasted 2 minutes. Ten additional foes have entered the arena to keep the fight moving; they do not change the 67-foe requirement."), 100);
	}

	/**
	 * The Shadow moves toward the player at 0.18 per tick while method_1027 of the offset exceeds
	 * 3.0; closer than that it deals 4 every 10 ticks. Every 60 ticks one of three punishments is
	 * rolled.
	 */
	private static void tickTrialShadow(class_3222 player) {
		Integer id = TRIAL_SHADOW.get(player.method_5667());
		if (id == null) return;
		class_1297 entity = ((class_3218) player.method_37908()).method_8469(id);
		if (!(entity instanceof class_1531 shadow) || !shadow.method_5805()) return;
		class_243 offset = player.method_19538().method_1020(shadow.method_19538());
		if (offset.method_1027() > 3.0) {
			shadow.method_18799(offset.method_1029().method_1021(0.18));
			shadow.method_5784(class_1313.field_6308, shadow.method_18798());
		} else if (player.field_6012 % 10 == 0) player.method_5643(player.method_48923().method_48812(shadow), 4F);
		if (player.field_6012 % 60 == 0) {
			int roll = player.method_59922().method_43048(3);
			if (roll == 0) player.method_6092(new class_1293(class_1294.field_5909, 40, 1, false, false, true));
			else if (roll == 1) player.method_6092(new class_1293(class_1294.field_5911, 60, 1, false, false, true));
			else player.method_5643(player.method_48923().method_48831(), 6F);
			particles((class_3218) player.method_37908(), shadow.method_19538(), 0x221144, 35);
		}
	}

    /**
     * Per-player upkeep, once per server tick: expiring Reflection, level health, sword modifier,
     * guardian, passive effects, essence regeneration and readout, trial upkeep, wings, Perfect
     * Shot, voice ceiling, wraith, domains and the clone.
     */
    private static void tick(class_3222 p) {
        Data x = data(p);

        int reflectionExpiry = REFLECTION_TTL.getOrDefault(p.method_5667(), 0);
        if (reflectionExpiry > 0 && reflectionExpiry <= p.field_6012) {
            UUID rid = REFLECTIONS.remove(p.method_5667());
            REFLECTION_TTL.remove(p.method_5667());
            if (rid != null) {
                class_1297 reflection = ((class_3218) p.method_37908()).method_14190(rid);
                if (reflection != null) reflection.method_31472();
            }
            p.method_7353(class_2561.method_43470("§7Your Reflection faded."), true);
        }

        class_1324 health = p.method_5996(class_5134.field_23716);
        if (health != null) {
            class_2960 id = class_2960.method_60655(MOD_ID, "level_health");
            // Removing before adding keeps a single modifier: level 1 adds 0 and level 15 adds 14
            // to attribute field_23716.
            health.method_6200(id);
            health.method_26837(new class_1322(id, Math.max(0, x.level - 1), class_1322.class_1323.field_6328));
        }

        class_1324 attack = p.method_5996(class_5134.field_23721);
        if (attack != null) {
            attack.method_6200(SWORD_MASTERY_MODIFIER);
            if (x.aspect.equals("swords") && p.method_6047().method_31573(class_3489.field_42611) && x.swordMastery > 0) {
                attack.method_26837(new class_1322(SWORD_MASTERY_MODIFIER, x.swordMastery, class_1322.class_1323.field_6328));
            }
        }

        // A timed guardian is removed once its lifetime runs out.
        UUID gid = GUARDIANS.get(p.method_5667());
        if (gid != null) {
            // A guardian without a TTL entry gets Integer.MAX_VALUE and never expires here.
            int ttl = GUARDIAN_TTL.getOrDefault(p.method_5667(), Integer.MAX_VALUE);
            if (ttl != Integer.MAX_VALUE) {
                if (--ttl <= 0) {
                    GUARDIAN_TTL.remove(p.method_5667()); GUARDIAN_TARGETS.remove(p.method_5667());
                    class_1297 gone = ((class_3218) p.method_37908()).method_14190(gid); if (gone != null) gone.method_31472();
                    GUARDIANS.remove(p.method_5667()); gid = null;
                } else GUARDIAN_TTL.put(p.method_5667(), ttl);
            }
        }
        if (gid != null) {
            // The guardian is only found within 24 blocks of the player. If it is out of range or
            // dead, it is removed and its entries are dropped below.
            class_1297 g = p.method_37908().method_8333(p, p.method_5829().method_1014(24), e -> e.method_5667().equals(GUARDIANS.get(p.method_5667()))).stream().findFirst().orElse(null);
            if (g instanceof class_1531 guardian && guardian.method_5805()) {
                class_1297 targetEntity = null;
                UUID targetId = GUARDIAN_TARGETS.get(p.method_5667());
                if (targetId != null) targetEntity = ((class_3218) p.method_37908()).method_14190(targetId);
                // With a live target the guardian flies at 0.38 until method_1027 of the gap is at
                // most 1.5, then stops and deals 4 every 10 ticks. Without one it circles the
                // player at radius 1.8 and 1.2 up, closing a quarter of the gap each tick.
                if (targetEntity instanceof class_1309 t && t.method_5805()) {
                    class_243 c = t.method_19538().method_1031(0, 1, 0).method_1020(guardian.method_19538());
                    if (c.method_1027() > 1.5) guardian.method_18799(c.method_1029().method_1021(0.38));
                    else { guardian.method_18799(class_243.field_1353); if (p.field_6012 % 10 == 0) t.method_5643(guardian.method_48923().method_48812(guardian), 4F); }
                }
                else guardian.method_18799(p.method_19538().method_1031(Math.cos(p.field_6012 * 0.12) * 1.8, 1.2, Math.sin(p.field_6012 * 0.12) * 1.8).method_1020(guardian.method_19538()).method_1021(0.25));
                guardian.method_5784(class_1313.field_6308, guardian.method_18798());
                if (p.field_6012 % 5 == 0) particles((class_3218) p.method_37908(), guardian.method_19538(), 0xC0C0C0, 5);
            } else {
                GUARDIAN_TTL.remove(p.method_5667()); GUARDIAN_TARGETS.remove(p.method_5667());
                class_1297 gone = ((class_3218) p.method_37908()).method_14190(gid); if (gone != null) gone.method_31472();
                GUARDIANS.remove(p.method_5667());
            }
        }

        // Above level 10 a 40-tick effect is renewed every 10 ticks, so it never runs out; level
        // 11 is where the level-up message announces it.
        if (x.level > 10 && p.field_6012 % 10 == 0)
            p.method_6092(new class_1293(class_1294.field_5910, 40, 0, false, false, true));

        // Shadow players get field_5904 at amplifier 3 with Manifest, or at 1 when method_23886 is
        // true. Otherwise the effect is removed, which also strips it when it came from another
        // source, such as path_of_fate.
        if (x.aspect.equals("shadow")) {
            if (x.manifest) {
                p.method_6092(new class_1293(class_1294.field_5904, 40, 3, false, false, true));
            } else if (p.method_37908().method_23886()) {
                p.method_6092(new class_1293(class_1294.field_5904, 40, 1, false, false, true));
            } else {
                p.method_6016(class_1294.field_5904);
            }
        }

        // Same pattern for fire: field_5924 while method_8530 is true, removed otherwise.
        if (x.aspect.equals("fire") || x.aspect.equals("flame")) {
            if (p.method_37908().method_8530()) {
                p.method_6092(new class_1293(class_1294.field_5924, 40, 0, false, false, true));
            } else {
                p.method_6016(class_1294.field_5924);
            }
        }

        // Every 20 ticks essence regains 0.5 up to 100, or 1.5 up to 500 once transcended. From 0
        // an untranscended player refills in 200 steps, 4000 ticks; a transcended one needs about
        // 334 steps to reach 500.
        double cap = x.transcended ? 500 : 100;
        if (x.essence < cap && p.field_6012 % 20 == 0)
            x.essence = Math.min(cap, x.essence + (x.transcended ? 1.5 : 0.5));

        tickBossNotice(p);
        // The essence readout is hidden while a boss notice is shown.
        if (p.field_6012 % 10 == 0 && !BOSS_NOTICE_UNTIL.containsKey(p.method_5667()))
            p.method_7353(class_2561.method_43470("§bSoul Essence: " + (int) x.essence + "/" + (int) cap), true);

        tickTrialShadow(p); tickTrialReinforcements(p);

        if (x.wingsTicks > 0) {
            x.wingsTicks--;
            p.method_6092(new class_1293(class_1294.field_5906, 25, 0, false, false, true));
            p.method_6092(new class_1293(class_1294.field_5904, 25, 1, false, false, true));
            if (p.field_6012 % 3 == 0) wingParticles((class_3218) p.method_37908(), p);
            // When the counter reaches 0 the saved flight flags are restored, method_7355 is
            // called again and both wing effects are removed.
            if (x.wingsTicks == 0) {
                p.method_31549().field_7479 = x.previousFlying;
                p.method_31549().field_7478 = x.previousAllowFlying;
                p.method_7355();
                p.method_6016(class_1294.field_5906);
                p.method_6016(class_1294.field_5904);
                p.method_7353(class_2561.method_43470("§7Wings of the Sky faded."), true);
            }
        }

        // The effect is renewed each tick only while the bow is in either hand.
        if (x.perfectShot && (p.method_6047().method_31574(KAI_BOW) || p.method_6079().method_31574(KAI_BOW))) {
            p.method_6092(new class_1293(class_1294.field_5910, 25, 4, false, false, true));
            if (p.field_6012 % 3 == 0) perfectShotTrail((class_3218) p.method_37908(), p);
        }

        if (x.aspect.equals("voice")) {
            // Casts a ray 5 blocks up from the eyes; a block hit refreshes two 25-tick effects.
            // tickFlaws runs a separate 3-block check with stronger amplifiers.
            class_3965 hit = p.method_37908().method_17742(new class_3959(p.method_33571(), p.method_33571().method_1031(0, 5, 0), class_3959.class_3960.field_17558, class_3959.class_242.field_1348, p));
            if (hit.method_17783() == class_239.class_240.field_1332) {
                p.method_6092(new class_1293(class_1294.field_5909, 25, 0, false, false, true));
                p.method_6092(new class_1293(class_1294.field_5911, 25, 0, false, false, true));
            }
            if (p.field_6012 % 6 == 0) particles((class_3218) p.method_37908(), p.method_19538(), p.field_6012 % 12 == 0 ? 0xFFFFFF : 0x9ED8FF, 5);
        }

        // Wraith ends on the first tick whose counter is a multiple of 60, so its length depends
        // on when it was cast: 1 tick when cast at tick 119, up to 60.
        if (x.wraith) {
            p.field_5960 = true;
            if (p.field_6012 % 60 == 0) {
                x.wraith = false;
                p.field_5960 = false;
                p.method_7353(class_2561.method_43470("§1Wraith Step ended."), true);
            }
        }

        if (x.domainTicks > 0) {
            // A domain collapses as soon as its owner has under 100 essence, releasing
            // sword-domain players first.
            if (x.essence < 100) {
                if (x.domainKind.equals("swords")) restoreSwordDomainPlayers(p);
                x.domainTicks = 0;
                p.method_7353(class_2561.method_43470("§cYour domain collapses: Soul Essence is below 100."), true);
            } else {
                // Drain per tick is 7/20 = 0.35 essence, or 0.7 for a voice domain.
                double drain = (x.domainVoice ? 14 : 7) / 20.0;
                x.essence = Math.max(0, x.essence - drain);
                x.domainTicks--;
                if (x.domainTicks == 0 && x.domainKind.equals("swords")) restoreSwordDomainPlayers(p);
                // Every 10 ticks the domain pulses over all living entities within 25 blocks
                // except the owner.
                if (p.field_6012 % 10 == 0) {
                    int color = x.domainKind.equals("glass") || x.domainKind.equals("voice") ? 0x99DDFF : x.domainKind.equals("flame") ? 0xFFFFFF : x.domainKind.equals("swords") ? 0xFFFFFF : x.domainKind.equals("prediction") ? 0xFFD9FF : 0x071044;
                    particles((class_3218) p.method_37908(), p.method_19538(), color, 70);
                    groundDomainParticles((class_3218) p.method_37908(), p.method_19538(), color, x.domainKind);
                    for (class_1297 z : p.method_37908().method_8333(p, p.method_5829().method_1014(25), z -> z instanceof class_1309 && z != p && z.method_5805())) {
                        if (!(z instanceof class_1309 l)) continue;
                        if (x.domainKind.equals("glass")) {
                            l.method_6092(new class_1293(class_1294.field_5909, 20, 10, false, false, true));
                            l.method_6092(new class_1293(class_1294.field_5912, 20, 0, false, false, true));
                            particles((class_3218) p.method_37908(), l.method_19538(), 0x99DDFF, 12);
                            if (l instanceof class_3222 sp) sp.method_7353(class_2561.method_43470("§bMirror Prison: controls and ability aim are reversed. Type your action to perform it."), true);
                        } else if (x.domainKind.equals("voice")) {
                            l.method_6092(new class_1293(class_1294.field_5909, 20, 1, false, false, true));
                            particles((class_3218) p.method_37908(), l.method_19538(), 0x66CCFF, 8);
                        } else if (x.domainKind.equals("flame")) {
                            igniteWhiteFire(l); l.method_5643(p.method_48923().method_48831(), 3);
                            // Players caught in a flame domain also lose 0.5 essence per pulse.
                            if (l instanceof class_3222 sp) data(sp).essence = Math.max(0, data(sp).essence - 0.5);
                        } else if (x.domainKind.equals("swords")) {
                            // Players in the domain are bound to Survival until
                            // the Sword Domain ends.
                            if (l instanceof class_3222 sp) {
                                Data sd = data(sp);
                                if (!sd.swordDomainForced) {
                                    // The previous game mode is saved only on first capture, so
                                    // later pulses do not overwrite it with field_9215.
                                    sd.swordDomainForced = true; sd.previousGameMode = sp.field_13974.method_14257();
                                    sp.method_7336(class_1934.field_9215);
                                    sp.method_7353(class_2561.method_43470("§cSword Domain: all players are bound to Survival and commands are sealed."), true);
                                }
                            }
                            l.method_6092(new class_1293(class_1294.field_5909, 30, 3, false, false, true));
                            slashParticles((class_3218) p.method_37908(), p, l);
                            // Every 20 ticks a Falling Sword item spawns 12 blocks above each
                            // caught entity's ground, falling at 0.18 per tick.
                            if (p.field_6012 % 20 == 0) {
                                double groundY = groundSwordY((class_3218) p.method_37908(), l);
                                class_1542 swordEntity = new class_1542(p.method_37908(), l.method_23317(), groundY + 12, l.method_23321(), new class_1799(FALLING_SWORD)); swordEntity.method_5665(class_2561.method_43470(FALLING_SWORD_MARKER)); swordEntity.method_5880(false); swordEntity.method_5875(false); swordEntity.method_18800(0, -0.18, 0); swordEntity.method_6989(); swordEntity.method_36456(p.method_59922().method_43057() * 360); p.method_37908().method_8649(swordEntity);
                            }
                            if (l != p) l.method_5643(p.method_48923().method_48831(), 2);
                        } else if (x.domainKind.equals("shadow")) {
                            l.method_6092(new class_1293(class_1294.field_5909, 20, 1, false, false, true));
                            int sinkTicks = SHADOW_SINK_TICKS.merge(l.method_5667(), 10, Integer::sum);
                            l.method_18799(l.method_18798().method_1031(0, -0.12, 0));
                            l.method_5859(l.method_23317(), l.method_23318() - 0.1, l.method_23321());
                            // With 10 added per pulse, this threshold is reached on the 20th
                            // pulse, about 200 ticks inside the domain.
                            if (sinkTicks >= 200) {
                                // After about ten seconds, pull harder and add Darkness.
                                l.method_18799(l.method_18798().method_1031(0, -0.18, 0));
                                l.method_6092(new class_1293(class_1294.field_38092, 30, 0, false, false, true));
                            }
                            l.field_6017 = 0; particles((class_3218) p.method_37908(), l.method_19538().method_1031(0, -0.35, 0), 0x071044, 8); l.method_5643(p.method_48923().method_48831(), 2);
                        } else {
                            l.method_5643(p.method_48923().method_48831(), 2); l.method_18799(l.method_18798().method_1031(0, -0.08, 0));
                        }
                    }
                }
            }
        }

        if (x.dangerCooldown > 0) x.dangerCooldown--;

        Data copy = CLONES.get(p.method_5667());
        // computeIfPresent decrements first and returns null only when no TTL exists; the clone is
        // removed once the counter reaches 0.
        if (copy != null && CLONE_TTL.computeIfPresent(p.method_5667(), (k, v) -> v - 1) != null && CLONE_TTL.getOrDefault(p.method_5667(), 0) <= 0) {
            class_1297 dead = ((class_3218) p.method_37908()).method_14190(copy.id);
            if (dead != null) dead.method_31472();
            CLONES.remove(p.method_5667()); CLONE_TTL.remove(p.method_5667()); copy = null;
        }

        if (copy != null) {
            class_1297 e = ((class_3218) p.method_37908()).method_14190(copy.id);
            if (e instanceof class_1531 shadowCopy) {
                // The clone chases the nearest living entity within 16 blocks other than its
                // owner, moving at 0.24 until within 1.5 blocks and dealing 3 every 10 of its own
                // ticks; it also turns 8 degrees per tick.
                class_1297 target = shadowCopy.method_37908().method_8333(shadowCopy, shadowCopy.method_5829().method_1014(16), z -> z != p && z != shadowCopy && z instanceof class_1309 && z.method_5805()).stream().min(Comparator.comparingDouble(z -> z.method_5858(shadowCopy))).orElse(null);
                if (target != null) {
                    class_243 delta = target.method_19538().method_1020(shadowCopy.method_19538());
                    if (delta.method_1027() > 1.5 * 1.5) shadowCopy.method_18799(delta.method_1029().method_1021(0.24));
                    else shadowCopy.method_18799(class_243.field_1353);
                    if (shadowCopy.field_6012 % 10 == 0 && target instanceof class_1309 l) l.method_5643(shadowCopy.method_48923().method_48812(shadowCopy), 3);
                } else shadowCopy.method_18799(class_243.field_1353);
                shadowCopy.method_5784(class_1313.field_6308, shadowCopy.method_18798()); shadowCopy.method_36456(shadowCopy.method_36454() + 8);
            }
        }
    }

    /**
     * True only for prediction players at level 5 or more whose look target within 30 blocks is
     * this entity, on a 30% roll. The entity then gets a 12-tick effect, is pushed up at 0.35 and
     * tilted.
     */
    private static boolean predictionDodge(class_1297 target, class_3222 attacker) {
        Data x = data(attacker);
        if (!x.aspect.equals("prediction") || x.level < 5) return false;
        class_1297 t = lookLiving(attacker, 30);
        if (t != target || attacker.method_59922().method_43057() >= 0.3F) return false;
        if (target instanceof class_1309 l) {
            l.method_6092(new class_1293(class_1294.field_5909, 12, 1, false, false, false));
            l.method_18800(0, 0.35, 0);
            l.method_36457(35);
            particles((class_3218) target.method_37908(), target.method_19538(), 0xFF2222, 28);
        }
        return true;
    }

    /**
     * Sets the ascension flag before resolving the world so that a failure can reset it. Builds
     * the 50 by 50 floor as two layers at y 62 and 63, saves the return point, moves the player to
     * the centre at y 64 and spawns the Shadow and the foes.
     */
    private static void startAscension(class_3222 p) {
        Data x = data(p);
        x.ascension = true;
        class_3218 w = p.method_5682().method_3847(TRANSCENDENCE_ARENA);
        if (w == null) {
            x.ascension = false;
            p.method_7353(class_2561.method_43470("§cThe transcendence arena dimension is unavailable."), true);
            return;
        }
        int cx = ARENA_CENTER_X, cz = ARENA_CENTER_Z, y = 64, half = ARENA_SIZE / 2; // 50x50 platform
        for (int dx = -half; dx < half; dx++) {
            for (int dz = -half; dz < half; dz++) {
                w.method_8501(new class_2338(cx + dx, y - 2, cz + dz), class_2246.field_10540.method_9564());
                w.method_8501(new class_2338(cx + dx, y - 1, cz + dz), class_2246.field_10102.method_9564());
            }
        }
        TRIAL_RETURN_WORLD.put(p.method_5667(), (class_3218) p.method_37908()); TRIAL_RETURN_POS.put(p.method_5667(), p.method_19538());
        p.method_14251(w, cx + 0.5, y, cz + 0.5, p.method_36454(), p.method_36455());
        Set<Integer> ids = ConcurrentHashMap.newKeySet();
        TRIAL_MOBS.put(p.method_5667(), ids);
        TRIAL_START_TICK.put(p.method_5667(), p.field_6012);
        TRIAL_REINFORCEMENT_WAVE.put(p.method_5667(), 0);

        // The Shadow appears ten blocks from the arena centre.
        class_1531 shadow = createVisualCopy(w, p, cx + 0.5, y, cz - 10.5); shadow.method_5665(class_2561.method_43470("§8The Shadow")); shadow.method_5880(true); shadow.method_5834(true); w.method_8649(shadow); TRIAL_SHADOW.put(p.method_5667(), shadow.method_5628());

        // Seeding with the UUID's low bits gives each player the same foe types and ring
        // positions, 8 to 23 blocks out, every time.
        Random random = new Random(p.method_5667().getLeastSignificantBits());
        var types = new class_1299<?>[]{class_1299.field_6051, class_1299.field_6137, class_1299.field_6079, class_1299.field_6071, class_1299.field_6123};
        for (int i = 0; i < TRIAL_FOE_COUNT; i++) {
            class_1297 ent = types[random.nextInt(types.length)].method_5883(w);
            if (ent instanceof class_1308 mob) {
                double angle = random.nextDouble() * Math.PI * 2, rad = 8 + random.nextDouble() * 15;
                mob.method_5808(cx + 0.5 + Math.cos(angle) * rad, y, cz + 0.5 + Math.sin(angle) * rad, random.nextFloat() * 360, 0);
                mob.method_5665(class_2561.method_43470("§eTrial Foe " + (i + 1))); mob.method_5880(false); w.method_8649(mob); ids.add(mob.method_5628());
            }
        }
        bossNotice(p, class_2561.method_43470("§5Transcendence trial: defeat 67 random foes in a 50x50 sand arena at the side of the End, built over obsidian. The Shadow has been summoned to attack you, but is not required."), 160);
    }

    /**
     * Marks the player transcended at level 15, clamps essence into 0..500, clears all trial maps
     * and, when a return point was saved, sends the player back.
     */
    private static void finishTrial(class_3222 p) {
        Data state = data(p);
        state.ascension = false;
        state.transcended = true;
        state.level = 15;
        state.essence = Math.min(500.0, Math.max(0.0, state.essence));
        class_3218 returnWorld = TRIAL_RETURN_WORLD.remove(p.method_5667());
        class_243 returnPos = TRIAL_RETURN_POS.remove(p.method_5667());
        TRIAL_MOBS.remove(p.method_5667());
        TRIAL_SHADOW.remove(p.method_5667());
        TRIAL_START_TICK.remove(p.method_5667());
        TRIAL_REINFORCEMENT_WAVE.remove(p.method_5667());
        ASCEND_BOSSES.remove(p.method_5667());
        if (returnWorld != null && returnPos != null) {
            p.method_14251(returnWorld, returnPos.field_1352, returnPos.field_1351, returnPos.field_1350, p.method_36454(), p.method_36455());
        }
        p.method_7353(class_2561.method_43470("§6You have Transcended! All 67 random trial foes defeated. The Shadow was not required. Returned to your starting point. Soul Essence cap: 500."), false);
        particles((class_3218)p.method_37908(), p.method_19538(), 0x6622AA, 160);
    }

    /**
     * Description of whatever power powerFor maps the slot to.
     */
    private static String powerDescription(String aspect, int slot) { return powerDescription(powerFor(aspect, slot)); }
    /**
     * True while the trial Shadow's id still resolves to a living entity in the player's current
     * world.
     */
    private static boolean trialShadowAlive(class_3222 p){ Integer id=TRIAL_SHADOW.get(p.method_5667()); return id!=null && ((class_3218)p.method_37908()).method_8469(id)!=null && ((class_3218)p.method_37908()).method_8469(id).method_5805(); }
    /**
     * Builds, but does not spawn, an armor stand at the given spot, facing like the source and
     * holding copies of every equipment stack; callers name and spawn it.
     */
    private static class_1531 createVisualCopy(class_3218 world, class_3222 source, double x, double y, double z) {
        class_1531 copy = new class_1531(class_1299.field_6131, world);
        copy.method_5808(x, y, z, source.method_36454(), source.method_36455());
        copy.method_5880(true);
        copy.method_5875(false);
        copy.method_5684(false);
        copy.method_6913(true);
        for (class_1304 slot : class_1304.values()) copy.method_5673(slot, source.method_6118(slot).method_7972());
        return copy;
    }
    /**
     * Returns the live clone, or null; a clone that is gone or dead also loses its CLONES entry.
     */
    private static class_1297 cloneOf(class_3222 p){ Data d=CLONES.get(p.method_5667()); if(d==null) return null; class_1297 e=((class_3218)p.method_37908()).method_14190(d.id); if(e instanceof class_1531 clone && clone.method_5805()) return clone; CLONES.remove(p.method_5667()); return null; }
    /**
     * The player is teleported to the clone, and the clone is moved to where the player stood.
     */
    private static void swapWithClone(class_3222 p, class_1297 c){ class_3218 w=(class_3218)p.method_37908(); class_243 oldPos=p.method_19538(), newPos=c.method_19538(); p.method_14251(w,newPos.field_1352,newPos.field_1351,newPos.field_1350,p.method_36454(),p.method_36455()); c.method_5859(oldPos.field_1352,oldPos.field_1351,oldPos.field_1350); particles(w,p.method_19538(),0x111111,24); p.method_7353(class_2561.method_43470("§8You swapped places with your shadow clone."),true); }
    /**
     * Scans from the far end back toward the player in 0.5-block steps, so the farthest spot with
     * two air blocks over a non-air block wins; null if none is found.
     */
    private static class_243 nightDestination(class_3218 w,class_3222 p,double range){class_243 dir=p.method_5828(1f);for(double d=range;d>=1;d-=.5){class_243 v=p.method_33571().method_1019(dir.method_1021(d)); class_2338 b=class_2338.method_49637(v.field_1352,v.field_1351,v.field_1350); if(w.method_8320(b).method_26215()&&w.method_8320(b.method_10084()).method_26215()&&!w.method_8320(b.method_10074()).method_26215())return class_243.method_24955(b);} return null;}
    /**
     * Walks straight down the target's column from its feet to the world bottom (method_31607) and
     * returns the first two-block air gap over a non-air block.
     */
    private static class_243 findShadow(class_3218 world,class_1297 target){int x=class_3532.method_15357(target.method_23317()),z=class_3532.method_15357(target.method_23321()),start=class_3532.method_15357(target.method_23318());for(int y=start;y>=world.method_31607();y--){class_2338 feet=new class_2338(x,y,z);if(world.method_8320(feet).method_26215()&&world.method_8320(feet.method_10084()).method_26215()&&!world.method_8320(feet.method_10074()).method_26215())return class_243.method_24955(feet);}return null;}
    /**
     * Returns the marked entity if it resolves in the player's world and is alive; otherwise the
     * mark is dropped.
     */
    private static class_1297 marked(class_3222 p){UUID id=MARK.get(p.method_5667()); if(id==null)return null; class_1297 e=((class_3218)p.method_37908()).method_14190(id); if(e!=null&&e.method_5805())return e; MARK.remove(p.method_5667()); return null;}
    /**
     * Look direction, reversed when another player's glass domain is active within 25 blocks in
     * the same world; the player's own glass domain never flips it. look, lookLiving and the line
     * powers all aim with it.
     */
    private static class_243 aimRotation(class_3222 p){
        class_243 v=p.method_5828(1f);
        for(class_3222 other:p.method_5682().method_3760().method_14571()){
            Data d=data(other); if(d.domainTicks<=0||!d.domainKind.equals("glass")||other==p||other.method_37908()!=p.method_37908()||other.method_19538().method_1022(p.method_19538())>25)continue;
            return v.method_1021(-1);
        }
        return v;
    }
    /**
     * Nearest entity whose hitbox the eye ray meets within range. Candidates come from the
     * segment's box grown by 1.
     */
    private static class_1297 look(class_3222 p,double range){class_243 s=p.method_33571(),e=s.method_1019(aimRotation(p).method_1021(range));class_1297 best=null;double d=range*range;for(class_1297 q:p.method_37908().method_8333(p,new class_238(s,e).method_1014(1),ent->ent!=p)){Optional<class_243> hit=q.method_5829().method_992(s,e);if(hit.isPresent()&&s.method_1025(hit.get())<d){best=q;d=s.method_1025(hit.get());}}return best;}
    /**
     * Same as look, limited to living entities.
     */
    private static class_1297 lookLiving(class_3222 p,double range){class_243 s=p.method_33571(),e=s.method_1019(aimRotation(p).method_1021(range));class_1297 best=null;double d=range*range;for(class_1297 q:p.method_37908().method_8333(p,new class_238(s,e).method_1014(1),z->z instanceof class_1309&&z!=p)){Optional<class_243> hit=q.method_5829().method_992(s,e);if(hit.isPresent()&&s.method_1025(hit.get())<d){best=q;d=s.method_1025(hit.get());}}return best;}
    /**
     * While moving, only floor particles show. In the attack phase the shadow slides from its last
     * spot to the target as progress = 1 − ticks/50 (0.5 with 25 left). For the first 18 ticks
     * (above 32) the target is lifted, then dragged down toward 3 below the heightmap. At 0 the
     * target is released; a missing or dead target ends it early.
     */
    private static void tickShadowMovement(MinecraftServer server){for(class_3222 p:server.method_3760().method_14571()){Data d=data(p);if(!d.shadowMoving&&d.shadowAttackTarget==null)continue;class_3218 w=(class_3218)p.method_37908();if(d.shadowMoving){shadowFloorParticles(w,new class_243(d.shadowX,d.shadowY,d.shadowZ),8);continue;}class_1297 e=w.method_14190(d.shadowAttackTarget);if(e instanceof class_1309 living&&living.method_5805()){class_243 shadow=new class_243(d.shadowX,d.shadowY,d.shadowZ),targetFloor=new class_243(living.method_23317(),living.method_23318(),living.method_23321());double progress=1.0-Math.max(0,d.shadowAttackTicks)/50.0;class_243 current=shadow.method_35590(targetFloor,Math.min(1,progress));d.shadowX=current.field_1352;d.shadowY=current.field_1351;d.shadowZ=current.field_1350;shadowFloorParticles(w,current,12);if(d.shadowAttackTicks>32){living.method_18800(0,0.28,0);living.method_5784(class_1313.field_6308,new class_243(0,0.12,0));}else{double ground=w.method_8624(class_2902.class_2903.field_13203,living.method_31477(),living.method_31479()),u=Math.max(w.method_31607()+1,ground-3);living.method_18800(0,-0.30,0);living.method_5784(class_1313.field_6308,new class_243(0,-0.18,0));if(living.method_23318()>u)living.method_5784(class_1313.field_6308,new class_243(0,-0.12,0));living.field_6017=0;particles(w,living.method_19538(),0x050505,8);}living.field_6037=true;d.shadowAttackTicks--;if(d.shadowAttackTicks<=0){living.method_5875(false);living.field_5960=false;living.method_18799(class_243.field_1353);living.field_6037=true;particles(w,living.method_19538(),0x050505,100);d.shadowAttackTarget=null;}}else{d.shadowAttackTarget=null;d.shadowAttackTicks=0;}}}
    /**
     * Steers arrows owned by Perfect Shot players holding the Kai bow. Each arrow keeps its target
     * or picks the nearest living entity within 8 blocks (squared distance under 64), aims at 82%
     * of its height at a speed of at least 0.45, and gets yaw and pitch from the new velocity.
     */
    private static void tickPerfectShotArrows(MinecraftServer server){
        Set<UUID> alive=new HashSet<>();
        for(class_3218 world:server.method_3738())
            for(class_1297 entity:world.method_27909())
                if(entity instanceof class_1665 arrow && arrow.method_5805()){
                    class_1297 owner=arrow.method_24921(); if(!(owner instanceof class_3222 p))continue; Data d=data(p); if(!d.perfectShot||(!p.method_6047().method_31574(KAI_BOW)&&!p.method_6079().method_31574(KAI_BOW)))continue;
                    alive.add(arrow.method_5667()); UUID targetId=PERFECT_SHOT_TARGETS.get(arrow.method_5667()); class_1297 target=targetId==null?null:world.method_14190(targetId); class_1309 living=target instanceof class_1309 candidate?candidate:null;
                    if(living==null||!living.method_5805()||target==p){class_243 pos=arrow.method_19538();class_238 search=new class_238(pos,pos).method_1014(8);target=world.method_8333(p,search,e->e instanceof class_1309&&e.method_5805()&&e!=p).stream().filter(e->e.method_5707(pos)<64).min(Comparator.comparingDouble(e->e.method_5707(pos))).orElse(null);if(target instanceof class_1309 targetLiving){PERFECT_SHOT_TARGETS.put(arrow.method_5667(),target.method_5667());living=targetLiving;}}
                    if(living==null||!living.method_5805())continue;
                    class_243 crit=living.method_19538().method_1031(0,living.method_17682()*.82,0),steer=crit.method_1020(arrow.method_19538());
                    if(steer.method_1027()>.01){double speed=Math.max(.45,arrow.method_18798().method_1033());arrow.method_18799(steer.method_1029().method_1021(speed));arrow.method_36456((float)(class_3532.method_15349(arrow.method_18798().field_1350,arrow.method_18798().field_1352)*180/Math.PI)-90);arrow.method_36457((float)(class_3532.method_15349(arrow.method_18798().field_1351,Math.sqrt(arrow.method_18798().field_1352*arrow.method_18798().field_1352+arrow.method_18798().field_1350*arrow.method_18798().field_1350))*180/Math.PI));}
                    if(arrow instanceof class_1667 vanillaArrow)vanillaArrow.method_7439(true); if(arrow.field_6012%2==0)particles(world,crit,0xFFD9FF,2);
                }
        // Keys of arrows not seen alive this tick are removed.
        PERFECT_SHOT_TARGETS.keySet().removeIf(id->!alive.contains(id));
    }
    /**
     * Traces up to 40 blocks along the look and stops at the first block, with a particle every
     * 0.5 blocks.
     */
    private static void perfectShotTrail(class_3218 w,class_3222 p){class_243 start=p.method_33571(),dir=p.method_5828(1f),end=start.method_1019(dir.method_1021(40));class_3965 hit=w.method_17742(new class_3959(start,end,class_3959.class_3960.field_17558,class_3959.class_242.field_1348,p));if(hit.method_17783()!=class_239.class_240.field_1333)end=hit.method_17784();double length=start.method_1022(end);for(double d=.5;d<length;d+=.5)particles(w,start.method_1019(dir.method_1021(d)),0xFFFFFF,1);particles(w,end,0xFFD9FF,8);}
    /**
     * Draws 13 points along an arc across the target, perpendicular to the hitter-to-target
     * direction on the horizontal plane. The arc rises from 0.45 below the centre to 0.7 above it
     * in the middle. When both stand at the same spot the hitter's look is used.
     */
    private static void slashParticles(class_3218 w,class_1297 attacker,class_1297 target){class_243 center=target.method_19538().method_1031(0,target.method_17682()*.55,0);class_243 forward=target.method_19538().method_1020(attacker.method_19538());if(forward.method_1027()<.01)forward=attacker.method_5828(1f);forward=new class_243(forward.field_1352,0,forward.field_1350).method_1029();class_243 side=new class_243(-forward.field_1350,0,forward.field_1352);for(int i=0;i<13;i++){double t=-1.15+i*(2.3/12.0);class_243 point=center.method_1019(side.method_1021(t*1.35)).method_1031(0,Math.sin(((t+1.15)/2.3)*Math.PI)*1.15-.45,0);particles(w,point,0xFFFFFF,2);}particles(w,center,0xDDEEFF,8);}
    /**
     * Pushes the player sideways to a random side at 0.9 with 0.16 lift, adds a short effect and a
     * particle streak.
     */
    private static void dodgeAnimation(class_3218 w,class_3222 p){class_243 forward=p.method_5828(1f),lateral=new class_243(-forward.field_1350,0,forward.field_1352).method_1029();if(p.method_59922().method_43056())lateral=lateral.method_1021(-1);
            p.method_18800(lateral.field_1352*.9,.16,lateral.field_1350*.9);p.field_6007=true;p.method_6092(new class_1293(class_1294.field_5904,12,2,false,false,true));
            for(int i=0;i<10;i++){class_243 q=p.method_19538().method_1020(lateral.method_1021(i*.18)).method_1031(0,.35+i*.05,0);particles(w,q,0xFF2222,2);}particles(w,p.method_19538().method_1031(0,1,0),0xFFD9FF,14);}
    /**
     * Needs both the class and the exact custom name.
     */
    private static boolean isColosseumKnight(class_1297 e){return e instanceof class_1632&&e.method_5797()!=null&&COLOSSEUM_KNIGHT_MARKER.equals(e.method_5797().getString());}
    /**
     * Radius 24: a floor one below centre out to 25, one layer cleared at centre height inside 21,
     * an 8-high wall between 23 and 25, sixteen 11-high pillars every 22.5 degrees, and two
     * 7-wide, 5-high gates on the z axis.
     */
    private static void buildColosseum(class_3218 w,class_2338 center){int cx=center.method_10263(),cy=center.method_10264(),cz=center.method_10260();int radius=24;for(int dx=-radius-2;dx<=radius+2;dx++)for(int dz=-radius-2;dz<=radius+2;dz++){double dist=Math.sqrt(dx*dx+dz*dz);if(dist<=radius+1){w.method_8501(new class_2338(cx+dx,cy-1,cz+dz),class_2246.field_10360.method_9564());if(dist<radius-3)w.method_8501(new class_2338(cx+dx,cy,cz+dz),class_2246.field_10124.method_9564());}for(int y=0;y<8;y++)if(dist>=radius-1&&dist<=radius+1)w.method_8501(new class_2338(cx+dx,cy+y,cz+dz),class_2246.field_10056.method_9564());}
            for(int i=0;i<16;i++){double a=i*Math.PI/8.0;int x=cx+(int)Math.round(Math.cos(a)*radius),z=cz+(int)Math.round(Math.sin(a)*radius);for(int y=0;y<11;y++)w.method_8501(new class_2338(x,cy+y,z),class_2246.field_10093.method_9564());}
            // Cuts two 7-wide, 5-high gaps along the z axis, through the wall's three layers.
            for(int dx=-3;dx<=3;dx++)for(int y=0;y<5;y++)for(int t=radius-1;t<=radius+1;t++){w.method_8501(new class_2338(cx+dx,cy+y,cz-t),class_2246.field_10124.method_9564());w.method_8501(new class_2338(cx+dx,cy+y,cz+t),class_2246.field_10124.method_9564());}
    }

    /**
     * Acts only in the Dream. Any knight within 8 blocks is discarded first, so repeated spawns at
     * one spot leave one knight, even if the removed one had another owner. Summoned knights get
     * 50 health, others 100, and only summoned ones enter the ownership maps.
     */
    private static void spawnColosseumKnight(class_3218 w, class_2338 center, UUID owner, boolean summoned) {
        if (!w.method_27983().equals(DREAM_WORLD)) return;
        for (class_1297 e : w.method_8333(null, new class_238(center).method_1014(8), ShadowSlaveMod::isColosseumKnight)) e.method_31472();
        class_1632 knight = class_1299.field_6117.method_5883(w);
        if (knight == null) return;
        knight.method_5808(center.method_10263() + 0.5, center.method_10264(), center.method_10260() + 0.5, 0, 0);
        knight.method_5665(class_2561.method_43470(COLOSSEUM_KNIGHT_MARKER));
        knight.method_5880(true);
        knight.method_5971();
        knight.method_5952(false);
        class_1324 hp = knight.method_5996(class_5134.field_23716);
        float maxHealth = summoned ? 50 : 100;
        if (hp != null) hp.method_6192(maxHealth);
        knight.method_6033(maxHealth);
        knight.method_5673(class_1304.field_6169, new class_1799(KNIGHT_HELMET));
        knight.method_5673(class_1304.field_6174, new class_1799(KNIGHT_CHESTPLATE));
        knight.method_5673(class_1304.field_6172, new class_1799(KNIGHT_LEGGINGS));
        knight.method_5673(class_1304.field_6166, new class_1799(KNIGHT_BOOTS));
        knight.method_5673(class_1304.field_6173, new class_1799(class_1802.field_8371));
        knight.method_5673(class_1304.field_6171, new class_1799(class_1802.field_8255));
        // Every equipment slot gets method_5946(slot, 0).
        for (class_1304 slot : class_1304.values()) knight.method_5946(slot, 0);
        w.method_8649(knight);
        if (summoned) {
            SUMMONED_KNIGHTS.add(knight.method_5667());
            KNIGHT_OWNERS.put(knight.method_5667(), owner);
            if (owner != null) KNIGHT_GUARD_POSITIONS.put(knight.method_5667(), center);
        }
    }

    /**
     * One summon per owner at a time, gated by a world-time cooldown. Sneaking anchors the knight
     * 8 blocks along the look; otherwise its guard entry is removed so it follows the owner. One
     * Echo is used unless method_7337 is true.
     */
    private static class_1271<class_1799> summonColosseumKnight(class_3222 p, boolean areaGuard) {
        if (!p.method_37908().method_27983().equals(DREAM_WORLD)) {
            p.method_7353(class_2561.method_43470("§cThe Colosseum Echo can only summon its knight in the Dream World."), true);
            return class_1271.method_22431(p.method_6047());
        }
        int ready = KNIGHT_COOLDOWNS.getOrDefault(p.method_5667(), 0);
        if (ready > p.method_37908().method_8510()) {
            // Remaining ticks round up to whole seconds: 8400 left gives 8419 / 20 = 420 seconds,
            // shown as 7m 0s.
            p.method_7353(class_2561.method_43470("§cThe Colosseum Knight is recovering. Cooldown: " + (ready - p.method_37908().method_8510() + 19) / 20 / 60 + "m " + ((ready - p.method_37908().method_8510() + 19) / 20 % 60) + "s."), true);
            return class_1271.method_22431(p.method_6047());
        }
        // A dead or missing previous knight has its stale entries cleared so that a new one can be
        // summoned.
        UUID old = KNIGHT_OWNERS.entrySet().stream().filter(e -> e.getValue().equals(p.method_5667())).map(Map.Entry::getKey).findFirst().orElse(null);
        if (old != null) {
            class_1297 existing = ((class_3218) p.method_37908()).method_14190(old);
            if (existing != null && existing.method_5805()) {
                p.method_7353(class_2561.method_43470("§cYour Colosseum Knight is already guarding you or an area."), true);
                return class_1271.method_22431(p.method_6047());
            }
            KNIGHT_OWNERS.remove(old);
            KNIGHT_GUARD_POSITIONS.remove(old);
            SUMMONED_KNIGHTS.remove(old);
        }
        class_2338 anchor = areaGuard ? class_2338.method_49638(p.method_19538().method_1019(p.method_5828(1).method_1021(8))) : p.method_24515();
        spawnColosseumKnight((class_3218) p.method_37908(), anchor, p.method_5667(), true);
        if (!areaGuard) KNIGHT_OWNERS.entrySet().stream().filter(e -> e.getValue().equals(p.method_5667())).map(Map.Entry::getKey).findFirst().ifPresent(KNIGHT_GUARD_POSITIONS::remove);
        if (!p.method_7337()) p.method_6047().method_7934(1);
        bossNotice(p, class_2561.method_43470(areaGuard ? "§7The Colosseum Knight is bound to guard this area." : "§7The Colosseum Knight rises to guard you. Sneak while using another Echo to guard an area."), 100);
        return class_1271.method_22427(p.method_6047());
    }

    /**
     * Any owner gets the 8400-tick world-time cooldown. An unsummoned knight killed in the Dream
     * drops an Echo; a summoned one notifies its owner if the owner is online.
     */
    private static void handleColosseumKnightDeath(class_1632 knight, class_3222 killer) {
        UUID id = knight.method_5667();
        UUID owner = KNIGHT_OWNERS.remove(id);
        KNIGHT_GUARD_POSITIONS.remove(id);
        boolean summoned = SUMMONED_KNIGHTS.remove(id);
        if (owner != null) {
            // 8400 ticks is 7 minutes at 20 ticks per second, matching the message below. The
            // deadline is in world time, so it holds whether the owner is online, respawned or back.
            KNIGHT_COOLDOWNS.put(owner, (int) killer.method_37908().method_8510() + 8400);
        }
        if (!summoned && killer.method_37908().method_27983().equals(DREAM_WORLD)) {
            killer.method_37908().method_8649(new class_1542(killer.method_37908(), knight.method_23317(), knight.method_23318(), knight.method_23321(), new class_1799(COLOSSEUM_ECHO)));
            bossNotice(killer, class_2561.method_43470("§dThe Colosseum Knight leaves behind a Colosseum Echo."), 100);
        }
        if (summoned && owner != null) {
            class_3222 p = killer.method_5682().method_3760().method_14602(owner);
            if (p != null) bossNotice(p, class_2561.method_43470("§cYour Colosseum Knight has fallen. The Echo will recover for 7 minutes."), 100);
        }
    }

    /**
     * With no player credited, only a summoned knight with an owner starts the cooldown and sends
     * the notice.
     */
    private static void handleColosseumKnightNonPlayerDeath(class_1632 knight) {
        UUID id = knight.method_5667();
        UUID owner = KNIGHT_OWNERS.remove(id);
        KNIGHT_GUARD_POSITIONS.remove(id);
        if (SUMMONED_KNIGHTS.remove(id) && owner != null) {
            KNIGHT_COOLDOWNS.put(owner, (int) knight.method_37908().method_8510() + 8400);
            class_3222 p = knight.method_5682().method_3760().method_14602(owner);
            if (p != null) bossNotice(p, class_2561.method_43470("§cYour Colosseum Knight has fallen. The Echo will recover for 7 minutes."), 100);
        }
    }

    /**
     * Iterates over a copy of the keys because entries are removed inside the loop. The throw
     * happens once, away from the grabbing knight at 1.2 with 0.75 lift. An offline player or an
     * expired taunt clears all three entries.
     */
    private static void tickCreativeKnightTaunts(MinecraftServer server) {
        for (UUID id : new HashSet<>(CREATIVE_KNIGHT_PUNK_UNTIL.keySet())) {
            class_3222 p = server.method_3760().method_14602(id);
            Integer until = CREATIVE_KNIGHT_PUNK_UNTIL.get(id);
            if (p != null && until != null && p.field_6012 < until) {
                Integer throwAt = CREATIVE_KNIGHT_THROW_TICK.get(id);
                if (throwAt != null && p.field_6012 >= throwAt) {
                    UUID knightId = CREATIVE_KNIGHT_GRABBERS.remove(id);
                    CREATIVE_KNIGHT_THROW_TICK.remove(id);
                    class_1297 knight = knightId == null ? null : ((class_3218) p.method_37908()).method_14190(knightId);
                    class_243 away = knight == null ? p.method_5828(1) : p.method_19538().method_1020(knight.method_19538());
                    if (away.method_1027() < 0.01) away = new class_243(0, 0, 1);
                    p.method_18799(away.method_1029().method_1021(1.2).method_1031(0, 0.75, 0));
                    p.field_6037 = true;
                }
                p.method_7353(class_2561.method_43470("§cKnight: You're a punk."), true);
            } else {
                CREATIVE_KNIGHT_PUNK_UNTIL.remove(id);
                CREATIVE_KNIGHT_THROW_TICK.remove(id);
                CREATIVE_KNIGHT_GRABBERS.remove(id);
            }
        }
    }

    /**
     * Knights found outside the Dream are discarded. An unowned knight targets the nearest player
     * within 20 blocks. An owned knight targets the nearest non-player living entity within 20 of
     * its anchor, never armor stands, and drops its owner as a target. Melee within 3.2 hits every
     * 25 ticks for 8, and the long slash fires within 15 every 80 ticks.
     */
    private static void tickColosseumKnights(MinecraftServer server) {
        for (class_3218 w : server.method_3738()) for (class_1297 e : w.method_27909()) if (isColosseumKnight(e) && e instanceof class_1632 knight) {
            if (!w.method_27983().equals(DREAM_WORLD)) { knight.method_31472(); continue; }
            UUID owner = KNIGHT_OWNERS.get(knight.method_5667());
            class_3222 ownerPlayer = owner == null ? null : server.method_3760().method_14602(owner);
            class_2338 guard = KNIGHT_GUARD_POSITIONS.get(knight.method_5667());
            if (ownerPlayer != null && knight.method_5968() == ownerPlayer) knight.method_5980(null);
            class_1309 target = null;
            class_243 anchor = guard == null && ownerPlayer != null ? ownerPlayer.method_19538() : guard == null ? knight.method_19538() : class_243.method_24953(guard);
            if (owner == null) {
                class_1657 nearest = w.method_18459(knight.method_23317(), knight.method_23318(), knight.method_23321(), 20, false);
                if (nearest instanceof class_3222 spNearest) target = spNearest;
            } else {
                class_238 search = new class_238(anchor, anchor).method_1014(20);
                for (class_1297 candidate : w.method_8333(knight, search, z -> z instanceof class_1309 l && l.method_5805() && z != ownerPlayer && z != knight && !(z instanceof class_1531))) {
                    if (!(candidate instanceof class_3222) && (target == null || candidate.method_5707(anchor) < target.method_5707(anchor))) target = (class_1309) candidate;
                }
            }
            // Only knights that follow their owner move back toward the owner once they are more
            // than 5 blocks away, with or without a target. Area guards stay put.
            if (ownerPlayer != null && guard == null && knight.method_5739(ownerPlayer) > 5) knight.method_5942().method_6335(ownerPlayer, 1.1);
            if (target == null) continue;
            knight.method_5980(target);
            double dist = knight.method_5739(target);
            if (dist <= 3.2 && knight.field_6012 % 25 == 0) { target.method_5643(knight.method_48923().method_48812(knight), 8); slashParticles(w, knight, target); }
            if (dist <= 15 && knight.field_6012 % 80 == 0) knightLongSlash(w, knight, target);
        }
    }

    /**
     * Particles stop at 16 blocks, but the hit box spans the full start-to-end box grown by 0.9 on
     * each axis. Each victim takes 10, and gets an effect only if that damage went through.
     */
    private static void knightLongSlash(class_3218 w, class_1632 knight, class_1309 target) {
        class_243 start = knight.method_19538().method_1031(0, 1.35, 0);
        class_243 end = target.method_19538().method_1031(0, target.method_17682() * 0.55, 0);
        class_243 delta = end.method_1020(start);
        double length = Math.min(16, delta.method_1033());
        if (length < 0.1) return;
        class_243 dir = delta.method_1029();
        for (double d = 0.5; d <= length; d += 0.35) particles(w, start.method_1019(dir.method_1021(d)), 0xffffff, 3);
        class_238 hitbox = new class_238(start, end).method_1009(0.9, 0.9, 0.9);
        // An owned knight's slash spares players, as its targeting does.
        for (class_1297 e : w.method_8333(knight, hitbox, z -> z instanceof class_1309 l && l.method_5805() && !(z instanceof class_3222 && KNIGHT_OWNERS.containsKey(knight.method_5667())))) {
            class_1309 victim = (class_1309) e;
            if (victim.method_5643(knight.method_48923().method_48812(knight), 10)) victim.method_6092(new class_1293(class_1294.field_5909, 30, 1, false, false, true));
        }
        w.method_8396(null, knight.method_24515(), class_3417.field_14706, class_3419.field_15251, 1.1f, 1.5f);
    }

    /**
     * Applies the selected trap straight to the clicked entity, with a 10-tick item cooldown and
     * deadlines stored in world time. A non-living target is only stopped.
     */
    private static void applyWeaverMemory(class_3222 owner, class_1297 target) {
        if (target == owner) return;
        int mode = WEAVER_TRAP_MODE.getOrDefault(owner.method_5667(), 0);
        if (owner.method_7357().method_7904(WEAVER_MEMORY)) return;
        if (target instanceof class_1309 living) {
            switch (mode) {
                // Durations are 300, 100 and 80 ticks, which is 15, 5 and 4 seconds. Expiries are
                // stored as the world time plus that duration.
                case 0 -> { WEAVER_TRAPS.put(living.method_5667(), (int) owner.method_37908().method_8510() + 300); WEAVER_TRAP_ESCAPE_PROGRESS.put(living.method_5667(), 0); WEAVER_TRAP_ESCAPE_SNEAKING.put(living.method_5667(), false); living.method_6092(new class_1293(class_1294.field_5909, 300, 4, false, false, true)); }
                case 1 -> { WEAVER_WIRE_TRAPS.put(living.method_5667(), (int) owner.method_37908().method_8510() + 100); living.method_6092(new class_1293(class_1294.field_5909, 100, 2, false, false, true)); living.method_6092(new class_1293(class_1294.field_5899, 100, 0, false, false, true)); }
                default -> { WEAVER_INVERSE_SPELLS.put(living.method_5667(), (int) owner.method_37908().method_8510() + 80); living.method_6092(new class_1293(class_1294.field_5916, 80, 0, false, false, true)); }
            }
        } else { target.method_18799(class_243.field_1353); target.field_6037 = true; }
        particles((class_3218) owner.method_37908(), target.method_19538().method_1031(0, 1, 0), 0xd9b3ff, 32);
        owner.method_7357().method_7906(WEAVER_MEMORY, 10);
        owner.method_7353(class_2561.method_43470("§dWeaver's Memory ensnares " + target.method_5477().getString() + " with a " + weaverTrapName(mode) + "."), true);
    }

    /**
     * Sneak-use cycles the mode 0, 1, 2, 0. Otherwise the trap goes into the block beside the
     * clicked face, which must be air over a block for which method_26212 holds; an existing trap
     * at that position refuses. A placed trap lasts 1200 ticks of world time.
     */
    private static class_1269 useWeaverMemory(class_3222 p, class_1268 hand, class_3965 hit) {
        int mode = WEAVER_TRAP_MODE.getOrDefault(p.method_5667(), 0);
        if (p.method_5715()) {
            mode = (mode + 1) % 3;
            WEAVER_TRAP_MODE.put(p.method_5667(), mode);
            p.method_7353(class_2561.method_43470("§dWeaver's Memory selected: §f" + weaverTrapName(mode) + "§d. Right-click the ground to place it."), true);
            return class_1269.field_5812;
        }
        class_2338 pos = hit.method_17777().method_10093(hit.method_17780());
        if (!p.method_37908().method_8320(pos).method_26215() || !p.method_37908().method_8320(pos.method_10074()).method_26212(p.method_37908(), pos.method_10074())) {
            p.method_7353(class_2561.method_43470("§cThe trap needs an empty space on solid ground."), true);
            return class_1269.field_5814;
        }
        if (PLACED_WEAVER_TRAPS.containsKey(pos)) {
            p.method_7353(class_2561.method_43470("§cA Weaver trap is already here."), true);
            return class_1269.field_5814;
        }
        class_2248 block = mode == 0 ? class_2246.field_10343 : mode == 1 ? class_2246.field_10589 : class_2246.field_22110;
        p.method_37908().method_8501(pos, block.method_9564());
        PLACED_WEAVER_TRAPS.put(pos, new PlacedWeaverTrap(p.method_37908().method_27983(), mode, p.method_5667(), p.method_37908().method_8510() + 1200));
        p.method_7357().method_7906(WEAVER_MEMORY, 10);
        p.method_7353(class_2561.method_43470("§dPlaced Weaver trap: §f" + weaverTrapName(mode)), true);
        particles((class_3218) p.method_37908(), class_243.method_24953(pos), 0xd9b3ff, 18);
        return class_1269.field_5812;
    }

    /**
     * Any mode other than 1 or 2, including 0, reads Cobweb Trap.
     */
    private static String weaverTrapName(int mode) { return switch (mode) { case 1 -> "Wire Trap"; case 2 -> "Inverted Spell"; default -> "Cobweb Trap"; }; }

    /**
     * Restores every forced player on the server, not only those the calling owner's domain
     * captured.
     */
    private static void restoreSwordDomainPlayers(class_3222 owner) {
        for (class_3222 victim : owner.method_5682().method_3760().method_14571()) {
            Data victimData = data(victim);
            if (victimData.swordDomainForced) {
                victim.method_7336(victimData.previousGameMode);
                victimData.swordDomainForced = false;
                victim.method_7353(class_2561.method_43470("§7Sword Domain ended: your previous game mode was restored."), true);
            }
        }
    }

    /**
     * One-shot: the trap is removed and its block set to air before the effect, so it cannot fire
     * twice. The owner and players in other worlds are ignored.
     */
    private static void triggerPlacedWeaverTrap(class_3222 viewer, class_2338 pos,
            PlacedWeaverTrap trap) {
        if (trap.world != viewer.method_37908().method_27983() || trap.owner.equals(viewer.method_5667()))
            return;
        PLACED_WEAVER_TRAPS.remove(pos);
        viewer.method_37908().method_8501(pos, class_2246.field_10124.method_9564());
        switch (trap.mode) {
            case 0 -> {
                WEAVER_TRAPS.put(viewer.method_5667(), (int) viewer.method_37908().method_8510() + 300);
                WEAVER_TRAP_ESCAPE_PROGRESS.put(viewer.method_5667(), 0);
                WEAVER_TRAP_ESCAPE_SNEAKING.put(viewer.method_5667(), false);
                viewer.method_7353(class_2561.method_43470("§fA cobweb trap catches you! Mash Sneak (Shift) 8 times to escape."),
                        true);
            }
            case 1 -> {
                WEAVER_WIRE_TRAPS.put(viewer.method_5667(), (int) viewer.method_37908().method_8510() + 100);
                viewer.method_6092(new class_1293(class_1294.field_5909, 100, 2, false, false, true));
                viewer.method_6092(new class_1293(class_1294.field_5899, 100, 0, false, false, true));
                viewer.method_7353(class_2561.method_43470("§7A wire trap cuts into your legs."), true);
            }
            case 2 -> {
                WEAVER_INVERSE_SPELLS.put(viewer.method_5667(), (int) viewer.method_37908().method_8510() + 80);
                viewer.method_7353(class_2561.method_43470("§fAn inverted spell turns your controls around!"), true);
            }
            default -> {
            }
        }
        particles((class_3218) viewer.method_37908(), viewer.method_19538().method_1031(0, 1, 0), 0xd9b3ff, 32);
    }

    /**
     * Drops traps whose world is gone, whose expiry has passed or whose block no longer matches
     * the mode. Otherwise the first non-owner player in that world whose box touches the block
     * triggers it. ConcurrentHashMap allows removal while its entries are being iterated.
     */
    private static void tickPlacedWeaverTraps(MinecraftServer server) {
        for (Map.Entry<class_2338, PlacedWeaverTrap> entry : PLACED_WEAVER_TRAPS.entrySet()) {
            class_2338 pos = entry.getKey();
            PlacedWeaverTrap trap = entry.getValue();
            class_3218 world = server.method_3847(trap.world);
            // A placed trap's expiry is measured in world time, as are the deadlines in the
            // per-player maps. Each mode expects
            // its own block at the position. A trap whose block was broken or replaced is dropped
            // without firing.
            if (world == null || trap.expiry <= world.method_8510() || !world.method_8320(pos).method_27852(
                    trap.mode == 0 ? class_2246.field_10343 : trap.mode == 1 ? class_2246.field_10589 : class_2246.field_22110)) {
                PLACED_WEAVER_TRAPS.remove(pos);
                continue;
            }
            for (class_3222 player : server.method_3760().method_14571()) {
                if (player.method_37908() == world && !trap.owner.equals(player.method_5667()) && player.method_5829().method_994(new class_238(pos))) {
                    triggerPlacedWeaverTrap(player, pos, trap);
                    break;
                }
            }
        }
    }

    /**
     * Builds the Dream's fixed encounters once per world key. The spot comes from the world seed
     * mixed with a constant, within ±600 on x and z at y 80, and the Weaver cave sits +90 on x and
     * +20 on z from it.
     */
    private static void ensureDreamEncounters(class_3218 world) {
        String key = world.method_27983().method_29177().toString();
        if (!DREAM_ENCOUNTERS.add(key))
            return;
        Random r = new Random(world.method_8412() ^ 0x57ea7eL);
        int baseX = r.nextInt(1201) - 600;
        int baseZ = r.nextInt(1201) - 600;
        class_2338 colosseum = new class_2338(baseX, 80, baseZ);
        buildColosseum(world, colosseum);
        spawnColosseumKnight(world, colosseum, null, false);
        class_2338 weaverArena = new class_2338(baseX + 90, 80,
                baseZ + 20);
        buildWeaverCave(world, weaverArena);
        spawnWeaver(world, weaverArena.method_10069(0, 1, 0));
    }

    /**
     * A radius-10 room: air inside up to y 7, then a shell wherever the distance is 9 to 11 or y
     * is -1 or 8, written after the air so it wins. An 8 by 8 grid of blocks every 2 from -7 to 7
     * goes at y 0, and a two-high opening is cut at z -10.
     */
    private static void buildWeaverCave(class_3218 world, class_2338 c) {
        int r = 10;
        for (int x = -r; x <= r; x++)
            for (int z = -r; z <= r; z++)
                for (int y = -1; y <= 8; y++) {
                    double d = Math.sqrt(x * x + z * z);
                    class_2338 p = c.method_10069(x, y, z);
                    if (d <= r && y <= 7)
                        world.method_8501(p, class_2246.field_10124.method_9564());
                    if ((d >= r - 1 && d <= r + 1) || y == -1 || y == 8)
                        world.method_8501(p, class_2246.field_28900.method_9564());
                }
        for (int x = -r + 3; x <= r - 3; x += 2)
            for (int z = -r + 3; z <= r - 3; z += 2)
                world.method_8501(c.method_10069(x, 0, z), class_2246.field_10343.method_9564());
        world.method_8501(c.method_10069(0, 0, -r), class_2246.field_10124.method_9564());
        world.method_8501(c.method_10069(0, 1, -r), class_2246.field_10124.method_9564());
    }

    /**
     * Spawns a named class_1628 with 100 health; the code finds it again by that exact name.
     */
    private static void spawnWeaver(class_3218 world, class_2338 pos) {
        class_1628 weaver = class_1299.field_6079.method_5883(world);
        if (weaver == null)
            return;
        weaver.method_5808(pos.method_10263() + 0.5, pos.method_10264(), pos.method_10260() + 0.5, 0, 0);
        weaver.method_5665(class_2561.method_43470("The Weaver"));
        weaver.method_5880(true);
        weaver.method_5971();
        class_1324 hp = weaver.method_5996(class_5134.field_23716);
        if (hp != null)
            hp.method_6192(100);
        weaver.method_6033(100);
        world.method_8649(weaver);
    }

    /**
     * Exact custom-name match on a class_1628; the same name on another type does not count.
     */
    private static boolean isWeaver(class_1297 e) {
        return e instanceof class_1628 && e.method_5797() != null && e.method_5797().getString().equals(
                "The Weaver");
    }

    /**
     * For each Dream world: build the encounters if needed, then every Weaver attacks the nearest
     * player within 24 on its own cadence. Then for every player: cobweb escape, wire and spell
     * expiry, the spell's turning, and the trap for method_7337 players near a Weaver.
     */
    private static void tickWeaverEncounters(MinecraftServer server) {
        for (class_3218 world : server.method_3738())
            if (world.method_27983().equals(DREAM_WORLD)) {
                ensureDreamEncounters(world);
                for (class_1297 e : world.method_27909()) {
                    if (!isWeaver(e))
                        continue;
                    class_1628 weaver = (class_1628) e;
                    class_1657 target = world.method_18459(weaver.method_23317(), weaver
                            .method_23318(), weaver.method_23321(), 24, false);
                    if (!(target instanceof class_3222 victim))
                        continue;
                    double distance = weaver.method_5739(victim);
                    class_243 weaverMouth = weaver.method_19538().method_1031(0, 1.2, 0);
                    class_243 victimTarget = victim.method_19538().method_1031(0, 1, 0);
                    // Every 60 Weaver ticks within 22 blocks: a cobweb trap for 300 world ticks
                    // with a fresh escape count. Every 100 within 18: a wire trap. Every 160
                    // within 20: an inverted spell.
                    if (weaver.field_6012 % 60 == 0 && distance <= 22) {
                        for (double s = .5; s < distance; s += .35)
                            particles(world, weaverMouth.method_1019(victimTarget.method_1020(weaverMouth).method_1029()
                                    .method_1021(s)), 0xffffff, 2);
                        // The block is placed at the victim's own block position.
                        world.method_8501(victim.method_24515(), class_2246.field_10343.method_9564());
                        WEAVER_TRAPS.put(victim.method_5667(), (int) victim.method_37908().method_8510() + 300);
                        WEAVER_TRAP_ESCAPE_PROGRESS.put(victim.method_5667(), 0);
                        WEAVER_TRAP_ESCAPE_SNEAKING.put(victim.method_5667(), false);
                        victim.method_7353(class_2561.method_43470(
                                "§fThe Weaver's strings wrap around you. Mash Sneak (Shift) 8 times to break free."),
                                true);
                    }
                    if (weaver.field_6012 % 100 == 0 && distance <= 18) {
                        WEAVER_WIRE_TRAPS.put(victim.method_5667(), (int) victim.method_37908().method_8510() + 100);
                        victim.method_6092(new class_1293(class_1294.field_5909, 100, 2, false, false,
                                true));
                        victim.method_6092(new class_1293(class_1294.field_5899, 100, 0, false, false,
                                true));
                        particles(world, victim.method_19538(), 0xffffff, 26);
                        victim.method_7353(class_2561.method_43470("§7A wire trap cuts into your legs."), true);
                    }
                    if (weaver.field_6012 % 160 == 0 && distance <= 20) {
                        WEAVER_INVERSE_SPELLS.put(victim.method_5667(), (int) victim.method_37908().method_8510() + 80);
                        victim.method_7353(class_2561.method_43470("§fThe Weaver inverts your camera."), true);
                        particles(world, victim.method_19538().method_1031(0, 1, 0), 0xffffff, 40);
                    }
                }
            }
        for (class_3222 p : server.method_3760().method_14571()) {
            Integer web = WEAVER_TRAPS.get(p.method_5667());
            if (web != null) {
                boolean expired = web <= p.method_37908().method_8510();
                boolean nowSneaking = p.method_5715();
                boolean wasSneaking = WEAVER_TRAP_ESCAPE_SNEAKING.getOrDefault(p.method_5667(), false);
                int escape = WEAVER_TRAP_ESCAPE_PROGRESS.getOrDefault(p.method_5667(), 0);
                // Only a change from not sneaking to sneaking counts, so eight separate presses
                // are needed.
                if (nowSneaking && !wasSneaking) {
                    escape++;
                    WEAVER_TRAP_ESCAPE_PROGRESS.put(p.method_5667(), escape);
                    p.method_7353(class_2561.method_43470("§fEscape the cobweb: §d" + escape + "§f/8"), true);
                }
                WEAVER_TRAP_ESCAPE_SNEAKING.put(p.method_5667(), nowSneaking);
                boolean escaped = escape >= 8;
                // Expiry or 8 presses clears all three entries; until then effect field_5909 is
                // renewed every tick.
                if (expired || escaped) {
                    WEAVER_TRAPS.remove(p.method_5667());
                    WEAVER_TRAP_ESCAPE_PROGRESS.remove(p.method_5667());
                    WEAVER_TRAP_ESCAPE_SNEAKING.remove(p.method_5667());
                    p.method_7353(class_2561.method_43470(escaped ? "§aYou mash free of the Weaver's cobweb trap." :
                            "§aThe cobweb trap dissolves."), true);
                } else {
                    p.method_6092(new class_1293(class_1294.field_5909, 25, 4, false, false, true));
                    particles((class_3218) p.method_37908(), p.method_19538(), 0xffffff, 2);
                }
            }
            Integer wire = WEAVER_WIRE_TRAPS.get(p.method_5667());
            if (wire != null && wire <= p.method_37908().method_8510())
                WEAVER_WIRE_TRAPS.remove(p.method_5667());
            Integer inverse = WEAVER_INVERSE_SPELLS.get(p.method_5667());
            if (inverse != null) {
                if (inverse <= p.method_37908().method_8510()) {
                    WEAVER_INVERSE_SPELLS.remove(p.method_5667());
                    p.method_7353(class_2561.method_43470("§aYour camera returns to normal."), true);
                p.method_7353(class_2561.method_43470("controls remain normal"), true);
                } else if (p.field_6012 % 5 == 0) {
                    // A teleport in place turns the player, so the client is sent the rotation too.
                    p.method_48105((class_3218) p.method_37908(), p.method_23317(), p.method_23318(), p.method_23321(), Set.of(), p.method_36454() + 180, -p.method_36455());
                    p.method_7353(class_2561.method_43470("controls are reversed"), true);
                }
            }
            Integer creativeTrap = CREATIVE_WEAVER_PUNK_UNTIL.get(p.method_5667());
            if (creativeTrap != null && creativeTrap > p.field_6012 && p.field_6012 % 20 == 0)
                p.method_7353(class_2561.method_43470("§fYou fell into my trap."), true);
            if (p.method_37908().method_27983().equals(DREAM_WORLD)) {
                for (class_1297 weaver : p.method_37908().method_8333(p, p.method_5829().method_1014(14),
                        ShadowSlaveMod::isWeaver)) {
                    // Only method_7337 players near a Weaver are affected, at most once per 100
                    // ticks: switched to field_9215, armor slots emptied and the selected hotbar
                    // slot emptied.
                    if (!p.method_7337())
                        continue;
                    Integer until = CREATIVE_WEAVER_PUNK_UNTIL.get(p.method_5667());
                    if (until != null && until > p.field_6012)
                        continue;
                    CREATIVE_WEAVER_PUNK_UNTIL.put(p.method_5667(), p.field_6012 + 100);
                    p.method_7336(class_1934.field_9215);
                    p.method_5673(class_1304.field_6169, class_1799.field_8037);
                    p.method_5673(class_1304.field_6174, class_1799.field_8037);
                    p.method_5673(class_1304.field_6172, class_1799.field_8037);
                    p.method_5673(class_1304.field_6166, class_1799.field_8037);
                    p.method_31548().method_5447(p.method_31548().field_7545, class_1799.field_8037);
                    p.method_7353(class_2561.method_43470("§fYou fell into my trap."), false);
                }
            }
        }
    }

    /**
     * Domain swords outside every active Swords domain are discarded. Each sword keeps per-entity
     * cooldowns counted down every tick; while falling it deals 8 to each touched living entity at
     * most once per 12 ticks. Once grounded, or older than 10 ticks with zero vertical speed and
     * within 0.5 above the heightmap, it is pinned in place.
     */
    private static void tickFallingSwords(MinecraftServer server) {
        for (class_3218 world : server.method_3738())
            for (class_1297 entity : world.method_27909()) {
                if (!(entity instanceof class_1542 sword) || !isDomainFallingSword(sword))
                    continue;
                if (!inActiveSwordDomain(server, world, sword.method_19538())) {
                    FALLING_SWORD_CONTACT_COOLDOWNS.remove(sword.method_5667());
                    sword.method_31472();
                    continue;
                }
                Map<UUID, Integer> contacts = FALLING_SWORD_CONTACT_COOLDOWNS.computeIfAbsent(sword.method_5667(),
                        k -> new HashMap<>());
                contacts.replaceAll((id, cooldown) -> cooldown - 1);
                contacts.entrySet().removeIf(contact -> contact.getValue() <= 0);
                if (!sword.method_24828() && sword.method_18798().field_1351 < -0.01) {
                    for (class_1297 hit : sword.method_37908().method_8333(sword,
                            sword.method_5829().method_1009(0.2, 0.45, 0.2),
                            e -> e instanceof class_1309 living && living.method_5805())) {
                        if (contacts.containsKey(hit.method_5667())
                                || !((class_1309) hit).method_5643(world.method_48963().method_48831(), 8.0f))
                            continue;
                        contacts.put(hit.method_5667(), 12);
                        particles(world, hit.method_19538(), 0xffffff, 24);
                    }
                }
                // Only a sword that has come to rest at the surface gets pinned to the ground.
                if (!sword.method_24828() && (sword.field_6012 <= 10 || sword.method_18798().field_1351 != 0
                        || !(sword.method_23318() <= world.method_8624(class_2902.class_2903.field_13197,
                                sword.method_31477(), sword.method_31479()) + 0.5)))
                    continue;
                double y = groundSwordY(world, sword);
                if (sword.method_23318() > y + 0.08)
                    sword.method_5859(sword.method_23317(), y + 0.04, sword.method_23321());
                sword.method_5875(true);
                sword.method_18799(class_243.field_1353);
                sword.method_6989();
            }
    }

    /**
     * Needs a custom name; an unnamed item entity never matches.
     */
    private static boolean isDomainFallingSword(class_1542 entity) {
        return entity.method_6983().method_31574(FALLING_SWORD) && entity.method_5797() != null
                && FALLING_SWORD_MARKER.equals(entity.method_5797().getString());
    }

    /**
     * True when some online player in this world within 25 blocks of the point has an active
     * Swords domain.
     */
    private static boolean inActiveSwordDomain(MinecraftServer server, class_3218 world, class_243 pos) {
        for (class_3222 p : server.method_3760().method_14571()) {
            Data d = data(p);
            if (p.method_37908() == world && d.domainTicks > 0 && d.domainKind.equals("swords") && p.method_19538().method_1022(pos) <= 25.0)
                return true;
        }
        return false;
    }

    /**
     * The higher of the block row and the heightmap top at that column, plus 0.04.
     */
    private static double groundSwordY(class_3218 world, class_1297 sword) {
        class_2338 p = sword.method_24515();
        int ground = world.method_8624(class_2902.class_2903.field_13197, p.method_10263(), p.method_10260());
        return Math.max(p.method_10264(), ground) + 0.04;
    }

    /**
     * Adds the entity to the set and calls method_5639(4.0f); tickWhiteFire keeps it burning.
     */
    private static void igniteWhiteFire(class_1309 entity) {
        WHITE_FIRE.add(entity.method_5667());
        entity.method_5639(4.0f);
    }

    /**
     * Searches every world for each UUID. Missing, dead or method_5799 entities leave the set, and
     * living ones among them get method_5646.
     */
    private static void tickWhiteFire(MinecraftServer server) {
        for (UUID id : new HashSet<>(WHITE_FIRE)) {
            class_1297 actual = null;
            for (class_3218 world : server.method_3738()) {
                class_1297 found = world.method_14190(id);
                if (found != null) {
                    actual = found;
                    break;
                }
            }
            if (!(actual instanceof class_1309 living) || !living.method_5805() || living.method_5799()) {
                WHITE_FIRE.remove(id);
                if (actual instanceof class_1309 cleared)
                    cleared.method_5646();
                continue;
            }
            living.method_5639(4.0f);
            if (living.field_6012 % 3 == 0)
                particles((class_3218) living.method_37908(), living.method_19538(), 0xffffff, 5);
        }
    }

    /**
     * Splits 0xRRGGBB into three floats from 0 to 1, so 0xFFFFFF gives 1, 1, 1.
     */
    private static class_2390 dust(int color) {
        return new class_2390(new Vector3f(((color >> 16) & 255) / 255f, ((color >> 8) & 255) / 255f,
                (color & 255) / 255f), 1);
    }

    /**
     * Default burst of 18 particles.
     */
    private static void particles(class_3218 w, class_243 p, int color) {
        particles(w, p, color, 18);
    }

    /**
     * Spawns one block above the point with spread 0.5, 0.7, 0.5 and speed 0.02.
     */
    private static void particles(class_3218 w, class_243 p, int color, int d) {
        w.method_14199(dust(color), p.field_1352, p.field_1351 + 1, p.field_1350, d, .5, .7, .5, .02);
    }

    private static void shadowFloorParticles(class_3218 w, class_243 p, int count) {
        w.method_14199(dust(0x080808), p.field_1352, p.field_1351 + .04, p.field_1350, count, .32, .015, .32, .012);
    }

    /**
     * Puts a dust particle at the surface of every column within 25 blocks, roughly 1,960 columns,
     * plus a block particle on the columns where (x·31 + z) & 3 is 0, about a quarter of them. The
     * block depends on the kind.
     */
    private static void groundDomainParticles(class_3218 w, class_243 c, int color, String kind) {
        int r = 25;
        for (int x = -r; x <= r; x++)
            for (int z = -r; z <= r; z++)
                if (x * x + z * z <= r * r) {
                    class_2338 topPos = class_2338.method_49637(c.field_1352 + x, c.field_1351,
                            c.field_1350 + z);
                    class_2338 ground = w.method_8598(class_2902.class_2903.field_13197,
                            topPos);
                    double px = ground.method_10263() + .5, py = ground.method_10264() + .04, pz = ground.method_10260() + .5;
                    w.method_14199(dust(color), px, py, pz, 1, 0, 0, 0, 0);
                    if (((x * 31 + z) & 3) == 0) {
                        class_2680 state = kind.equals("shadow") || kind.equals("soul") ?
                                class_2246.field_10540.method_9564() :
                                kind.equals("flame") ? class_2246.field_10092.method_9564() :
                                        kind.equals("glass") ? class_2246.field_10033.method_9564() :
                                                class_2246.field_10153.method_9564();
                        w.method_14199(new class_2388(class_2398.field_11217, state), px, py, pz, 1, 0,
                                0, 0, .01);
                    }
                }
    }

	/**
	 * Mutable per-player state. Defaults are level 1, essence 100, aspect "none", nightmare 1,
	 * domainKind "shadow" and previousGameMode field_9215. The UUID constructor is used for clone
	 * records, where only id is read.
	 */
	private final static class Data {
		UUID id; int level=1,xp,swordXp,swordMastery=0,parryUntil,cutCharge; double essence=100; String aspect="none", shadowCode=""; int bookStart, flameStrain; boolean bookIssued; double shadowX,shadowY,shadowZ; UUID shadowAttackTarget; int shadowAttackTicks; boolean shadowMoving;
		boolean ascension,transcended,manifest,incarnation,shadowSight,wraith,perfectShot,dreaming; int nightmare=1, corruption, wingsTicks, dangerCooldown, domainTicks; double weaponEssence; boolean domainVoice,swordDomainForced,previousAllowFlying,previousFlying; class_1934 previousGameMode=class_1934.field_9215; String domainKind="shadow";
		Data(){} Data(UUID i){id=i;}
	}

	/**
	 * Steps 1 to 20 blocks along the look. The first block whose name text (method_9518) contains
	 * "glass" returns the spot beside it in direction method_5735.
	 */
	private static class_243 findGlass(class_3218 w,class_3222 p){class_243 s=p.method_33571(),d=p.method_5828(1);for(int i=1;i<=20;i++){class_2338 b=class_2338.method_49638(s.method_1019(d.method_1021(i)));if(w.method_8320(b).method_26204().method_9518().getString().toLowerCase().contains("glass"))return class_243.method_24955(b.method_10093(p.method_5735()));}return null;}
	/**
	 * All four armor slots must hold the matching glass item; the flaw check in tickFlaws is
	 * looser and also allows empty slots.
	 */
	private static boolean glassSet(class_3222 p){return p.method_6118(class_1304.field_6169).method_31574(GLASS_HELMET)&&p.method_6118(class_1304.field_6174).method_31574(GLASS_CHESTPLATE)&&p.method_6118(class_1304.field_6172).method_31574(GLASS_LEGGINGS)&&p.method_6118(class_1304.field_6166).method_31574(GLASS_BOOTS);}

	/**
	 * Needs an awakened player outside the Dream and a Dream world that method_3847 resolves. It
	 * saves the return point, keeps x and z, and arrives at y 80.
	 */
	private static void enterDream(class_3222 p) {
		Data d = data(p);
		if (!isAwakened(d)) { p.method_7353(class_2561.method_43470("§cOnly an Awakened may enter the Dream. Reach Core Level 5 or awaken an aspect."), true); return; }
		if (p.method_37908().method_27983().equals(DREAM_WORLD)) { p.method_7353(class_2561.method_43470("§dYou are already dreaming."), true); return; }
		class_3218 dream = p.method_5682().method_3847(DREAM_WORLD);
		if (dream == null) { p.method_7353(class_2561.method_43470("§cThe Dream World is unavailable."), true); return; }
		DREAM_RETURN_WORLD.put(p.method_5667(), (class_3218) p.method_37908());
		DREAM_RETURN_POS.put(p.method_5667(), p.method_19538());
		p.method_14251(dream, p.method_23317(), 80, p.method_23321(), p.method_36454(), p.method_36455());
		d.dreaming = true; d.nightmare = Math.max(1, d.nightmare); d.corruption = Math.max(0, d.corruption);
		p.method_7353(class_2561.method_43470("§5You fall asleep and wake in the Dream. Nightmare " + roman(d.nightmare) + ". Use /aspect dream leave at any time."), false);
	}

	private static void leaveDream(class_3222 p) {
		if (!p.method_37908().method_27983().equals(DREAM_WORLD)) { p.method_7353(class_2561.method_43470("§7You are not in the Dream."), true); return; }
		class_3218 w = DREAM_RETURN_WORLD.remove(p.method_5667());
		class_243 pos = DREAM_RETURN_POS.remove(p.method_5667());
		// Without a saved point the player goes to (0, 100, 0) in the world from method_30002.
		if (w == null) { w = p.method_5682().method_30002(); pos = new class_243(0, 100, 0); }
		Data d = data(p);
		d.corruption = 0; // waking clears the Dream's corruption, but Nightmare persists
		d.dreaming = false;
		p.method_14251(w, pos.field_1352, pos.field_1351, pos.field_1350, p.method_36454(), p.method_36455());
		p.method_7353(class_2561.method_43470("§dYou wake from the Dream. Your corruption has been cleared, but Nightmare level persists."), false);
	}

	/**
	 * Flaw upkeep, skipped when method_7337 is true. Soul: method_5768 at 0 essence. Fire: strain
	 * decays and old stamps are pruned. Swords: an effect without a tagged item in either hand.
	 * Glass: an effect for any non-glass armor. Prediction: far entities get method_5834(false).
	 * Voice: a 3-block ceiling check. Shadow: the code and the book.
	 */
	private static void tickFlaws(class_3222 p){
		Data d=data(p); if(p.method_7337())return;
		if(d.aspect.equals("soul")&&d.essence<=0){p.method_7353(class_2561.method_43470("§4Your Soul Essence is empty. Your soul fails."),true);p.method_5768();return;}
		if(d.aspect.equals("fire")||d.aspect.equals("flame")){if(d.flameStrain>0)d.flameStrain--;FLAME_USES.computeIfPresent(p.method_5667(),(id,by)->{by.values().forEach(uses->{while(!uses.isEmpty()&&p.field_6012-uses.peekFirst()>340)uses.removeFirst();});return by;});}
		// 784 is 28 squared, the 28-block distance in the flaw text. The Shadow Code is the first
		// six characters of a random UUID in upper case, made once per player.
		if(d.aspect.equals("swords") && !p.method_6047().method_31573(class_3489.field_42611) && !p.method_6079().method_31573(class_3489.field_42611))p.method_6092(new class_1293(class_1294.field_5911,25,2,false,false,true));if(d.aspect.equals("glass")){boolean glass=true;for(class_1799 st:p.method_5661())if(!st.method_7960()&&!st.method_31574(GLASS_HELMET)&&!st.method_31574(GLASS_CHESTPLATE)&&!st.method_31574(GLASS_LEGGINGS)&&!st.method_31574(GLASS_BOOTS))glass=false;if(!glass)p.method_6092(new class_1293(class_1294.field_5911,25,0,false,false,true));}if(d.aspect.equals("prediction"))for(class_1297 e:p.method_37908().method_8333(p, p.method_5829().method_1014(32), z->z instanceof class_1309&&z!=p&&z.method_5851()&&z.method_5858(p)>784))e.method_5834(false);if(d.aspect.equals("voice")){class_3965 up=p.method_37908().method_17742(new class_3959(p.method_33571(),p.method_33571().method_1031(0,3,0),class_3959.class_3960.field_17558,class_3959.class_242.field_1348,p));if(up.method_17783()==class_239.class_240.field_1332){p.method_6092(new class_1293(class_1294.field_5911,25,1,false,false,true));p.method_6092(new class_1293(class_1294.field_5909,25,1,false,false,true));}}if(d.aspect.equals("shadow")){if(d.shadowCode.isEmpty())d.shadowCode=UUID.randomUUID().toString().substring(0,6).toUpperCase(Locale.ROOT);
		boolean has=false;for(int i=0;i<p.method_31548().method_5439();i++)if(p.method_31548().method_5438(i).method_31574(SHADOW_CODE_BOOK)){has=true;break;}
		// 6000 ticks is five minutes. bookStart returns to 0 whenever the book is absent, so the
		// timer restarts.
		if(has){d.bookIssued=true;if(d.bookStart<=0)d.bookStart=p.field_6012;if(p.field_6012-d.bookStart>=6000){p.method_7353(class_2561.method_43470("§8The Shadow Code Book remained in your inventory for five minutes."),true);p.method_5768();}return;}
		// The book is granted only while bookIssued is false, so a lost book is not handed out
		// again.
		d.bookStart=0;if(!d.bookIssued){class_1799 book=new class_1799(SHADOW_CODE_BOOK);book.method_57379(class_9334.field_49631,class_2561.method_43470("§8Shadow Code: §f"+d.shadowCode));p.method_7270(book);d.bookIssued=true;p.method_7353(class_2561.method_43470("§8Shadow Code Book granted. Its timer resets whenever it leaves your inventory."),false);}}
	}

	/**
	 * Only in the Dream. Every 20 ticks method_27910(0, 1200, false, true) runs on the world.
	 * Every 1200 ticks corruption rises, and every third rise raises nightmare up to 5, so
	 * corruption 3 lifts nightmare from 1 to 2. Every 200 ticks the region name is shown and, at
	 * nightmare 3 or more, an effect is applied.
	 */
	private static void tickDream(class_3222 p) {
		Data d = data(p);
		if (!p.method_37908().method_27983().equals(DREAM_WORLD)) return;
		if (p.field_6012 % 20 == 0) ((class_3218) p.method_37908()).method_27910(0, 1200, false, true);
		if (p.field_6012 % 1200 == 0) {
			d.corruption++;
			if (d.corruption % 3 == 0) d.nightmare = Math.min(5, d.nightmare + 1);
			p.method_7353(class_2561.method_43470("§8Whispers coil through the Dream. Corruption " + d.corruption + " · Nightmare " + roman(d.nightmare)), true);
		}
		if (p.field_6012 % 200 == 0) {
			String[] domains = {"The Drowned Forest", "The Forgotten Citadel", "The Sunken Expanse", "The Crimson Wastes", "The Hollow Mountain"};
			// Integer division truncates toward zero, so -255 to 255 on an axis all give 0. x 600
			// and z -300 give 2 + -1 = 1, The Forgotten Citadel.
			String domain = domains[Math.floorMod((int) p.method_23317() / 256 + (int) p.method_23321() / 256, domains.length)];
			p.method_7353(class_2561.method_43470("§5Dream Domain: §f" + domain), true);
			if (d.nightmare >= 3) p.method_6092(new class_1293(class_1294.field_38092, 30, 0, false, false, true));
		}
	}

	private static String roman(int n) { return new String[]{"", "I", "II", "III", "IV", "V"}[Math.max(1, Math.min(5, n))]; }
	/**
	 * Picks one of six aspects, never shadow, and takes one main-hand item; it refuses when an
	 * aspect is already set.
	 */
	private static void awaken(class_3222 p){Data x=data(p);if(!x.aspect.equals("none")){p.method_7353(class_2561.method_43470("§cYou can only hold one aspect."),true);return;}String[]a={"fire","prediction","swords","glass","soul","voice"};x.aspect=a[p.method_59922().method_43048(a.length)];p.method_6047().method_7934(1);p.method_7353(class_2561.method_43470("§dAwakened "+x.aspect+"."),false);}
	/**
	 * Clears timers on death or reset, including the knight cooldown and domainTicks, so an active
	 * domain ends.
	 */
	private static void clearCooldownState(class_3222 p){UUID id=p.method_5667();ABILITY_COOLDOWNS.remove(id);LANTERN_COOLDOWNS.remove(id);FLAME_USES.remove(id);KNIGHT_COOLDOWNS.remove(id);p.method_7357().method_7900(GLASS_MIRROR);p.method_7357().method_7900(WEAVER_MEMORY);Data d=data(p);d.parryUntil=0;d.cutCharge=0;d.shadowAttackTicks=0;d.dangerCooldown=0;d.domainTicks=0;}
	/**
	 * Same clearing as on death, plus a confirmation message.
	 */
	private static void resetCooldowns(class_3222 p){clearCooldownState(p);p.method_7353(class_2561.method_43470("§aAll ability, weapon, and Glass Mirror cooldowns reset."),true);}

	/**
	 * Status lines: aspect, level, awakened state, essence over cap and flaw, then, for a chosen
	 * aspect, its domain and wheel list.
	 */
	private static void showAspectStatus(class_3222 p){Data d=data(p);p.method_7353(class_2561.method_43470("§dAspect: §f"+d.aspect+" §7Core Level "+d.level+" ("+(isAwakened(d)?"Awakened":"Unawakened")+") §bSoul Essence: "+Math.round(d.essence)+"/"+(d.transcended?500:100)),false);p.method_7353(class_2561.method_43470("§cFlaw: §f"+flawDescription(d.aspect)),false);if(d.aspect.equals("none"))return;p.method_7353(class_2561.method_43470("§6Domain: §f"+domainFor(d.aspect)+" §7— "+domainDescription(d.aspect)),false);p.method_7353(class_2561.method_43470("§6Custom wheel abilities:"),false);for(String power:wheelPowers(d.aspect))p.method_7353(class_2561.method_43470("§b• §f"+power+" §7— "+powerDescription(power)),false);}
	private static String flawDescription(String aspect){return switch(aspect.equals("flame")?"fire":aspect){case"fire"->"Using one ability more than six non-Flame-Wave abilities in 17 seconds burns two hearts on the seventh use.";case"prediction"->"You cannot see entities 28 blocks or farther away.";case"swords"->"Weakness III when you are not holding a sword.";case"glass"->"You may only wear glass armor; non-glass armor gives Weakness.";case"soul"->"You die when Soul Essence reaches zero.";case"shadow"->"The Shadow Code Book kills you after five continuous minutes in your inventory; leaving it out resets the timer, and entering its code kills you.";case"voice"->"Being under a solid block gives Weakness II and Slowness II.";default->"No Aspect flaw until an Aspect is awakened.";};}
	/**
	 * The statue interaction shows the same screen as /aspect status.
	 */
	private static void showAspectAbilities(class_3222 p){showAspectStatus(p);}
	/**
	 * Saves the aspect, progress, essence, flags, nightmare, corruption, code and strain under
	 * keys prefixed Shadow. Cooldowns, domains, wings, traps and the other maps are not saved.
	 */
	public static void writePlayerData(class_3222 p,class_2487 n){Data d=data(p);n.method_10582("ShadowAspect",d.aspect);n.method_10569("ShadowLevel",d.level);n.method_10569("ShadowXp",d.xp);n.method_10569("ShadowSwordXp",d.swordXp);n.method_10569("ShadowSwordMastery",d.swordMastery);n.method_10549("ShadowEssence",d.essence);n.method_10556("ShadowAscension",d.ascension);n.method_10556("ShadowTranscended",d.transcended);n.method_10556("ShadowManifest",d.manifest);n.method_10556("ShadowIncarnation",d.incarnation);n.method_10556("ShadowShadowSight",d.shadowSight);n.method_10556("ShadowWraith",d.wraith);n.method_10556("ShadowPerfectShot",d.perfectShot);n.method_10569("ShadowNightmare",d.nightmare);n.method_10569("ShadowCorruption",d.corruption);n.method_10582("ShadowCode",d.shadowCode);n.method_10556("ShadowBookIssued",d.bookIssued);n.method_10569("ShadowFlameStrain",d.flameStrain);}
	/**
	 * Does nothing unless ShadowAspect is present; level and nightmare are raised to at least 1.
	 */
	public static void readPlayerData(class_3222 p,class_2487 n){if(!n.method_10545("ShadowAspect"))return;Data d=data(p);d.aspect=n.method_10558("ShadowAspect");d.level=Math.max(1,n.method_10550("ShadowLevel"));d.xp=n.method_10550("ShadowXp");d.swordXp=n.method_10550("ShadowSwordXp");d.swordMastery=n.method_10550("ShadowSwordMastery");d.essence=n.method_10574("ShadowEssence");d.ascension=n.method_10577("ShadowAscension");d.transcended=n.method_10577("ShadowTranscended");d.manifest=n.method_10577("ShadowManifest");d.incarnation=n.method_10577("ShadowIncarnation");d.shadowSight=n.method_10577("ShadowShadowSight");d.wraith=n.method_10577("ShadowWraith");d.perfectShot=n.method_10577("ShadowPerfectShot");d.nightmare=Math.max(1,n.method_10550("ShadowNightmare"));d.corruption=n.method_10550("ShadowCorruption");d.shadowCode=n.method_10558("ShadowCode");d.bookIssued=n.method_10577("ShadowBookIssued");d.flameStrain=n.method_10550("ShadowFlameStrain");}
	/**
	 * Sends the message in red and returns 0 as the command result.
	 */
	private static int fail(class_3222 p,String s){p.method_7353(class_2561.method_43470("§c"+s),true);return 0;}
	/**
	 * Creates the record on first access.
	 */
	private static Data data(class_3222 p){return DATA.computeIfAbsent(p.method_5667(), k->new Data());}

	// Registers the iron-repaired armor material used by the Knight armor.
	private static class_6880<class_1741> registerKnightArmorMaterial(){
		// Defense per armor type: boots 2, leggings 5, chestplate 6, helmet 2, and 5 for
		// field_48838. The repair ingredient is class_1802.field_8620, and the material is
		// registered as knight_iron.
		var defense=new EnumMap<class_1738.class_8051,Integer>(class_1738.class_8051.class);defense.put(class_1738.class_8051.field_41937,2);defense.put(class_1738.class_8051.field_41936,5);defense.put(class_1738.class_8051.field_41935,6);defense.put(class_1738.class_8051.field_41934,2);defense.put(class_1738.class_8051.field_48838,5);
		class_1741 material=new class_1741(defense,9,class_3417.field_14862,()->class_1856.method_8091(class_1802.field_8620),List.of(new class_1741.class_9196(class_2960.method_60655(MOD_ID, "knight_iron"))),1,0);
		return class_2378.method_47985(class_7923.field_48976,class_2960.method_60655(MOD_ID, "knight_iron"),material);
	}
}
