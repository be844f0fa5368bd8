// Stand-in for Minecraft's vanilla attributes (class_5134).
package net.minecraft;

public final class class_5134 {
    public static final class_6880<class_1320> field_23716 = of("max_health", 20);
    /**
     * Fallback 1 here, whereas the game's attack damage attribute defaults to 2.
     */
    public static final class_6880<class_1320> field_23721 = of("attack_damage", 1);
    public static final class_6880<class_1320> field_23725 = of("armor_toughness", 0);

    // ---- 1.21.11 (002)
    public static final class_6880<class_1320> field_23719 = of("movement_speed", 0.7);
    public static final class_6880<class_1320> field_47761 = of("step_height", 0.6);
    public static final class_6880<class_1320> field_23718 = of("knockback_resistance", 0);
    public static final class_6880<class_1320> field_23717 = of("follow_range", 32);
    public static final class_6880<class_1320> field_23724 = of("armor", 0);

    private class_5134() {
    }

    private static class_6880<class_1320> of(String id, double fallback) {
        return class_6880.of(new class_1320("minecraft:" + id, fallback));
    }
}
