// Stand-in for Minecraft's living entity render state (class_10042).
package net.minecraft;

public class class_10042 {
}
