// Stand-in for Minecraft's vanilla data component types (class_9334).
package net.minecraft;

/**
 * Only four component types here, none registered, unlike Minecraft's class, which registers many.
 */
public final class class_9334 {
    public static final class_9331<class_9304> field_49633 = new class_9331<>("minecraft:enchantments");
    public static final class_9331<class_2561> field_49631 = new class_9331<>("minecraft:custom_name");

    public static final class_9331<class_10707> field_56396 = new class_9331<>("minecraft:blocks_attacks");
    public static final class_9331<class_9296> field_49617 = new class_9331<>("minecraft:profile");

    private class_9334() {
    }
}
