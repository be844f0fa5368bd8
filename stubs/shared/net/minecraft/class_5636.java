// Stand-in for Minecraft's camera submersion type (class_5636).
package net.minecraft;

public enum class_5636 {
    field_60563, field_27888
}
