// Stand-in for Minecraft's stairs block (class_2510): its facing property.
package net.minecraft;

public class class_2510 {
    public static final class_2769<class_2350> field_11571 = new class_2769<>("facing", class_2350.NORTH);
}
