// Stand-in for Minecraft's arrow-like projectile (class_1665): flies with its velocity and hits the
// first living thing on its path.
package net.minecraft;

public class class_1665 extends class_1297 {
    private class_1297 owner;

    public class_1665(class_1299<? extends class_1665> type, class_1937 world) {
        super(type, world);
    }

    public class_1297 method_24921() {
        return owner;
    }

    public void setOwner(class_1297 owner) {
        this.owner = owner;
    }

    @Override
    public void method_5773() {
        field_6012++;
        class_243 from = method_19538(), to = from.method_1019(method_18798());
        for (class_1297 e : world.method_8333(this, new class_238(from, to).method_1014(0.5), e -> e instanceof class_1309 && e != owner && e.method_5805()))
            if (e.method_5829().method_1014(0.3).method_992(from, to).isPresent()) {
                e.method_5643(method_48923().arrow(this, owner), (float) Math.ceil(2 * method_18798().method_1033()));
                method_31472();
                return;
            }
        // Velocity is not changed here, so the arrow flies straight, where Minecraft's arrows slow
        // down and fall.
        setPos(to.field_1352, to.field_1351, to.field_1350);
        if (field_6012 > 200) method_31472();
    }
}
