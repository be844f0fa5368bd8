// Stand-in for Minecraft's voxel shape (class_265): one box inside a block, or empty.
package net.minecraft;

public class class_265 {
    public static final class_265 EMPTY = new class_265(0, 0, 0, 0, 0, 0);
    public static final class_265 FULL = new class_265(0, 0, 0, 1, 1, 1);
    public final class_238 box;

    public class_265(double x1, double y1, double z1, double x2, double y2, double z2) {
        box = new class_238(x1, y1, z1, x2, y2, z2);
    }

    public boolean method_1110() {
        return this == EMPTY;
    }
}
