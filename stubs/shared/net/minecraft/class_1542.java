// Stand-in for Minecraft's dropped item entity (class_1542): a player touching it picks it up.
package net.minecraft;

public class class_1542 extends class_1297 {
    private class_1799 stack = class_1799.field_8037;
    private boolean noPickup;

    public class_1542(class_1299<? extends class_1542> type, class_1937 world) {
        super(type, world);
    }

    public class_1542(class_1937 world, double x, double y, double z, class_1799 stack) {
        this(class_1299.ITEM, world);
        setPos(x, y, z);
        this.stack = stack;
    }

    public class_1799 method_6983() {
        return stack;
    }

    public void method_6979(class_1799 stack) {
        this.stack = stack;
    }

    public void method_6989() {
        noPickup = true;
    }

    @Override
    public class_2561 method_5477() {
        return method_5797() != null ? method_5797() : class_2561.method_43470(stack.describe());
    }

    @Override
    public void method_5773() {
        super.method_5773();
        // No despawn age is checked here, whereas Minecraft removes a dropped item after 6000
        // ticks.
        if (noPickup || stack.method_7960() || field_6012 < 10) return;
        for (class_1657 p : world.players())
            if (p.method_5805() && p.method_5829().method_1014(1).method_994(method_5829())) {
                p.method_31548().method_7394(stack);
                if (stack.method_7960()) method_31472();
            }
    }
}
