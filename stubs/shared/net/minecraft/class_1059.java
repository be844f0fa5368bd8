// Stand-in for Minecraft's sprite atlas (class_1059).
package net.minecraft;

public class class_1059 {
    public class_1058 method_4608(class_2960 id) {
        return new class_1058(id);
    }
}
