// Stand-in for Minecraft's vanilla sword material tiers (class_1834): the attack damage bonus.
package net.minecraft;

public enum class_1834 {
    field_8923(2), field_22033(4);

    final float attackBonus;

    class_1834(float attackBonus) {
        this.attackBonus = attackBonus;
    }
}
