// Stand-in for Minecraft's hostile mob (class_1588): targets the nearest survival player within 16
// blocks, walks to it and hits it once a second; gives 5 experience to the player who kills it.
package net.minecraft;

public class class_1588 extends class_1308 {
    private int attackCooldown;

    public class_1588(class_1299<? extends class_1588> type, class_1937 world) {
        super(type, world);
        experiencePoints = 5;
    }

    @Override
    public void method_5773() {
        super.method_5773();
        if (!method_5805() || hasGoals()) return;
        class_1309 t = method_5968();
        if (t == null || !t.method_5805() || t.method_37908() != world || t.method_5739(this) > 16
                || t instanceof class_1657 p && p.method_7337()) {
            class_1657 nearest = world.method_18459(method_23317(), method_23318(), method_23321(), 16, true);
            if (nearest != t) method_5980(nearest);
            t = method_5968();
        }
        if (t == null) return;
        if (method_5739(t) > 1.5) method_5942().method_6335(t, 1);
        else if (--attackCooldown <= 0) {
            attackCooldown = 20;
            if (world instanceof class_3218 w) method_6121(w, t);
        }
    }

    // ---- 1.21.11 (002)
    /** The default attributes of a hostile mob. */
    public static class_5132.class_5133 method_26918() {
        return new class_5132.class_5133().method_26868(class_5134.field_23716, 20).method_26868(class_5134.field_23721, 2)
                .method_26868(class_5134.field_23717, 16).method_26868(class_5134.field_23719, 0.25);
    }
}
