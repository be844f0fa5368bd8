/*
 * Builds one of six citadel layouts by sending block placements to a caller-supplied Placer, in
 * coordinates relative to the structure's centre. plan first fills a cube with field_10124 above y
 * 0, lays a two-layer foundation for types 0, 3, 4 and 5, then dispatches to that type's design.
 * Designs are composed from box and room calls whose order matters: doorways, windows and hollows
 * are carved after the walls they cut through, which only opens them if the Placer lets a later
 * placement replace an earlier one. repairAccess re-emits just the pagoda ascent or the city house
 * doors.
 */
package com.galnolio.shadow_slave;

import net.minecraft.class_2246;
import net.minecraft.class_2248;
import net.minecraft.class_2323;
import net.minecraft.class_2350;
import net.minecraft.class_2510;
import net.minecraft.class_2680;
import net.minecraft.class_2756;

final class DreamCitadelDesigns {
    @FunctionalInterface
    interface Placer {
        /**
         * Called once per block, in emission order; the same position may be sent several times.
         */
        void put(int x, int y, int z, class_2680 state);
    }

    private final Placer placer;

    private DreamCitadelDesigns(Placer placer) {
        this.placer = placer;
    }

    static void generate(int type, Placer placer) {
        new DreamCitadelDesigns(placer).plan(type);
    }

    private void put(int x, int y, int z, class_2248 block) {
        placer.put(x, y, z, block.method_9564());
    }

    /**
     * Bounds are inclusive on every axis, so box(0,0,0,2,0,1) emits 3×1×2 = 6 blocks. If any lower
     * bound exceeds its upper bound, nothing is emitted.
     */
    private void box(int x1, int y1, int z1, int x2, int y2, int z2, class_2248 block) {
        for (int x = x1; x <= x2; x++) {
            for (int y = y1; y <= y2; y++) {
                for (int z = z1; z <= z2; z++) put(x, y, z, block);
            }
        }
    }

    /**
     * Walls run from y 1 to height along the four edges, and the roof at height+1 covers the whole
     * footprint. A one-wide, three-tall doorway of field_10124 is then cut at the midpoint of the
     * z1 wall, for example x 0 for room(-12,-12,12,12,…). Integer division rounds toward zero, so
     * a room from -16 to -10 gets its door at -13.
     */
    private void room(int x1, int z1, int x2, int z2, int height,
                      class_2248 wall, class_2248 roof) {
        box(x1, 1, z1, x2, height, z1, wall);
        box(x1, 1, z2, x2, height, z2, wall);
        box(x1, 1, z1, x1, height, z2, wall);
        box(x2, 1, z1, x2, height, z2, wall);
        box(x1, height + 1, z1, x2, height + 1, z2, roof);
        int door = (x1 + x2) / 2;
        box(door, 1, z1, door, 3, z1, class_2246.field_10124);
    }

    private void plan(int type) {
        // Half-size of the cleared area: type 4 gets 24, type 2 gets 38, type 1 gets 18, and every
        // other value gets 17.
        int radius = type == 4 ? 24 : type == 2 ? 38 : type == 1 ? 18 : 17;
        box(-radius, 1, -radius, radius, type == 1 ? 60 : 34, radius, class_2246.field_10124);
        // The pagoda and galleon get no foundation because they build their own masses below y 0.
        if (type != 1 && type != 2) {
            box(-radius, -2, -radius, radius, -1, radius, class_2246.field_10056);
            box(-radius, 0, -radius, radius, 0, radius, class_2246.field_10093);
        }

        switch (type) {
            case 0 -> blackTemple();
            case 1 -> skyPagoda();
            case 2 -> galleon();
            case 3 -> emeraldPalace();
            case 4 -> walledCity();
            case 5 -> jadePalace();
            // This is reached only after the clearing and foundation above have already been sent
            // to the Placer.
            default -> throw new IllegalArgumentException("Unknown citadel type: " + type);
        }
    }

