// Stand-in for Minecraft's acknowledged chat messages list (class_7635).
package net.minecraft;

public class class_7635 {
}
