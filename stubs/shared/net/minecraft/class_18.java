// Stand-in for Minecraft's saved world data (class_18): marked dirty when it changed.
package net.minecraft;

public class class_18 {
    boolean dirty;

    public void method_80() {
        dirty = true;
    }
}
