// Stand-in for Minecraft's registry entry (class_6880): a value, with its reference (class_6883).
package net.minecraft;

public interface class_6880<T> {
    T comp_349();

    static <T> class_6880<T> of(T value) {
        return () -> value;
    }

    final class class_6883<T> implements class_6880<T> {
        private final class_5321<T> key;
        private final T value;

        public class_6883(class_5321<T> key, T value) {
            this.key = key;
            this.value = value;
        }

        @Override
        public T comp_349() {
            return value;
        }

        public class_5321<T> key() {
            return key;
        }
    }

    // ---- 1.21.11 (002)
    /** Whether the value is in the tag. */
    default boolean method_40220(class_6862<T> tag) {
        return tag.contains(comp_349());
    }

    static <T> class_6880<T> method_40223(T value) {
        return of(value);
    }
}
