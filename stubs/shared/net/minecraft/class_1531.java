// Stand-in for Minecraft's armour stand (class_1531).
package net.minecraft;

public class class_1531 extends class_1309 {
    private boolean arms;

    public class_1531(class_1299<? extends class_1531> type, class_1937 world) {
        super(type, world);
    }

    public class_1531(class_1937 world, double x, double y, double z) {
        this(class_1299.field_6131, world);
        setPos(x, y, z);
    }

    /**
     * Stored in a plain field, not Minecraft's synced entity flags.
     */
    public void method_6913(boolean b) {
        arms = b;
    }

    // ---- 1.21.11 (002)
    public void method_6907(boolean hideBasePlate) {
    }
}
