// Stand-in for Minecraft's melee attack goal (class_1366): the mob walks to its target and attacks it in reach.
package net.minecraft;

public class class_1366 extends class_1352 {
    private final double speed;
    private int cooldown;

    public class_1366(class_1308 mob, double speed, boolean pauseWhenIdle) {
        super(mob);
        this.speed = speed;
    }

    @Override
    public void tick() {
        class_1309 t = mob.method_5968();
        if (t == null || !t.method_5805() || !(mob.method_37908() instanceof class_3218 world)) return;
        double reach = mob.type.width + 1.5;
        if (mob.method_5739(t) > reach) mob.method_5942().method_6335(t, speed);
        else if (--cooldown <= 0) {
            cooldown = 20;
            mob.method_6121(world, t);
        }
    }
}
