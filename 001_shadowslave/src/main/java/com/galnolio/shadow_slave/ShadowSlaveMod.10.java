package com.galnolio.shadow_slave;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.fabricmc.api.ModInitializer;
import net.minecraft.class_1293;
import net.minecraft.class_1294;
import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1304;
import net.minecraft.class_1309;
import net.minecraft.class_1324;
import net.minecraft.class_1542;
import net.minecraft.class_1628;
import net.minecraft.class_1657;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1829;
import net.minecraft.class_1834;
import net.minecraft.class_1934;
import net.minecraft.class_1937;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_238;
import net.minecraft.class_2388;
import net.minecraft.class_2390;
import net.minecraft.class_2398;
import net.minecraft.class_243;
import net.minecraft.class_2561;
import net.minecraft.class_2680;
import net.minecraft.class_2902;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_5134;
import net.minecraft.class_5321;
import net.minecraft.class_7924;
import net.minecraft.server.MinecraftServer;

import org.joml.Vector3f;

public final class ShadowSlaveMod implements ModInitializer {
    private static final class_5321<class_1937> DREAM_WORLD = class_5321.method_29179(class_7924.field_41223,
            class_2960.method_60655("shadow_slave", "dream_world"));
    /**
     * Each value is a deadline in the player's own tick count. For example, caught at age 1000
     * plus 300 means the effect ends at 1300.
     */
    private static final Map<UUID, Integer> WEAVER_TRAPS = new ConcurrentHashMap<>();
    private static final Map<UUID, Integer> WEAVER_WIRE_TRAPS = new ConcurrentHashMap<>();
    private static final Map<UUID, Integer> WEAVER_INVERSE_SPELLS = new ConcurrentHashMap<>();
    private static final Map<UUID, Integer> WEAVER_TRAP_ESCAPE_PROGRESS = new ConcurrentHashMap<>();
    private static final Map<UUID, Boolean> WEAVER_TRAP_ESCAPE_SNEAKING = new ConcurrentHashMap<>();
    private static final Map<UUID, Integer> CREATIVE_WEAVER_PUNK_UNTIL = new ConcurrentHashMap<>();
    /**
     * Keyed by position alone, so a trap at the same coordinates in another dimension replaces
     * this one.
     */
    private static final Map<class_2338, PlacedWeaverTrap> PLACED_WEAVER_TRAPS = new ConcurrentHashMap<>();
    private static final Set<String> DREAM_ENCOUNTERS = ConcurrentHashMap.newKeySet();
    private static final Set<UUID> WHITE_FIRE = ConcurrentHashMap.newKeySet();
    /**
     * Maps each sword to per-target cooldowns in ticks.
     */
    private static final Map<UUID, Map<UUID, Integer>> FALLING_SWORD_CONTACT_COOLDOWNS = new HashMap<>();

    public static final class_1792 FALLING_SWORD = reg("falling_sword", new class_1829(class_1834.field_8923,
            new class_1792.class_1793().method_57348(class_1829.method_57394(
                    class_1834.field_8923, 10, -2.4f))));

