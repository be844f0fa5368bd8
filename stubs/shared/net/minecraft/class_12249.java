// Stand-in for Minecraft's render layer factories (class_12249).
package net.minecraft;

public final class class_12249 {
    private class_12249() {
    }

    /** A layer drawing the given texture (the mod uses it for its glowing bloom bones). */
    public static class_1921 method_75994(class_2960 texture) {
        return new class_1921("glowing " + texture);
    }
}
