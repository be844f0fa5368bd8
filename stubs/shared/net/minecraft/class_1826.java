// Stand-in for Minecraft's spawn egg item (class_1826): used, it spawns its entity type in front of the user.
package net.minecraft;

public class class_1826 extends class_1792 {
    private final class_1299<?> type;

    public class_1826(class_1792.class_1793 settings) {
        super(settings);
        type = settings.spawnEggType;
    }

    @Override
    public class_1269 method_7836(class_1937 world, class_1657 user, class_1268 hand) {
        if (!(world instanceof class_3218) || type == null) return class_1269.field_5811;
        class_1297 e = type.method_5883(world, class_3730.field_16462);
        if (e == null) return class_1269.field_5814;
        class_243 at = user.method_73189().method_1019(user.method_5828(1).method_1021(2));
        e.method_5808(at.field_1352, user.method_23318(), at.field_1350, 0, 0);
        world.method_8649(e);
        user.method_5998(hand).method_7934(1);
        return class_1269.field_5812;
    }
}
