/*
 * Keeps the Dream world's saved citadel state. Each 512-block grid cell has one seeded candidate
 * spot, and a player coming near it creates a site record whose blocks are queued and placed a few
 * hundred per tick. A finished site is claimed by standing on its central lodestone for a minute.
 * After that, the owner's square domain grows from believers and deaths and is outlined with
 * particles. The static tick runs discovery, building, claims, believers and boundaries on fixed
 * intervals, and the shared construction queue and building field allow only one site to be built
 * at a time.
 */
package com.galnolio.shadow_slave;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

import net.minecraft.class_10741;
import net.minecraft.class_1297;
import net.minecraft.class_1309;
import net.minecraft.class_1646;
import net.minecraft.class_18;
import net.minecraft.class_2246;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2390;
import net.minecraft.class_2561;
import net.minecraft.class_2680;
import net.minecraft.class_2902;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_4284;
import net.minecraft.class_6908;
import net.minecraft.server.MinecraftServer;

public final class DreamCitadels extends class_18 {
    /**
     * SPACING is the side of each survey cell in blocks; COUNT caps how many sites one player may
     * own.
     */
    private static final int SPACING = 512, COUNT = 14;
    /**
     * Indexed by Site.type, so this order decides which design index gets which name; the type
     * codec's range is tied to this length, which keeps NAMES[site.type] in bounds.
     */
    private static final String[] NAMES = {"Lightless Black Temple", "Ivory Sky Pagoda", "Ocean Galleon", "Emerald Palace", "Walled City", "Jade Palace"};
    /**
     * Only the site list is persisted under "citadels"; claims, the construction queue and
     * building start empty after loading, so an unfinished site is replanned in full by discover.
     */
    private static final Codec<DreamCitadels> CODEC = Site.CODEC.listOf().fieldOf("citadels").codec().xmap(DreamCitadels::new, state -> state.sites);
    private static final class_10741<DreamCitadels> TYPE = new class_10741<>("shadow_slave_citadels", DreamCitadels::new, CODEC, class_4284.field_45077);
    private final List<Site> sites;
    /**
     * In-progress claims keyed by player UUID; each Claim counts ticks toward 1200.
     */
    private final Map<UUID, Claim> claims = new HashMap<>();
    /**
     * Pending placements for the one site in building, filled by plan or repairAccess and drained
     * in FIFO order by build.
     */
    private final Deque<Placement> construction = new ArrayDeque<>();
    /**
     * Site being built or repaired, or null; while it is set, discover is skipped, so only one
     * site's blocks are ever queued.
     */
    private Site building;

    private DreamCitadels() { this(List.of()); }
    private DreamCitadels(List<Site> sites) {
        // Copied into a mutable list because discover appends to it, and the no-argument
        // constructor passes an immutable List.of().
        this.sites = new ArrayList<>(sites);
    }

    public static DreamCitadels get(class_3218 world) {
        return world.method_17983().method_17924(TYPE);
    }

    /**
     * Does nothing until the Dream world is loaded. Building and claims run every tick, believers
     * every 100 ticks, and discovery and boundaries every 20, with discovery paused while a build
     * is active.
     */
    public static void tick(MinecraftServer server) {
        class_3218 world = server.method_3847(ShadowSlaveMod.dreamWorldKey());
        if (world == null) return;
        DreamCitadels state = get(world);
        if (world.method_75260() % 20L == 0L && state.building == null) state.discover(world);
        state.build(world);
        state.tickClaims(world);
        if (world.method_75260() % 100L == 0L) state.tickBelievers(world);
        if (world.method_75260() % 20L == 0L) state.drawBoundaries(world);
    }

    /**
     * True only in the Dream world and only inside a ready, owned domain, because contains rejects
     * unfinished or unowned sites.
     */
    public static boolean isProtected(class_3218 world, double x, double z) {
        if (!world.method_27983().equals(ShadowSlaveMod.dreamWorldKey())) return false;
        return get(world).sites.stream().anyMatch(s -> s.contains(x, z));
    }

