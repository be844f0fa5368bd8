package com.galnolio.shadow_slave;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.fabricmc.api.ModInitializer;
import net.minecraft.class_1293;
import net.minecraft.class_1294;
import net.minecraft.class_1937;
import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_2186;
import net.minecraft.class_243;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_5321;
import net.minecraft.class_7924;

public final class ShadowSlaveMod implements ModInitializer {
    /**
     * Dimension key "shadow_slave:dream_world". The colosseum command compares the player's
     * current world key to it.
     */
    private static final class_5321<class_1937> DREAM_WORLD = class_5321.method_29179(class_7924.field_41223,
            class_2960.method_60655("shadow_slave", "dream_world"));
    /**
     * Expiry tick per player, compared against that player's field_6012. It is kept in step with
     * BOSS_NOTICE_TEXT.
     */
    private static final Map<UUID, Integer> BOSS_NOTICE_UNTIL = new ConcurrentHashMap<>();
    /**
     * Message per player, re-sent until the matching expiry entry runs out.
     */
    private static final Map<UUID, class_2561> BOSS_NOTICE_TEXT = new ConcurrentHashMap<>();

    /**
     * Stuns a player whose command was blocked and tells them why on the action bar.
     */
    public static void punishBlockedCommand(class_3222 player) {
        player.method_18799(class_243.field_1353);
        // Set together with the velocity reset above so the stun takes hold at once.
        player.field_6037 = true;
        // Both effects last 80 ticks, with amplifiers 10 and 2.
        player.method_6092(new class_1293(class_1294.field_5909, 80, 10, false, false, true));
        player.method_6092(new class_1293(class_1294.field_5911, 80, 2, false, false, true));
        // 24 particles in 0x66CCFF mark the stunned player.
        particles((class_3218) player.method_37908(), player.method_19538(), 0x66CCFF, 24);
        player.method_7353(class_2561.method_43470("§cThe Voice Domain stuns anyone who attempts a command."), true);
    }

