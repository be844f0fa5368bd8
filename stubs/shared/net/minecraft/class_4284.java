// Stand-in for Minecraft's data-fix type (class_4284).
package net.minecraft;

public enum class_4284 {
    field_45077
}