    /** Returns the domains of owned citadels that contain the entity's position. */
    public static List<Domain> domainsAt(class_1297 entity) {
        // An entity outside the Dream world, or whose level is not a class_3218, gets an empty
        // list.
        if (!(entity.method_73183() instanceof class_3218 world) || !world.method_27983().equals(ShadowSlaveMod.dreamWorldKey())) return List.of();
        // Servants are copied with Set.copyOf, so later setServant calls do not alter a returned
        // Domain.
        return get(world).sites.stream()
            .filter(s -> s.contains(entity.method_23317(), entity.method_23321()))
            .map(s -> new Domain(s.owner, s.aspect, Set.copyOf(s.servants), s.x, s.z)).toList();
    }

    public static boolean ownsDomain(class_3222 player) {
        class_3218 world = player.method_51469().method_8503().method_3847(ShadowSlaveMod.dreamWorldKey());
        // False when the Dream world is missing; otherwise true if any site names this player as
        // owner.
        return world != null && get(world).owned(player.method_5667()) > 0L;
    }

    /**
     * Applies to every site the owner holds, so all their domains share one servant list. Returns
     * false and saves nothing when no site matches. Adding a present servant or removing an absent
     * one leaves the set unchanged.
     */
    public static boolean setServant(class_3222 owner, UUID servant, boolean accepted) {
        class_3218 world = owner.method_51469().method_8503().method_3847(ShadowSlaveMod.dreamWorldKey());
        if (world == null) return false;
        DreamCitadels state = get(world);
        boolean found = false;
        for (Site site : state.sites) if (site.owner.equals(owner.method_5667().toString())) {
            found = true;
            if (accepted) site.servants.add(servant.toString()); else site.servants.remove(servant.toString());
        }
        if (found) state.method_80();
        return found;
    }

    /** A domain snapshot; an entity is allied when it is the owner or one of the owner's servants. */
    public record Domain(String owner, String aspect, Set<String> servants, int x, int z) {
        /**
         * Compares UUID strings, the same form stored in Site.owner and servants.
         */
        public boolean allied(class_1297 entity) { String id = entity.method_5667().toString(); return owner.equals(id) || servants.contains(id); }
    }

    /** Keeps each site's aspect in line with its owner and grows domains for each unique villager inside. */
    private void tickBelievers(class_3218 world) {
        // Only online players are resynced; an offline owner's sites keep the aspect stored at the
        // last sync or claim.
        for (class_3222 player : world.method_18456()) {
            String owner = player.method_5667().toString(), aspect = ShadowSlaveMod.playerAspect(player);
            for (Site site : sites) if (site.owner.equals(owner) && !site.aspect.equals(aspect)) { site.aspect = aspect; method_80(); }
        }
        // A villager adds growth to each overlapping site only once, since believers.add returns
        // false for a known UUID. +100 growth widens the domain by one block (size = 50 +
        // growth/100). At 45000 growth, new villagers are no longer recorded because the check
        // short-circuits first.
        for (class_1297 entity : world.method_27909()) if (entity instanceof class_1646 villager && villager.method_5805()) {
            for (Site site : sites) if (!site.soulOrShadow() && site.growth < 45000 && site.contains(villager.method_23317(), villager.method_23321())
                && site.believers.add(villager.method_5667().toString())) { site.growth = Math.min(45000, site.growth + 100); method_80(); }
        }
    }

    /** Deaths inside an owned domain grow it: any death for Soul/Shadow, villager deaths for other aspects. */
    public static void onDeath(class_1309 entity) {
        // Only deaths in the Dream world count.
        if (!(entity.method_73183() instanceof class_3218 world) || !world.method_27983().equals(ShadowSlaveMod.dreamWorldKey())) return;
        DreamCitadels state = get(world);
        for (Site site : state.sites) if (site.growth < 45000 && site.contains(entity.method_23317(), entity.method_23321())) {
            // 10 growth is 0.1 block and 25 is 0.25 block of width; a non-villager death in
            // another aspect gives 0 and triggers no save.
            int gain = site.soulOrShadow() ? 10 : (entity instanceof class_1646 ? 25 : 0);
            // Example: growth 44990 plus 25 is clamped to 45000, a width of 500.
            if (gain > 0) { site.growth = Math.min(45000, site.growth + gain); state.method_80(); }
        }
    }

