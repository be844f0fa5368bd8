// Stand-in for Minecraft's mob navigation (class_1408): walks the mob straight toward a spot or an entity.
package net.minecraft;

public class class_1408 {
    private final class_1308 mob;
    private class_243 dest;
    private class_1297 follow;
    private double speed;

    public class_1408(class_1308 mob) {
        this.mob = mob;
    }

    public boolean method_6335(double x, double y, double z, double speed) {
        dest = new class_243(x, y, z);
        follow = null;
        this.speed = speed;
        return true;
    }

    public boolean method_6335(class_1297 entity, double speed) {
        follow = entity;
        dest = null;
        this.speed = speed;
        return true;
    }

    public void method_6340() {
        dest = null;
        follow = null;
    }

    /**
     * Walks in a straight line with no path finding, whereas Minecraft's navigation follows a
     * computed path around obstacles.
     */
    void tick() {
        class_243 to = follow != null ? follow.method_19538() : dest;
        if (to == null) return;
        class_243 d = to.method_1020(mob.method_19538());
        double step = 0.25 * speed;
        if (d.method_1033() <= step) {
            mob.method_5784(class_1313.field_6308, d);
            method_6340();
        } else {
            mob.method_5784(class_1313.field_6308, d.method_1029().method_1021(step));
        }
    }
}
