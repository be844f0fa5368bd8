// Stand-in for Minecraft's sky render state (class_12076), filled once per frame.
package net.minecraft;

public class class_12076 {
    public int field_63097;
    public int field_63095;
}
