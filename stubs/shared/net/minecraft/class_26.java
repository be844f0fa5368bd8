// Stand-in for Minecraft's persistent state manager of a world: saved data by type; saving encodes the
// changed data with its codec.
package net.minecraft;

import java.util.HashMap;
import java.util.Map;

public class class_26 {
    private final Map<class_10741<?>, class_18> states = new HashMap<>();
    /** The encoded data of each saved type, by id. */
    public final Map<String, Object> saved = new HashMap<>();

    @SuppressWarnings("unchecked")
    public <T extends class_18> T method_17924(class_10741<T> type) {
        return (T) states.computeIfAbsent(type, t -> {
            Object data = saved.get(type.id());
            return data == null ? type.factory().get() : type.codec().decode(data);
        });
    }

    @SuppressWarnings("unchecked")
    public void save() {
        for (var e : states.entrySet()) {
            if (!e.getValue().dirty) continue;
            saved.put(e.getKey().id(), ((class_10741<class_18>) e.getKey()).codec().encode(e.getValue()));
            e.getValue().dirty = false;
        }
    }
}
