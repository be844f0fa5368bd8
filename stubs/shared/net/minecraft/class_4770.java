// Stand-in for Minecraft's fire block base (class_4770).
package net.minecraft;

public class class_4770 {
    /** The fire state for a position (soul fire above soul soil is not told apart). */
    public static class_2680 method_24416(class_1937 world, class_2338 pos) {
        return class_2246.field_10036.method_9564();
    }
}
