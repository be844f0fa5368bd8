// Stand-in for Minecraft's texture sprite (class_1058).
package net.minecraft;

public record class_1058(class_2960 id) {
}