    /** Draws the visible square perimeter for every owned domain near a player. */
    private void drawBoundaries(class_3218 world) {
        class_2390 dust = new class_2390(0x9D83FF, 1.2F);
        for (class_3222 viewer : world.method_18456()) for (Site site : sites) if (site.ready && !site.owner.isEmpty()) {
            // Edges lie half the width from the block centre x + .5; e.g. x = 100 at growth 0
            // gives radius 25, minX 75.5 and maxX 125.5.
            double radius = site.size() / 2.0, minX = site.x + .5 - radius, maxX = site.x + .5 + radius, minZ = site.z + .5 - radius, maxZ = site.z + .5 + radius;
            // Render only the portion of each edge near the viewer.
            for (int side = 0; side < 4; side++) {
                // Sides 0 and 1 run along X at fixed minZ and maxZ; sides 2 and 3 run along Z at
                // fixed minX and maxX.
                boolean alongX = side < 2; double fixed = side == 0 ? minZ : side == 1 ? maxZ : side == 2 ? minX : maxX;
                // Skips an edge whose line is more than 48 blocks from the viewer across it.
                if (Math.abs((alongX ? viewer.method_23321() : viewer.method_23317()) - fixed) > 48.0) continue;
                double view = alongX ? viewer.method_23317() : viewer.method_23321();
                // Clips to a window of about 96 blocks around the viewer, so even a 500-wide edge
                // draws only about 97 points per pass.
                double start = Math.max(alongX ? minX : minZ, Math.floor(view - 48.0)), end = Math.min(alongX ? maxX : maxZ, Math.ceil(view + 48.0));
                for (double along = start; along <= end; along++) {
                    double x = alongX ? along : fixed, z = alongX ? fixed : along; int bx = (int)Math.floor(x), bz = (int)Math.floor(z);
                    // Skip unloaded chunks so a particle never forces a load.
                    if (!world.method_8393(Math.floorDiv(bx, 16), Math.floorDiv(bz, 16))) continue;
                    // Each point sits 0.2 above that column's heightmap surface.
                    double y = world.method_8624(class_2902.class_2903.field_13202, bx, bz) + 0.2;
                    // Sent to this viewer only, so each player sees only the segments near them.
                    world.method_14166(viewer, dust, true, true, x, y, z, 1, 0, 0, 0, 0);
                    // When the viewer is more than 3 blocks above or below the surface point, a
                    // second particle at their own height keeps the edge visible.
                    if (Math.abs(viewer.method_23318() - y) > 3.0) world.method_14166(viewer, dust, true, true, x, viewer.method_23318() + .2, z, 1, 0, 0, 0, 0);
                }
            }
        }
    }

