// Stand-in for Minecraft's attribute-modifier slot group (class_9274).
package net.minecraft;

public enum class_9274 {
    field_49224, MAINHAND
}
