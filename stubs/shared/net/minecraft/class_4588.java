// Stand-in for Minecraft's vertex consumer (class_4588): nothing is drawn, so it takes nothing.
package net.minecraft;

public class class_4588 {
}
