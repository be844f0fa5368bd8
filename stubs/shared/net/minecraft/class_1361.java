// Stand-in for Minecraft's look-at-entity goal (class_1361): the mob faces the nearest entity of a type in range.
package net.minecraft;

public class class_1361 extends class_1352 {
    private final Class<? extends class_1309> type;
    private final float range;

    public class_1361(class_1308 mob, Class<? extends class_1309> type, float range) {
        super(mob);
        this.type = type;
        this.range = range;
    }

    @Override
    public void tick() {
        class_1297 best = null;
        for (class_1297 e : mob.method_37908().method_8333(mob, mob.method_5829().method_1014(range), type::isInstance))
            if (best == null || mob.method_5858(e) < mob.method_5858(best)) best = e;
        if (best != null) mob.method_36456((float) Math.toDegrees(Math.atan2(-(best.method_23317() - mob.method_23317()), best.method_23321() - mob.method_23321())));
    }
}
