// Stand-in for Minecraft's particle type (class_2396).
package net.minecraft;

public class class_2396<T extends class_2394> {
    private final String id;

    public class_2396(String id) {
        this.id = id;
    }

    @Override
    public String toString() {
        return id;
    }
}
