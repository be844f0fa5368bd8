// Stand-in for Minecraft's math functions (class_3532).
package net.minecraft;

public final class class_3532 {
    private class_3532() {
    }

    public static int method_15357(double d) {
        return (int) Math.floor(d);
    }

    public static double method_15349(double a, double b) {
        // Exact Math.atan2, unlike the game's table-based approximation.
        return Math.atan2(a, b);
    }
}
