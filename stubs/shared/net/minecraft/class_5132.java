// Stand-in for Minecraft's default attribute set (class_5132) of an entity type and its builder (class_5133).
package net.minecraft;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class class_5132 {
    /** The registered default attributes by entity type (FabricDefaultAttributeRegistry); applied when one is created. */
    public static final Map<class_1299<?>, class_5132> DEFAULTS = new HashMap<>();
    final Map<class_6880<class_1320>, Double> values;

    private class_5132(Map<class_6880<class_1320>, Double> values) {
        this.values = Map.copyOf(values);
    }

    /** Sets the entity's base values to the defaults registered for its type, if any. */
    static void apply(class_1309 entity) {
        class_5132 set = DEFAULTS.get(entity.method_5864());
        if (set != null) set.values.forEach((a, v) -> entity.method_5996(a).method_6192(v));
    }

    public static class class_5133 {
        private final Map<class_6880<class_1320>, Double> values = new LinkedHashMap<>();

        public class_5133 method_26868(class_6880<class_1320> attribute, double value) {
            values.put(attribute, value);
            return this;
        }

        public class_5132 method_26866() {
            return new class_5132(values);
        }
    }
}
