// Stand-in for Minecraft's block (class_2248): an id, a name, solid or not, one default state.
package net.minecraft;

public class class_2248 extends class_4970 {
    final String id;
    final boolean solid;
    private final class_2680 state = new class_2680(this);

    public class_2248(String id, boolean solid) {
        this.id = id;
        this.solid = solid;
    }

    /** A block from 1.21.11 settings: its id from the settings' key, solid unless it has no collision. */
    public class_2248(class_4970.class_2251 settings) {
        this(settings.key == null ? "minecraft:block" : settings.key.method_29177().toString(), settings.collidable);
    }

    public class_2680 method_9564() {
        return state;
    }

    public class_2561 method_9518() {
        return class_2561.method_43470(id.substring(id.indexOf(':') + 1).replace('_', ' '));
    }

    /** A player uses (right-clicks) the block; pass lets the held item be used. */
    public class_1269 onUse(class_2680 state, class_1937 world, class_2338 pos, class_1657 player, class_3965 hit) {
        return class_1269.field_5811;
    }

    @Override
    public String toString() {
        return id;
    }
}
