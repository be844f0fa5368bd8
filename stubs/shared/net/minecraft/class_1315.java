// Stand-in for Minecraft's spawn data passed to a mob on spawn (class_1315).
package net.minecraft;

public interface class_1315 {
}
