// Stand-in for Minecraft's colour functions (class_9848) on packed ARGB ints.
package net.minecraft;

public final class class_9848 {
    private class_9848() {
    }

    /** The grey of a colour (luminance weights), alpha kept. */
    public static int method_61333(int argb) {
        int grey = Math.round(((argb >> 16) & 255) * 0.3f + ((argb >> 8) & 255) * 0.59f + (argb & 255) * 0.11f);
        return (argb & 0xFF000000) | grey << 16 | grey << 8 | grey;
    }
}