    private void blackTemple() {
        box(-15, 0, -15, 15, 0, 15, class_2246.field_23873);
        room(-12, -12, 12, 12, 13, class_2246.field_23874, class_2246.field_28896);
        // Pilasters stand one block outside each wall line (±13) at five offsets, and each is
        // capped at y 13, level with the room's roof.
        for (int offset : new int[] {-12, -6, 0, 6, 12}) {
            for (int side : new int[] {-13, 13}) {
                box(offset, 1, side, offset, 12, side, class_2246.field_23873);
                put(offset, 13, side, class_2246.field_23876);
                box(side, 1, offset, side, 12, offset, class_2246.field_23873);
                put(side, 13, offset, class_2246.field_23876);
            }
        }
        // Stepped roof: half-widths 14, 12, 10, 8 at y 14 to 17.
        for (int tier = 0; tier < 4; tier++) {
            int r = 14 - tier * 2;
            box(-r, 14 + tier, -r, r, 14 + tier, r, class_2246.field_28896);
        }
        // Six free-standing pillars at x ±8 and z -8/0/8, each on a 3×3 base.
        for (int x : new int[] {-8, 8}) {
            for (int z : new int[] {-8, 0, 8}) {
                box(x - 1, 1, z - 1, x + 1, 1, z + 1, class_2246.field_28904);
                box(x, 2, z, x, 12, z, class_2246.field_23873);
            }
        }
        // A 7×6 slab is hollowed to 5×5, leaving a one-block frame around the entrance through the
        // front wall at z -12.
        box(-3, 1, -13, 3, 6, -12, class_2246.field_23876);
        box(-2, 1, -13, 2, 5, -12, class_2246.field_10124);
        box(-2, 0, -15, 2, 0, 10, class_2246.field_28896);
    }

    private void skyPagoda() {
        // Floating rock base that tapers downward, with loose shards around it,
        // then five stacked tiers with overhanging roofs and a spire.
        for (int y = -14; y <= 0; y++) {
            // The radius grows linearly with height: y -14 gives 2, y -7 gives 2 + 63/14 = 6, and
            // y 0 gives 11. The +8 in the circle test rounds out the edges.
            int r = 2 + ((y + 14) * 9 / 14);
            for (int x = -r; x <= r; x++) {
                for (int z = -r; z <= r; z++) {
                    if (x * x + z * z <= r * r + 8) {
                        put(x, y, z, y == 0 ? class_2246.field_9978 : class_2246.field_27114);
                    }
                }
            }
        }
        // Each shard is a 3×5 slab with one block hanging under its centre.
        for (int[] shard : new int[][] {{-16,-6,-9},{15,3,8},{-13,12,14},{12,-10,-14},{-5,21,-16},{16,28,-3}}) {
            box(shard[0]-1, shard[1], shard[2]-2, shard[0]+1, shard[1], shard[2]+2, class_2246.field_9978);
            put(shard[0], shard[1]-1, shard[2], class_2246.field_27114);
        }

        // Tier t has half-width 8-t and starts at y 9t, so the five tiers sit at y 0, 9, 18, 27
        // and 36. Each has a floor, walls six high, posts at the corners and mid-sides, and three
        // roof layers that step in from r+2 to r.
        for (int tier = 0; tier < 5; tier++) {
            int r = 8 - tier;
            int base = tier * 9;
            box(-r, base, -r, r, base, r, class_2246.field_9978);
            box(-r, base + 1, -r, r, base + 6, -r, class_2246.field_10087);
            box(-r, base + 1, r, r, base + 6, r, class_2246.field_10087);
            box(-r, base + 1, -r, -r, base + 6, r, class_2246.field_10087);
            box(r, base + 1, -r, r, base + 6, r, class_2246.field_10087);
            for (int x : new int[] {-r, 0, r}) for (int z : new int[] {-r, r}) {
                box(x, base + 1, z, x, base + 6, z, class_2246.field_10437);
            }
            for (int z : new int[] {-r, 0, r}) for (int x : new int[] {-r, r}) {
                box(x, base + 1, z, x, base + 6, z, class_2246.field_10437);
            }
            for (int roof = 0; roof < 3; roof++) {
                int edge = r + 2 - roof;
                box(-edge, base + 7 + roof, -edge, edge, base + 7 + roof, edge, class_2246.field_9978);
            }
            // Corner ornaments sit at ±(r+2) on the middle roof layer, which itself only reaches
            // r+1.
            for (int x : new int[] {-r - 2, r + 2}) for (int z : new int[] {-r - 2, r + 2}) {
                put(x, base + 8, z, class_2246.field_10153);
            }
        }
        // Stairs come after the tiers because they carve through the roofs and floors already
        // placed.
        pagodaStairs();
        // Opens the ground-tier front wall at z -8, three wide and four high.
        box(-1, 1, -8, 1, 4, -8, class_2246.field_10124);
        box(-1, 46, -1, 1, 48, 1, class_2246.field_10437);
        box(0, 49, 0, 0, 55, 0, class_2246.field_9978);
        put(0, 56, 0, class_2246.field_10153);
    }

