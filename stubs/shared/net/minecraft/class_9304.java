// Stand-in for Minecraft's enchantments component (class_9304) and its builder (class_9305).
package net.minecraft;

import java.util.LinkedHashMap;
import java.util.Map;

public class class_9304 {
    public static final class_9304 field_49385 = new class_9304(Map.of());
    private final Map<class_6880<class_1887>, Integer> levels;

    private class_9304(Map<class_6880<class_1887>, Integer> levels) {
        this.levels = levels;
    }

    public int level(class_6880<class_1887> enchantment) {
        return levels.getOrDefault(enchantment, 0);
    }

    public static class class_9305 {
        private final Map<class_6880<class_1887>, Integer> levels;

        public class_9305(class_9304 from) {
            levels = new LinkedHashMap<>(from.levels);
        }

        /**
         * Minecraft removes the enchantment for a level of 0 or less and caps the level at 255;
         * this stub stores any level.
         */
        public void method_57547(class_6880<class_1887> enchantment, int level) {
            levels.put(enchantment, level);
        }

        public void method_57550(class_6880<class_1887> enchantment, int level) {
            // Minecraft keeps the higher of the old and new level; this stub overwrites the old
            // one.
            method_57547(enchantment, level);
        }

        public class_9304 method_57549() {
            return new class_9304(Map.copyOf(levels));
        }
    }

    // ---- 1.21.11 (002)
    public java.util.Set<class_6880<class_1887>> method_57534() {
        return levels.keySet();
    }

    public int method_57536(class_6880<class_1887> enchantment) {
        return level(enchantment);
    }

    public boolean method_57543() {
        return levels.isEmpty();
    }

    @Override
    public String toString() {
        StringBuilder b = new StringBuilder();
        for (var e : levels.entrySet()) b.append(b.isEmpty() ? "" : ", ").append(e.getKey() instanceof class_6880.class_6883<class_1887> r ? r.key().method_29177() : "?").append(' ').append(e.getValue());
        return b.toString();
    }
}
