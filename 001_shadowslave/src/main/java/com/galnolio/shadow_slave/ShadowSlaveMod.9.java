package com.galnolio.shadow_slave;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.fabricmc.api.ModInitializer;
import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_1271;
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
import net.minecraft.class_1657;
import net.minecraft.class_1738;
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
import net.minecraft.class_3965;
import net.minecraft.class_5134;
import net.minecraft.class_5321;
import net.minecraft.class_7924;
import net.minecraft.server.MinecraftServer;

public final class ShadowSlaveMod implements ModInitializer {
    private static final class_5321<class_1937> DREAM_WORLD = class_5321.method_29179(class_7924.field_41223, class_2960.method_60655("shadow_slave", "dream_world"));
    /**
     * Maps keyed by entity UUID. KNIGHT_OWNERS maps knight to owner, and KNIGHT_COOLDOWNS maps
     * owner to the absolute tick value at which a new summon is allowed.
     */
    private static final Map<UUID, UUID> KNIGHT_OWNERS = new ConcurrentHashMap<>();
    private static final Map<UUID, class_2338> KNIGHT_GUARD_POSITIONS = new ConcurrentHashMap<>();
    private static final Map<UUID, Integer> KNIGHT_COOLDOWNS = new ConcurrentHashMap<>();
    private static final Map<UUID, Integer> CREATIVE_KNIGHT_PUNK_UNTIL = new ConcurrentHashMap<>();
    private static final Map<UUID, Integer> CREATIVE_KNIGHT_THROW_TICK = new ConcurrentHashMap<>();
    private static final Map<UUID, Integer> WEAVER_TRAPS = new ConcurrentHashMap<>();
    private static final Map<UUID, Integer> WEAVER_WIRE_TRAPS = new ConcurrentHashMap<>();
    private static final Map<UUID, Integer> WEAVER_INVERSE_SPELLS = new ConcurrentHashMap<>();
    private static final Map<UUID, Integer> WEAVER_TRAP_MODE = new ConcurrentHashMap<>();
    private static final Map<UUID, Integer> WEAVER_TRAP_ESCAPE_PROGRESS = new ConcurrentHashMap<>();
    private static final Map<UUID, Boolean> WEAVER_TRAP_ESCAPE_SNEAKING = new ConcurrentHashMap<>();
    /**
     * Keyed by block position alone, so two worlds cannot hold a trap at the same coordinates at
     * once.
     */
    private static final Map<class_2338, PlacedWeaverTrap> PLACED_WEAVER_TRAPS = new ConcurrentHashMap<>();
    private static final Map<UUID, UUID> CREATIVE_KNIGHT_GRABBERS = new ConcurrentHashMap<>();
    private static final Set<UUID> SUMMONED_KNIGHTS = ConcurrentHashMap.newKeySet();

    private static final class_1792 KNIGHT_HELMET = reg("knight_helmet", new KnightArmorItem(class_1738.class_8051.field_41934));
    private static final class_1792 KNIGHT_CHESTPLATE = reg("knight_chestplate", new KnightArmorItem(class_1738.class_8051.field_41935));
    private static final class_1792 KNIGHT_LEGGINGS = reg("knight_leggings", new KnightArmorItem(class_1738.class_8051.field_41936));
    private static final class_1792 KNIGHT_BOOTS = reg("knight_boots", new KnightArmorItem(class_1738.class_8051.field_41937));

    public static final class_1792 COLOSSEUM_ECHO = reg("colosseum_echo", new class_1792(new class_1792.class_1793().method_7889(1)));
    public static final class_1792 WEAVER_MEMORY = reg("weaver_memory", new class_1792(new class_1792.class_1793().method_7889(1)));

