// Stand-in for Minecraft's signed command packet from the client (class_9449).
package net.minecraft;

public record class_9449(String comp_2532) {
}
