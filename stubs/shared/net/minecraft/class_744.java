// Stand-in for Minecraft's movement input (class_744): 1.21.1's fields and 1.21.11's, in one class.
package net.minecraft;

public class class_744 {
    public float field_3905;
    public float field_3907;
    public boolean field_3904;
    public boolean field_3903;
    public class_10185 field_54155 = class_10185.NONE;
    protected class_241 field_55868 = class_241.ZERO;
}