    /**
     * At most one site is started per call: the first qualifying candidate sets building and
     * returns.
     */
    private void discover(class_3218 world) {
        for (class_3222 player : world.method_18456()) if (player.method_5805() && !player.method_7325()) {
            // The player's cell; the 3×3 cells around it are checked because a neighbouring cell's
            // candidate can still be in range.
            int cx = Math.floorDiv(player.method_24515().method_10263(), SPACING), cz = Math.floorDiv(player.method_24515().method_10260(), SPACING);
            for (int dx = -1; dx <= 1; dx++) for (int dz = -1; dz <= 1; dz++) {
                class_2338 candidate = candidate(world, cx + dx, cz + dz);
                // Only candidates within 160 blocks on both axes count.
                if (Math.abs(player.method_23317() - candidate.method_10263()) > 160 || Math.abs(player.method_23321() - candidate.method_10260()) > 160) continue;
                Site existing = sites.stream().filter(s -> s.x == candidate.method_10263() && s.z == candidate.method_10260()).findFirst().orElse(null);
                // Skip finished sites; older ready sites only get their access repaired, others are planned in full.
                if (existing != null && existing.ready && existing.accessRevision >= 1) continue;
                // A ready site at accessRevision 0 gets only the access repair queued; build sets
                // the revision to 1 once the queue empties, so the repair runs once.
                if (existing != null && existing.ready) { building = existing; Site site = existing; DreamCitadelDesigns.repairAccess(site.type, (x, y, z, state) -> put(site, x, y, z, state)); return; }
                // Only a missing record is created here; an existing but unready one, whose build
                // was abandoned, falls through and is planned again from scratch.
                if (existing == null) {
                    int ground = world.method_8624(class_2902.class_2903.field_13202, candidate.method_10263(), candidate.method_10260());
                    class_2338 below = new class_2338(candidate.method_10263(), ground - 1, candidate.method_10260());
                    boolean ocean = world.method_8320(below).method_27852(class_2246.field_10382) && world.method_23753(below).method_40220(class_6908.field_36509);
                    // Ocean sites become galleons; land sites cycle through the other designs.
                    int type = ocean ? 2 : new int[]{0, 1, 3, 4, 5}[Math.floorMod(cx + dx + 3 * (cz + dz), 5)];
                    // The sky pagoda floats 64 blocks above the ground; every site stays below the build limit.
                    int y = type == 1 ? Math.min(ground + 64, world.method_31600() - 64) : Math.min(ground, world.method_31600() - 36);
                    // Land example: cell (1, 2) gives floorMod(1 + 6, 5) = 2, picking design 3.
                    // The new site is unowned and not ready.
                    existing = new Site(candidate.method_10263(), y, candidate.method_10260(), type, "", false);
                    // Saved right away, so the chosen type and height persist even if the build is
                    // abandoned.
                    sites.add(existing); method_80();
                }
                building = existing; plan(existing); return;
            }
        }
    }

    /**
     * Deterministic per world seed and cell, so discover and show always agree. Points stay 128
     * blocks inside each cell: span is 256, so cell 2 gives x in 1152..1407.
     */
    private static class_2338 candidate(class_3218 world, int cx, int cz) {
        Random random = new Random(world.method_8412() ^ (long)cx * 341873128712L ^ (long)cz * 132897987541L);
        int jitter = 128, span = SPACING - 2 * jitter;
        return new class_2338(cx * SPACING + jitter + random.nextInt(span), 0, cz * SPACING + jitter + random.nextInt(span));
    }

    private void build(class_3218 world) {
        if (building == null) return;
        // Abandon the build when no player is near; otherwise place up to 768 blocks per tick.
        boolean nearby = world.method_18456().stream().anyMatch(p -> Math.abs(p.method_23317() - building.x) < 192 && Math.abs(p.method_23321() - building.z) < 192);
        // Queued blocks are dropped and the site stays unready, or at revision 0 for a repair, so
        // discover queues everything again, including blocks already placed, when a player
        // returns.
        if (!nearby) { construction.clear(); building = null; return; }
        for (int i = 0; i < 768 && !construction.isEmpty(); i++) {
            Placement next = construction.removeFirst();
            world.method_8652(next.pos, next.state, 18);
        }
        // Completing either a new build or a repair marks the site ready at access revision 1 and
        // frees discover to start another.
        if (construction.isEmpty()) { building.ready = true; building.accessRevision = 1; building = null; method_80(); }
    }

    /**
     * Queues the block's default state.
     */
    private void put(Site s, int x, int y, int z, class_2248 block) { put(s, x, y, z, block.method_9564()); }

    private void put(Site s, int x, int y, int z, class_2680 state) {
        // Offsets are relative to the site origin; because the queue is FIFO, a later placement at
        // the same spot overwrites an earlier one.
        construction.addLast(new Placement(new class_2338(s.x + x, s.y + y, s.z + z), state));
    }

    private void box(Site s, int x1, int y1, int z1, int x2, int y2, int z2, class_2248 block) {
        // Inclusive on all three axes; e.g. (-1,1,-1) to (1,3,1) queues 27 blocks.
        for (int x=x1; x<=x2; x++) for (int y=y1; y<=y2; y++) for (int z=z1; z<=z2; z++) put(s,x,y,z,block);
    }

