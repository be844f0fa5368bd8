// Stand-in for Minecraft's status effect type (class_1291).
package net.minecraft;

public class class_1291 {
    private final class_4081 category;
    private final int color;

    public class_1291(class_4081 category, int color) {
        this.category = category;
        this.color = color;
    }

    /** Whether the effect acts on this tick (ticks = remaining duration). */
    public boolean method_5552(int ticks, int amplifier) {
        return false;
    }

    /** Acts on the entity; false removes the effect. */
    public boolean method_5572(class_3218 world, class_1309 entity, int amplifier) {
        return true;
    }
}