    /**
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
     * Only players flagged by the domain are reverted. Clearing the flag makes repeated calls
     * harmless.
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

    private static void triggerPlacedWeaverTrap(class_3222 viewer, class_2338 pos,
            PlacedWeaverTrap trap) {
        // Dimensions are compared by key reference. The owner never springs their own trap.
        if (trap.world != viewer.method_37908().method_27983() || trap.owner.equals(viewer.method_5667()))
            return;
        // The entry is removed and the block cleared before the effect is applied, so a trap fires
        // only once even if the player stays inside it.
        PLACED_WEAVER_TRAPS.remove(pos);
        viewer.method_37908().method_8501(pos, class_2246.field_10124.method_9564());
        switch (trap.mode) {
            case 0 -> {
                WEAVER_TRAPS.put(viewer.method_5667(), viewer.field_6012 + 300);
                WEAVER_TRAP_ESCAPE_PROGRESS.put(viewer.method_5667(), 0);
                WEAVER_TRAP_ESCAPE_SNEAKING.put(viewer.method_5667(), false);
                viewer.method_7353(class_2561.method_43470("§fA cobweb trap catches you! Mash Sneak (Shift) 8 times to escape."),
                        true);
            }
            case 1 -> {
                WEAVER_WIRE_TRAPS.put(viewer.method_5667(), viewer.field_6012 + 100);
                viewer.method_6092(new class_1293(class_1294.field_5909, 100, 2, false, false, true));
                viewer.method_6092(new class_1293(class_1294.field_5899, 100, 0, false, false, true));
                viewer.method_7353(class_2561.method_43470("§7A wire trap cuts into your legs."), true);
            }
            case 2 -> {
                WEAVER_INVERSE_SPELLS.put(viewer.method_5667(), viewer.field_6012 + 80);
                viewer.method_7353(class_2561.method_43470("§fAn inverted spell turns your controls around!"), true);
            }
            default -> {
            }
        }
        particles((class_3218) viewer.method_37908(), viewer.method_19538().method_1031(0, 1, 0), 0xd9b3ff, 32);
    }

    private static void tickPlacedWeaverTraps(MinecraftServer server) {
        // Removing entries while iterating is allowed here because the map is concurrent. A
        // trigger also removes the current entry.
        for (Map.Entry<class_2338, PlacedWeaverTrap> entry : PLACED_WEAVER_TRAPS.entrySet()) {
            class_2338 pos = entry.getKey();
            PlacedWeaverTrap trap = entry.getValue();
            class_3218 world = server.method_3847(trap.world);
            // Two clocks are in use. A placed trap's expiry is measured in world time, while the
            // per-player maps hold deadlines in that player's own tick count. Each mode expects
            // its own block at the position. A trap whose block was broken or replaced is dropped
            // without firing.
            if (world == null || trap.expiry <= world.method_8510() || !world.method_8320(pos).method_27852(
                    trap.mode == 0 ? class_2246.field_10343 : trap.mode == 1 ? class_2246.field_10589 : class_2246.field_22110)) {
                PLACED_WEAVER_TRAPS.remove(pos);
                continue;
            }
            for (class_3222 player : server.method_3760().method_14571()) {
                if (player.method_37908() == world && player.method_5829().method_994(new class_238(pos))) {
                    triggerPlacedWeaverTrap(player, pos, trap);
                    // Only one player per trap per tick, since a triggered trap is already
                    // removed.
                    break;
                }
            }
        }
    }

    private static void ensureDreamEncounters(class_3218 world) {
        String key = world.method_27983().method_29177().toString();
        // This runs at most once per dimension key while the server process runs. The set is only
        // in memory.
        if (!DREAM_ENCOUNTERS.add(key))
            return;
        // The seed comes from the world seed, so coordinates are the same every time for a given
        // world. Each offset falls in -600..600 inclusive.
        Random r = new Random(world.method_8412() ^ 0x57ea7eL);
        int baseX = r.nextInt(1201) - 600;
        int baseZ = r.nextInt(1201) - 600;
        class_2338 colosseum = new class_2338(baseX, 80, baseZ);
        buildColosseum(world, colosseum);
        spawnColosseumKnight(world, colosseum.method_10069(0, 0, 0), null, false);
        // The Weaver's cave sits 90 blocks along x and 20 along z from the colosseum, at the same
        // height.
        class_2338 weaverArena = new class_2338(baseX + 90, 80,
                baseZ + 20);
        buildWeaverCave(world, weaverArena);
        spawnWeaver(world, weaverArena.method_10069(0, 1, 0));
    }

    private static void buildWeaverCave(class_3218 world, class_2338 c) {
        int r = 10;
        for (int x = -r; x <= r; x++)
            for (int z = -r; z <= r; z++)
                for (int y = -1; y <= 8; y++) {
                    // Interior columns within radius 10 are cleared first. The ring at distances
                    // 9..11 and the full floor and ceiling layers are written afterward and
                    // overwrite them. Corners beyond distance 11 get only floor and ceiling.
                    double d = Math.sqrt(x * x + z * z);
                    class_2338 p = c.method_10069(x, y, z);
                    if (d <= r && y <= 7)
                        world.method_8501(p, class_2246.field_10124.method_9564());
                    if ((d >= r - 1 && d <= r + 1) || y == -1 || y == 8)
                        world.method_8501(p, class_2246.field_28900.method_9564());
                }
        // Places a grid of the mode-0 trap block every second block from -7 to 7, which gives 64
        // blocks.
        for (int x = -r + 3; x <= r - 3; x += 2)
            for (int z = -r + 3; z <= r - 3; z += 2)
                world.method_8501(c.method_10069(x, 0, z), class_2246.field_10343.method_9564());
        // The opening is cut after the walls so it is not overwritten. It is two blocks high at z
        // = -10.
        world.method_8501(c.method_10069(0, 0, -r), class_2246.field_10124.method_9564());
        world.method_8501(c.method_10069(0, 1, -r), class_2246.field_10124.method_9564());
    }

    private static void spawnWeaver(class_3218 world, class_2338 pos) {
        class_1628 weaver = (class_1628) class_1299.field_6079.method_5883(world);
        if (weaver == null)
            return;
        weaver.method_5808(pos.method_10263() + 0.5, pos.method_10264(), pos.method_10260() + 0.5, 0, 0);
        weaver.method_5665(class_2561.method_43470("The Weaver"));
        weaver.method_5880(true);
        weaver.method_5971();
        // The maximum is raised before the current value so that 100 is not held under the old
        // maximum.
        class_1324 hp = weaver.method_5996(class_5134.field_23716);
        if (hp != null)
            hp.method_6192(100);
        weaver.method_6033(100);
        world.method_8649(weaver);
    }

    /**
     * The Weaver is recognized only by its type and exact custom name.
     */
    private static boolean isWeaver(class_1297 e) {
        return e instanceof class_1628 && e.method_5797() != null && e.method_5797().getString().equals(
                "The Weaver");
    }

