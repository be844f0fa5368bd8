// Stand-in for Minecraft's fluid state (class_3610).
package net.minecraft;

public class class_3610 {
}
