package com.galnolio.shadow_slave;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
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
import net.minecraft.class_1269;
import net.minecraft.class_1271;
import net.minecraft.class_1293;
import net.minecraft.class_1294;
import net.minecraft.class_1297;
import net.minecraft.class_1309;
import net.minecraft.class_1531;
import net.minecraft.class_1542;
import net.minecraft.class_1632;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1829;
import net.minecraft.class_1834;
import net.minecraft.class_1934;
import net.minecraft.class_1937;
import net.minecraft.class_2244;
import net.minecraft.class_243;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3414;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.class_3489;
import net.minecraft.class_5321;
import net.minecraft.class_7924;

public final class ShadowSlaveMod implements ModInitializer {
    private static final class_5321<class_1937> DREAM_WORLD = class_5321.method_29179(class_7924.field_41223, class_2960.method_60655("shadow_slave", "dream_world"));
    private static final Map<UUID, Data> CLONES = new ConcurrentHashMap<>();
    private static final Map<UUID, Set<Integer>> TRIAL_MOBS = new ConcurrentHashMap<>();
    private static final Map<UUID, UUID> GUARDIANS = new ConcurrentHashMap<>();
    private static final Map<UUID, UUID> GUARDIAN_TARGETS = new ConcurrentHashMap<>();
    private static final Map<UUID, UUID> KNIGHT_OWNERS = new ConcurrentHashMap<>();
    private static final Map<UUID, Integer> CREATIVE_KNIGHT_PUNK_UNTIL = new ConcurrentHashMap<>();
    private static final Map<UUID, Integer> CREATIVE_KNIGHT_THROW_TICK = new ConcurrentHashMap<>();
    private static final Map<UUID, UUID> CREATIVE_KNIGHT_GRABBERS = new ConcurrentHashMap<>();
    private static final Set<UUID> SUMMONED_KNIGHTS = ConcurrentHashMap.newKeySet();
    private static final Map<UUID, Integer> REFLECTION_TTL = new ConcurrentHashMap<>();
    private static final Map<UUID, Map<UUID, Integer>> FALLING_SWORD_CONTACT_COOLDOWNS = new HashMap<>();
    public static final class_1792 ENDER_BALL = reg("ender_ball", new class_1792(new class_1792.class_1793().method_7889(16)));
    public static final class_1792 SOUL_ESSENCE_BOTTLE = reg("soul_essence_bottle", new class_1792(new class_1792.class_1793().method_7889(16)));
    public static final class_1792 DREAMING_HEART = reg("dreaming_heart", new class_1792(new class_1792.class_1793().method_7889(1)));
    public static final class_1792 COLOSSEUM_ECHO = reg("colosseum_echo", new class_1792(new class_1792.class_1793().method_7889(1)));
    public static final class_1792 FLAME_SWORD = reg("flame_sword", new class_1829(class_1834.field_8923, new class_1792.class_1793().method_57348(class_1829.method_57394(class_1834.field_8923, 10, -2.2F))));
    public static final class_1792 GLASS_MIRROR = reg("glass_mirror", new MirrorWeaponItem(new class_1792.class_1793().method_7889(1)));
    public static final class_1792 SOUL_RAPER = reg("soul_raper", new class_1829(class_1834.field_22033, new class_1792.class_1793().method_57348(class_1829.method_57394(class_1834.field_22033, 10, -2.4F))));
    public static final class_1792 SILVER_ARROW = reg("silver_arrow", new class_1792(new class_1792.class_1793().method_7889(64)));
    public static final class_1792 WEAVER_MEMORY = reg("weaver_memory", new class_1792(new class_1792.class_1793().method_7889(1)));

