// Stand-in for Minecraft's registry manager of a server (class_5455): the data-driven registries.
package net.minecraft;

import java.util.HashMap;
import java.util.Map;

public class class_5455 {
    private final Map<class_5321<?>, class_2378<?>> registries = new HashMap<>();

    public class_5455() {
        class_2378<class_1887> enchantments = new class_2378<>(class_7924.field_41265);
        class_2378.method_10230(enchantments, class_1893.field_9103.method_29177(), new class_1887());
        registries.put(class_7924.field_41265, enchantments);
    }

    @SuppressWarnings("unchecked")
    public <T> class_2378<T> method_30530(class_5321<? extends class_2378<? extends T>> key) {
        // An unknown key gets a new empty registry here, where the game throws.
        return (class_2378<T>) registries.computeIfAbsent(key, k -> new class_2378<>((class_5321) k));
    }
}
