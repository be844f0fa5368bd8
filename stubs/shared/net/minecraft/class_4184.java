// Stand-in for Minecraft's camera (class_4184): where the player looks from, and what it is in.
package net.minecraft;

public class class_4184 {
    public class_243 pos = class_243.field_1353;
    public class_5636 submersion = class_5636.field_27888;

    public class_5636 method_19334() {
        return submersion;
    }
}
