// Stand-in for Minecraft's static registries (class_7923).
package net.minecraft;

/**
 * Holds five registries, while Minecraft's class holds every built-in registry.
 */
public final class class_7923 {
    public static final class_2378<class_1792> field_41178 = new class_2378<>(class_7924.field_41197);
    public static final class_2378<class_1291> field_41174 = new class_2378<>(class_5321.ofRegistry(class_2960.method_60656("mob_effect")));
    public static final class_2378<class_1741> field_48976 = new class_2378<>(class_5321.ofRegistry(class_2960.method_60656("armor_material")));

    // ---- 1.21.11 (002)
    public static final class_2378<class_1299<?>> field_41177 = new class_2378<>(class_7924.field_41266);
    public static final class_2378<class_2248> field_41175 = new class_2378<>(class_7924.field_41254);

    private class_7923() {
    }
}
