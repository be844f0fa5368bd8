/*
 * Runs the level-16 "Supreme" aspect powers on the server. Commands and `activate()` send each
 * request to the power for the player's aspect. Each power pays essence through `ShadowSlaveMod`
 * and stores timers in a per-player `State`. Static maps keyed by UUID hold player state, live
 * summons, stuns and embers. The end-of-tick handler counts those timers down, drains upkeep,
 * moves summons and blades, and sends a status payload. Damage hooks (`blocksDamage`,
 * `damageMultiplier`, `afterHit`) and death and disconnect events read and prune the same maps,
 * which are cleared when the server stops; `write`/`read` persist part of `State` with the player.
 */
package com.galnolio.shadow_slave;

import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.serialization.Codec;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.entity.event.v1.ServerLivingEntityEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.event.player.AttackEntityCallback;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_11368;
import net.minecraft.class_11372;
import net.minecraft.class_1269;
import net.minecraft.class_1282;
import net.minecraft.class_1293;
import net.minecraft.class_1294;
import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1304;
import net.minecraft.class_1308;
import net.minecraft.class_1309;
import net.minecraft.class_1322;
import net.minecraft.class_1324;
import net.minecraft.class_1531;
import net.minecraft.class_1588;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_1887;
import net.minecraft.class_1937;
import net.minecraft.class_2170;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_238;
import net.minecraft.class_2398;
import net.minecraft.class_2400;
import net.minecraft.class_243;
import net.minecraft.class_2561;
import net.minecraft.class_2680;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3414;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.class_3489;
import net.minecraft.class_3730;
import net.minecraft.class_3922;
import net.minecraft.class_4770;
import net.minecraft.class_5134;
import net.minecraft.class_6880;
import net.minecraft.class_7923;
import net.minecraft.class_8103;
import net.minecraft.class_8111;
import net.minecraft.class_9296;
import net.minecraft.class_9304;
import net.minecraft.class_9334;
import net.minecraft.server.MinecraftServer;

public final class SupremeAbilities {
    /**
     * Identifier of the max-health modifier applied during the Hollow after-effect. It is always
     * removed by this id before being added, so applying it every tick never stacks.
     */
    private static final class_2960 HOLLOW_HEALTH = class_2960.method_60655(ShadowSlaveMod.MOD_ID, "hollow_health");
    /**
     * Keyed by player UUID. `state()` creates entries lazily and `read()` replaces them wholesale,
     * so a loaded player starts from a fresh `State`.
     */
    private static final Map<UUID, State> STATES = new HashMap<>();
    /**
     * Keyed by the summoned entity's UUID, not the owner's. Every owner lookup therefore scans
     * `values()` and compares `Summon.owner`.
     */
    private static final Map<UUID, Summon> SUMMONS = new HashMap<>();
    /**
     * Keyed by the victim's UUID. A new stun on the same target replaces the old one and restarts
     * its 15 ticks.
     */
    private static final Map<UUID, Stun> STUNS = new HashMap<>();
    /**
     * Keyed by the victim's UUID. Later hits add stacks to the existing entry instead of creating
     * a new one.
     */
    private static final Map<UUID, Ember> EMBERS = new HashMap<>();
    /**
     * Identity map: copied enchantments apply only to the exact stack instance recorded by Hollow
     * Mimic. An equal-looking copy of that stack gets nothing from `copiedEnchantments`.
     */
    private static final Map<class_1799, class_9304> ENCHANTMENTS = new IdentityHashMap<>();
    /**
     * Active Seven Cuts volleys. `tickBlades` iterates a copy of this list because it removes
     * finished volleys while ticking.
     */
    private static final List<Blades> BLADES = new ArrayList<>();

    /**
     * Registers the payload type, commands and every event hook this class relies on; it must run
     * once during mod initialisation, before players connect.
     */
    public static void initialize() {
        PayloadTypeRegistry.playS2C().register(SupremeAbilityPayload.ID, SupremeAbilityPayload.CODEC);
        // The entity argument is a greedy string so keys containing a colon, such as
        // "namespace:path" or "player:<uuid>", are accepted whole.
        CommandRegistrationCallback.EVENT.register((dispatcher, access, environment) -> dispatcher.register(class_2170.method_9247("aspect")
                .then(class_2170.method_9247("summons").executes(ctx -> catalogue(ctx.getSource().method_9207())))
                .then(class_2170.method_9247("summon")
                        .then(class_2170.method_9247("dismiss").executes(ctx -> dismiss(ctx.getSource().method_9207())))
                        .then(class_2170.method_9244("entity", StringArgumentType.greedyString()).suggests((ctx, b) -> {
                            // Suggestions are the caller's remembered keys that start with
                            // whatever has been typed so far.
                            class_3222 p = ctx.getSource().method_9207();
                            for (String key : collection(p)) if (key.startsWith(b.getRemaining())) b.suggest(key);
                            return b.buildFuture();
                        }).executes(ctx -> summonSelected(ctx.getSource().method_9207(), StringArgumentType.getString(ctx, "entity")))))
                .then(class_2170.method_9247("mimic").then(class_2170.method_9244("power", StringArgumentType.word()).executes(ctx ->
                        copiedPower(ctx.getSource().method_9207(), StringArgumentType.getString(ctx, "power")))))));
        ServerTickEvents.END_SERVER_TICK.register(SupremeAbilities::tick);
        // Returning false cancels the death. Non-players are never intercepted, and neither is
        // damage carrying the same exempt tag that every damage hook in this class skips.
        ServerLivingEntityEvents.ALLOW_DEATH.register((entity, source, amount) -> {
            if (!(entity instanceof class_3222 p) || source.method_48789(class_8103.field_42242)) return true;
            State st = state(p);
            // A one-shot revive: `reviveReady` is only set when a flame charge starts, and
            // `burnout` blocks a second revive until the player rests by a campfire. The cooldown
            // is raised to at least 1800 ticks (90 s) but never shortened.
            if (eligible(p, "fire") && st.reviveReady && !st.burnout) {
                st.reviveReady = false;
                st.burnout = true;
                st.charging = false;
                st.heat = 0;
                st.cooldown = Math.max(st.cooldown, 1800);
                p.method_6033(p.method_6063() / 2f);
                burst(p, class_2398.field_11240, 80);
                sound(p, class_3417.field_15013);
                message(p, "\u00a76Supreme Flame burns out: revived at half health. Rest beside a lit campfire to end the burnout.");
                return false;
            }
            return true;
        });
        // Three independent steps. A hollow double explodes when it dies. A player killer
        // remembers non-summon victims, and a soul-aspect killer also has the cooldown reset. A
        // dying player loses all summons, blades and mimic, plus the burnout and revive flags.
        ServerLivingEntityEvents.AFTER_DEATH.register((entity, source) -> {
            Summon summon = SUMMONS.get(entity.method_5667());
            if (summon != null && summon.hollow) detonate(summon);
            if (source.method_5529() instanceof class_3222 p && !isSummon(entity)) {
                State st = state(p);
                if (rememberable(entity)) st.killed.add(entityKey(entity));
                if (eligible(p, "soul")) st.cooldown = 0;
            }
            if (entity instanceof class_3222 p) {
                cleanup(p, true);
                state(p).burnout = false;
                state(p).reviveReady = false;
            }
        });
        // Stunned players cannot start a melee attack; everyone else falls through to normal
        // handling.
        AttackEntityCallback.EVENT.register((player, world, hand, entity, hit) -> stunned(player) ? class_1269.field_5814 : class_1269.field_5811);
        // Disconnect cleans up without the death branch, so a pending Hollow after-effect is left
        // in place and is persisted by `write`.
        ServerPlayConnectionEvents.DISCONNECT.register((handler, server) -> cleanup(handler.field_14140, false));
        ServerLifecycleEvents.SERVER_STOPPED.register(server -> {
            STATES.clear(); SUMMONS.clear(); STUNS.clear(); EMBERS.clear(); ENCHANTMENTS.clear(); BLADES.clear();
        });
    }

