// Stand-in for Minecraft's block state property: a name and the value a state has when it is unset.
package net.minecraft;

public class class_2769<T> {
    final String name;
    final T fallback;

    public class_2769(String name, T fallback) {
        this.name = name;
        this.fallback = fallback;
    }

    @Override
    public String toString() {
        return name;
    }
}
