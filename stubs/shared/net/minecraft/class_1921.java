// Stand-in for Minecraft's render layer (class_1921): a named way of drawing.
package net.minecraft;

public record class_1921(String name) {
}
