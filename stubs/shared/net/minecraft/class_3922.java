// Stand-in for Minecraft's campfire block (class_3922): its lit property.
package net.minecraft;

public class class_3922 {
    public static final class_2769<Boolean> field_17352 = new class_2769<>("lit", true);
}
