// Stand-in for Minecraft's item cooldowns of a player (class_1796), counted in the player's ticks.
package net.minecraft;

import java.util.HashMap;
import java.util.Map;

public class class_1796 {
    private final Map<class_1792, int[]> cooldowns = new HashMap<>();
    private int tick;

    public boolean method_7904(class_1792 item) {
        return method_7905(item, 0) > 0;
    }

    /** The part of the cooldown still left, 1 at its start and 0 when over. */
    public float method_7905(class_1792 item, float tickDelta) {
        int[] c = cooldowns.get(item);
        return c == null ? 0 : Math.max(0, (c[1] - tick - tickDelta) / (float) (c[1] - c[0]));
    }

    public void method_7906(class_1792 item, int ticks) {
        cooldowns.put(item, new int[] {tick, tick + ticks});
    }

    public void method_62835(class_1799 stack, int ticks) {
        method_7906(stack.getItem(), ticks);
    }

    public void method_7900(class_1792 item) {
        cooldowns.remove(item);
    }

    void tick() {
        tick++;
        cooldowns.values().removeIf(c -> c[1] <= tick);
    }

    // ---- 1.21.11 (002): cooldowns of a stack (grouped by its item's id)
    public boolean method_7904(class_1799 stack) {
        return method_7904(stack.getItem());
    }

    public float method_7905(class_1799 stack, float tickDelta) {
        return method_7905(stack.getItem(), tickDelta);
    }

    /** The cooldown group of a stack: its item's id. */
    public class_2960 method_62836(class_1799 stack) {
        return class_7923.field_41178.getId(stack.getItem());
    }

    public void method_7900(class_2960 group) {
        method_7900(class_7923.field_41178.get(group));
    }
}
