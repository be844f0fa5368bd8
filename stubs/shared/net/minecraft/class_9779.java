// Stand-in for Minecraft's render tick counter (class_9779): the partial tick of a frame.
package net.minecraft;

public class class_9779 {
    public float tickProgress = 1;
}