    private static State state(class_3222 p) {
        return STATES.computeIfAbsent(p.method_5667(), ignored -> new State());
    }

    /**
     * Requires level 16 and a matching aspect. The "fire" powers also accept players whose aspect
     * string is "flame".
     */
    private static boolean eligible(class_3222 p, String aspect) {
        String own = ShadowSlaveMod.playerAspect(p);
        return ShadowSlaveMod.level16Unlocked(p) && (own.equals(aspect) || aspect.equals("fire") && own.equals("flame"));
    }

    /** Returns the aspect-specific Level 16 capstone id. */
    public static String powerFor(String aspect) {
        return switch (aspect) {
            case "shadow" -> "lightless_summon";
            case "soul" -> "soulstep_cut";
            case "fire", "flame" -> "supreme_flame";
            case "glass" -> "hollow_mimic";
            case "voice" -> "power_upped_arrows";
            case "prediction" -> "song_of_the_fallen";
            case "swords" -> "seven_cuts";
            default -> "none";
        };
    }

    /** True when the given power id is handled by this class. */
    public static boolean handles(String power) {
        return Set.of("supreme", "supreme_press", "supreme_release", "soulstep_cut", "hollow_mimic", "hollow_attack",
                "song_of_the_fallen", "lightless_summon", "power_upped_arrows", "powered_arrows", "supreme_flame",
                "supreme_flame_release", "seven_cuts").contains(power);
    }

    /**
     * Returns 1 on success and 0 on failure, as command handlers do. Release requests are handled
     * before any gate, so letting go of the charge key always ends a charge; `releaseFlame` itself
     * suppresses the slash if the player is stunned.
     */
    public static int activate(class_3222 p, String requested) {
        State st = state(p);
        if (requested.equals("supreme_release") || requested.equals("supreme_flame_release")) {
            if (st.charging) releaseFlame(p, st);
            return 1;
        }
        if (stunned(p)) return fail(p, "You are stunned.");
        if (!ShadowSlaveMod.level16Unlocked(p)) return fail(p, "This ability unlocks at Core level 16.");
        if (ShadowSlaveMod.commandsBlocked(p)) return fail(p, "Your abilities are suppressed by a domain.");
        // The generic ids resolve to the player's own capstone. An explicit id must equal that
        // capstone, except "hollow_attack", which `copiedPower` validates on its own.
        String power = requested.equals("supreme") || requested.equals("supreme_press") ? powerFor(ShadowSlaveMod.playerAspect(p)) : requested;
        if (power.equals("powered_arrows")) power = "power_upped_arrows";
        if (power.equals("hollow_attack")) return copiedPower(p, "attack");
        if (!power.equals(powerFor(ShadowSlaveMod.playerAspect(p)))) return fail(p, "That Supreme ability belongs to another aspect.");
        // Arrows act as a toggle: a second activation turns them off without checking the cooldown
        // or charging essence.
        if (st.arrows && power.equals("power_upped_arrows")) {
            st.arrows = false;
            return message(p, "§7Power Upped Arrows disabled.");
        }
        // Song of the Fallen also toggles: with a live non-hollow summon, activating it dismisses
        // instead of summoning.
        if (power.equals("song_of_the_fallen") && hasSummons(p, false)) return dismiss(p);
        // Ticks are shown as whole seconds rounded up, e.g. 21 ticks gives (21+19)/20 = 2 s.
        if (st.cooldown > 0) return fail(p, "Supreme ability cooldown: " + ((st.cooldown + 19) / 20) + "s.");
        return switch (power) {
            case "soulstep_cut" -> soulstep(p, st);
            case "hollow_mimic" -> mimic(p, st);
            case "song_of_the_fallen", "lightless_summon" -> summonSelected(p, chooseSummon(p));
            case "power_upped_arrows" -> {
                // The first 3 essence is paid here; after that the tick handler charges 3 more
                // every 20 ticks.
                if (!pay(p, 3)) yield 0;
                st.arrows = true;
                st.arrowTicks = 0;
                sound(p, class_3417.field_15016);
                yield message(p, "§bPower Upped Arrows enabled: double arrow damage and 0.75s stun; 3 essence/second.");
            }
            case "supreme_flame" -> {
                // Charging requires the main-hand item to carry the sword item tag; `tickFlame`
                // and `releaseFlame` test the same tag.
                if (!p.method_6047().method_31573(class_3489.field_42611)) yield fail(p, "Hold a sword to charge Supreme Flame.");
                // Pressing again while already charging releases the slash, the same as sending
                // the release id.
                if (st.charging) {
                    releaseFlame(p, st);
                    yield 1;
                }
                if (st.burnout) yield fail(p, "Rest by a lit campfire before rekindling Supreme Flame.");
                // This 50 essence covers the first second of charging; `tickFlame` charges each
                // further second.
                if (!pay(p, 50)) yield 0;
                st.charging = true;
                st.heat = 0;
                st.chargeTicks = 0;
                st.reviveReady = true;
                sound(p, class_3417.field_15013);
                yield message(p, "§6Supreme Flame: hold Y to charge, release to slash. 50 essence/second; water halves heat gain.");
            }
            case "seven_cuts" -> sevenCuts(p, st);
            default -> 0;
        };
    }

    private static int soulstep(class_3222 p, State st) {
        class_3218 world = p.method_51469();
        // Daylight only limits range when the player's block position passes the second world
        // check as well, cutting the reach from 16 to 6 blocks.
        boolean day = world.method_8530() && world.method_8311(p.method_24515());
        class_1309 target = target(p, day ? 6 : 16);
        if (target == null) return fail(p, day ? "Open daylight limits Soulstep to 6 blocks." : "Look at a target within 16 blocks.");
        // The target's look vector is flattened to the horizontal plane, normalised and scaled by
        // -2.5. This places the goal 2.5 blocks behind the way the target faces.
        class_243 behind = target.method_5828(1f).method_18805(1, 0, 1).method_1029().method_1021(-2.5);
        class_243 goal = target.method_73189().method_1019(behind);
        class_243 old = p.method_73189();
        boolean safe = false;
        // Try the spot behind the target and up to two blocks above it
        for (int y = 0; y <= 2; y++) {
            // The player is moved to each candidate only to test for free space and a non-air
            // block underneath. The position is always restored afterwards, so a failed search
            // leaves the player where they were.
            p.method_33574(goal.method_1031(0, y, 0));
            if (world.method_17892(p) && !world.method_8320(p.method_24515().method_10069(0, -1, 0)).method_26215()) {
                goal = p.method_73189();
                safe = true;
                break;
            }
        }
        p.method_33574(old);
        if (!safe) return fail(p, "No safe space behind that target.");
        // Payment comes after the placement check, so a failed search costs no essence.
        if (!pay(p, 100)) return 0;
        st.cooldown = 400;
        burst(p, class_2398.field_11214, 30);
        p.method_5859(goal.field_1352, goal.field_1351, goal.field_1350);
        sound(p, class_3417.field_14879);
        // `attackDamage` never returns less than 4, so this strike deals at least 6.
        float damage = attackDamage(p) * 1.5f;
        target.field_6008 = 0;
        target.method_64397(world, p.method_48923().method_48802(p), damage);
        world.method_65096(class_2398.field_11205, target.method_23317(), target.method_23318() + 1, target.method_23321(), 24, .3, .5, .3, .15);
        sound(p, class_3417.field_15016);
        return 1;
    }

