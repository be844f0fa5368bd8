// Stand-in for Minecraft's heightmap (class_2902) and its types (class_2903).
package net.minecraft;

public class class_2902 {
    public enum class_2903 {
        field_13197, field_13203, field_13202
    }
}
