// Stand-in for Minecraft's item (class_1792) and its settings (class_1793).
package net.minecraft;

import java.util.HashMap;
import java.util.Map;

public class class_1792 {
    final int maxCount;
    final int maxDamage;
    private final class_9285 modifiers;

    public class_1792(class_1793 settings) {
        maxCount = settings.maxDamage > 0 ? 1 : settings.maxCount;
        maxDamage = settings.maxDamage;
        modifiers = settings.modifiers;
        components = Map.copyOf(settings.components);
        sword = settings.sword;
        armorType = settings.armorType;
    }

    // ---- 1.21.11 (002)
    final Map<class_9331<?>, Object> components;
    final boolean sword;
    private final class_8051 armorType;

    /** The item's default components. */
    public class_9323 method_57347() {
        return new class_9323(components);
    }

    public class_1839 method_7853(class_1799 stack) {
        return class_1839.field_8952;
    }

    public class_9285 method_7844() {
        return modifiers;
    }

    public int method_7881(class_1799 stack, class_1309 user) {
        return 0;
    }

    /** The item's own use (after UseItemCallback passed): armour is worn, swapping out what was in its slot. */
    public class_1269 method_7836(class_1937 world, class_1657 user, class_1268 hand) {
        if (armorType == null) return class_1269.field_5811;
        class_1799 worn = user.method_6118(armorType.slot);
        user.method_5673(armorType.slot, user.method_5998(hand));
        user.setStackInHand(hand, worn);
        return class_1269.field_5812;
    }

    /** After the holder hit a target with it. */
    public void method_7873(class_1799 stack, class_1309 target, class_1309 attacker) {
    }

    public static class class_1793 {
        int maxCount = 64;
        int maxDamage;
        class_9285 modifiers = class_9285.EMPTY;

        public class_1793 method_7889(int n) {
            maxCount = n;
            return this;
        }

        public class_1793 method_7895(int n) {
            maxDamage = n;
            return this;
        }

        public class_1793 method_57348(class_9285 m) {
            modifiers = m;
            return this;
        }

        // ---- 1.21.11 (002)
        final Map<class_9331<?>, Object> components = new HashMap<>();
        boolean sword;
        class_1741 armorMaterial;
        class_8051 armorType;
        class_1299<?> spawnEggType;

        /** Armour of a material for one equipment type: its durability. */
        public class_1793 method_66332(class_1741 material, class_8051 type) {
            armorMaterial = material;
            armorType = type;
            maxCount = 1;
            return method_7895(material.comp_3166() * type.durability);
        }

        /** A sword of a tier: its durability and a main-hand attack damage modifier (tier bonus + damage). */
        public class_1793 method_66333(class_9886 tier, float damage, float speed) {
            sword = true;
            modifiers = class_9285.EMPTY.method_57484(class_5134.field_23721,
                    new class_1322(class_2960.method_60656("base_attack_damage"), damage + tier.attackDamageBonus(), class_1322.class_1323.field_6328),
                    class_9274.MAINHAND);
            return method_7895(tier.durability());
        }

        /**
         * Ignored here; the game stores enchantability, and the next two methods fire resistance
         * and a repair tag, as components.
         */
        public class_1793 method_61649(int enchantability) {
            return this;
        }

        public class_1793 method_24359() {
            return this;
        }

        public class_1793 method_61647(class_6862<class_1792> repairTag) {
            return this;
        }

        public <T> class_1793 method_57349(class_9331<T> type, T value) {
            if (value != null) components.put(type, value);
            return this;
        }

        public class_1793 method_72499(class_1299<?> type) {
            spawnEggType = type;
            return this;
        }
    }
}