    private static void commands(CommandDispatcher<class_2168> dispatcher) {
        // If resolving the player or the block check throws, the predicate returns true. The
        // command then stays usable instead of being hidden.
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
                            // The name is compared as typed, so unlike set, mixed-case input fails
                            // valid().
                            if (!valid(aspect)) {
                                return fail(p, "Unknown aspect.");
                            }
                            // "none" marks an unset aspect. Choose works only from that state, and
                            // valid() never accepts "none", so choose cannot reset it.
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
                    // "flame" is absent here, so reroll never yields it, though valid() and set
                    // accept it.
                    String[] aspects = {"shadow", "fire", "prediction", "swords", "glass", "soul", "voice"};
                    String old = state.aspect;
                    // Draws again until the result differs from the old aspect. The length guard
                    // stops an endless loop if the list ever holds one entry. An old value of
                    // "none" is replaced on the first draw.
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
                                    // The name is lowercased before validation, so "Fire" is
                                    // accepted here.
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
                .then(class_2170.method_9247("maxlevel").requires(source -> source.method_9259(2)).executes(ctx -> {
                    class_3222 p = ctx.getSource().method_9207();
                    return maxLevel(p);
                }))
                .then(class_2170.method_9247("max-level").requires(source -> source.method_9259(2)).executes(ctx -> {
                    class_3222 p = ctx.getSource().method_9207();
                    return maxLevel(p);
                }))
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
                    // The world key is compared by equals, so only the dream world passes.
                    if (!((Object) p.method_37908().method_27983()).equals(DREAM_WORLD)) {
                        return fail(p, "The Colosseum Knight exists only in the Dream World.");
                    }
                    buildColosseum((class_3218) p.method_37908(), p.method_24515());
                    spawnColosseumKnight((class_3218) p.method_37908(), p.method_24515(), null, false);
                    // The notice stays up for 120 ticks, refreshed by tickBossNotice.
                    bossNotice(p, class_2561.method_43470("§6A stone colosseum rises in the Dream. The Colosseum Knight awaits in the center with 100 HP."), 120);
                    return 1;
                }))
                .then(class_2170.method_9247("keybind")
                        .then(class_2170.method_9244("weapon", StringArgumentType.word()).executes(ctx -> weapon(ctx.getSource().method_9207(), StringArgumentType.getString(ctx, "weapon")))))
        );
        // A shorter alias for the executing player's cooldown reset, with the same permission
        // level.
        dispatcher.register(class_2170.method_9247("resetcooldowns").requires(source -> source.method_9259(2))
                .executes(ctx -> {
                    class_3222 p = ctx.getSource().method_9207();
                    resetCooldowns(p);
                    return 1;
                }));
    }

    /**
     * Sends fixed help lines and always reports success.
     */
    private static int aspectHelp(class_3222 p) {
        p.method_7353(class_2561.method_43470("§dShadow Slave: Aspects §7— awaken one Aspect, gain Core XP by defeating mobs, and unlock stronger abilities as you level."), false);
        p.method_7353(class_2561.method_43470("§f/aspect status §7shows your Aspect, Core Level, awakening, and Soul Essence."), false);
        p.method_7353(class_2561.method_43470("§f/aspect choose <shadow|fire|prediction|swords|glass|soul|voice> §7chooses your first Aspect; /aspect reroll changes it later."), false);
        p.method_7353(class_2561.method_43470("§f/aspect ability <power> §7uses an ability. /aspect action <name> is an alias for ability actions."), false);
        p.method_7353(class_2561.method_43470("§7Aspects specialize in shadow movement, fire and heat, prediction and dodging, sword mastery, glass reflections, soul essence, or the Voice Domain. Most abilities have cooldowns and rank requirements."), false);
        p.method_7353(class_2561.method_43470("§7Dreams, bosses, domains, and items expand progression: use /dream enter, /aspect colosseum, and /aspect ascended when unlocked."), false);
        return 1;
    }

    private static void bossNotice(class_3222 p, class_2561 message, int durationTicks) {
        BOSS_NOTICE_TEXT.put(p.method_5667(), message);
        // Durations under 20 ticks are raised to 20. With a counter of 1000, a duration of 120
        // expires at 1120 and a duration of 5 at 1020. A new notice replaces any earlier one for
        // the same player.
        BOSS_NOTICE_UNTIL.put(p.method_5667(), p.field_6012 + Math.max(20, durationTicks));
        p.method_7353(message, true);
    }

    /**
     * Refreshes or clears a player's pending boss notice. It does nothing when none is pending.
     */
    private static void tickBossNotice(class_3222 p) {
        UUID id = p.method_5667();
        Integer until = BOSS_NOTICE_UNTIL.get(id);
        if (until == null) {
            return;
        }
        // On expiry both map entries are dropped together and an empty text clears the line. Until
        // then the message is re-sent only when the counter is a multiple of 10, so a caller that
        // skips ticks can skip refreshes.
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

    private static int maxLevel(class_3222 p) {
        Data state = data(p);
        // 15 matches the upper bound the level argument allows.
        state.level = 15;
        state.xp = 0;
        // Clears a pending ascension and marks the player transcended, along with resetting xp.
        state.ascension = false;
        state.transcended = true;
        // Clamps essence into 100..500, so 40 becomes 100, 300 stays 300 and 800 becomes 500. The
        // result is a double because the inner max is a double.
        state.essence = Math.min(500, Math.max(100.0, state.essence));
        p.method_7353(class_2561.method_43470("§6Aspect level set to 15. Transcendence unlocked; Soul Essence cap is now 500."), false);
        return 1;
    }

    /**
     * Shadow-move actions are handled first and need the shadow aspect with movement active. Every
     * other action needs an enclosing voice domain.
     */
    private static int typedAction(class_3222 p, String raw) {
        String action = raw.toLowerCase(Locale.ROOT);
        if (action.startsWith("shadow_move_")) {
            Data d = data(p);
            if (!d.aspect.equals("shadow")) {
                return fail(p, "Shadow Movement belongs to the Shadow aspect.");
            }
            if (!d.shadowMoving) {
                return fail(p, "Activate Shadow Movement before moving the shadow.");
            }
            // A bare "shadow_move_" leaves an empty direction, which the set check rejects.
            String direction = action.substring("shadow_move_".length());
            if (!Set.of("w", "a", "s", "d").contains(direction)) {
                return fail(p, "Shadow Movement accepts only W, A, S, or D.");
            }
            // Each command moves the shadow 0.35. W and S shift Z down and up, and A and D shift X
            // down and up.
            double step = 0.35;
            switch (direction) {
                case "w" -> d.shadowZ -= step;
                case "s" -> d.shadowZ += step;
                case "a" -> d.shadowX -= step;
                // Only "d" reaches default, because the set check above already rejected every
                // other letter.
                default -> d.shadowX += step;
            }
            // shadowY is overwritten from the player on every step, so only X and Z accumulate
            // across moves.
            d.shadowY = p.method_23318();
            class_243 spot = new class_243(d.shadowX, d.shadowY, d.shadowZ);
            particles((class_3218) p.method_37908(), spot, 0x111111, 5);
            return 1;
        }
        boolean trapped = false;
        // Scans every online player for a voice domain that encloses this one.
        for (class_3222 other : p.method_5682().method_3760().method_14571()) {
            Data d = data(other);
            // Only another player's active voice domain counts, in the same world and within 25.0
            // by method_1022. A player's own domain never traps them.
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
        // Inside a voice domain, "sprint" is the only accepted action.
        if (action.equals("sprint")) {
            // The offset has length 5, but only its X and Z parts are applied and Y is kept. The
            // horizontal move is 5 only when the offset has no Y part.
            class_243 offset = aimRotation(p).method_1029().method_1021(5.0);
            p.method_14251((class_3218) p.method_37908(), p.method_23317() + offset.field_1352, p.method_23318(), p.method_23321() + offset.field_1350, p.method_36454(), p.method_36455());
            p.method_7353(class_2561.method_43470("§bVoice Domain accepted: sprint 5 blocks forward."), true);
            particles((class_3218) p.method_37908(), p.method_19538(), 0x99DDFF, 35);
            return 1;
        }
        return fail(p, "Mirror Prison only accepts the typed action: sprint.");
    }

    private static boolean valid(String aspect) {
        // "flame" is accepted as an alias and is mapped to "fire" by the lookups below.
        return Set.of("shadow", "fire", "prediction", "swords", "glass", "soul", "voice", "flame").contains(aspect);
    }

    private static String[] wheelPowers(String aspect) {
        // "flame" shares fire's powers. Any other unknown name, including "none", gets an empty
        // array. A new array is built on every call.
        return switch (aspect.equals("flame") ? "fire" : aspect) {
            case "shadow" -> new String[]{"shadow_move", "shadow_mark", "shadow_step", "shadow_clone", "shadow_manifestation", "shadow_binding", "shadow_burst"};
            case "fire" -> new String[]{"flame_weapon", "flame_dash", "solar_burst", "flame_regeneration", "incarnation", "flame_wave"};
            case "prediction" -> new String[]{"future_sight", "danger_sense", "path_of_fate", "memory_echo", "true_sight"};
            case "swords" -> new String[]{"sword_mastery", "blade_wave", "perfect_parry", "sword_domain", "thousand_cuts", "absolute_blade"};
            case "glass" -> new String[]{"mirror_step", "reflection", "shattered_reflection", "mirror_prison", "body_theft", "mirror_realm"};
            case "soul" -> new String[]{"soul_drain", "soul_strike", "soul_shockwave", "wraith_step", "death_mark", "soul_chain"};
            // Voice is the largest wheel, with 10 powers.
            case "voice" -> new String[]{"soul_sight", "perfect_shot", "wings_sky", "sonic_burst", "winged_arrows", "heavens_voice", "voice_stop", "voice_run", "voice_attack", "voice_sleep"};
            default -> new String[0];
        };
    }

    private static String domainFor(String aspect) {
        // The same flame-to-fire mapping as wheelPowers, so both aliases get one domain name.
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

    private static String domainDescription(String aspect) {
        // Uses the same alias mapping. Unknown aspects fall back to generic text.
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

    private static String powerDescription(String power) {
        // Power names must match exactly in lowercase. No alias mapping is applied here, and
        // anything unmatched gets the generic text.
        return switch (power) {
            case "shadow_move" -> "move your shadow with W/A/S/D, then click again to thrash the nearest entity";
            case "shadow_mark" -> "mark a target";
            case "shadow_step" -> "teleport through shadow";
            case "shadow_clone" -> "summon a running shadow clone";
            case "shadow_manifestation" -> "manifest supernatural speed";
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

}
