// Stand-in for Minecraft's data component map (class_9323), a view of a stack's components.
package net.minecraft;

import java.util.Map;

public class class_9323 {
    private final Map<class_9331<?>, Object> components;

    public class_9323(Map<class_9331<?>, Object> components) {
        this.components = components;
    }

    @SuppressWarnings("unchecked")
    public <T> T method_58694(class_9331<? extends T> type) {
        return (T) components.get(type);
    }
}
