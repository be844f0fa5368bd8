// Stand-in for Minecraft's AI goal selector (class_1355): goals by priority, ticked in that order.
package net.minecraft;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class class_1355 {
    private record Entry(int priority, class_1352 goal) {
    }

    private final List<Entry> goals = new ArrayList<>();

    public void method_6277(int priority, class_1352 goal) {
        goals.add(new Entry(priority, goal));
        goals.sort(Comparator.comparingInt(Entry::priority));
    }

    void tick() {
        for (Entry e : goals) e.goal().tick();
    }

    boolean isEmpty() {
        return goals.isEmpty();
    }
}