    static void repairAccess(int type, Placer placer) {
        // Pagoda: clears the ascent route between tiers and re-places the stairs.
        // Walled city: re-places the house doors.
        DreamCitadelDesigns d = new DreamCitadelDesigns(placer);
        if (type == 1) {
            for (int tier = 0; tier < 4; tier++) {
                int inner = 7 - tier;
                // Clears the diagonal route from earlier layouts: x = -inner + min(step, 2·inner)
                // and z = -inner + max(0, step - 2·inner), for steps 1 to 8 only. For tier 0
                // (inner 7), step 3 gives (-4, 3, -7); since 2·inner ≥ 8 for every tier, z stays
                // at -inner on every cleared step.
                for (int step = 0; step <= 9; step++) {
                    int x = -inner + Math.min(step, inner * 2);
                    int z = -inner + Math.max(0, step - inner * 2);
                    if (step > 0 && step < 9) {
                        d.put(x, tier * 9 + step, z, class_2246.field_10124);
                    }
                }
            }
            d.pagodaStairs();
        } else if (type == 4) {
            // Uses the same house origins as walledCity, so each door lands at startX+3 on the
            // front wall.
            for (int x : new int[] {-16, 10}) {
                for (int z : new int[] {-17, -5, 7}) d.houseDoor(x + 3, z);
            }
        }
    }

    private void pagodaStairs() {
        int[][] route = new int[][] {{-2, -2}, {-1, -2}, {0, -2}, {1, -2}, {2, -2},
            {2, -1}, {2, 0}, {2, 1}, {2, 2}};
        // Each tier's flight starts at y base+1 and climbs one block per step. It runs +x along z
        // -2 for five steps and then +z along x 2, so the ninth step at base+9 meets the next
        // tier's floor.
        for (int tier = 0; tier < 4; tier++) {
            int base = tier * 9;
            for (int step = 0; step < route.length; step++) {
                int x = route[step][0], z = route[step][1], y = base + step + 1;
                // Steps 0 to 3 get field_11034, steps 4 to 7 get field_11035, and step 8 gets
                // field_11039.
                class_2350 facing = step < 4 ? class_2350.field_11034
                    : step < 8 ? class_2350.field_11035 : class_2350.field_11039;
                placer.put(x, y, z, class_2246.field_10245.method_9564()
                    .method_11657(class_2510.field_11571, facing));
                // Three blocks of field_10124 above each step cut headroom through the roof layers
                // and the next floor.
                box(x, y + 1, z, x, y + 3, z, class_2246.field_10124);
            }
            // A landing block beside the top step, with headroom cleared above it.
            put(1, base + 9, 2, class_2246.field_9978);
            box(1, base + 10, 2, 1, base + 12, 2, class_2246.field_10124);
        }
    }

    private void houseDoor(int x, int z) {
        // Sets the block under the door opening and, at y 3, the block over it, so the frame
        // matches regardless of what the room or street left there.
        put(x, 0, z, class_2246.field_10161);
        // Two-block-high door: lower half, then upper half.
        placer.put(x, 1, z, class_2246.field_10521.method_9564()
            .method_11657(class_2323.field_10938, class_2350.field_11035)
            .method_11657(class_2323.field_10946, class_2756.field_12607));
        placer.put(x, 2, z, class_2246.field_10521.method_9564()
            .method_11657(class_2323.field_10938, class_2350.field_11035)
            .method_11657(class_2323.field_10946, class_2756.field_12609));
        put(x, 3, z, class_2246.field_10161);
    }

