// Stand-in for Minecraft's block state (class_2680): its block.
package net.minecraft;

public class class_2680 {
    private final class_2248 block;
    private final java.util.Map<class_2769<?>, Object> properties;

    public class_2680(class_2248 block) {
        this(block, java.util.Map.of());
    }

    private class_2680(class_2248 block, java.util.Map<class_2769<?>, Object> properties) {
        this.block = block;
        this.properties = properties;
    }

    // ---- 1.21.11 (002)
    /** This state with a property set. */
    public <T> class_2680 method_11657(class_2769<T> property, T value) {
        java.util.Map<class_2769<?>, Object> p = new java.util.HashMap<>(properties);
        p.put(property, value);
        return new class_2680(block, java.util.Map.copyOf(p));
    }

    @SuppressWarnings("unchecked")
    public <T> T method_11654(class_2769<T> property) {
        // An absent property gives its fallback; the game throws instead.
        return (T) properties.getOrDefault(property, property.fallback);
    }

    /** The collision shape: a full block for solid blocks, else empty. */
    public class_265 method_26220(class_1937 world, class_2338 pos) {
        return block.solid ? class_265.FULL : class_265.EMPTY;
    }

    public class_2248 method_26204() {
        return block;
    }

    public boolean method_26215() {
        return block == class_2246.field_10124;
    }

    public boolean method_27852(class_2248 b) {
        return block == b;
    }

    public boolean method_26212(class_1937 world, class_2338 pos) {
        // Reuses the collision flag, so glass counts as a solid block here, unlike in the game.
        return block.solid;
    }

    @Override
    public String toString() {
        return block.toString();
    }
}
