// Stand-in for Minecraft's vanilla item tags (class_3489).
package net.minecraft;

public final class class_3489 {
    /**
     * Membership here is a fixed test rather than the game's data-loaded tag contents.
     */
    public static final class_6862<class_1792> field_42611 = new class_6862<>(class_2960.method_60656("swords"), i -> i instanceof class_1829 || i.sword);
    public static final class_6862<class_1792> field_52381 = new class_6862<>(class_2960.method_60656("wooden_tool_materials"), i -> false);

    private class_3489() {
    }
}
