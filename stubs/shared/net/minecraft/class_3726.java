// Stand-in for Minecraft's shape context (class_3726).
package net.minecraft;

public class class_3726 {
}