    private static int mimic(class_3222 p, State st) {
        class_1309 target = target(p, 24);
        if (target == null) return fail(p, "Look at a mob or player within 24 blocks.");
        // The hollow double uses the same entity type as summoned player memories, dressed in the
        // caster's own equipment via the `appearance` argument.
        class_1309 doubleEntity = createSummon(p, class_1299.field_6051, true, p);
        if (doubleEntity == null) return fail(p, "No safe space for your hollow double.");
        // If payment fails, the double that was just spawned is removed so none lingers without
        // its cost.
        if (!pay(p, 500)) { removeSummon(doubleEntity); return 0; }
        // Cooldown 2400 ticks (120 s); the mimic lasts 400 ticks, the 20 s stated in the message.
        st.cooldown = 2400;
        st.mimicTicks = 400;
        st.copiedType = target.method_5864();
        st.copiedSource = target.method_5667();
        st.copiedAspect = target instanceof class_3222 mp ? ShadowSlaveMod.playerAspect(mp) : "none";
        st.copiedDamage = attackDamage(target);
        st.copiedEffects.clear();
        // Only effects of the eight listed types are copied, each as a copy of the target's
        // instance. `tickMimic` reapplies them every 10 ticks with a 12-tick duration, so they
        // lapse shortly after the mimic ends.
        for (var effect : target.method_6026()) {
            var type = effect.method_5579();
            if (Set.of(class_1294.field_5904, class_1294.field_5910, class_1294.field_5907,
                    class_1294.field_5924, class_1294.field_5918, class_1294.field_5925,
                    class_1294.field_5905, class_1294.field_5923).contains(type)) {
                st.copiedEffects.add(new class_1293(effect));
            }
        }
        // Slots are scanned in enum order and only the first enchanted stack found on the target
        // is copied. It lands on the player's stack in the same slot, or the main-hand stack if
        // that slot is empty.
        for (class_1304 slot : class_1304.values()) {
            class_1799 source = target.method_6118(slot);
            class_1799 receiver = p.method_6118(slot);
            class_9304 enchantments = source.method_58694(class_9334.field_49633);
            if (enchantments != null && !source.method_7960() && !enchantments.method_57543()) {
                if (receiver.method_7960()) receiver = p.method_6047();
                if (!receiver.method_7960()) {
                    st.enchantedStack = receiver;
                    // The builder starts from the receiver's own enchantments, and the copied
                    // levels are then set on top. The merged result goes into `ENCHANTMENTS` and
                    // is never written onto the item itself.
                    class_9304.class_9305 builder = new class_9304.class_9305(receiver.method_58695(class_9334.field_49633, class_9304.field_49385));
                    for (class_6880<class_1887> enchantment : enchantments.method_57534()) builder.method_57550(enchantment, enchantments.method_57536(enchantment));
                    ENCHANTMENTS.put(receiver, builder.method_57549());
                    break;
                }
            }
        }
        burst(p, class_2398.field_11251, 45);
        sound(p, class_3417.field_14879);
        return message(p, "§5Hollow Mimic active for 20s. /aspect mimic attack uses the copied attack; /aspect mimic <power> uses the copied player's aspect powers (" + st.copiedAspect + ").");
    }

    /**
     * Non-attack powers are delegated with the copied player's aspect ("none" for mobs). The
     * attack path has its own 20-tick cooldown and deals the damage recorded at copy time.
     */
    private static int copiedPower(class_3222 p, String power) {
        State st = state(p);
        if (st.mimicTicks <= 0 || !eligible(p, "glass")) return fail(p, "Hollow Mimic is not active.");
        if (stunned(p)) return fail(p, "You are stunned.");
        if (!power.equals("attack")) return ShadowSlaveMod.copiedAbility(p, st.copiedAspect, power);
        if (st.copyAttackCooldown > 0) return fail(p, "Copied attack is recovering.");
        class_1309 target = target(p, 20);
        if (target == null) return fail(p, "Look at a target within 20 blocks.");
        st.copyAttackCooldown = 20;
        String id = class_1299.method_5890(st.copiedType).toString();
        // Extra effects depend on substrings of the copied type's id. For example, a copied
        // "minecraft:cave_spider" id contains "spider", so it adds the 80-tick effect.
        if (id.contains("blaze") || id.contains("ghast") || id.contains("magma")) target.method_5639(5);
        if (id.contains("spider") || id.contains("bee")) target.method_6092(new class_1293(class_1294.field_5899, 80, 0));
        if (id.contains("wither")) target.method_6092(new class_1293(class_1294.field_5920, 80, 0));
        if (id.contains("shulker")) target.method_6092(new class_1293(class_1294.field_5902, 60, 0));
        if (id.contains("creeper")) {
            // A copied creeper hits every non-friendly living entity within 3 blocks of the
            // target's box, the target included, each for the full copied damage.
            for (class_1297 nearby : p.method_51469().method_8333(p, target.method_5829().method_1014(3), e -> e instanceof class_1309 && !friendly(p, e))) {
                ((class_1309) nearby).method_64397(p.method_51469(), p.method_48923().method_48802(p), st.copiedDamage);
            }
        } else target.method_64397(p.method_51469(), p.method_48923().method_48802(p), st.copiedDamage);
        burst(target, class_2398.field_11251, 12);
        sound(p, class_3417.field_14706);
        return 1;
    }

    private static Set<String> collection(class_3222 p) {
        // Shadow players summon from their kill list; every other aspect, prediction included,
        // uses the sight list.
        return ShadowSlaveMod.playerAspect(p).equals("shadow") ? state(p).killed : state(p).seen;
    }

    private static int catalogue(class_3222 p) {
        return message(p, "§dRemembered summons: " + String.join(", ", collection(p)) + ". Use /aspect summon <id>, or /aspect summon dismiss.");
    }

    /**
     * Priority is a remembered entity in the crosshair within 28 blocks, then the last summoned
     * key, then the alphabetically first key. An empty collection yields "", which
     * `summonSelected` then rejects.
     */
    private static String chooseSummon(class_3222 p) {
        class_1309 look = target(p, 28);
        if (look != null && collection(p).contains(entityKey(look))) return entityKey(look);
        State st = state(p);
        if (collection(p).contains(st.selected)) return st.selected;
        return collection(p).stream().sorted().findFirst().orElse("");
    }