    private void galleon() {
        // Hull tapering toward bow and stern, with a hollow interior below deck.
        for (int z = -36; z <= 36; z++) {
            // Beam half-width is 1 + (36 − |z|)/2, capped at 10: z 0 gives 10, z ±20 gives 9, and
            // z ±36 gives 1.
            int width = Math.min(10, 1 + (36 - Math.abs(z)) / 2);
            for (int y = -5; y <= 0; y++) {
                // The hull narrows one block per layer below y -1: y 0 and -1 use the full width,
                // y -2 uses width-1, and y -5 uses width-4, never below 0.
                int w = Math.max(0, width - Math.max(0, (-y - 1)));
                box(-w, y, z, w, y, z, y == -2 ? class_2246.field_10244 : class_2246.field_10075);
                // Layers y -3 to -1 are hollowed whenever w > 1, leaving a one-block shell around
                // the hold.
                if (y > -4 && y < 0 && w > 1) box(-w + 1, y, z, w - 1, y, z, class_2246.field_10124);
            }
            put(-width, 1, z, class_2246.field_10244);
            put(width, 1, z, class_2246.field_10244);
            if (width > 4) {
                put(-width + 2, 0, z, class_2246.field_9975);
                put(width - 2, 0, z, class_2246.field_9975);
            }
        }
        // The stern cabin spans z 18 to 29, with its doorway at x 0 on z 18.
        room(-7, 18, 7, 29, 5, class_2246.field_10075, class_2246.field_10244);
        for (int z : new int[] {20, 24, 28}) {
            for (int x : new int[] {-7, 7}) box(x, 2, z, x, 3, z + 1, class_2246.field_10087);
        }
        // Upper cabin: a block at y 6 to 9 is hollowed, given a back window at z 28, roofed at y
        // 10, and opened with a doorway at z 21.
        box(-5, 6, 21, 5, 9, 28, class_2246.field_10075);
        box(-4, 6, 22, 4, 8, 27, class_2246.field_10124);
        box(-3, 7, 28, 3, 8, 28, class_2246.field_10087);
        box(-6, 10, 20, 6, 10, 29, class_2246.field_10244);
        box(-1, 6, 21, 1, 8, 21, class_2246.field_10124);
        // Six steps climb from y 0 at z 12 to y 5 at z 17.
        for (int i = 0; i < 6; i++) box(-7, i, 12 + i, -6, i, 12 + i, class_2246.field_10075);
        for (int z : new int[] {-23, -4, 13}) {
            // The middle mast at z -4 is four blocks taller than the other two.
            int top = z == -4 ? 29 : 25;
            box(0, 1, z, 0, top, z, class_2246.field_10244);
            // Two yards and two sails per mast; the middle rows of each sail bulge outward.
            for (int sail = 0; sail < 2; sail++) {
                // The lower sail starts at y 8 with half-width 8, the upper at y 17 with
                // half-width 6; each yard sits on the row above its sail and is one block wider.
                int y = 8 + sail * 9, r = sail == 0 ? 8 : 6;
                box(-r - 1, y + 6, z, r + 1, y + 6, z, class_2246.field_9975);
                for (int sy = 0; sy < 6; sy++) {
                    int bow = sy == 0 || sy == 5 ? 0 : -1;
                    box(-r, y + sy, z + bow, r, y + sy, z + bow,
                        sy == 0 || sy == 5 ? class_2246.field_10146 : class_2246.field_10423);
                }
            }
            // A 4×2 strip off the +x side of each mast top.
            box(1, top - 1, z, 4, top, z, class_2246.field_10146);
        }
        // Posts with a top block on both rails at four points along the deck.
        for (int z : new int[] {-28, -12, 8, 27}) {
            for (int x : new int[] {-8, 8}) {
                box(x, 1, z, x, 3, z, class_2246.field_10244);
                put(x, 4, z, class_2246.field_16541);
            }
        }
        // Gangway: the rail at x -10 is opened for z -2 to 2 (where width is 10), with planking
        // out to x -13 and a lower step at x -14.
        box(-10, 1, -2, -10, 1, 2, class_2246.field_10124);
        box(-13, 0, -2, -9, 0, 2, class_2246.field_10075);
        box(-14, -1, -2, -14, -1, 2, class_2246.field_10075);
        // A spar on the centreline reaching out past the bow tip to z -38.
        box(0, 1, -38, 0, 2, -33, class_2246.field_10244);
    }