    /**
     * Queues four walls from y 1 to h, a roof layer at h+1, and a 1×3 air doorway at the x
     * midpoint of the z1 wall, queued after the wall so it replaces it.
     */
    private void room(Site s, int x1, int z1, int x2, int z2, int h, class_2248 wall, class_2248 roof) {
        box(s,x1,1,z1,x2,h,z1,wall); box(s,x1,1,z2,x2,h,z2,wall); box(s,x1,1,z1,x1,h,z2,wall); box(s,x2,1,z1,x2,h,z2,wall);
        box(s,x1,h+1,z1,x2,h+1,z2,roof); int door=(x1+x2)/2; box(s,door,1,z1,door,3,z1,class_2246.field_10124);
    }

    private void plan(Site s) {
        // The design is queued first, so the heart and the cleared 3×3×3 space above it win at the
        // centre.
        DreamCitadelDesigns.generate(s.type, (x, y, z, block) -> put(s, x, y, z, block));
        // Central lodestone heart with cleared space above it.
        put(s,0,0,0,class_2246.field_23261); box(s,-1,1,-1,1,3,1,class_2246.field_10124);
    }

    /** A citadel is claimed by standing on its central lodestone for a full minute. */
    private void tickClaims(class_3218 world) {
        // Drops claims of players no longer in this world, so leaving resets progress.
        claims.keySet().removeIf(claimant -> world.method_18456().stream().noneMatch(p -> p.method_5667().equals(claimant)));
        for (class_3222 player : world.method_18456()) {
            // Qualifies within 1.5 blocks of the heart's centre on each horizontal axis, with feet
            // within 1.25 of the block above the lodestone.
            Site site = sites.stream().filter(s -> s.ready && s.owner.isEmpty()
                && Math.abs(player.method_23317() - (s.x + .5)) <= 1.5 && Math.abs(player.method_23321() - (s.z + .5)) <= 1.5
                && Math.abs(player.method_23318() - (s.y + 1)) <= 1.25).findFirst().orElse(null);
            UUID id = player.method_5667();
            // Stepping off, dying or failing the method_7325 check ends progress; the message is
            // sent only if a claim was running.
            if (site == null || !player.method_5805() || player.method_7325()) {
                Claim interrupted = claims.remove(id);
                if (interrupted != null) player.method_7353(class_2561.method_43470("§cCitadel claim interrupted. Remain at the central lodestone for a full minute."), true);
                continue;
            }
            // Claiming requires the player to qualify and to own fewer than 14 citadels.
            if (!ShadowSlaveMod.canClaimCitadel(player) || owned(id) >= COUNT) {
                claims.remove(id);
                // Repeat the reason every 60 ticks.
                if (world.method_75260() % 60L == 0L) player.method_7353(class_2561.method_43470(owned(id) >= COUNT ? "§cYou already own 14 citadels." : "§eReach Core level 15 and finish your active trial before claiming a citadel."), true);
                continue;
            }
            Claim claim = claims.get(id);
            // Moving to a different heart restarts the count from zero.
            if (claim == null || claim.site != site) { claim = new Claim(site); claims.put(id, claim); }
            // Progress is shown every 20 ticks; e.g. tick 400 prints 20/60.
            if (++claim.ticks % 20 == 0) player.method_7353(class_2561.method_43470("§6Claiming " + NAMES[site.type] + ": " + (claim.ticks / 20) + "/60 seconds"), true);
            // One full minute of uninterrupted standing claims the site.
            if (claim.ticks >= 1200) {
                // Carry the owner's servants over from their other citadels.
                for (Site ownedSite : sites) if (ownedSite.owner.equals(id.toString())) site.servants.addAll(ownedSite.servants);
                // The servant merge runs before ownership changes, so only previously owned sites
                // feed it; owner and aspect then take the claimer's UUID string and current
                // aspect.
                site.owner = id.toString();
                site.aspect = ShadowSlaveMod.playerAspect(player);
                claims.remove(id); method_80();
                ShadowSlaveMod.becomeSupreme(player);
                player.method_7353(class_2561.method_43470("§6Claimed " + NAMES[site.type] + "! Citadels: " + owned(id) + "/14. A 50 × 50 domain surrounds its heart."), false);
                world.method_8396(null, new class_2338(site.x, site.y, site.z), net.minecraft.class_3417.field_14703,
                    net.minecraft.class_3419.field_15248, 1.0f, 0.7f);
            }
        }
    }

