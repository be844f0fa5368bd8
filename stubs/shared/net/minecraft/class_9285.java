// Stand-in for Minecraft's attribute modifiers component (class_9285): attribute, modifier, slot group.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public class class_9285 {
    public static final class_9285 EMPTY = new class_9285(List.of());
    private final List<Entry> entries;

    public record Entry(class_6880<class_1320> attribute, class_1322 modifier, class_9274 slot) {
    }

    private class_9285(List<Entry> entries) {
        this.entries = entries;
    }

    /**
     * An entry with the same attribute and modifier id is kept here; Minecraft's version drops it
     * first.
     */
    public class_9285 method_57484(class_6880<class_1320> attribute, class_1322 modifier, class_9274 slot) {
        List<Entry> l = new ArrayList<>(entries);
        l.add(new Entry(attribute, modifier, slot));
        return new class_9285(List.copyOf(l));
    }

    public List<Entry> entries() {
        return entries;
    }
}
