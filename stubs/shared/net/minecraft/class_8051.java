// Stand-in for Minecraft's equipment type (class_8051): helmet, chestplate, leggings, boots, body.
package net.minecraft;

public enum class_8051 {
    field_41934(11, class_1304.field_6169), field_41935(16, class_1304.field_6174), field_41936(15, class_1304.field_6172),
    field_41937(13, class_1304.field_6166), field_48838(16, class_1304.field_6174);

    /** Durability per point of the material's durability. */
    final int durability;
    /** The slot a piece of this type is worn in. */
    final class_1304 slot;

    class_8051(int durability, class_1304 slot) {
        this.durability = durability;
        this.slot = slot;
    }
}
