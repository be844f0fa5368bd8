// Stand-in for Minecraft's 2-D float vector (class_241).
package net.minecraft;

/**
 * Normalizing returns ZERO when length is under 1e-4.
 */
public class class_241 {
    public static final class_241 ZERO = new class_241(0, 0);
    public final float field_1343;
    public final float field_1342;

    public class_241(float x, float y) {
        field_1343 = x;
        field_1342 = y;
    }

    public class_241 method_35581() {
        float length = (float) Math.sqrt(field_1343 * field_1343 + field_1342 * field_1342);
        return length < 1.0E-4f ? ZERO : new class_241(field_1343 / length, field_1342 / length);
    }
}
