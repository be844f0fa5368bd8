// Stand-in for Minecraft's door block (class_2323): its facing and half properties.
package net.minecraft;

public class class_2323 {
    public static final class_2769<class_2350> field_10938 = new class_2769<>("facing", class_2350.NORTH);
    public static final class_2769<class_2756> field_10946 = new class_2769<>("half", class_2756.field_12607);
}
