// Stand-in for Minecraft's text renderer (class_327): nothing is measured or drawn.
package net.minecraft;

public class class_327 {
}
