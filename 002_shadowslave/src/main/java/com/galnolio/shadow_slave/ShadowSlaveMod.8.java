/*
 * Runs two item abilities and the knight fights they lead to; knights exist only in the dream
 * world. An unowned Colosseum Knight hunts the nearest player and drops a Colosseum Echo when a
 * player kills it. Using the Echo summons a weaker, owned knight that guards its owner or a fixed
 * spot and attacks only non-players; its death puts the owner on a seven-minute summon cooldown.
 * Weaver's Memory either puts one of three timed trap states on an entity or places a trap block.
 * Static concurrent maps keyed by UUID or block position carry all state between the use handlers,
 * death handlers and tick loops.
 */
package com.galnolio.shadow_slave;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.fabricmc.api.ModInitializer;
import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_1293;
import net.minecraft.class_1294;
import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1304;
import net.minecraft.class_1309;
import net.minecraft.class_1324;
import net.minecraft.class_1531;
import net.minecraft.class_1542;
import net.minecraft.class_1632;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_1937;
import net.minecraft.class_2246;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_238;
import net.minecraft.class_243;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.class_3730;
import net.minecraft.class_3965;
import net.minecraft.class_5134;
import net.minecraft.class_5321;
import net.minecraft.class_7924;
import net.minecraft.class_8051;
import net.minecraft.server.MinecraftServer;

public final class ShadowSlaveMod implements ModInitializer {
    /**
     * Registry key for the shadow_slave:dream_world dimension; spawning, summoning, knight ticking
     * and Echo drops all compare a world's key against it.
     */
    private static final class_5321<class_1937> DREAM_WORLD =
            class_5321.method_29179(class_7924.field_41223, class_2960.method_60655("shadow_slave", "dream_world"));
    /**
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
     * Owner UUID to the owner's tick count at which summoning is allowed again. A missing entry
     * reads as 0, which means ready.
     */
    private static final Map<UUID, Integer> KNIGHT_COOLDOWNS = new ConcurrentHashMap<>();
    /**
     * Player UUID to the tick at which the taunt ends. tickCreativeKnightTaunts clears all three
     * taunt maps together once this is reached or the player goes offline.
     */
    private static final Map<UUID, Integer> CREATIVE_KNIGHT_PUNK_UNTIL = new ConcurrentHashMap<>();
    private static final Map<UUID, Integer> CREATIVE_KNIGHT_THROW_TICK = new ConcurrentHashMap<>();
    /**
     * The three WEAVER_ maps for trap states map a target's UUID to an expiry tick, counted in the
     * caster's tick count at the time of casting.
     */
    private static final Map<UUID, Integer> WEAVER_TRAPS = new ConcurrentHashMap<>();
    private static final Map<UUID, Integer> WEAVER_WIRE_TRAPS = new ConcurrentHashMap<>();
    private static final Map<UUID, Integer> WEAVER_INVERSE_SPELLS = new ConcurrentHashMap<>();
    /**
     * Player UUID to the selected trap mode: 0, 1 or 2, cycled by sneaking while using the item.
     */
    private static final Map<UUID, Integer> WEAVER_TRAP_MODE = new ConcurrentHashMap<>();
    private static final Map<UUID, Integer> WEAVER_TRAP_ESCAPE_PROGRESS = new ConcurrentHashMap<>();
    private static final Map<UUID, Boolean> WEAVER_TRAP_ESCAPE_SNEAKING = new ConcurrentHashMap<>();
    /**
     * Keyed by block position only, so a trap at the same coordinates in another world still
     * counts as occupied.
     */
    private static final Map<class_2338, PlacedWeaverTrap> PLACED_WEAVER_TRAPS = new ConcurrentHashMap<>();
    private static final Map<UUID, UUID> CREATIVE_KNIGHT_GRABBERS = new ConcurrentHashMap<>();
    /**
     * Tells a summoned knight from a wild one, so its death can start a cooldown instead of
     * dropping an Echo.
     */
    private static final Set<UUID> SUMMONED_KNIGHTS = ConcurrentHashMap.newKeySet();
    /**
     * Each armor piece is built from the same armor material, with its own slot type passed to
     * method_66332.
     */
    private static final class_1792 KNIGHT_HELMET = reg("knight_helmet", s -> new class_1792(s.method_66332(ShadowSlaveMod.KNIGHT_ARMOR_MATERIAL, class_8051.field_41934)));
    private static final class_1792 KNIGHT_CHESTPLATE = reg("knight_chestplate", s -> new class_1792(s.method_66332(ShadowSlaveMod.KNIGHT_ARMOR_MATERIAL, class_8051.field_41935)));
    private static final class_1792 KNIGHT_LEGGINGS = reg("knight_leggings", s -> new class_1792(s.method_66332(ShadowSlaveMod.KNIGHT_ARMOR_MATERIAL, class_8051.field_41936)));
    private static final class_1792 KNIGHT_BOOTS = reg("knight_boots", s -> new class_1792(s.method_66332(ShadowSlaveMod.KNIGHT_ARMOR_MATERIAL, class_8051.field_41937)));