    private static int summonSelected(class_3222 p, String key) {
        if (stunned(p)) return fail(p, "You are stunned.");
        boolean shadow = eligible(p, "shadow");
        boolean prediction = eligible(p, "prediction");
        if (!shadow && !prediction) return fail(p, "Summoning unlocks at level 16 for Shadow and Prediction.");
        State st = state(p);
        if (st.cooldown > 0) return fail(p, "Lightless Summon cooldown: " + ((st.cooldown + 19) / 20) + "s.");
        if (!collection(p).contains(key)) return fail(p, shadow ? "You must first kill that entity. /aspect summons lists your collection." : "You must first see that entity. /aspect summons lists your collection.");
        // Shadow may keep several summons at once; prediction is limited to one live non-hollow
        // summon.
        if (!shadow && hasSummons(p, false)) return fail(p, "Song of the Fallen allows one summon. Dismiss it first.");
        class_1299<?> type;
        class_1309 appearance = null;
        // Player memories are "player:" followed by a UUID, so `substring(7)` strips the
        // 7-character prefix. An offline player gives a null appearance, and the echo spawns
        // without their gear.
        if (key.startsWith("player:")) {
            type = class_1299.field_6051;
            try { appearance = p.method_51469().method_8503().method_3760().method_14602(UUID.fromString(key.substring(7))); }
            catch (IllegalArgumentException ignored) { return fail(p, "Invalid player memory."); }
        } else {
            class_2960 id = class_2960.method_12829(key);
            type = id == null ? null : class_7923.field_41177.method_17966(id).orElse(null);
        }
        // The same type flag that `rememberable` requires; ids that are unknown or fail to parse
        // also end here.
        if (type == null || !type.method_5896()) return fail(p, "That entity cannot be summoned.");
        class_1309 summon = createSummon(p, type, false, appearance);
        if (summon == null) return fail(p, "No safe space nearby for that summon.");
        // Shadow pays 3 and prediction 10 essence per second. The cost is stored on the `Summon`
        // so `tickSummon` drains it every 20 ticks; hollow doubles keep cost 0 and cost no upkeep.
        // Only shadow sets a cooldown (2420 ticks); prediction is limited by the one-summon rule
        // instead.
        int cost = shadow ? 3 : 10;
        if (!pay(p, cost)) { removeSummon(summon); return 0; }
        SUMMONS.get(summon.method_5667()).cost = cost;
        st.selected = key;
        if (shadow) st.cooldown = 2420;
        burst(summon, class_2398.field_11214, 35);
        sound(p, class_3417.field_14879);
        return message(p, "§5Summoned " + key + ": " + cost + " essence/second. /aspect summon dismiss ends your summons.");
    }

    private static class_1309 createSummon(class_3222 p, class_1299<?> type, boolean hollow, class_1309 appearance) {
        class_3218 world = p.method_51469();
        class_1297 created = type.method_5883(world, class_3730.field_16462);
        if (!(created instanceof class_1309 summon)) return null;
        boolean placed = false;
        // Eight spots on a 3-block ring, then eight on a 5-block ring
        for (int i = 0; i < 16; i++) {
            // Sixteen candidate spots at 45° steps, one block above the player. For example, i = 2
            // gives 90° on the 3-block ring, an offset of (0, 1, 3); i = 10 gives the same angle
            // on the 5-block ring.
            double angle = i * Math.PI / 4;
            double radius = i < 8 ? 3 : 5;
            summon.method_60949(p.method_73189().method_1031(Math.cos(angle) * radius, 1, Math.sin(angle) * radius), p.method_36454(), 0f);
            if (world.method_17892(summon)) { placed = true; break; }
        }
        if (!placed) return null;
        if (appearance != null) {
            // Each slot receives a copy of the appearance's stack, so the summon never shares item
            // instances with the original.
            for (class_1304 slot : class_1304.values()) summon.method_5673(slot, appearance.method_6118(slot).method_7972());
            if (appearance instanceof class_3222 mp) {
                // For player memories, the head slot is replaced with an item carrying that
                // player's profile.
                class_1799 head = new class_1799(class_1802.field_8575);
                head.method_57379(class_9334.field_49617, class_9296.method_73307(mp.method_7334()));
                summon.method_5673(class_1304.field_6169, head);
            }
        }
        if (summon instanceof class_1308 mob) for (class_1304 slot : class_1304.values()) mob.method_5946(slot, 0);
        summon.method_41329();
        summon.method_5665(class_2561.method_43470("§8" + p.method_5477().getString() + (hollow ? "'s Hollow Double" : "'s Summoned Echo")));
        summon.method_5880(true);
        // Registered before spawning and rolled back if the world refuses the entity, so `SUMMONS`
        // never keeps an entry for an entity that was never added.
        SUMMONS.put(summon.method_5667(), new Summon(p.method_5667(), summon, world, hollow));
        if (!world.method_8649(summon)) {
            SUMMONS.remove(summon.method_5667());
            return null;
        }
        return summon;
    }

    private static int sevenCuts(class_3222 p, State st) {
        class_1309 target = target(p, 24);
        if (target == null) return fail(p, "Look at a target within 24 blocks.");
        if (!pay(p, 70)) return 0;
        // Seven stand entities holding `LONG_SWORD` are spawned at the caster and then steered
        // every tick by `tickBlades`.
        Blades blades = new Blades(p, target);
        for (int i = 0; i < 7; i++) {
            class_1531 sword = new class_1531(p.method_51469(), p.method_23317(), p.method_23318() + 1, p.method_23321());
            sword.method_5648(true); sword.method_5875(true); sword.method_5684(true); sword.method_6913(true); sword.method_6907(true);
            sword.method_5673(class_1304.field_6173, new class_1799(ShadowSlaveMod.LONG_SWORD));
            p.method_51469().method_8649(sword);
            blades.swords.add(sword);
        }
        BLADES.add(blades);
        // Cooldown 400 ticks (20 s).
        st.cooldown = 400;
        sound(p, class_3417.field_14706);
        return 1;
    }

    private static void releaseFlame(class_3222 p, State st) {
        // Heat is read before the state is reset. The cooldown is set even when the slash is
        // suppressed by a stun or a missing sword.
        int heat = st.heat;
        st.charging = false;
        st.heat = 0;
        st.cooldown = 1800;
        if (stunned(p) || !p.method_6047().method_31573(class_3489.field_42611)) return;
        // For 200 ticks (10 s) after release, sword melee hits still add ember stacks via
        // `afterHit`.
        st.flameSwordTicks = 200;
        class_3218 world = p.method_51469();
        class_243 origin = p.method_33571();
        class_243 dir = p.method_5828(1f).method_1029();
        Set<UUID> hit = new HashSet<>();
        // Full heat (200) gives an 18-block reach; otherwise the reach is 4 + heat/20, e.g. heat
        // 100 reaches 9 blocks.
        int range = heat >= 200 ? 18 : 4 + (heat / 20);
        for (int i = 1; i <= range; i++) {
            class_243 point = origin.method_1019(dir.method_1021(i));
            world.method_65096(class_2398.field_11227, point.field_1352, point.field_1351, point.field_1350, 1, 0, 0, 0, 0);
            world.method_65096(class_2398.field_11240, point.field_1352, point.field_1351, point.field_1350, 12, .7, .5, .7, .02);
            for (class_1297 e : world.method_8333(p, new class_238(point, point).method_1014(1.6), x -> x instanceof class_1309 && !friendly(p, x))) {
                // The UUID set stops overlapping search boxes on neighbouring steps from hitting
                // one entity twice. Damage is 6 + 0.09×heat, e.g. 24 at full heat.
                if (!hit.add(e.method_5667())) continue;
                class_1309 living = (class_1309) e;
                living.method_64397(world, p.method_48923().method_48802(p), 6 + heat * .09f);
                living.method_5639(heat >= 200 ? 10 : 4);
                ember(p, living);
            }
            // Only at full heat does the slash change terrain. It scans from 1 to 4 blocks below
            // each step, converting the two matched block types and placing fire on the first
            // solid block that has air above.
            class_2338 ground = class_2338.method_49638(point).method_10069(0, -2, 0);
            if (heat >= 200) {
                for (int y = 1; y >= -2; y--) {
                    class_2338 c = ground.method_10069(0, y, 0);
                    if (world.method_8320(c).method_27852(class_2246.field_10219) || world.method_8320(c).method_27852(class_2246.field_10566)) world.method_8501(c, class_2246.field_10253.method_9564());
                    class_2338 above = c.method_10069(0, 1, 0);
                    if (!world.method_8320(c).method_26215() && world.method_8320(above).method_26215()) { world.method_8501(above, class_4770.method_24416(world, above)); break; }
                }
            }
            // The slash stops at the first step whose block is not air, so it never passes through
            // walls.
            if (!world.method_8320(class_2338.method_49638(point)).method_26215()) break;
        }
        sound(p, class_3417.field_14706);
        sound(p, class_3417.field_15013);
    }