    /**
     * Counts every site whose owner string matches; used for the 14-site cap and messages.
     */
    private long owned(UUID id) { return sites.stream().filter(s -> s.owner.equals(id.toString())).count(); }

    /** Bonus capacity equals the domain area added beyond 50 × 50 across ready owned citadels, capped at 500. */
    public static int essenceBonus(class_3222 player) {
        class_3218 world = player.method_51469().method_8503().method_3847(ShadowSlaveMod.dreamWorldKey());
        if (world == null) return 0;
        String owner = player.method_5667().toString();
        long addedArea = 0L;
        for (Site site : get(world).sites) if (site.ready && site.owner.equals(owner)) {
            // Added area is (50 + g/100)² − 2500 = g + g²/10000; e.g. growth 400 gives width 54
            // and 2916 − 2500 = 416.
            long growth = site.growth;
            // Area added beyond 50×50, scaled by 10,000 to stay in integer math.
            addedArea += 10_000L * growth + growth * growth;
            // Returns early once the total reaches 500 blocks of area; growth 1000 alone (width
            // 60, area 1100) already yields 500.
            if (addedArea >= 5_000_000L) return 500;
        }
        // Integer division floors the result; zero growth everywhere returns 0.
        return (int)(addedArea / 10_000L);
    }

    /** Death releases all of the player's citadels and resets their growth, believers and servants. */
    public static void releaseOnDeath(class_3222 player) {
        class_3218 dream = player.method_51469().method_8503().method_3847(ShadowSlaveMod.dreamWorldKey());
        if (dream == null) return;
        DreamCitadels state = get(dream);
        String owner = player.method_5667().toString(); int released = 0;
        for (Site site : state.sites) if (site.owner.equals(owner)) {
            // Sites stay ready and keep position and type, so they can be claimed again; growth 0
            // shrinks the domain back to 50 × 50.
            site.owner = ""; site.aspect = ""; site.growth = 0; site.believers.clear(); site.servants.clear(); released++;
        }
        // Also cancels any claim in progress.
        state.claims.remove(player.method_5667());
        if (released > 0) { state.method_80(); player.method_7353(class_2561.method_43470("§cDeath released your " + released + " citadels. Their hearts can now be reclaimed."), false); }
    }

    public static int show(class_3222 player) {
        class_3218 world = player.method_51469().method_8503().method_3847(ShadowSlaveMod.dreamWorldKey());
        // Returns 0 without messages when the Dream world is missing, 1 otherwise.
        if (world == null) return 0;
        DreamCitadels state = get(world);
        player.method_7353(class_2561.method_43470("§6Citadels: " + state.owned(player.method_5667()) + "/14. Stand above an unowned central lodestone for 60 uninterrupted seconds at level 15+."), false);
        // Y is shown one above the heart, where the claimer stands.
        for (Site s : state.sites) if (s.owner.equals(player.method_5667().toString()))
            player.method_7353(class_2561.method_43470("§a" + NAMES[s.type] + " at " + s.x + ", " + (s.y+1) + ", " + s.z + " §dDomain: " + String.format(java.util.Locale.ROOT, "%.2f × %.2f", s.size(), s.size())), false);
        player.method_7353(class_2561.method_43470("§7Domains grow from 50 × 50 to 500 × 500. Most Aspects gain +1 block per unique villager welcomed and +0.25 per villager death inside. Soul/Shadow instead gain +0.1 per living-entity death. Growth is per citadel; violet particles mark the edges."), false);
        player.method_7353(class_2561.method_43470("§bSupreme Soul Essence: 1,000 base + " + essenceBonus(player) + "/500 domain bonus. Each additional square block of domain area adds 1 capacity; unexpanded citadels add no bonus."), false);
        // Point toward the candidate site in the player's own survey cell.
        int cx = Math.floorDiv(player.method_24515().method_10263(), SPACING), cz = Math.floorDiv(player.method_24515().method_10260(), SPACING);
        // Only the player's own cell is reported, not the eight neighbours that discover checks.
        class_2338 nearest = candidate(world, cx, cz);
        player.method_7353(class_2561.method_43470("§eDream survey: explore near X " + nearest.method_10263() + ", Z " + nearest.method_10260() + ". Citadels are scattered throughout the Dream; ocean sites become galleons."), false);
        return 1;
    }

