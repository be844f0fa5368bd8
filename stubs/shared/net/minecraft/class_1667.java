// Stand-in for Minecraft's arrow (class_1667).
package net.minecraft;

public class class_1667 extends class_1665 {
    public class_1667(class_1299<? extends class_1667> type, class_1937 world) {
        super(type, world);
    }

    /**
     * Ignored here, while Minecraft's critical arrows deal extra damage.
     */
    public void method_7439(boolean critical) {
    }
}