    /**
     * Order per tick: players, then summons, then blades, then stuns, then embers. Summons and
     * blades are iterated over copies because their tick methods remove entries.
     */
    private static void tick(MinecraftServer server) {
        for (class_3222 p : server.method_3760().method_14571()) {
            State st = state(p);
            if (st.cooldown > 0) st.cooldown--;
            if (st.copyAttackCooldown > 0) st.copyAttackCooldown--;
            if (st.flameSwordTicks > 0) st.flameSwordTicks--;
            // Every 10 ticks, living non-summon entities within 28 blocks that are also in line of
            // sight are added to the sight collection.
            if (p.method_5805() && p.field_6012 % 10 == 0) {
                for (class_1297 nearby : p.method_51469().method_8333(p, p.method_5829().method_1014(28), e -> e instanceof class_1309 && !isSummon(e))) {
                    if (rememberable(nearby) && p.method_6057(nearby)) st.seen.add(entityKey(nearby));
                }
            }
            if (ShadowSlaveMod.level16Unlocked(p) && p.method_5805() && !p.method_7325()) {
                // Losing voice eligibility switches arrows off at once. Otherwise each 20th tick
                // charges 3 essence, and arrows switch off as soon as a payment fails.
                if (st.arrows && (!eligible(p, "voice") || ++st.arrowTicks >= 20)) {
                    st.arrowTicks = 0;
                    if (!eligible(p, "voice") || !pay(p, 3)) st.arrows = false;
                }
                tickMimic(p, st);
                // Players who are not fire-eligible have any leftover charge cancelled without the
                // slash or a cooldown.
                if (eligible(p, "fire")) tickFlame(p, st); else if (st.charging) { st.charging = false; st.heat = 0; }
            } else cleanup(p, true);
            // Sent every 4 ticks to clients that can receive it. Heat is -1 when not charging; the
            // flag reports any active arrows, mimic or non-hollow summon.
            if (p.field_6012 % 4 == 0 && ServerPlayNetworking.canSend(p, SupremeAbilityPayload.ID)) ServerPlayNetworking.send(p, new SupremeAbilityPayload(st.charging ? st.heat : -1, ShadowSlaveMod.supremeEssence(p), ShadowSlaveMod.supremeEssenceCap(p), st.cooldown, st.arrows || st.mimicTicks > 0 || hasSummons(p, false), eligible(p, "fire")));
        }
        for (Summon summon : new ArrayList<>(SUMMONS.values())) tickSummon(server, summon);
        for (Blades b : new ArrayList<>(BLADES)) tickBlades(b);
        Iterator<Map.Entry<UUID, Stun>> stunIterator = STUNS.entrySet().iterator();
        while (stunIterator.hasNext()) {
            Stun stun = stunIterator.next().getValue();
            // A stun ends when the entity dies, its 15 ticks run out (the 0.75 s in the arrows
            // message) or it changes world. Until then the entity is pinned to the captured
            // position with zero velocity each tick, and a mob's navigation is cleared.
            if (!stun.entity.method_5805() || --stun.ticks < 0 || stun.entity.method_73183() != stun.world) { stunIterator.remove(); continue; }
            stun.entity.method_18799(class_243.field_1353);
            stun.entity.method_5859(stun.position.field_1352, stun.position.field_1351, stun.position.field_1350);
            if (stun.entity instanceof class_1308 mob) mob.method_5942().method_6340();
        }
        for (Map.Entry<UUID, Ember> entry : new ArrayList<>(EMBERS.entrySet())) {
            Ember ember = entry.getValue();
            // Ticks are decremented before the check, so a fresh 100-tick ember pulses at 80, 60,
            // 40 and 20: four pulses of `stacks` damage each. At 0 the ember is removed, and a new
            // hit resets it to 100.
            if (--ember.ticks <= 0 || !ember.target.method_5805()) { EMBERS.remove(entry.getKey()); continue; }
            if (ember.ticks % 20 == 0) {
                class_3222 owner = server.method_3760().method_14602(ember.owner);
                // Pulses only land while the owner is online and in the target's world; otherwise
                // the ember still counts down silently.
                if (owner != null && owner.method_51469() == ember.target.method_73183()) {
                    ember.target.method_64397(owner.method_51469(), owner.method_48923().method_48815(owner, owner), ember.stacks);
                    burst(ember.target, class_2398.field_11240, ember.stacks * 2);
                }
            }
        }
    }

    private static void tickMimic(class_3222 p, State st) {
        if (st.mimicTicks > 0) {
            // Ending on ineligibility or when the counter reaches zero both go through `endMimic`,
            // which starts the Hollow after-effect.
            if (!eligible(p, "glass") || --st.mimicTicks == 0) endMimic(p, st);
            else {
                if (st.enchantedStack != null) {
                    boolean held = false;
                    // Identity comparison against every slot. Once the exact stack instance leaves
                    // the player's equipment, its copied enchantments are dropped for good, even
                    // if it is equipped again.
                    for (class_1304 s : class_1304.values()) if (p.method_6118(s) == st.enchantedStack) held = true;
                    if (!held) { ENCHANTMENTS.remove(st.enchantedStack); st.enchantedStack = null; }
                }
                if (p.field_6012 % 10 == 0) {
                    for (class_1293 e : st.copiedEffects) p.method_6092(new class_1293(e.method_5579(), 12, e.method_5578(), true, false, true));
                    String id = class_1299.method_5890(st.copiedType).toString();
                    // The same id-substring rules as `copiedPower` give the caster a passive
                    // effect based on the copied type.
                    if (id.contains("blaze") || id.contains("magma") || id.contains("ghast")) p.method_6092(new class_1293(class_1294.field_5918, 12));
                    if (id.contains("enderman")) p.method_6092(new class_1293(class_1294.field_5904, 12, 1));
                }
            }
        }
        class_1324 health = p.method_5996(class_5134.field_23716);
        if (st.hollowTicks > 0) {
            if (health != null) {
                // Remove-then-add keeps exactly one -0.25 modifier in place while `hollowTicks`
                // runs. Current health is then clamped to the lowered maximum.
                health.method_6200(HOLLOW_HEALTH);
                health.method_26835(new class_1322(HOLLOW_HEALTH, -.25, class_1322.class_1323.field_6331));
                if (p.method_6032() > p.method_6063()) p.method_6033(p.method_6063());
            }
            p.method_6092(new class_1293(class_1294.field_5909, 2, 0, true, false, true));
            // The modifier is removed on the last Hollow tick and also on every tick with no
            // Hollow running.
            if (--st.hollowTicks == 0 && health != null) health.method_6200(HOLLOW_HEALTH);
        } else if (health != null) health.method_6200(HOLLOW_HEALTH);
    }