    private void emeraldPalace() {
        box(-15, 0, -15, 15, 0, 15, class_2246.field_9978);
        room(-12, -12, 12, 12, 11, class_2246.field_9978, class_2246.field_10205);
        // Columns sit on the wall lines (±12) at five offsets, with a top block at y 11 just under
        // the roof at y 12.
        for (int offset : new int[] {-12, -6, 0, 6, 12}) {
            for (int side : new int[] {-12, 12}) {
                box(offset, 1, side, offset, 10, side, class_2246.field_10234);
                box(side, 1, offset, side, 10, offset, class_2246.field_10234);
                put(offset, 11, side, class_2246.field_10205);
                put(side, 11, offset, class_2246.field_10205);
            }
        }
        // Three-wide windows from y 3 to 8, set between the columns.
        for (int offset : new int[] {-9, -3, 3, 9}) {
            for (int side : new int[] {-12, 12}) {
                box(offset - 1, 3, side, offset + 1, 8, side, class_2246.field_10087);
                box(side, 3, offset - 1, side, 8, offset + 1, class_2246.field_10087);
            }
        }
        // Pyramid: half-widths 8 down to 3 over y 13 to 18, alternating two blocks by layer.
        for (int y = 0; y < 6; y++) {
            int r = 8 - y;
            box(-r, 13 + y, -r, r, 13 + y, r, y % 2 == 0 ? class_2246.field_10234 : class_2246.field_9978);
        }
        box(0, 19, 0, 0, 21, 0, class_2246.field_10205);
        // A seven-wide entrance replaces the one-wide doorway that room cut.
        box(-3, 1, -12, 3, 6, -12, class_2246.field_10124);
        box(-2, 1, -15, 2, 1, -3, class_2246.field_10536);
        for (int x : new int[] {-8, 8}) {
            for (int z : new int[] {-8, 8}) {
                box(x, 1, z, x, 10, z, class_2246.field_10437);
                put(x, 10, z, class_2246.field_10174);
            }
        }
    }