    /**
     * Dropped by an unsummoned knight killed by a player in the dream world, and spent to summon
     * an owned knight.
     */
    public static final class_1792 COLOSSEUM_ECHO = reg("colosseum_echo", s -> new class_1792(s.method_7889(1)));

    /**
     * Has two uses: on an entity through applyWeaverMemory, and on a block face through
     * useWeaverMemory. Both set the same 10-tick item cooldown.
     */
    public static final class_1792 WEAVER_MEMORY = reg("weaver_memory", s -> new class_1792(s.method_7889(1)));

    private static final class PlacedWeaverTrap {
        /**
         * expiry is the world's method_75260 value plus 1,200 ticks at placement, and world
         * records which dimension the trap block was set in.
         */
        final class_5321<class_1937> world; final int mode; final UUID owner; final long expiry;
        PlacedWeaverTrap(class_5321<class_1937> w, int m, UUID o, long e) { world = w; mode = m; owner = o; expiry = e; }
    }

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
        knight.method_5665(class_2561.method_43470("Colosseum Knight"));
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
        // The stored tick is compared with the player's own tick counter.
        int ready = KNIGHT_COOLDOWNS.getOrDefault(p.method_5667(), 0);
        if (ready > p.field_6012) {
            // Adding 19 before dividing by 20 rounds up to whole seconds. For example, 8,400 ticks
            // left gives 8419 / 20 = 420 s, shown as 7m 0s, and 30 ticks left gives 49 / 20 = 2,
            // shown as 0m 2s.
            p.method_7353(class_2561.method_43470("§cThe Colosseum Knight is recovering. Cooldown: " + ((ready - p.field_6012 + 19) / 20 / 60) + "m " + ((ready - p.field_6012 + 19) / 20 % 60) + "s."), true);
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
            /* Use the owner's tick count when online, otherwise the killer's. */
            class_3222 ownerPlayer = killer.method_51469().method_8503().method_3760().method_14602(owner);
            // 8,400 ticks is the seven minutes named in the message at 20 ticks per second. The
            // value is relative to whichever tick counter is used here.
            KNIGHT_COOLDOWNS.put(owner, (ownerPlayer != null ? ownerPlayer.field_6012 : killer.field_6012) + 8400);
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
            KNIGHT_COOLDOWNS.put(owner, (p != null ? p.field_6012 : knight.field_6012) + 8400);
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
                // With no target the knight is skipped for this tick, including the follow step at
                // the end.
                if (target == null) continue;
                knight.method_5980(target);
                double dist = knight.method_5739(target);
                // Both attacks fire only on exact multiples of the knight's tick count, so the
                // loop must run every tick. At tick 400 both can fire, because 400 % 25 and 400 %
                // 80 are both 0.
                if (dist <= 3.2 && knight.field_6012 % 25 == 0) { damage(target, knight.method_48923().method_48812(knight), 8.0f); slashParticles(w, knight, target); }
                if (dist <= 15.0 && knight.field_6012 % 80 == 0) knightLongSlash(w, knight, target);
                // The knight walks back toward its owner only in follow mode and only when more
                // than five blocks away.
                if (ownerPlayer != null && guard == null && knight.method_5739(ownerPlayer) > 5.0f) knight.method_5942().method_6335(ownerPlayer, 1.1);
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
        for (class_1297 e : w.method_8333(knight, hitbox, z -> z instanceof class_1309 l && l.method_5805())) {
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
            case 0 -> { WEAVER_TRAPS.put(living.method_5667(), owner.field_6012 + 300); WEAVER_TRAP_ESCAPE_PROGRESS.put(living.method_5667(), 0); WEAVER_TRAP_ESCAPE_SNEAKING.put(living.method_5667(), false); living.method_6092(new class_1293(class_1294.field_5909, 300, 4, false, false, true)); }
            case 1 -> { WEAVER_WIRE_TRAPS.put(living.method_5667(), owner.field_6012 + 100); living.method_6092(new class_1293(class_1294.field_5909, 100, 2, false, false, true)); living.method_6092(new class_1293(class_1294.field_5899, 100, 0, false, false, true)); }
            default -> { WEAVER_INVERSE_SPELLS.put(living.method_5667(), owner.field_6012 + 80); living.method_6092(new class_1293(class_1294.field_5916, 80, 0, false, false, true)); }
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

}
