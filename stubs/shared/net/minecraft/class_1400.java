// Stand-in for Minecraft's target-nearest goal (class_1400): the mob targets the nearest living entity of a
// type within its follow range.
package net.minecraft;

public class class_1400<T extends class_1309> extends class_1352 {
    private final Class<T> type;

    public class_1400(class_1308 mob, Class<T> type, boolean checkVisibility) {
        super(mob);
        this.type = type;
    }

    @Override
    public void tick() {
        class_1309 t = mob.method_5968();
        if (t != null && t.method_5805()) return;
        double range = mob.method_5996(class_5134.field_23717).getValue();
        class_1309 best = null;
        for (class_1297 e : mob.method_37908().method_8333(mob, mob.method_5829().method_1014(range), type::isInstance))
            if (e instanceof class_1309 l && l.method_5805() && !(l instanceof class_1657 p && (p.method_7337() || p.method_7325()))
                    && (best == null || mob.method_5858(l) < mob.method_5858(best))) best = l;
        if (best != null) mob.method_5980(best);
    }
}
