// Stand-in for Minecraft's blocks-attacks (shield) component (class_10707).
package net.minecraft;

public class class_10707 {
}
