// Stand-in for Minecraft 1.21.11's vanilla armour materials (class_1740): plain armour materials.
package net.minecraft;

import java.util.Map;

/**
 * Defines only iron, diamond and netherite, unlike Minecraft, which also has leather, chainmail,
 * gold, turtle and armadillo; each repair tag here matches no item.
 */
public final class class_1740 {
    public static final class_1741 field_7892 = of("iron", 15, 2, 6, 5, 2, 9, 0, 0);
    public static final class_1741 field_7889 = of("diamond", 33, 3, 8, 6, 3, 10, 2, 0);
    public static final class_1741 field_21977 = of("netherite", 37, 3, 8, 6, 3, 15, 3, 0.1f);

    private class_1740() {
    }

    private static class_1741 of(String id, int durability, int boots, int chest, int legs, int helmet, int enchantability,
            float toughness, float knockbackResistance) {
        return new class_1741(durability, Map.of(class_8051.field_41937, boots, class_8051.field_41936, legs,
                class_8051.field_41935, chest, class_8051.field_41934, helmet, class_8051.field_48838, chest),
                enchantability, class_3417.field_14862, toughness, knockbackResistance,
                new class_6862<>(class_2960.method_60656(id + "_repair"), i -> false),
                class_5321.method_29179(class_10191.field_55214, class_2960.method_60656(id)));
    }
}
