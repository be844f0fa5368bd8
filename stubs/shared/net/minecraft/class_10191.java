// Stand-in for Minecraft's equipment asset keys (class_10191): the key of the equipment asset registry.
package net.minecraft;

public class class_10191 {
    public static final class_5321<class_2378<class_2960>> field_55214 = class_5321.ofRegistry(class_2960.method_60656("equipment_asset"));
}
