// Stand-in for Minecraft 1.21.1's keyboard movement input (class_743): reads the options' movement keys into the
// movement fields.
package net.minecraft;

public class class_743 extends class_744 {
    private final class_315 options;

    public class_743(class_315 options) {
        this.options = options;
    }

    public void method_3129() {
        field_3905 = (options.field_1894.method_1434() ? 1 : 0) - (options.field_1881.method_1434() ? 1 : 0);
        field_3907 = (options.field_1913.method_1434() ? 1 : 0) - (options.field_1849.method_1434() ? 1 : 0);
        field_3904 = options.field_1903.method_1434();
        field_3903 = options.field_1832.method_1434();
    }

    /** One input tick, as the player's tick runs it. */
    public void tick() {
        method_3129();
    }
}