    private record Placement(class_2338 pos, class_2680 state) {}
    /**
     * Holds the site reference so a change of heart is detected by identity.
     */
    private static final class Claim { final Site site; int ticks; Claim(Site site) { this.site = site; } }
    /**
     * One saved citadel: fixed origin and design type, plus mutable owner, readiness, aspect,
     * growth, believers, servants and access revision.
     */
    private static final class Site {
        /**
         * Missing optional fields load as unowned, unready, zero growth and access revision 0; a
         * ready record without access_revision is therefore queued for repair by discover.
         */
        static final Codec<Site> CODEC = RecordCodecBuilder.create(i -> i.group(Codec.INT.fieldOf("x").forGetter(s->s.x), Codec.INT.fieldOf("y").forGetter(s->s.y),
            Codec.INT.fieldOf("z").forGetter(s->s.z), Codec.intRange(0, NAMES.length-1).fieldOf("type").forGetter(s->s.type),
            Codec.STRING.optionalFieldOf("owner", "").forGetter(s->s.owner), Codec.BOOL.optionalFieldOf("ready", false).forGetter(s->s.ready),
            Codec.STRING.optionalFieldOf("aspect", "").forGetter(s->s.aspect), Codec.intRange(0, 45000).optionalFieldOf("growth", 0).forGetter(s->s.growth),
            Codec.STRING.listOf().optionalFieldOf("believers", java.util.List.of()).forGetter(s->new ArrayList<>(s.believers)),
            Codec.STRING.listOf().optionalFieldOf("servants", java.util.List.of()).forGetter(s->new ArrayList<>(s.servants)),
            Codec.INT.optionalFieldOf("access_revision", 0).forGetter(s->s.accessRevision)).apply(i, Site::new));
        final int x,y,z,type; String owner; boolean ready; String aspect; int growth; final Set<String> believers; final Set<String> servants; int accessRevision;
        Site(int x,int y,int z,int type,String owner,boolean ready){this(x,y,z,type,owner,ready,"",0,java.util.List.of(),java.util.List.of(),0);}
        /**
         * Lists are copied into HashSets so adds skip duplicates and the decoded lists are never
         * mutated.
         */
        Site(int x,int y,int z,int type,String owner,boolean ready,String aspect,int growth,java.util.List<String> believers,java.util.List<String> servants,int accessRevision){this.x=x;this.y=y;this.z=z;this.type=type;this.owner=owner;this.ready=ready;this.aspect=aspect;this.growth=growth;this.believers=new HashSet<>(believers);this.servants=new HashSet<>(servants);this.accessRevision=accessRevision;}
        /**
         * Width in blocks: growth 0 gives 50 and 45000 gives 500.
         */
        double size(){ return 50.0 + growth/100.0; }
        /**
         * Inclusive square test around the block centre; unfinished or unowned sites contain
         * nothing.
         */
        boolean contains(double px,double pz){ return ready && !owner.isEmpty() && Math.abs(px-(x+.5))<=size()/2 && Math.abs(pz-(z+.5))<=size()/2; }
        boolean soulOrShadow(){ return aspect.equals("soul") || aspect.equals("shadow"); }
    }
}
