// Stand-in for Minecraft's ray hit result (class_239) and its type (class_240).
package net.minecraft;

public class class_239 {
    protected final class_243 pos;

    protected class_239(class_243 pos) {
        this.pos = pos;
    }

    public class_243 method_17784() {
        return pos;
    }

    public class_240 method_17783() {
        return class_240.field_1333;
    }

    public enum class_240 {
        field_1333, field_1332, ENTITY
    }
}
