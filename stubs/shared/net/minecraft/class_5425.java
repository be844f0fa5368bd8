// Stand-in for Minecraft's server world access, the world a mob is spawned into (class_5425).
package net.minecraft;

public interface class_5425 {
    class_3218 method_8410();
}
