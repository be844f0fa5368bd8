// Stand-in for Minecraft's vanilla biome tags (class_6908).
package net.minecraft;

public class class_6908 {
    /**
     * Membership here is a name test, not tag data.
     */
    public static final class_6862<class_2960> field_36509 = new class_6862<>(class_2960.method_60656("is_ocean"), b -> b.method_12832().contains("ocean"));
    public static final class_6862<class_2960> field_36512 = new class_6862<>(class_2960.method_60656("is_mountain"), b -> b.method_12832().contains("peaks"));
}
