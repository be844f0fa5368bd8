// Stand-in for Minecraft's registry (class_2378): ids to values, in registration order.
package net.minecraft;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;

public class class_2378<T> {
    private final class_5321<? extends class_2378<T>> key;
    private final Map<class_2960, class_6880.class_6883<T>> entries = new LinkedHashMap<>();

    public class_2378(class_5321<? extends class_2378<T>> key) {
        this.key = key;
    }

    public static <V, T extends V> T method_10230(class_2378<V> registry, class_2960 id, T value) {
        registry.add(id, value);
        return value;
    }

    public static <T> class_6880.class_6883<T> method_47985(class_2378<T> registry, class_2960 id, T value) {
        return registry.add(id, value);
    }

    private class_6880.class_6883<T> add(class_2960 id, T value) {
        class_6880.class_6883<T> entry = new class_6880.class_6883<>(class_5321.method_29179(key, id), value);
        // A repeated id silently replaces the earlier entry here; the game's registries throw on a
        // duplicate id.
        entries.put(id, entry);
        return entry;
    }

    public Optional<class_6880.class_6883<T>> method_40264(class_5321<T> key) {
        return Optional.ofNullable(entries.get(key.method_29177()));
    }

    /** The value registered under an id, or null. */
    public T get(class_2960 id) {
        class_6880.class_6883<T> e = entries.get(id);
        return e == null ? null : e.comp_349();
    }

    /** The id a value is registered under, or null. */
    public class_2960 getId(T value) {
        for (var e : entries.entrySet()) if (e.getValue().comp_349() == value) return e.getKey();
        return null;
    }

    // ---- 1.21.11 (002)
    public Optional<T> method_17966(class_2960 id) {
        return Optional.ofNullable(get(id));
    }
}
