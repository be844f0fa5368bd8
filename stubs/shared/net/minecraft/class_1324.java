// Stand-in for Minecraft's attribute instance (class_1324): a base value and modifiers by id.
package net.minecraft;

import java.util.LinkedHashMap;
import java.util.Map;

public class class_1324 {
    private double base;
    private final Map<class_2960, class_1322> modifiers = new LinkedHashMap<>();

    public class_1324(double base) {
        this.base = base;
    }

    public void method_6192(double value) {
        base = value;
    }

    public void method_6200(class_2960 id) {
        modifiers.remove(id);
    }

    /**
     * A modifier whose id is already present replaces the old one here, where Minecraft throws.
     */
    public void method_26837(class_1322 m) {
        modifiers.put(m.id(), m);
    }

    public void method_26835(class_1322 m) {
        modifiers.put(m.id(), m);
    }

    /** The value: base plus added values, times (1 + multiplied-base sums), times each multiplied-total. */
    public double getValue() {
        double v = base, mulBase = 0;
        for (class_1322 m : modifiers.values()) {
            if (m.operation() == class_1322.class_1323.field_6328) v += m.value();
            else if (m.operation() == class_1322.class_1323.field_6330) mulBase += m.value();
        }
        v *= 1 + mulBase;
        for (class_1322 m : modifiers.values()) if (m.operation() == class_1322.class_1323.field_6331) v *= 1 + m.value();
        // Not clamped to the attribute's range, unlike Minecraft.
        return v;
    }

    // ---- 1.21.11 (002)
    public double method_6194() {
        return getValue();
    }

    public boolean method_6196(class_2960 id) {
        return modifiers.containsKey(id);
    }
}
