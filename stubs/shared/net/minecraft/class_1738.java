// Stand-in for Minecraft's armour item (class_1738) and its piece type (class_8051); using one wears it.
package net.minecraft;

public class class_1738 extends class_1792 {
    private final class_6880<class_1741> material;
    private final class_8051 type;

    public class_1738(class_6880<class_1741> material, class_8051 type, class_1793 settings) {
        super(settings.method_7889(1));
        this.material = material;
        this.type = type;
    }

    public class_8051 method_48398() {
        return type;
    }

    @Override
    public class_1269 method_7836(class_1937 world, class_1657 user, class_1268 hand) {
        class_1799 held = user.method_5998(hand);
        class_1799 worn = user.method_6118(type.slot);
        user.method_5673(type.slot, held);
        user.setStackInHand(hand, worn);
        return class_1269.field_5812;
    }

    public enum class_8051 {
        field_41934("helmet", class_1304.field_6169), field_41935("chestplate", class_1304.field_6174),
        field_41936("leggings", class_1304.field_6172), field_41937("boots", class_1304.field_6166),
        /**
         * Body armour goes in the chest slot here, whereas Minecraft gives it its own body slot.
         */
        field_48838("body", class_1304.field_6174);

        private final String name;
        final class_1304 slot;

        class_8051(String name, class_1304 slot) {
            this.name = name;
            this.slot = slot;
        }

        public String method_48400() {
            return name;
        }
    }
}