    /**
     * Weaver attacks run only in the dream world. Trap state is then advanced for every online
     * player in any world.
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
                    // The three attacks run on the Weaver's age: every 60, 100 and 160 ticks, each
                    // with its own range. At ages that are common multiples, several land on the
                    // same tick.
                    if (weaver.field_6012 % 60 == 0 && distance <= 22) {
                        // Dots run from the mouth toward the target every 0.35 starting at 0.5. At
                        // distance 10 that is 28 points with 2 particles each.
                        for (double s = .5; s < distance; s += .35)
                            particles(world, weaverMouth.method_1019(victimTarget.method_1020(weaverMouth).method_1029()
                                    .method_1021(s)), 0xffffff, 2);
                        world.method_8501(victim.method_24515(), class_2246.field_10343.method_9564());
                        // Being caught again resets escape progress and the 300-tick deadline.
                        WEAVER_TRAPS.put(victim.method_5667(), victim.field_6012 + 300);
                        WEAVER_TRAP_ESCAPE_PROGRESS.put(victim.method_5667(), 0);
                        WEAVER_TRAP_ESCAPE_SNEAKING.put(victim.method_5667(), false);
                        victim.method_7353(class_2561.method_43470(
                                "§fThe Weaver's strings wrap around you. Mash Sneak (Shift) 8 times to break free."),
                                true);
                    }
                    if (weaver.field_6012 % 100 == 0 && distance <= 18) {
                        WEAVER_WIRE_TRAPS.put(victim.method_5667(), victim.field_6012 + 100);
                        victim.method_6092(new class_1293(class_1294.field_5909, 100, 2, false, false,
                                true));
                        victim.method_6092(new class_1293(class_1294.field_5899, 100, 0, false, false,
                                true));
                        particles(world, victim.method_19538(), 0xffffff, 26);
                        victim.method_7353(class_2561.method_43470("§7A wire trap cuts into your legs."), true);
                    }
                    if (weaver.field_6012 % 160 == 0 && distance <= 20) {
                        WEAVER_INVERSE_SPELLS.put(victim.method_5667(), victim.field_6012 + 80);
                        victim.method_7353(class_2561.method_43470("§fThe Weaver inverts your camera."), true);
                        particles(world, victim.method_19538().method_1031(0, 1, 0), 0xffffff, 40);
                    }
                }
            }
        for (class_3222 p : server.method_3760().method_14571()) {
            Integer web = WEAVER_TRAPS.get(p.method_5667());
            if (web != null) {
                boolean expired = web <= p.field_6012;
                boolean nowSneaking = p.method_5715();
                boolean wasSneaking = WEAVER_TRAP_ESCAPE_SNEAKING.getOrDefault(p.method_5667(), false);
                int escape = WEAVER_TRAP_ESCAPE_PROGRESS.getOrDefault(p.method_5667(), 0);
                // Only a change from not sneaking to sneaking counts, so holding the key adds just
                // one. Eight presses free the player.
                if (nowSneaking && !wasSneaking) {
                    escape++;
                    WEAVER_TRAP_ESCAPE_PROGRESS.put(p.method_5667(), escape);
                    p.method_7353(class_2561.method_43470("§fEscape the cobweb: §d" + escape + "§f/8"), true);
                }
                WEAVER_TRAP_ESCAPE_SNEAKING.put(p.method_5667(), nowSneaking);
                boolean escaped = escape >= 8;
                if (expired || escaped) {
                    WEAVER_TRAPS.remove(p.method_5667());
                    WEAVER_TRAP_ESCAPE_PROGRESS.remove(p.method_5667());
                    WEAVER_TRAP_ESCAPE_SNEAKING.remove(p.method_5667());
                    p.method_7353(class_2561.method_43470(escaped ? "§aYou mash free of the Weaver's cobweb trap." :
                            "§aThe cobweb trap dissolves."), true);
                } else {
                    // This is refreshed every tick with a 25-tick duration, so it outlasts release
                    // by at most 25 ticks.
                    p.method_6092(new class_1293(class_1294.field_5909, 25, 4, false, false, true));
                    particles((class_3218) p.method_37908(), p.method_19538(), 0xffffff, 2);
                }
            }
            Integer wire = WEAVER_WIRE_TRAPS.get(p.method_5667());
            if (wire != null && wire <= p.field_6012)
                WEAVER_WIRE_TRAPS.remove(p.method_5667());
            Integer inverse = WEAVER_INVERSE_SPELLS.get(p.method_5667());
            if (inverse != null) {
                if (inverse <= p.field_6012) {
                    WEAVER_INVERSE_SPELLS.remove(p.method_5667());
                    p.method_7353(class_2561.method_43470("§aYour camera returns to normal."), true);
                p.method_7353(class_2561.method_43470("controls remain normal"), true);
                } else if (p.field_6012 % 5 == 0) {
                    p.method_36456(p.method_36454() + 180);
                    p.method_36457(-p.method_36455());
                    p.method_7353(class_2561.method_43470("controls are reversed"), true);
                }
            }
            Integer creativeTrap = CREATIVE_WEAVER_PUNK_UNTIL.get(p.method_5667());
            if (creativeTrap != null && creativeTrap > p.field_6012 && p.field_6012 % 20 == 0)
                p.method_7353(class_2561.method_43470("§fYou fell into my trap."), true);
            if (p.method_37908().method_27983().equals(DREAM_WORLD)) {
                for (class_1297 w : p.method_37908().method_8333(p, p.method_5829().method_1014(14),
                        ShadowSlaveMod::isWeaver)) {
                    if (!p.method_7337())
                        continue;
                    // The 100-tick window keeps this from repeating every tick. It also covers a
                    // second Weaver in range within the same tick, because the deadline is stored
                    // before that Weaver is reached.
                    Integer until = CREATIVE_WEAVER_PUNK_UNTIL.get(p.method_5667());
                    if (until != null && until > p.field_6012)
                        continue;
                    CREATIVE_WEAVER_PUNK_UNTIL.put(p.method_5667(), p.field_6012 + 100);
                    p.method_7336(class_1934.field_9215);
                    // Clears four equipment slots and the inventory slot at index field_7545.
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

    private static void tickFallingSwords(MinecraftServer server) {
        for (class_3218 world : server.method_3738())
            for (class_1297 entity : world.method_27909()) {
                if (!(entity instanceof class_1542 sword) || !isDomainFallingSword(sword))
                    continue;
                // Swords outside every active sword domain are removed. Their cooldown entries are
                // dropped with them so the map does not grow.
                if (!inActiveSwordDomain(server, world, sword.method_19538())) {
                    FALLING_SWORD_CONTACT_COOLDOWNS.remove(sword.method_5667());
                    sword.method_31472();
                    continue;
                }
                Map<UUID, Integer> contacts = FALLING_SWORD_CONTACT_COOLDOWNS.computeIfAbsent(sword.method_5667(),
                        k -> new HashMap<>());
                // Cooldowns count down once per tick and are removed at zero. A hit sets 12, so
                // one sword damages the same entity at most once every 12 ticks.
                contacts.replaceAll((id, cooldown) -> cooldown - 1);
                contacts.entrySet().removeIf(contact -> contact.getValue() <= 0);
                // Damage is dealt only while the sword is airborne and falling faster than 0.01
                // per tick.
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
                // The sword is moved only when it sits more than 0.08 above its resting height.
                // This avoids nudging it every tick.
                if (sword.method_23318() > y + 0.08)
                    sword.method_5859(sword.method_23317(), y + 0.04, sword.method_23321());
                sword.method_5875(true);
                sword.method_18799(class_243.field_1353);
                sword.method_6989();
            }
    }

    private static boolean isDomainFallingSword(class_1542 entity) {
        return entity.method_6983().method_31574(FALLING_SWORD) && entity.method_5797() != null
                && "§8Falling Sword of the Swords Domain".equals(entity.method_5797().getString());
    }

    private static boolean inActiveSwordDomain(MinecraftServer server, class_3218 world, class_243 pos) {
        for (class_3222 p : server.method_3760().method_14571()) {
            Data d = data(p);
            // The domain radius is 25 blocks, matching the ground particle disc.
            if (p.method_37908() == world && d.domainTicks > 0 && d.domainKind.equals("swords") && p.method_19538().method_1022(pos) <= 25.0)
                return true;
        }
        return false;
    }

    private static double groundSwordY(class_3218 world, class_1297 sword) {
        class_2338 p = sword.method_24515();
        int ground = world.method_8624(class_2902.class_2903.field_13197, p.method_10263(), p.method_10260());
        // For example, block y 64 with a surface height of 66 gives 66.04.
        return Math.max(p.method_10264(), ground) + 0.04;
    }

    private static void igniteWhiteFire(class_1309 entity) {
        WHITE_FIRE.add(entity.method_5667());
        entity.method_5639(4.0f);
    }

    private static void tickWhiteFire(MinecraftServer server) {
        // Iterates over a snapshot so entries can be removed during the loop.
        for (UUID id : new HashSet<>(WHITE_FIRE)) {
            class_1297 actual = null;
            for (class_3218 world : server.method_3738()) {
                class_1297 found = world.method_14190(id);
                if (found != null) {
                    actual = found;
                    break;
                }
            }
            // The entry is dropped when the entity is not found in any world, is not living, is
            // dead, or method_5799 holds.
            if (!(actual instanceof class_1309 living) || !living.method_5805() || living.method_5799()) {
                WHITE_FIRE.remove(id);
                if (actual instanceof class_1309 cleared)
                    cleared.method_5646();
                continue;
            }
            // Resetting the burn time every tick keeps it from running out while the entity is
            // tracked.
            living.method_5639(4.0f);
            if (living.field_6012 % 3 == 0)
                particles((class_3218) living.method_37908(), living.method_19538(), 0xffffff, 5);
        }
    }

    private static class_2390 dust(int color) {
        // Splits 0xRRGGBB into channels from 0 to 1. For example, 0xff8000 gives 1.0, about 0.502,
        // and 0.0.
        return new class_2390(new Vector3f(((color >> 16) & 255) / 255f, ((color >> 8) & 255) / 255f,
                (color & 255) / 255f), 1);
    }

    private static void particles(class_3218 w, class_243 p, int color) {
        particles(w, p, color, 18);
    }

    private static void particles(class_3218 w, class_243 p, int color, int d) {
        // p is treated as a foot position, and particles appear one block above it.
        w.method_14199(dust(color), p.field_1352, p.field_1351 + 1, p.field_1350, d, .5, .7, .5, .02);
    }

    private static void shadowFloorParticles(class_3218 w, class_243 p, int count) {
        w.method_14199(dust(0x080808), p.field_1352, p.field_1351 + .04, p.field_1350, count, .32, .015, .32, .012);
    }

    private static void groundDomainParticles(class_3218 w, class_243 c, int color, String kind) {
        int r = 25;
        // This covers about 1,960 columns in a disc of radius 25. Each column spawns one dust
        // particle at its surface.
        for (int x = -r; x <= r; x++)
            for (int z = -r; z <= r; z++)
                if (x * x + z * z <= r * r) {
                    class_2338 topPos = class_2338.method_49637(c.field_1352 + x, c.field_1351,
                            c.field_1350 + z);
                    class_2338 ground = w.method_8598(class_2902.class_2903.field_13197,
                            topPos);
                    double px = ground.method_10263() + .5, py = ground.method_10264() + .04, pz = ground.method_10260() + .5;
                    w.method_14199(dust(color), px, py, pz, 1, 0, 0, 0, 0);
                    // Roughly one column in four also gets block particles, and the block depends
                    // on kind.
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

}