    private static void endMimic(class_3222 p, State st) {
        st.mimicTicks = 0;
        // Starts the 200-tick (10 s) Hollow after-effect and removes only this player's hollow
        // doubles; summoned echoes stay.
        st.hollowTicks = 200;
        if (st.enchantedStack != null) ENCHANTMENTS.remove(st.enchantedStack);
        st.enchantedStack = null;
        ShadowSlaveMod.endCopiedAbilities(p);
        for (Summon s : new ArrayList<>(SUMMONS.values())) {
            if (s.owner.equals(p.method_5667()) && s.hollow) removeSummon(s.entity);
        }
        message(p, "§5Hollow: Slowness and 25% reduced maximum health for 10 seconds.");
    }

    private static void tickFlame(class_3222 p, State st) {
        // Called on every tick for fire-eligible players, whether charging or not.
        p.method_5646();
        if (st.charging) {
            if (!p.method_6047().method_31573(class_3489.field_42611) || stunned(p)) { releaseFlame(p, st); return; }
            // The first second was paid at activation, so payment is taken at charge ticks 20, 40
            // and so on. A failed payment releases the slash at its current heat.
            if (st.chargeTicks > 0 && st.chargeTicks % 20 == 0 && !pay(p, 50)) { releaseFlame(p, st); return; }
            st.chargeTicks++;
            // Heat rises 1 per tick up to 200, so full heat takes 200 ticks (10 s). In water it
            // rises only on even ticks, about 20 s.
            if (st.heat < 200 && (!p.method_5799() || p.field_6012 % 2 == 0)) st.heat++;
            burst(p, class_2398.field_11240, st.heat >= 200 ? 4 : 1);
        }
        if (st.burnout) {
            boolean nearFire = false;
            // Searches a box 3 blocks horizontally and 2 vertically around the player for either
            // campfire block whose lit property is true.
            for (class_2338 pos : class_2338.method_10097(p.method_24515().method_10069(-3, -2, -3), p.method_24515().method_10069(3, 2, 3))) {
                class_2680 s = p.method_51469().method_8320(pos);
                if ((s.method_27852(class_2246.field_17350) || s.method_27852(class_2246.field_23860)) && s.method_11654(class_3922.field_17352)) { nearFire = true; break; }
            }
            // "Calm" means horizontal speed squared below 0.0025, i.e. under 0.05 blocks per tick.
            boolean calm = p.method_18798().method_18805(1, 0, 1).method_1027() < .0025;
            // Rest must last 100 consecutive ticks (5 s); moving or leaving the fire resets the
            // count. Away from any lit campfire, burnout deals 1 damage every 40 ticks.
            st.restTicks = nearFire && calm ? st.restTicks + 1 : 0;
            if (st.restTicks >= 100) { st.burnout = false; st.restTicks = 0; message(p, "§6The campfire soothes your burnout."); }
            else if (p.field_6012 % 40 == 0 && !nearFire) p.method_64397(p.method_51469(), p.method_48923().method_48831(), 1f);
        }
    }

    private static void tickSummon(MinecraftServer server, Summon summon) {
        class_3222 owner = server.method_3760().method_14602(summon.owner);
        // A summon is removed if: the owner is offline, dead or in another world; the entity died
        // or was removed; the owner lost level 16; a hollow double outlives the mimic; or an
        // echo's owner has lost both summoning aspects.
        if (owner == null || !owner.method_5805() || owner.method_51469() != summon.world || !summon.entity.method_5805() || summon.entity.method_31481() || !ShadowSlaveMod.level16Unlocked(owner) || summon.hollow && state(owner).mimicTicks <= 0 || !summon.hollow && !eligible(owner, "shadow") && !eligible(owner, "prediction")) {
            removeSummon(summon.entity); return;
        }
        // Upkeep is charged every 20 ticks while cost is positive, and the summon is removed as
        // soon as a payment fails.
        if (summon.cost > 0 && ++summon.drainTicks >= 20) {
            summon.drainTicks = 0;
            if (!pay(owner, summon.cost)) { removeSummon(summon.entity); return; }
        }
        // Targeting and attacks run only on every 10th tick of this summon's own counter.
        if (++summon.ticks % 10 != 0) return;
        class_1309 desired = owner.method_6052();
        // The owner's reported target is dropped if it is dead, in another world, friendly, or
        // more than 30 blocks (900 squared) from the owner. The fallback is the nearest
        // non-friendly entity of the hostile class within 16 blocks.
        if (desired == null || !desired.method_5805() || desired.method_73183() != summon.world || friendly(owner, desired) || owner.method_5858(desired) > 900) {
            desired = summon.world.method_8390(class_1588.class, summon.entity.method_5829().method_1014(16), e -> e.method_5805() && !friendly(owner, e)).stream().min(Comparator.comparingDouble(summon.entity::method_5858)).orElse(null);
        }
        if (summon.entity instanceof class_1308 mob) {
            mob.method_5980(desired);
            // With no target, mob summons path back to the owner at speed 1.2.
            mob.method_5942().method_6335(desired == null ? owner : desired, 1.2);
        }
        // Because this check runs only on 10-tick passes, a summon within 3 blocks (9 squared)
        // strikes every 20 ticks. The damage is attributed to the owner.
        if (desired != null && summon.entity.method_5858(desired) < 9 && summon.ticks % 20 == 0) desired.method_64397(summon.world, owner.method_48923().method_48815(summon.entity, owner), attackDamage(summon.entity));
        if (summon.hollow) {
            summon.entity.method_5646();
            burst(summon.entity, class_2398.field_11251, 3);
            // Hollow doubles draw the attention of hostile mobs within 10 blocks onto themselves.
            for (class_1308 mob : summon.world.method_8390(class_1308.class, summon.entity.method_5829().method_1014(10), e -> e instanceof class_1588 && !friendly(owner, e))) mob.method_5980(summon.entity);
        }
        // Summons more than 40 blocks (1600 squared) from their owner are removed.
        if (owner.method_5858(summon.entity) > 1600) removeSummon(summon.entity);
    }

    private static void tickBlades(Blades b) {
        // A volley lasts at most 84 ticks, one 12-tick strike per sword. It ends early if the
        // owner or target dies, they change worlds, or the owner loses the swords aspect.
        if (!b.owner.method_5805() || !b.target.method_5805() || b.owner.method_51469() != b.target.method_73183() || b.ticks >= 84 || !eligible(b.owner, "swords")) {
            for (class_1531 s : b.swords) s.method_31472();
            BLADES.remove(b); return;
        }
        b.ticks++;
        // One sword strikes every 12 ticks; the rest keep orbiting the target
        int released = (b.ticks - 1) / 12;
        for (int i = released; i < 7; i++) {
            class_1531 sword = b.swords.get(i);
            // Unreleased swords orbit 2.8 blocks around the target's centre, with a vertical bob
            // at twice the orbit frequency.
            double angle = i * Math.PI * 2 / 7 + b.ticks * .15;
            class_243 center = b.target.method_73189().method_1031(0, 1.2, 0);
            class_243 to = center.method_1031(Math.cos(angle) * 2.8, Math.sin(angle * 2) * .6, Math.sin(angle) * 2.8);
            // The leading sword moves toward the centre by (ticks % 12)/12 of the way, treating 0
            // as 12. At tick 6 it is halfway in, and at tick 12 it reaches the centre, where the
            // strike below removes it.
            if (i == released) to = to.method_1019(center.method_1020(to).method_1021((b.ticks % 12 == 0 ? 12 : b.ticks % 12) / 12.0));
            sword.method_5859(to.field_1352, to.field_1351, to.field_1350);
        }
        if (b.ticks % 12 == 0) {
            b.target.method_64397(b.owner.method_51469(), b.owner.method_48923().method_48802(b.owner), SupremeDomains.slashBonus(b.owner, 6));
            burst(b.target, class_2398.field_11227, 1);
            sound(b.owner, class_3417.field_14706);
            b.swords.get(released).method_31472();
        }
    }

