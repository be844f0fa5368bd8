// Stand-in for Minecraft's holder of data components (class_9322).
package net.minecraft;

public interface class_9322 {
    class_9323 method_57353();

    @SuppressWarnings("unchecked")
    default <T> T method_58694(class_9331<? extends T> type) {
        return (T) method_57353().method_58694(type);
    }

    default <T> T method_58695(class_9331<? extends T> type, T fallback) {
        T value = method_58694(type);
        return value == null ? fallback : value;
    }
}