    @Override
    public void onInitialize() {
        // Returning false from this hook stops the chat message from being broadcast, so text that
        // matches a Shadow Code is never shown to other players.
        ServerMessageEvents.ALLOW_CHAT_MESSAGE.register((message, sender, params) -> {
            String typed = message.method_46291().getString().trim();
            if (handleShadowCode(sender, typed)) return false;
            return true;
        });
        // A dying player's cooldown state is cleared first. Colosseum knight deaths then return
        // early, so they never give essence, trial progress or aspect XP.
        ServerLivingEntityEvents.AFTER_DEATH.register((e, src) -> {
            if (e instanceof class_3222 dead) clearCooldownState(dead);
            if (isColosseumKnight(e)) {
                class_1297 killer = src.method_5529();
                if (killer instanceof class_3222 kp) handleColosseumKnightDeath((class_1632) e, kp);
                else handleColosseumKnightNonPlayerDeath((class_1632) e);
                return;
            }
            class_1297 killer = src.method_5529();
            if (killer instanceof class_3222 p) {
                if (isWeaver(e)) {
                    p.method_7270(new class_1799(WEAVER_MEMORY));
                    p.method_7353(class_2561.method_43470("§dThe Weaver's Memory is yours. Sneak-right-click it to cycle traps; right-click ground to place the selected trap."), false);
                    particles((class_3218) p.method_37908(), e.method_19538(), 14267391, 48);
                }
                Data d = data(p);
                if (d.aspect.equals("soul")) {
                    // Gain is 5 plus the victim's method_6063 value divided by 8 and rounded, at
                    // least 6 and at most 30. For example, 20 gives 5 + 3 = 8, and 400 gives 55,
                    // capped to 30.
                    int gain = Math.min(30, 5 + Math.max(1, Math.round(e.method_6063() / 8.0F)));
                    // Essence is capped at 100, or at 500 once transcended.
                    d.essence = Math.min(d.transcended ? 500.0 : 100.0, d.essence + gain);
                    particles((class_3218) p.method_37908(), e.method_19538(), 1122986, 28);
                    p.method_7353(class_2561.method_43470("§1Soul Essence +" + gain), true);
                    if (d.domainTicks > 0) p.method_6025(2.0F);
                }
                // The tally assumes the trial set began with 67 entries. Removing an id that is
                // not in the set changes nothing. Emptying the set finishes the trial and returns
                // before any XP is granted.
                Set<Integer> trial = TRIAL_MOBS.get(p.method_5667());
                if (trial != null) {
                    trial.remove(e.method_5628());
                    int remaining = trial.size();
                    p.method_7353(class_2561.method_43470("§eAscension tally: killed " + (67 - remaining) + " / 67; " + remaining + " trial foes remaining."), true);
                    if (trial.isEmpty()) { finishTrial(p); return; }
                }
                // No aspect XP is earned while ascension is in progress.
                if (d.ascension) return;
                d.xp++;
                // A level needs level * 5 kills, so level 3 needs 15. XP resets to 0 on level-up,
                // so kills beyond the threshold are not carried over. Reaching level 15 starts
                // ascension, and no level is gained after that.
                if (d.xp >= d.level * 5 && d.level < 15) {
                    d.xp = 0;
                    d.level++;
                    p.method_6025(1.0F);
                    p.method_7353(class_2561.method_43470("§dAspect level " + d.level + " reached. HP increased by 1."), false);
                    if (d.level == 11) p.method_7353(class_2561.method_43470("§cStrength I unlocked."), false);
                    if (d.level == 15) startAscension(p);
                }
            }
        });
        AttackEntityCallback.EVENT.register((p, w, h, t, hit) -> {
            if (p instanceof class_3222 sp) {
                if (isColosseumKnight(t)) {
                    // An attacker with method_7337 set is switched to another game mode and pulled
                    // toward the knight's chest height.
                    if (sp.method_7337()) {
                        class_1632 knight = (class_1632) t;
                        sp.method_7336(class_1934.field_9215);
                        class_243 grab = knight.method_19538().method_1031(0, 1, 0).method_1020(sp.method_19538());
                        // The pull is skipped when the offset is under 0.1 blocks (squared length
                        // 0.01), so a near-zero vector is never normalized. Otherwise it is 0.38
                        // along the direction plus 0.12 upward.
                        if (grab.method_1027() > 0.01) sp.method_18799(grab.method_1029().method_1021(0.38).method_1031(0, 0.12, 0));
                        sp.field_6037 = true;
                        // Both deadlines are stored relative to this player's own tick counter:
                        // 100 ticks for the window and 8 ticks until the throw.
                        CREATIVE_KNIGHT_PUNK_UNTIL.put(sp.method_5667(), sp.field_6012 + 100);
                        CREATIVE_KNIGHT_THROW_TICK.put(sp.method_5667(), sp.field_6012 + 8);
                        CREATIVE_KNIGHT_GRABBERS.put(sp.method_5667(), knight.method_5667());
                        w.method_8396(null, t.method_24515(), class_3417.field_14649, class_3419.field_15251, 1, 0.8F);
                        particles((class_3218) w, t.method_19538().method_1031(0, 1, 0), 13686748, 36);
                        return class_1269.field_5811;
                    }
                    // Any other player who hits a knight is stopped in place and gets two 60-tick
                    // effects with hidden particles.
                    w.method_8396(null, t.method_24515(), (class_3414) class_3417.field_14622.comp_349(), class_3419.field_15251, 1, 1.35F);
                    sp.method_18799(class_243.field_1353);
                    sp.field_6037 = true;
                    sp.method_6092(new class_1293(class_1294.field_5909, 60, 10, false, false, true));
                    sp.method_6092(new class_1293(class_1294.field_5911, 60, 1, false, false, true));
                    particles((class_3218) w, t.method_19538().method_1031(0, 1, 0), 13686748, 28);
                    sp.method_7353(class_2561.method_43470("§7The knight's metal shield rings — you are stunned!"), true);
                    return class_1269.field_5811;
                }
                Data d = data(sp);
                // Any attack ends Shadow Manifest, whatever the target.
                if (d.manifest) {
                    d.manifest = false;
                    sp.method_6016(class_1294.field_5904);
                    sp.method_7353(class_2561.method_43470("§cShadow Manifest ended by attacking."), true);
                }
                if (d.domainTicks > 0 && d.domainKind.equals("swords") && t instanceof class_1309 domainTarget) {
                    slashParticles((class_3218) w, sp, domainTarget);
                }
                if (sp.method_6047().method_31574(FLAME_SWORD) && t instanceof class_1309 target) {
                    igniteWhiteFire(target);
                    particles((class_3218) w, target.method_19538(), 16777215, 14);
                }
                if (d.aspect.equals("soul") && sp.method_6047().method_31574(SOUL_RAPER) && t instanceof class_1309 target1) {
                    target1.method_6016(class_1294.field_5907);
                    target1.method_6092(new class_1293(class_1294.field_5911, 40, 1, false, false, true));
                    target1.method_6092(new class_1293(class_1294.field_5909, 20, 0, false, false, true));
                    target1.method_5643(sp.method_48923().method_48831(), 4.0f);
                    particles((class_3218) w, target1.method_19538(), 1122986, 18);
                }
                if (d.aspect.equals("swords") && sp.method_6047().method_31573(class_3489.field_42611)) {
                    d.swordXp++;
                    int oldMastery = d.swordMastery;
                    // One mastery point per 20 qualifying hits, capped at 3, so mastery is maxed
                    // after 60 hits. The message appears only when the value changes.
                    d.swordMastery = Math.min(3, d.swordXp / 20);
                    if (d.swordMastery != oldMastery) sp.method_7353(class_2561.method_43470("§fPassive Sword Mastery increased to +" + d.swordMastery + " damage."), true);
                }
                if (d.aspect.equals("prediction") && t instanceof class_1309 target2) {
                    GUARDIAN_TARGETS.put(sp.method_5667(), target2.method_5667());
                    if (sp.method_6047().method_31574(SILVER_ARROW)) particles((class_3218) w, target2.method_19538(), 16724787, 10);
                }
                if (d.aspect.equals("prediction") && sp.field_6012 % 2 == 0) particles((class_3218) w, sp.method_19538(), 16724787);
            }
            return class_1269.field_5811;
        });
        ServerLivingEntityEvents.ALLOW_DAMAGE.register((entity, source, amount) -> {
            if (entity instanceof class_3222 ownerPlayer) {
                class_1297 sourceEntity = source.method_5529();
                // A summoned knight never damages its own owner. Knights missing from
                // SUMMONED_KNIGHTS, and other players, can still be hit by it.
                if (sourceEntity instanceof class_1632 attacker
                        && isColosseumKnight(attacker)
                        && SUMMONED_KNIGHTS.contains(attacker.method_5667())
                        && ownerPlayer.method_5667().equals(KNIGHT_OWNERS.get(attacker.method_5667()))) {
                    return false;
                }
            }
            // The checks below run in priority order. The first one that matches returns false and
            // cancels the damage, so a live guardian takes the hit before any domain, parry or
            // reflection applies.
            if (entity instanceof class_3222 p) {
                Data x = data(p);
                UUID gid = GUARDIANS.get(p.method_5667());
                // The guardian must be within the hitbox inflated by 8 and still alive; it takes
                // the full amount. If it is not found, the later checks still apply.
                if (gid != null) for (class_1297 candidate : p.method_37908().method_8333(p, p.method_5829().method_1014(8), e -> e.method_5667().equals(gid))) if (candidate instanceof class_1309 guard && guard.method_5805()) {
                    guard.method_5643(p.method_48923().method_48831(), amount);
                    particles((class_3218) p.method_37908(), guard.method_19538(), 12632256, 12);
                    return false;
                }
                if (x.domainTicks > 0 && x.domainKind.equals("prediction")) {
                    particles((class_3218) p.method_37908(), p.method_19538(), 16767487, 8);
                    return false;
                }
                // The swords domain only adds effects here and never cancels damage.
                if (x.domainTicks > 0 && x.domainKind.equals("swords")) {
                    class_1297 attackerEntity = source.method_5529();
                    if (attackerEntity instanceof class_1309 attacker) slashParticles((class_3218) p.method_37908(), attacker, p);
                }
                // During a parry, damage is cancelled even when there is no living attacker. The
                // counter-hit is 18 + 2 per mastery level, so mastery 3 deals 24.
                if (x.aspect.equals("swords") && x.parryUntil > p.field_6012) {
                    class_1297 attacker = source.method_5529();
                    if (attacker instanceof class_1309 l) {
                        l.method_5643(p.method_48923().method_48802(p), 18 + x.swordMastery * 2);
                        particles((class_3218) p.method_37908(), l.method_19538(), 16777215, 30);
                    }
                    particles((class_3218) p.method_37908(), p.method_19538(), 16777215, 30);
                    return false;
                }
                // While reflection is active, every hit is cancelled. A living attacker takes
                // max(4, 1.5 × amount): a hit of 2 returns 4, and a hit of 10 returns 15.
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
                // Holding the mirror returns the same amount, but only to a living attacker.
                // Otherwise the later checks still apply.
                if (x.aspect.equals("glass") && p.method_6047().method_31574(GLASS_MIRROR)) {
                    class_1297 attacker = source.method_5529();
                    if (attacker instanceof class_1309 l && l.method_5805()) {
                        l.method_5643(p.method_48923().method_48802(p), amount);
                        particles((class_3218) p.method_37908(), l.method_19538(), 10083839, 24);
                        return false;
                    }
                }
                // While dangerCooldown is still ahead of the tick counter, each hit has a 30%
                // chance to be dodged.
                if (x.aspect.equals("prediction") && x.dangerCooldown > p.field_6012 && p.method_59922().method_43057() < 0.30F) {
                    dodgeAnimation((class_3218) p.method_37908(), p);
                    return false;
                }
                return true;
            }
            return true;
        });
        UseBlockCallback.EVENT.register((p, w, h, hit) -> {
            // Runs only on the server side and only for server players.
            if (!w.field_9236 && p instanceof class_3222 sp) {
                class_1799 held = sp.method_5998(h);
                if (held.method_31574(WEAVER_MEMORY)) return useWeaverMemory(sp, h, hit);
                // The Dream prompt appears only for awakened players who are not already in the
                // dream world.
                if (w.method_8320(hit.method_17777()).method_26204() instanceof class_2244) {
                    Data d = data(sp);
                    if (isAwakened(d) && !sp.method_37908().method_27983().equals(DREAM_WORLD)) sp.method_7353(class_2561.method_43470("§5The Dream is calling. Use /dream enter to enter, or ignore this feeling."), false);
                }
            }
            return class_1269.field_5811;
        });
        UseItemCallback.EVENT.register((p, w, h) -> {
            if (!w.field_9236 && p instanceof class_3222 sp) {
                class_1799 stack = p.method_6047();
                if (stack.method_31574(GLASS_MIRROR)) {
                    // The cooldown is 360 ticks, which is 18 s at 20 ticks per second. The
                    // remaining time shown is the cooldown fraction × 18, and a use during
                    // cooldown fails.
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
                    // Adds up to 100, limited by the cap. The message shows the real gain: at
                    // 60/100 it reports +40. The bottle is used up even when nothing is added,
                    // except when method_7337 is set.
                    d.essence = Math.min(cap, d.essence + 100.0);
                    if (!sp.method_7337()) stack.method_7934(1);
                    sp.method_7353(class_2561.method_43470("§bSoul Essence restored: +" + (int) (d.essence - before) + " (" + (int) d.essence + "/" + (int) cap + ")"), true);
                    return class_1271.method_22427(stack);
                }
                // The Ender Ball is never consumed.
                if (stack.method_31574(ENDER_BALL)) { awaken(sp); return class_1271.method_22427(stack); }
                if (stack.method_31574(DREAMING_HEART)) { enterDream(sp); if (!sp.method_7337()) stack.method_7934(1); return class_1271.method_22427(stack); }
                // The sneaking state is passed on to choose the summon mode.
                if (stack.method_31574(COLOSSEUM_ECHO)) return summonColosseumKnight(sp, sp.method_5715());
            }
            return class_1271.method_22430(p.method_6047());
        });
        UseEntityCallback.EVENT.register((p, w, h, e, hit) -> {
            if (!w.field_9236 && p instanceof class_3222 sp) {
                // The Weaver's Memory takes precedence over the statue, Falling Sword and clone
                // handling.
                if (sp.method_5998(h).method_31574(WEAVER_MEMORY)) { applyWeaverMemory(sp, e); return class_1269.field_5812; }
                // Any armor stand whose name contains "statue", in any case, opens the ability
                // list.
                if (e instanceof class_1531 statue && statue.method_5797() != null && statue.method_5797().getString().toLowerCase(Locale.ROOT).contains("statue")) { showAspectAbilities(sp); return class_1269.field_5812; }
                if (e instanceof class_1542 sword && isDomainFallingSword(sword) && inActiveSwordDomain(sp.method_5682(), (class_3218) sp.method_37908(), sword.method_19538())) {
                    // The insert works on a copy that shrinks by the amount that fit. The sword
                    // entity keeps the leftover, and it is discarded with its contact-cooldown
                    // entry only when nothing is left.
                    class_1799 remainder = sword.method_6983().method_7972();
                    if (sp.method_31548().method_7394(remainder)) {
                        sword.method_6979(remainder);
                        if (remainder.method_7960()) { FALLING_SWORD_CONTACT_COOLDOWNS.remove(sword.method_5667()); sword.method_31472(); }
                        particles((class_3218) sp.method_37908(), sword.method_19538().method_1031(0, 0.35, 0), 16777215, 18);
                        sp.method_7353(class_2561.method_43470("§fYou pull the Falling Sword from the Swords Domain."), true);
                        return class_1269.field_5812;
                    }
                }
                // A swap happens only with the clone owned by this player; other players' clones
                // are ignored.
                if (e instanceof class_1531 as) for (Map.Entry<UUID, Data> entry : CLONES.entrySet()) if (entry.getValue().id.equals(as.method_5667()) && entry.getKey().equals(sp.method_5667())) { swapWithClone(sp, as); return class_1269.field_5812; }
            }
            return class_1269.field_5811;
        });
        ServerTickEvents.END_SERVER_TICK.register(s -> {
            // Per-player ticks run before the world-wide ticks on every server tick.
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
     * Strips one leading slash and compares without case. The first online Shadow-aspect player
     * whose non-empty code matches is killed, even if that player typed it. Returning true
     * suppresses the chat message.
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

    public static boolean commandsBlocked(class_3222 player) {
        // One player with an active swords or voice domain blocks commands for every player,
        // including that player.
        for (class_3222 owner : player.method_5682().method_3760().method_14571()) { Data d = data(owner); if (d.domainTicks > 0 && (d.domainKind.equals("swords") || d.domainKind.equals("voice"))) return true; }
        return false;
    }
}