    public static boolean isSummon(class_1297 entity) {
        // Blade stands count as summons too, so they are never remembered or counted as kills.
        if (SUMMONS.containsKey(entity.method_5667())) return true;
        for (Blades b : BLADES) if (b.swords.contains(entity)) return true;
        return false;
    }

    public static boolean allowTarget(class_1308 mob, class_1309 target) {
        Summon s = SUMMONS.get(mob.method_5667());
        if (s == null || target == null) return true;
        // A summon may not target its owner or another summon with the same owner; non-summons and
        // null targets are always allowed.
        return !s.owner.equals(target.method_5667()) && (!SUMMONS.containsKey(target.method_5667()) || !SUMMONS.get(target.method_5667()).owner.equals(s.owner));
    }

    public static boolean stunned(class_1297 entity) {
        Stun s = STUNS.get(entity.method_5667());
        return s != null && s.ticks > 0;
    }

    public static boolean blocksDamage(class_1309 target, class_1282 source) {
        if (source.method_48789(class_8103.field_42242)) return false;
        class_1297 attacker = source.method_5529();
        // Cancels the damage when the attacker is stunned, a summon is hitting its owner or a
        // fellow summon, or fire damage meets a fire-eligible player or a hollow double.
        if (attacker != null && stunned(attacker)) return true;
        Summon attackingSummon = attacker == null ? null : SUMMONS.get(attacker.method_5667());
        if (attackingSummon != null && (attackingSummon.owner.equals(target.method_5667()) || SUMMONS.containsKey(target.method_5667()) && SUMMONS.get(target.method_5667()).owner.equals(attackingSummon.owner))) return true;
        if (target instanceof class_3222 player && eligible(player, "fire") && source.method_48789(class_8103.field_42246)) return true;
        Summon own = SUMMONS.get(target.method_5667());
        return own != null && own.hollow && source.method_48789(class_8103.field_42246);
    }

    public static float damageMultiplier(class_1309 target, class_1282 source) {
        if (source.method_48789(class_8103.field_42242)) return 1;
        float result = 1;
        class_1297 attacker = source.method_5529();
        if (target instanceof class_3222 p) {
            State st = state(p);
            // For soul players at light level 7 or below, a horizontal dot product below -0.3
            // between their facing and the direction to the attacker cuts damage by 35%. That dot
            // value means the attacker is roughly behind them.
            if (eligible(p, "soul") && attacker != null && p.method_51469().method_22339(p.method_24515()) <= 7) {
                class_243 to = attacker.method_73189().method_1020(p.method_73189()).method_18805(1, 0, 1).method_1029();
                if (p.method_5828(1f).method_18805(1, 0, 1).method_1026(to) < -.3) result *= .65f;
            }
            // During mimic, damage from the copied individual, or from anything of the copied type
            // (unless that is the excluded type), is also cut by 35%. Both cuts multiply, e.g.
            // 0.65 × 0.65 ≈ 0.42.
            if (st.mimicTicks > 0 && attacker != null && (attacker.method_5667().equals(st.copiedSource) || st.copiedType != class_1299.field_6097 && attacker.method_5864() == st.copiedType)) result *= .65f;
        }
        // Voice players with arrows active deal double damage for sources of the checked type.
        if (attacker instanceof class_3222 p && eligible(p, "voice") && state(p).arrows && source.method_49708(class_8111.field_42321)) result *= 2;
        return result;
    }

    public static void afterHit(class_1309 target, class_1282 source, boolean hitTaken) {
        // Only hits that were taken, on targets still alive, by a player attacker are processed.
        if (!hitTaken || !target.method_5805() || !(source.method_5529() instanceof class_3222 p)) return;
        State st = state(p);
        if (eligible(p, "voice") && st.arrows && source.method_49708(class_8111.field_42321)) {
            // Stuns the target for 15 ticks and adds two strong short effects as well.
            STUNS.put(target.method_5667(), new Stun(target));
            target.method_6092(new class_1293(class_1294.field_5909, 15, 10));
            target.method_6092(new class_1293(class_1294.field_5911, 15, 10));
            burst(target, class_2398.field_11205, 12);
        }
        // Sword melee hits add embers while charging and for 10 s after a release.
        if (eligible(p, "fire") && (st.charging || st.flameSwordTicks > 0) && source.method_49708(class_8111.field_42320) && p.method_6047().method_31573(class_3489.field_42611)) ember(p, target);
    }

    private static void ember(class_3222 p, class_1309 target) {
        // The ember keeps the UUID of whoever first applied it. Stacks added later by other
        // players still pulse as damage from that first owner.
        Ember ember = EMBERS.computeIfAbsent(target.method_5667(), ignored -> new Ember(p.method_5667(), target));
        // Stacks are capped at 8, and each hit refreshes the duration to 100 ticks.
        ember.stacks = Math.min(8, ember.stacks + 1);
        ember.ticks = 100;
        target.method_5639(4);
        burst(target, class_2398.field_11240, ember.stacks * 3);
    }

    public static class_9304 copiedEnchantments(class_1799 stack) { return ENCHANTMENTS.get(stack); }

    private static void detonate(Summon summon) {
        class_3222 p = summon.world.method_8503().method_3760().method_14602(summon.owner);
        // No explosion if the owner is offline or in another world. Otherwise non-friendly living
        // entities within 5 blocks take 12 damage each.
        if (p == null || p.method_51469() != summon.world) return;
        burst(summon.entity, class_2398.field_22246, 80);
        summon.world.method_8396(null, summon.entity.method_24515(), class_3417.field_15152.comp_349(), class_3419.field_15248, 1, .65f);
        for (class_1297 e : summon.world.method_8333(summon.entity, summon.entity.method_5829().method_1014(5), x -> x instanceof class_1309 && !friendly(p, x))) ((class_1309) e).method_64397(summon.world, p.method_48923().method_48815(summon.entity, p), 12);
    }

    private static boolean friendly(class_3222 p, class_1297 entity) {
        if (p == entity) return true;
        Summon summon = SUMMONS.get(entity.method_5667());
        if (summon != null && summon.owner.equals(p.method_5667())) return true;
        // Besides the player and their summons, any entity allied with a domain at the player's
        // position (`DreamCitadels.domainsAt`) counts as friendly.
        return DreamCitadels.domainsAt(p).stream().anyMatch(domain -> domain.allied(entity));
    }

    private static boolean hasSummons(class_3222 p, boolean hollow) {
        // Counts only living summons whose hollow flag matches; callers pass false to ask about
        // echoes.
        return SUMMONS.values().stream().anyMatch(s -> s.owner.equals(p.method_5667()) && s.hollow == hollow && s.entity.method_5805());
    }

    private static int dismiss(class_3222 p) {
        for (Summon s : new ArrayList<>(SUMMONS.values())) if (s.owner.equals(p.method_5667()) && !s.hollow) removeSummon(s.entity);
        return message(p, "§7Your summoned echoes fade.");
    }

