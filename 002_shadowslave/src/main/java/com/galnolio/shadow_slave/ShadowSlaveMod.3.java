/*
 * Registers the aspect command tree and the helpers behind it. A chat hook matches typed text
 * against each online player's shadow code. A blocker denies the aspect commands while any online
 * player holds an active swords or voice domain. A timed overlay notice is kept per player in two
 * UUID-keyed maps. Aspect lookups treat "flame" as "fire". Per-player progress lives in the Data
 * object returned by data(player), and the commands change its fields directly. The notice is only
 * refreshed and cleared if tickBossNotice runs for each player every tick.
 */
package com.galnolio.shadow_slave;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.fabricmc.api.ModInitializer;
import net.minecraft.class_12099;
import net.minecraft.class_1293;
import net.minecraft.class_1294;
import net.minecraft.class_1937;
import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_2186;
import net.minecraft.class_243;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_3222;
import net.minecraft.class_5321;
import net.minecraft.class_7924;

public final class ShadowSlaveMod implements ModInitializer {
    /**
     * Built from namespace "shadow_slave" and path "dream_world"; the colosseum command compares
     * the player's current world key against it and refuses anywhere else.
     */
    private static final class_5321<class_1937> DREAM_WORLD = class_5321.method_29179(class_7924.field_41223, class_2960.method_60655("shadow_slave", "dream_world"));

    /**
     * Holds the counter value at which a player's notice expires, taken from field_6012 plus the
     * duration. It is always written and removed together with BOSS_NOTICE_TEXT under the same
     * UUID.
     */
    private static final Map<UUID, Integer> BOSS_NOTICE_UNTIL = new ConcurrentHashMap<>();
    private static final Map<UUID, class_2561> BOSS_NOTICE_TEXT = new ConcurrentHashMap<>();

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
        p.method_7353(class_2561.method_43470("§7Dreams, bosses, domains, and items expand progression: use /dream enter, /aspect colosseum, and /aspect ascended when unlocked."), false);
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
    private static int typedAction(class_3222 p, String raw) {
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
            case "shadow" -> new String[]{"shadow_move","shadow_mark","shadow_step","shadow_clone","shadow_manifestation","shadow_binding","shadow_burst"};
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
}
