// Stand-in for Minecraft's armour material (class_1741) and, as of 1.21.1, its texture layer (class_9196).
package net.minecraft;

import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

public class class_1741 {
    private int durability;
    private Map<class_8051, Integer> defense = Map.of();
    private int enchantability;
    private class_6880<class_3414> equipSound;
    private float toughness;
    private float knockbackResistance;
    private class_6862<class_1792> repairTag;
    private class_5321<class_2960> assetId;

    /** The 1.21.11 armour material (a record there): its eight components. */
    public class_1741(int durability, Map<class_8051, Integer> defense, int enchantability, class_6880<class_3414> equipSound,
            float toughness, float knockbackResistance, class_6862<class_1792> repairTag, class_5321<class_2960> assetId) {
        this.durability = durability;
        this.defense = defense;
        this.enchantability = enchantability;
        this.equipSound = equipSound;
        this.toughness = toughness;
        this.knockbackResistance = knockbackResistance;
        this.repairTag = repairTag;
        this.assetId = assetId;
    }

    public int comp_3166() {
        return durability;
    }

    public Map<class_8051, Integer> comp_2298() {
        return defense;
    }

    public int comp_3167() {
        return enchantability;
    }

    public class_6880<class_3414> comp_2300() {
        return equipSound;
    }

    public float comp_2303() {
        return toughness;
    }

    public float comp_2304() {
        return knockbackResistance;
    }

    public class_6862<class_1792> comp_2301() {
        return repairTag;
    }

    public class_5321<class_2960> comp_3168() {
        return assetId;
    }
    /**
     * Keeps none of its arguments in this stub, unlike the game's 1.21.1 armour material record,
     * so every getter here returns zero, null or the empty defense map.
     */
    public class_1741(Map<class_1738.class_8051, Integer> defense, int enchantability, class_6880<class_3414> equipSound,
            Supplier<class_1856> repair, List<class_9196> layers, float toughness, float knockbackResistance) {
    }

    public static class class_9196 {
        public class_9196(class_2960 id) {
        }
    }
}
