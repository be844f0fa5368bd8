// Stand-in for Minecraft's direction (class_2350): south (field_11035), the other horizontal ones and up.
package net.minecraft;

public enum class_2350 {
    field_11035(0, 0, 1), field_11039(-1, 0, 0), NORTH(0, 0, -1), field_11034(1, 0, 0), UP(0, 1, 0);

    final int dx;
    final int dy;
    final int dz;

    class_2350(int dx, int dy, int dz) {
        this.dx = dx;
        this.dy = dy;
        this.dz = dz;
    }

    /** The horizontal direction an entity with this yaw faces (yaw 0 = south). */
    static class_2350 fromYaw(float yaw) {
        return values()[Math.floorMod(Math.round(yaw / 90f), 4)];
    }
}