    /**
     * Immutable record of one placed trap. The expiry is a world-time value, not a player tick.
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

    private static void spawnColosseumKnight(class_3218 w, class_2338 center, UUID owner, boolean summoned) {
        if (!w.method_27983().equals(DREAM_WORLD)) return;
        // Removes every Colosseum Knight within 8 blocks of the centre before the new one spawns.
        for (class_1297 e : w.method_8333(null, new class_238(center).method_1014(8), ShadowSlaveMod::isColosseumKnight)) e.method_31472();
        class_1632 knight = class_1299.field_6117.method_5883(w);
        if (knight == null) return;
        knight.method_5808(center.method_10263() + 0.5, center.method_10264(), center.method_10260() + 0.5, 0, 0);
        knight.method_5665(class_2561.method_43470("Colosseum Knight"));
        knight.method_5880(true);
        knight.method_5971();
        knight.method_5952(false);
        class_1324 hp = knight.method_5996(class_5134.field_23716);
        // Summoned knights get half the health of the unsummoned Dream World knight: 50 against
        // 100.
        float maxHealth = summoned ? 50 : 100;
        if (hp != null) hp.method_6192(maxHealth);
        knight.method_6033(maxHealth);
        knight.method_5673(class_1304.field_6169, new class_1799(KNIGHT_HELMET));
        knight.method_5673(class_1304.field_6174, new class_1799(KNIGHT_CHESTPLATE));
        knight.method_5673(class_1304.field_6172, new class_1799(KNIGHT_LEGGINGS));
        knight.method_5673(class_1304.field_6166, new class_1799(KNIGHT_BOOTS));
        knight.method_5673(class_1304.field_6173, new class_1799(class_1802.field_8371));
        knight.method_5673(class_1304.field_6171, new class_1799(class_1802.field_8255));
        for (class_1304 slot : class_1304.values()) knight.method_5946(slot, 0);
        w.method_8649(knight);
        // Only summoned knights are tracked. An untracked knight has no owner, so the tick loop
        // makes it hunt the nearest player.
        if (summoned) {
            SUMMONED_KNIGHTS.add(knight.method_5667());
            KNIGHT_OWNERS.put(knight.method_5667(), owner);
            if (owner != null) KNIGHT_GUARD_POSITIONS.put(knight.method_5667(), center);
        }
    }

    private static class_1271<class_1799> summonColosseumKnight(class_3222 p, boolean areaGuard) {
        if (!p.method_37908().method_27983().equals(DREAM_WORLD)) {
            p.method_7353(class_2561.method_43470("§cThe Colosseum Echo can only summon its knight in the Dream World."), true);
            return class_1271.method_22431(p.method_6047());
        }
        int ready = KNIGHT_COOLDOWNS.getOrDefault(p.method_5667(), 0);
        if (ready > p.field_6012) {
            // Adding 19 rounds the remaining ticks up to a whole second. 8400 ticks left gives
            // 8419 / 20 = 420 s, shown as "7m 0s"; 1 tick left shows "0m 1s" rather than 0s.
            p.method_7353(class_2561.method_43470("§cThe Colosseum Knight is recovering. Cooldown: " + (ready - p.field_6012 + 19) / 20 / 60 + "m " + ((ready - p.field_6012 + 19) / 20 % 60) + "s."), true);
            return class_1271.method_22431(p.method_6047());
        }
        // Linear scan for the knight this player owns. The loop depends on each owner having at
        // most one entry.
        UUID old = KNIGHT_OWNERS.entrySet().stream().filter(e -> e.getValue().equals(p.method_5667())).map(Map.Entry::getKey).findFirst().orElse(null);
        if (old != null) {
            class_1297 existing = ((class_3218) p.method_37908()).method_14190(old);
            if (existing != null && existing.method_5805()) {
                p.method_7353(class_2561.method_43470("§cYour Colosseum Knight is already guarding you or an area."), true);
                return class_1271.method_22431(p.method_6047());
            }
            // The recorded knight is dead or not found in this world, so its stale entries are
            // dropped before a new one is summoned.
            KNIGHT_OWNERS.remove(old);
            KNIGHT_GUARD_POSITIONS.remove(old);
            SUMMONED_KNIGHTS.remove(old);
        }
        class_2338 anchor = areaGuard ? class_2338.method_49638(p.method_19538().method_1019(p.method_5828(1).method_1021(8))) : p.method_24515();
        spawnColosseumKnight((class_3218) p.method_37908(), anchor, p.method_5667(), true);
        // The spawn always records a guard position when an owner is given. Removing it here makes
        // the knight follow the player instead of holding the spot.
        if (!areaGuard) KNIGHT_OWNERS.entrySet().stream().filter(e -> e.getValue().equals(p.method_5667())).map(Map.Entry::getKey).findFirst().ifPresent(KNIGHT_GUARD_POSITIONS::remove);
        if (!p.method_7337()) p.method_6047().method_7934(1);
        bossNotice(p, class_2561.method_43470(areaGuard ? "§7The Colosseum Knight is bound to guard this area." : "§7The Colosseum Knight rises to guard you. Sneak while using another Echo to guard an area."), 100);
        return class_1271.method_22427(p.method_6047());
    }

    private static void handleColosseumKnightDeath(class_1632 knight, class_3222 killer) {
        UUID id = knight.method_5667();
        UUID owner = KNIGHT_OWNERS.remove(id);
        KNIGHT_GUARD_POSITIONS.remove(id);
        boolean summoned = SUMMONED_KNIGHTS.remove(id);
        if (owner != null) {
            class_3222 ownerPlayer = killer.method_5682().method_3760().method_14602(owner);
            // 8400 ticks is 7 minutes at 20 ticks per second, matching the message below. The
            // killer's counter is used when the owner is offline.
            KNIGHT_COOLDOWNS.put(owner, (ownerPlayer != null ? ownerPlayer.field_6012 : killer.field_6012) + 8400);
        }
        // Only unsummoned knights drop an Echo, so summoned knights cannot be farmed for more
        // Echoes.
        if (!summoned && killer.method_37908().method_27983().equals(DREAM_WORLD)) {
            killer.method_37908().method_8649(new class_1542(killer.method_37908(), knight.method_23317(), knight.method_23318(), knight.method_23321(), new class_1799(COLOSSEUM_ECHO)));
            bossNotice(killer, class_2561.method_43470("§dThe Colosseum Knight leaves behind a Colosseum Echo."), 100);
        }
        if (summoned && owner != null) {
            class_3222 p = killer.method_5682().method_3760().method_14602(owner);
            if (p != null) bossNotice(p, class_2561.method_43470("§cYour Colosseum Knight has fallen. The Echo will recover for 7 minutes."), 100);
        }
    }

    private static void handleColosseumKnightNonPlayerDeath(class_1632 knight) {
        UUID id = knight.method_5667();
        UUID owner = KNIGHT_OWNERS.remove(id);
        KNIGHT_GUARD_POSITIONS.remove(id);
        if (SUMMONED_KNIGHTS.remove(id) && owner != null) {
            KNIGHT_COOLDOWNS.put(owner, knight.field_6012 + 8400);
            class_3222 p = knight.method_5682().method_3760().method_14602(owner);
            if (p != null) bossNotice(p, class_2561.method_43470("§cYour Colosseum Knight has fallen. The Echo will recover for 7 minutes."), 100);
        }
    }

    private static void tickCreativeKnightTaunts(MinecraftServer server) {
        // Iterates a copy of the keys because entries are removed inside the loop.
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
                    // Falls back to a fixed direction when the offset is almost zero, so the
                    // normalize below has a usable length.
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

    private static void tickColosseumKnights(MinecraftServer server) {
        for (class_3218 w : server.method_3738()) for (class_1297 e : w.method_27909()) if (isColosseumKnight(e) && e instanceof class_1632 knight) {
            // Knights found outside the Dream World are removed every tick.
            if (!w.method_27983().equals(DREAM_WORLD)) { knight.method_31472(); continue; }
            UUID owner = KNIGHT_OWNERS.get(knight.method_5667());
            class_3222 ownerPlayer = owner == null ? null : server.method_3760().method_14602(owner);
            class_2338 guard = KNIGHT_GUARD_POSITIONS.get(knight.method_5667());
            // An owned knight never keeps its owner as its target.
            if (ownerPlayer != null && knight.method_5968() == ownerPlayer) knight.method_5980(null);
            class_1309 target = null;
            // The anchor is the guard position if one is set, otherwise the owner's position,
            // otherwise the knight's own position.
            class_243 anchor = guard == null && ownerPlayer != null ? ownerPlayer.method_19538() : guard == null ? knight.method_19538() : class_243.method_24953(guard);
            if (owner == null) {
                class_1657 nearest = w.method_18459(knight.method_23317(), knight.method_23318(), knight.method_23321(), 20, false);
                if (nearest instanceof class_3222 spNearest) target = spNearest;
            } else {
                class_238 search = new class_238(anchor, anchor).method_1014(20);
                for (class_1297 candidate : w.method_8333(knight, search, z -> z instanceof class_1309 l && l.method_5805() && z != ownerPlayer && z != knight && !(z instanceof class_1531))) {
                    // Owned knights never pick players, only the non-player living entity closest
                    // to the anchor. class_1531 entities are excluded by the filter.
                    if (!(candidate instanceof class_3222) && (target == null || candidate.method_5707(anchor) < target.method_5707(anchor))) target = (class_1309) candidate;
                }
            }
            if (target == null) continue;
            knight.method_5980(target);
            double dist = knight.method_5739(target);
            // Both attacks are gated on the knight's own tick counter: the close hit every 25
            // ticks within 3.2 blocks, the long slash every 80 ticks within 15. They coincide
            // every 400 ticks.
            if (dist <= 3.2 && knight.field_6012 % 25 == 0) { target.method_5643(knight.method_48923().method_48812(knight), 8); slashParticles(w, knight, target); }
            if (dist <= 15 && knight.field_6012 % 80 == 0) knightLongSlash(w, knight, target);
            // Only knights that follow their owner move back toward the owner once they are more
            // than 5 blocks away. Area guards stay put.
            if (ownerPlayer != null && guard == null && knight.method_5739(ownerPlayer) > 5) knight.method_5942().method_6335(ownerPlayer, 1.1);
        }
    }

    private static void knightLongSlash(class_3218 w, class_1632 knight, class_1309 target) {
        class_243 start = knight.method_19538().method_1031(0, 1.35, 0);
        class_243 end = target.method_19538().method_1031(0, target.method_17682() * 0.55, 0);
        class_243 delta = end.method_1020(start);
        // The visual line is capped at 16 blocks. Below 0.1 the direction cannot be normalized, so
        // the slash is skipped.
        double length = Math.min(16, delta.method_1033());
        if (length < 0.1) return;
        class_243 dir = delta.method_1029();
        // Particles start 0.5 blocks out and are spaced 0.35 apart. A full 16-block slash draws 45
        // points.
        for (double d = 0.5; d <= length; d += 0.35) particles(w, start.method_1019(dir.method_1021(d)), 0xffffff, 3);
        // The hit area is the whole box spanning start to end, widened by 0.9. A diagonal slash
        // therefore reaches well beyond the drawn line.
        class_238 hitbox = new class_238(start, end).method_1009(0.9, 0.9, 0.9);
        for (class_1297 e : w.method_8333(knight, hitbox, z -> z instanceof class_1309 l && l.method_5805())) {
            class_1309 victim = (class_1309) e;
            // The extra effect is only applied when the first call on the victim returns true.
            if (victim.method_5643(knight.method_48923().method_48812(knight), 10)) victim.method_6092(new class_1293(class_1294.field_5909, 30, 1, false, false, true));
        }
        w.method_8396(null, knight.method_24515(), class_3417.field_14706, class_3419.field_15251, 1.1f, 1.5f);
    }

    private static void applyWeaverMemory(class_3222 owner, class_1297 target) {
        if (target == owner) return;
        int mode = WEAVER_TRAP_MODE.getOrDefault(owner.method_5667(), 0);
        // The mode is read before the cooldown check. A hit during the cooldown does nothing and
        // sends no message.
        if (owner.method_7357().method_7904(WEAVER_MEMORY)) return;
        if (target instanceof class_1309 living) {
            switch (mode) {
                // Durations are 300, 100 and 80 ticks, which is 15, 5 and 4 seconds. Expiries are
                // stored as the owner's tick plus that duration.
                case 0 -> { WEAVER_TRAPS.put(living.method_5667(), owner.field_6012 + 300); WEAVER_TRAP_ESCAPE_PROGRESS.put(living.method_5667(), 0); WEAVER_TRAP_ESCAPE_SNEAKING.put(living.method_5667(), false); living.method_6092(new class_1293(class_1294.field_5909, 300, 4, false, false, true)); }
                case 1 -> { WEAVER_WIRE_TRAPS.put(living.method_5667(), owner.field_6012 + 100); living.method_6092(new class_1293(class_1294.field_5909, 100, 2, false, false, true)); living.method_6092(new class_1293(class_1294.field_5899, 100, 0, false, false, true)); }
                default -> { WEAVER_INVERSE_SPELLS.put(living.method_5667(), owner.field_6012 + 80); living.method_6092(new class_1293(class_1294.field_5916, 80, 0, false, false, true)); }
            }
        } else { target.method_18799(class_243.field_1353); target.field_6037 = true; }
        particles((class_3218) owner.method_37908(), target.method_19538().method_1031(0, 1, 0), 0xd9b3ff, 32);
        // A 10-tick cooldown is shared with trap placement below.
        owner.method_7357().method_7906(WEAVER_MEMORY, 10);
        owner.method_7353(class_2561.method_43470("§dWeaver's Memory ensnares " + target.method_5477().getString() + " with a " + weaverTrapName(mode) + "."), true);
    }

    private static class_1269 useWeaverMemory(class_3222 p, class_1268 hand, class_3965 hit) {
        int mode = WEAVER_TRAP_MODE.getOrDefault(p.method_5667(), 0);
        if (p.method_5715()) {
            // A sneaking use only cycles the mode 0 → 1 → 2 → 0 and places nothing.
            mode = (mode + 1) % 3;
            WEAVER_TRAP_MODE.put(p.method_5667(), mode);
            p.method_7353(class_2561.method_43470("§dWeaver's Memory selected: §f" + weaverTrapName(mode) + "§d. Right-click the ground to place it."), true);
            return class_1269.field_5812;
        }
        // The trap goes in the block next to the clicked face, not in the clicked block.
        class_2338 pos = hit.method_17777().method_10093(hit.method_17780());
        if (!p.method_37908().method_8320(pos).method_26215() || !p.method_37908().method_8320(pos.method_10074()).method_26212(p.method_37908(), pos.method_10074())) {
            p.method_7353(class_2561.method_43470("§cThe trap needs an empty space on solid ground."), true);
            return class_1269.field_5814;
        }
        if (PLACED_WEAVER_TRAPS.containsKey(pos)) {
            p.method_7353(class_2561.method_43470("§cA Weaver trap is already here."), true);
            return class_1269.field_5814;
        }
        // Any mode other than 0 or 1 uses the third block. Modes only reach 0 to 2 through the
        // cycle above.
        class_2248 block = mode == 0 ? class_2246.field_10343 : mode == 1 ? class_2246.field_10589 : class_2246.field_22110;
        p.method_37908().method_8501(pos, block.method_9564());
        // Expiry is 1200 ticks of world time after placement, which is 60 seconds.
        PLACED_WEAVER_TRAPS.put(pos, new PlacedWeaverTrap(p.method_37908().method_27983(), mode, p.method_5667(), p.method_37908().method_8510() + 1200));
        p.method_7357().method_7906(WEAVER_MEMORY, 10);
        p.method_7353(class_2561.method_43470("§dPlaced Weaver trap: §f" + weaverTrapName(mode)), true);
        particles((class_3218) p.method_37908(), class_243.method_24953(pos), 0xd9b3ff, 18);
        return class_1269.field_5812;
    }

    /**
     * Unknown modes are named like mode 0.
     */
    private static String weaverTrapName(int mode) { return switch (mode) { case 1 -> "Wire Trap"; case 2 -> "Inverted Spell"; default -> "Cobweb Trap"; }; }
}
