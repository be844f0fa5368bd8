// Stand-in for Minecraft's read-only block view (class_1922).
package net.minecraft;

public interface class_1922 {
}
