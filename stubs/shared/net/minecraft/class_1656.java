// Stand-in for Minecraft's player abilities (class_1656): flying and may fly.
package net.minecraft;

public class class_1656 {
    public boolean field_7479;
    public boolean field_7478;
}
