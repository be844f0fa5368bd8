// Stand-in for Minecraft's spawn reason (class_3730).
package net.minecraft;

public enum class_3730 {
    field_16459, field_16472, field_16462, field_16463, field_16461, field_16469, field_16460, field_16527
}
