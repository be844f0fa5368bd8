// Stand-in for Minecraft's upper/lower half of a double block (class_2756).
package net.minecraft;

public enum class_2756 {
    field_12609, field_12607
}
