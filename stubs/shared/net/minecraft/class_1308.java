// Stand-in for Minecraft's mob (class_1308): a target, navigation, persistence.
package net.minecraft;

public class class_1308 extends class_1309 {
    private final class_1408 navigation = new class_1408(this);
    private class_1309 target;
    private boolean persistent;

    public class_1308(class_1299<? extends class_1308> type, class_1937 world) {
        super(type, world);
        method_5959();
    }

    public void method_5980(class_1309 target) {
        this.target = target;
    }

    public class_1309 method_5968() {
        return target;
    }

    public class_1408 method_5942() {
        return navigation;
    }

    public void method_5971() {
        persistent = true;
    }

    public void method_5946(class_1304 slot, float chance) {
        dropChances.put(slot, chance);
    }

    public void method_5952(boolean b) {
    }

    @Override
    public void method_5773() {
        super.method_5773();
        if (world instanceof class_3218 w && method_5805()) {
            field_6185.tick();
            field_6201.tick();
            method_5958(w);
        }
        navigation.tick();
    }

    // ---- 1.21.11 (002)
    protected final class_1355 field_6201 = new class_1355();
    protected final class_1355 field_6185 = new class_1355();
    private final java.util.Map<class_1304, Float> dropChances = new java.util.EnumMap<>(class_1304.class);

    /** Adds its AI goals (called on creation). */
    protected void method_5959() {
    }

    /** Its own per-tick logic in a server world (after the goals). */
    protected void method_5958(class_3218 world) {
    }

    boolean hasGoals() {
        return !field_6201.isEmpty() || !field_6185.isEmpty();
    }

    /** Hits the target with its attack damage (true if it took damage). */
    public boolean method_6121(class_3218 world, class_1297 target) {
        return target.method_64397(world, method_48923().method_48812(this), (float) method_5996(class_5134.field_23721).getValue());
    }

    /** Initializes a mob being spawned. */
    public class_1315 method_5943(class_5425 world, class_1266 difficulty, class_3730 reason, class_1315 data) {
        return data;
    }

    public boolean method_5974(double distanceSquared) {
        return true;
    }

    public void method_5977(boolean disabled) {
    }

    /** Drops the equipment whose drop chance is above 0 (0.085 unless set). */
    @Override
    protected void method_16080(class_3218 world, class_1282 source) {
        for (class_1304 slot : class_1304.values()) {
            class_1799 s = method_6118(slot);
            if (!s.method_7960() && dropChances.getOrDefault(slot, 0.085f) > 0)
                world.method_8649(new class_1542(world, method_23317(), method_23318(), method_23321(), s.method_7972()));
        }
    }
}
