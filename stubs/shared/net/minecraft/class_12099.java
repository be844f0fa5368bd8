// Stand-in for Minecraft's permission level (class_12099); a command source's permissions are one.
package net.minecraft;

public record class_12099(int level) {
    public static final class_12099 field_63210 = new class_12099(2);

    public boolean hasPermission(class_12099 required) {
        return level >= required.level;
    }
}
