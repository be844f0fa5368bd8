// Stand-in for Minecraft's action result (class_1269): success, fail, pass.
package net.minecraft;

public class class_1269 {
    public static final class_1269 field_5812 = new class_1269("success");
    public static final class_1269 field_5814 = new class_1269("fail");
    public static final class_1269 field_5811 = new class_1269("pass");
    public static final class_1269 field_21466 = new class_1269("consume");
    private final String name;

    protected class_1269(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
