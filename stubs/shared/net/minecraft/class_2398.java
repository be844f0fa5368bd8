// Stand-in for Minecraft's vanilla particle types (class_2398).
package net.minecraft;

public class class_2398 {
    public static final class_2396<class_2388> field_11217 = new class_2396<>("minecraft:block");
    // ---- 1.21.11 (002)
    public static final class_2400 field_28013 = of("snowflake");
    public static final class_2400 field_11240 = of("flame");
    public static final class_2400 field_11204 = of("cloud");
    public static final class_2400 field_11251 = of("smoke");
    public static final class_2400 field_11214 = of("portal");
    public static final class_2400 field_11227 = of("sweep_attack");
    public static final class_2400 field_23114 = of("soul");
    public static final class_2400 field_11209 = of("damage_indicator");
    public static final class_2400 field_11205 = of("crit");
    public static final class_2400 field_38908 = of("sonic_boom");
    public static final class_2400 field_11203 = of("poof");
    public static final class_2400 field_22246 = of("soul_fire_flame");

    private static class_2400 of(String id) {
        // Types are made here without being registered; the game registers each in the particle
        // type registry.
        return new class_2400("minecraft:" + id);
    }
}
