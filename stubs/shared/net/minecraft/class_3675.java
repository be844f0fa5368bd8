// Stand-in for Minecraft's raw input utilities (class_3675): key state read from the window.
package net.minecraft;

public final class class_3675 {
    private class_3675() {
    }

    public static boolean method_15987(long window, int key) {
        return class_310.method_1551().method_22683().keysDown.contains(key);
    }

    public static boolean method_15987(class_1041 window, int key) {
        return window.keysDown.contains(key);
    }

    /** An input key: its type and code. */
    public static final class class_306 {
        private final class_307 type;
        private final int code;

        public class_306(class_307 type, int code) {
            this.type = type;
            this.code = code;
        }

        public class_307 method_1442() {
            return type;
        }

        public int method_1444() {
            return code;
        }
    }

    /** The type of an input key (keyboard key). */
    public enum class_307 {
        field_1668
    }
}
