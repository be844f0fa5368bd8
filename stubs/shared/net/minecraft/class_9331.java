// Stand-in for Minecraft's data component type (class_9331): a key for one kind of value on a stack.
package net.minecraft;

public class class_9331<T> {
    private final String id;

    public class_9331(String id) {
        this.id = id;
    }

    @Override
    public String toString() {
        return id;
    }
}
