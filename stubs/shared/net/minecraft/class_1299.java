// Stand-in for Minecraft's entity type (class_1299): id, name, size, base health and attack, a factory.
package net.minecraft;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.BiFunction;

public class class_1299<T extends class_1297> {
    /** Every type by id, for the host's spawn verb. */
    public static final Map<class_2960, class_1299<?>> BY_ID = new LinkedHashMap<>();
    public static final class_1299<class_1588> field_6051 = vanilla("zombie", "Zombie", 0.6f, 1.95f, 20, 3, class_1588::new);
    public static final class_1299<class_1588> field_6071 = vanilla("husk", "Husk", 0.6f, 1.95f, 20, 3, class_1588::new);
    public static final class_1299<class_1588> field_6123 = vanilla("drowned", "Drowned", 0.6f, 1.95f, 20, 3, class_1588::new);
    public static final class_1299<class_1588> field_6137 = vanilla("skeleton", "Skeleton", 0.6f, 1.99f, 20, 2, class_1588::new);
    public static final class_1299<class_1628> field_6079 = vanilla("spider", "Spider", 1.4f, 0.9f, 16, 2, class_1628::new);
    public static final class_1299<class_1632> field_6117 = vanilla("vindicator", "Vindicator", 0.6f, 1.95f, 24, 5, class_1632::new);
    public static final class_1299<class_1531> field_6131 = vanilla("armor_stand", "Armor Stand", 0.5f, 1.975f, 20, 0, class_1531::new);
    public static final class_1299<class_1542> ITEM = vanilla("item", "Item", 0.25f, 0.25f, 0, 0, class_1542::new);
    public static final class_1299<class_1667> ARROW = vanilla("arrow", "Arrow", 0.5f, 0.5f, 0, 0, class_1667::new);
    public static final class_1299<class_3222> PLAYER = new class_1299<>("Player", 0.6f, 1.8f, 20, 1, null);

    final String name;
    final float width;
    final float height;
    final double health;
    final double attack;
    private final BiFunction<class_1299<T>, class_1937, T> factory;

    public class_1299(String name, float width, float height, double health, double attack,
            BiFunction<class_1299<T>, class_1937, T> factory) {
        this.name = name;
        this.width = width;
        this.height = height;
        this.health = health;
        this.attack = attack;
        this.factory = factory;
    }

    private static <T extends class_1297> class_1299<T> vanilla(String id, String name, float w, float h, double health,
            double attack, BiFunction<class_1299<T>, class_1937, T> factory) {
        class_1299<T> type = new class_1299<>(name, w, h, health, attack, factory);
        BY_ID.put(class_2960.method_60656(id), type);
        return type;
    }

    public T method_5883(class_1937 world) {
        return factory == null ? null : factory.apply(this, world);
    }

    // ---- 1.21.11 (002)
    public static final class_1299<class_3222> field_6097 = PLAYER;
    public static final class_1299<class_1588> field_6098 = vanilla("stray", "Stray", 0.6f, 1.99f, 20, 2, class_1588::new);
    public static final class_1299<class_1628> field_6084 = vanilla("cave_spider", "Cave Spider", 0.7f, 0.5f, 12, 2, class_1628::new);
    public static final class_1299<class_1588> field_6125 = vanilla("silverfish", "Silverfish", 0.4f, 0.3f, 8, 1, class_1588::new);
    public static final class_1299<class_1588> field_6128 = vanilla("endermite", "Endermite", 0.4f, 0.3f, 8, 2, class_1588::new);
    public static final class_1299<class_7260> WARDEN = vanilla("warden", "Warden", 0.9f, 2.9f, 500, 30, class_7260::new);
    public static final class_1299<class_1308> field_6147 = vanilla("iron_golem", "Iron Golem", 1.4f, 2.7f, 100, 15, class_1308::new);
    public static final class_1299<class_1646> VILLAGER = vanilla("villager", "Villager", 0.6f, 1.95f, 20, 0, class_1646::new);
    private class_1311 group = class_1311.field_17715;

    static {
        for (class_1299<?> t : java.util.List.of(field_6051, field_6071, field_6123, field_6137, field_6079, field_6117, field_6098,
                field_6084, field_6125, field_6128, WARDEN)) t.group = class_1311.field_6302;
        BY_ID.forEach((id, t) -> class_2378.method_10230(class_7923.field_41177, id, t));
    }

    public T method_5883(class_1937 world, class_3730 reason) {
        return method_5883(world);
    }

    public class_1311 method_5891() {
        return group;
    }

    public boolean method_5896() {
        return this != PLAYER;
    }

    public class_2561 method_5897() {
        return class_2561.method_43470(name);
    }

    /** The id of a type. */
    public static class_2960 method_5890(class_1299<?> type) {
        for (var e : BY_ID.entrySet()) if (e.getValue() == type) return e.getKey();
        // Minecraft reads a type's id from its registry; here an unlisted type gets one made from
        // its display name.
        return class_2960.method_60656(type.name.toLowerCase().replace(' ', '_'));
    }

    /** Builder of a mod's entity type; the built type is spawnable by its key's id. */
    public static class class_1300<T extends class_1297> {
        private final java.util.function.BiFunction<class_1299<T>, class_1937, T> factory;
        private final class_1311 group;
        private float width = 0.6f, height = 1.8f;

        private class_1300(java.util.function.BiFunction<class_1299<T>, class_1937, T> factory, class_1311 group) {
            this.factory = factory;
            this.group = group;
        }

        public static <T extends class_1297> class_1300<T> method_5903(java.util.function.BiFunction<class_1299<T>, class_1937, T> factory,
                class_1311 group) {
            return new class_1300<>(factory, group);
        }

        public class_1300<T> method_17687(float width, float height) {
            this.width = width;
            this.height = height;
            return this;
        }

        public class_1300<T> method_27299(int range) {
            // Tracking range and, below, update interval are ignored here, though Minecraft's
            // builder stores them.
            return this;
        }

        public class_1300<T> method_27300(int rate) {
            return this;
        }

        public class_1299<T> method_5905(class_5321<class_1299<?>> key) {
            class_2960 id = key.method_29177();
            // Every built type gets health 20 and attack 2; Minecraft's entity types carry no
            // health or attack at all.
            class_1299<T> type = new class_1299<>(net.fabricmc.loader.impl.game.GameHost.translate(
                    "entity." + id.method_12836() + "." + id.method_12832()), width, height, 20, 2, factory);
            type.group = group;
            BY_ID.put(key.method_29177(), type);
            // Minecraft's build only creates the type, leaving registration to the caller; here it
            // registers itself.
            class_2378.method_10230(class_7923.field_41177, key.method_29177(), type);
            return type;
        }
    }
}
