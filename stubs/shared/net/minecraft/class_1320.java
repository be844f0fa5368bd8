// Stand-in for Minecraft's entity attribute (class_1320): an id and a default value.
package net.minecraft;

public class class_1320 {
    final String id;
    final double fallback;

    public class_1320(String id, double fallback) {
        this.id = id;
        this.fallback = fallback;
    }

    @Override
    public String toString() {
        return id;
    }
}