    private static void removeSummon(class_1309 entity) {
        // The map entry is removed before the entity, so later lookups never find a stale summon.
        SUMMONS.remove(entity.method_5667());
        if (!entity.method_31481()) entity.method_31472();
    }

    private static void cleanup(class_3222 p, boolean death) {
        // Ends an active mimic and turns off arrows and charge without a slash. It removes every
        // summon the player owns, hollow or not, and their blade volleys. On death it also ends
        // Hollow and removes its health modifier.
        State st = state(p);
        if (st.mimicTicks > 0) endMimic(p, st);
        st.arrows = false;
        st.charging = false;
        st.heat = 0;
        for (Summon s : new ArrayList<>(SUMMONS.values())) if (s.owner.equals(p.method_5667())) removeSummon(s.entity);
        for (Blades b : new ArrayList<>(BLADES)) if (b.owner == p) { for (class_1531 s : b.swords) s.method_31472(); BLADES.remove(b); }
        if (death) {
            st.hollowTicks = 0;
            class_1324 health = p.method_5996(class_5134.field_23716);
            if (health != null) health.method_6200(HOLLOW_HEALTH);
        }
    }

    private static boolean rememberable(class_1297 e) {
        // Players always qualify; other living entities qualify only when their type passes the
        // same flag `summonSelected` requires.
        return e instanceof class_1309 && !isSummon(e) && (e instanceof class_3222 || e.method_5864().method_5896());
    }
    /**
     * Players are stored as "player:" plus their UUID, and other entities by their type's id, so
     * all mobs of one type share a key.
     */
    private static String entityKey(class_1297 e) { return e instanceof class_3222 ? "player:" + e.method_5667() : class_1299.method_5890(e.method_5864()).toString(); }
    private static class_1309 target(class_3222 p, double range) {
        class_243 eye = p.method_33571();
        class_243 end = eye.method_1019(p.method_5828(1f).method_1021(range));
        // Starting `best` at range squared excludes hits farther than the range.
        class_1309 result = null; double best = range * range;
        for (class_1297 e : p.method_51469().method_8333(p, new class_238(eye, end).method_1014(1), x -> x instanceof class_1309 && x.method_5805() && !x.method_7325())) {
            // Boxes are grown by 0.35 and clipped against the eye-to-end segment. Hits without
            // line of sight are skipped, and the nearest entry point wins.
            Optional<class_243> hit = e.method_5829().method_1014(.35).method_992(eye, end);
            if (hit.isEmpty() || !p.method_6057(e)) continue;
            double d = hit.get().method_1020(eye).method_1027();
            if (d < best) { result = (class_1309) e; best = d; }
        }
        return result;
    }
    private static boolean pay(class_3222 p, int cost) {
        return ShadowSlaveMod.consumeSupremeEssence(p, cost);
    }
    /**
     * Defaults to 4 when the entity has no such attribute, and never returns less than 4.
     */
    private static float attackDamage(class_1309 e) { class_1324 a = e.method_5996(class_5134.field_23721); return a == null ? 4 : (float) Math.max(4, a.method_6194()); }
    private static int message(class_3222 p, String text) { p.method_7353(class_2561.method_43470(text), false); return 1; }
    /**
     * Red text sent with the second argument true, unlike `message`. Always returns 0 so callers
     * can return it as a failure result.
     */
    private static int fail(class_3222 p, String text) { p.method_7353(class_2561.method_43470("§c" + text), true); return 0; }
    private static void sound(class_3222 p, class_3414 sound) { p.method_51469().method_8396(null, p.method_24515(), sound, class_3419.field_15248, 1, 1); }
    private static void burst(class_1297 entity, class_2400 particle, int count) { if (entity.method_73183() instanceof class_3218 world) world.method_65096(particle, entity.method_23317(), entity.method_23318() + 1, entity.method_23321(), count, .45, .5, .45, .04); }

    public static void write(class_3222 p, class_11372 view) {
        State st = state(p);
        view.method_71468("SupremeSeen", Codec.STRING.listOf(), new ArrayList<>(st.seen));
        view.method_71468("SupremeKilled", Codec.STRING.listOf(), new ArrayList<>(st.killed));
        // While mimic is running, `SupremeHollow` is saved as 200, so a player reloaded mid-mimic
        // comes back in the Hollow after-effect. Summons, stuns, embers and charge are not saved.
        view.method_71469("SupremeSelected", st.selected); view.method_71465("SupremeCooldown", st.cooldown); view.method_71465("SupremeHollow", st.mimicTicks > 0 ? 200 : st.hollowTicks); view.method_71465("SupremeBurnout", st.burnout ? 1 : 0); view.method_71465("SupremeRevive", st.reviveReady ? 1 : 0);
    }
    public static void read(class_3222 p, class_11368 view) {
        // A fresh `State` replaces any existing one, so every field not read here starts at its
        // default.
        State st = new State();
        st.seen.addAll(view.method_71426("SupremeSeen", Codec.STRING.listOf()).orElse(List.of()));
        st.killed.addAll(view.method_71426("SupremeKilled", Codec.STRING.listOf()).orElse(List.of()));
        st.selected = view.method_71428("SupremeSelected", "");
        st.cooldown = view.method_71424("SupremeCooldown", 0); st.hollowTicks = view.method_71424("SupremeHollow", 0); st.burnout = view.method_71424("SupremeBurnout", 0) == 1; st.reviveReady = view.method_71424("SupremeRevive", 0) == 1;
        STATES.put(p.method_5667(), st);
    }

    private static final class State {
        /**
         * `seen` and `killed` hold `entityKey` strings, and `selected` is the last successfully
         * summoned key. All int timers count down in ticks.
         */
        final Set<String> seen = new HashSet<>(); final Set<String> killed = new HashSet<>(); String selected = "";
        int cooldown; int heat; int chargeTicks; int arrowTicks; int mimicTicks; int hollowTicks; int copyAttackCooldown; int flameSwordTicks; int restTicks; boolean arrows; boolean charging; boolean burnout; boolean reviveReady;
        class_1299<?> copiedType; UUID copiedSource; String copiedAspect = "none"; float copiedDamage; final List<class_1293> copiedEffects = new ArrayList<>(); class_1799 enchantedStack;
    }
    /**
     * `ticks` sets the 10- and 20-tick AI cadence, and `drainTicks` counts toward each upkeep
     * payment.
     */
    private static final class Summon { final UUID owner; final class_1309 entity; final class_3218 world; final boolean hollow; int ticks; int cost; int drainTicks; Summon(UUID o, class_1309 e, class_3218 w, boolean h) { owner=o; entity=e; world=w; hollow=h; } }
    private static final class Blades { final class_3222 owner; final class_1309 target; final List<class_1531> swords = new ArrayList<>(); int ticks; Blades(class_3222 o, class_1309 t) { owner=o; target=t; } }
    /**
     * Captures the entity's position and world at creation, then holds the entity there for 15
     * ticks.
     */
    private static final class Stun { final class_1309 entity; final class_243 position; final class_1937 world; int ticks = 15; Stun(class_1309 e) { entity=e; position=e.method_73189(); world=e.method_73183(); } }
    /**
     * `stacks` sets both pulse damage and particle count; `ticks` is reset to 100 by every new
     * hit.
     */
    private static final class Ember { final UUID owner; final class_1309 target; int stacks; int ticks; Ember(UUID o, class_1309 t) { owner=o; target=t; } }
}
