// Stand-in for Minecraft's tag key (class_6862): an id and what belongs to it.
package net.minecraft;

import java.util.function.Predicate;

public class class_6862<T> {
    private final class_2960 id;
    private final Predicate<T> members;

    public class_6862(class_2960 id, Predicate<T> members) {
        this.id = id;
        this.members = members;
    }

    public boolean contains(T value) {
        return members.test(value);
    }

    @Override
    public String toString() {
        return "#" + id;
    }
}
