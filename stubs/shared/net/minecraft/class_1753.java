// Stand-in for Minecraft's bow item (class_1753): using it shoots an arrow along the look direction.
package net.minecraft;

public class class_1753 extends class_1792 {
    public class_1753(class_1793 settings) {
        super(settings);
    }

    @Override
    public class_1269 method_7836(class_1937 world, class_1657 user, class_1268 hand) {
        class_1667 arrow = class_1299.ARROW.method_5883(world);
        arrow.setOwner(user);
        class_243 eye = user.method_33571();
        arrow.method_5808(eye.field_1352, eye.field_1351, eye.field_1350, user.method_36454(), user.method_36455());
        arrow.method_18799(user.method_5828(1).method_1021(3));
        world.method_8649(arrow);
        return class_1269.field_5812;
    }
}
