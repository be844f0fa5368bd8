// Stand-in for Minecraft's sword item (class_1829).
package net.minecraft;

public class class_1829 extends class_1792 {
    public class_1829(class_1834 tier, class_1793 settings) {
        super(settings.method_7895(250));
    }

    /** Main-hand attack damage (base + tier bonus) and attack speed modifiers. */
    public static class_9285 method_57394(class_1834 tier, int damage, float speed) {
        return class_9285.EMPTY.method_57484(class_5134.field_23721,
                new class_1322(class_2960.method_60656("base_attack_damage"), damage + tier.attackBonus, class_1322.class_1323.field_6328),
                class_9274.MAINHAND);
    }
}
