// Stand-in for Minecraft's vanilla damage types (class_8111): each a damage type id.
package net.minecraft;

public class class_8111 {
    public static final class_2960 field_42320 = class_2960.method_60656("player_attack");
    public static final class_2960 field_42321 = class_2960.method_60656("arrow");
}
