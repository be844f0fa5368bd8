// Stand-in for Minecraft's swim goal (class_1347): the mob floats up in water.
package net.minecraft;

public class class_1347 extends class_1352 {
    public class_1347(class_1308 mob) {
        super(mob);
    }

    @Override
    public void tick() {
        if (mob.method_5799()) mob.method_18800(mob.method_18798().field_1352, 0.04, mob.method_18798().field_1350);
    }
}
