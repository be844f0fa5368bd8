// Stand-in for Minecraft's sword material tier (class_9886): durability and attack damage bonus.
package net.minecraft;

public record class_9886(int durability, float attackDamageBonus) {
    public static final class_9886 field_52588 = new class_9886(1561, 3);
    public static final class_9886 field_52590 = new class_9886(2031, 4);
}
