// Stand-in for Minecraft's entity collision handler (class_10774), passed to a block an entity is inside.
package net.minecraft;

public class class_10774 {
}
