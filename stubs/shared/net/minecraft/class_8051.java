// Stand-in for Minecraft's equipment type (class_8051): helmet, chestplate, leggings, boots, body.
package net.minecraft;

public enum class_8051 {
    field_41934(11), field_41935(16), field_41936(15), field_41937(13), field_48838(16);

    /** Durability per point of the material's durability. */
    final int durability;

    class_8051(int durability) {
        this.durability = durability;
    }
}