    private void walledCity() {
        // Walled town: crenellated outer wall, paved streets, six houses,
        // corner towers, lamp posts and a paved central square.
        room(-22, -22, 22, 22, 6, class_2246.field_10056, class_2246.field_10124);
        for (int i = -22; i <= 22; i++) {
            for (int side : new int[] {-22, 22}) {
                // Crenellations: even i gets a merlon and odd i stays open. Java's % keeps the
                // sign, so -21 % 2 is -1 and negative odd positions stay open too.
                put(i, 7, side, i % 2 == 0 ? class_2246.field_10552 : class_2246.field_10124);
                put(side, 7, i, i % 2 == 0 ? class_2246.field_10552 : class_2246.field_10124);
            }
        }
        box(-3, 1, -22, 3, 4, -22, class_2246.field_10124);
        // Main street from the gate at z -24 to z 21, five wide.
        box(-2, 0, -24, 2, 0, 21, class_2246.field_10056);
        for (int z : new int[] {-11, 1, 13}) box(-21, 0, z - 1, 21, 0, z + 1, class_2246.field_10056);
        // Six 7×7 houses at x -16 or 10 and z -17, -5 or 7. room's doorway at (x1+x2)/2 equals
        // startX+3, the same spot houseDoor fills.
        for (int startX : new int[] {-16, 10}) {
            for (int startZ : new int[] {-17, -5, 7}) {
                room(startX, startZ, startX + 6, startZ + 6, 4, class_2246.field_10161, class_2246.field_9975);
                houseDoor(startX + 3, startZ);
                for (int cx : new int[] {startX, startX + 6}) for (int cz : new int[] {startZ, startZ + 6}) {
                    box(cx, 1, cz, cx, 4, cz, class_2246.field_10519);
                }
                // Windows in the front and back walls.
                box(startX + 1, 2, startZ, startX + 1, 3, startZ, class_2246.field_10087);
                box(startX + 5, 2, startZ, startX + 5, 3, startZ, class_2246.field_10087);
                box(startX + 2, 2, startZ + 6, startX + 4, 3, startZ + 6, class_2246.field_10087);
                // Four roof layers from y 5 to 8, each one block narrower on both x sides and full
                // length in z with a one-block overhang, giving a gable.
                for (int roof = 0; roof < 4; roof++) {
                    box(startX - 1 + roof, 5 + roof, startZ - 1, startX + 7 - roof,
                        5 + roof, startZ + 7, class_2246.field_10075);
                }
                box(startX + 5, 5, startZ + 4, startX + 5, 9, startZ + 4, class_2246.field_10056);
                // One lamp outside above the door, one inside at the house centre.
                put(startX + 2, 3, startZ - 1, class_2246.field_16541);
                put(startX + 3, 4, startZ + 3, class_2246.field_16541);
            }
        }
        // 5×5 towers at the four corners overlapping the outer wall, ten high with the roof at y
        // 11; merlons at y 12 sit only on their z-facing edges.
        for (int x : new int[] {-22, 18}) for (int z : new int[] {-22, 18}) {
            room(x, z, x + 4, z + 4, 10, class_2246.field_10056, class_2246.field_28896);
            for (int i = 0; i <= 4; i += 2) {
                put(x + i, 12, z, class_2246.field_10552);
                put(x + i, 12, z + 4, class_2246.field_10552);
            }
        }
        for (int x : new int[] {-5, 5}) for (int z : new int[] {-9, 9}) {
            box(x, 1, z, x, 3, z, class_2246.field_10093);
            put(x, 4, z, class_2246.field_16541);
        }
        // Central square.
        box(-3, 0, -3, 3, 0, 3, class_2246.field_10552);
    }

    private void jadePalace() {
        box(-16, 0, -16, 16, 0, 16, class_2246.field_10540);
        box(-13, 0, -13, 13, 0, 13, class_2246.field_9978);
        // Double walls: the outer room (±14) has its roof at y 12 and the inner room (±13) at y
        // 11, each with its own doorway at x 0.
        room(-14, -14, 14, 14, 11, class_2246.field_10540, class_2246.field_10540);
        room(-13, -13, 13, 13, 10, class_2246.field_9978, class_2246.field_9978);
        // Pilasters one block outside the outer wall.
        for (int offset : new int[] {-14, -7, 0, 7, 14}) {
            for (int side : new int[] {-15, 15}) {
                box(offset, 1, side, offset, 11, side, class_2246.field_23873);
                box(side, 1, offset, side, 11, offset, class_2246.field_23873);
            }
        }
        // Hollow upper storey on top of the main hall.
        box(-15, 12, -15, 15, 12, 15, class_2246.field_10540);
        // Upper storey: a ±7 shell is lined at ±6 with the second block and hollowed to ±5 up to y
        // 16, so the lining forms its ceiling at y 17 and the shell its roof at y 18. A wider cap
        // sits on top at y 19.
        box(-7, 13, -7, 7, 18, 7, class_2246.field_10540);
        box(-6, 13, -6, 6, 17, 6, class_2246.field_9978);
        box(-5, 13, -5, 5, 16, 5, class_2246.field_10124);
        box(-8, 19, -8, 8, 19, 8, class_2246.field_10540);
        // Six posts from y 1 to 10 at x ±10, with the different block at y 9, one below their top.
        for (int x : new int[] {-10, 10}) for (int z : new int[] {-10, 0, 10}) {
            box(x, 1, z, x, 10, z, class_2246.field_10437);
            put(x, 9, z, class_2246.field_10174);
        }
        for (int x : new int[] {-6, 6}) box(x, 1, -15, x, 7, -15, class_2246.field_22423);
        // The entrance cuts through both wall layers at z -14 and -13.
        box(-3, 1, -14, 3, 6, -13, class_2246.field_10124);
        box(-2, 1, -16, 2, 1, -3, class_2246.field_10338);
    }

}
