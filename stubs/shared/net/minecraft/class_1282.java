// Stand-in for Minecraft's damage source (class_1282): a damage type id, the direct source and the attacker.
package net.minecraft;

public class class_1282 {
    private final class_2960 type;
    private final class_1297 direct;
    private final class_1297 attacker;

    public class_1282(class_2960 type, class_1297 direct, class_1297 attacker) {
        this.type = type;
        this.direct = direct;
        this.attacker = attacker;
    }

    public class_1297 method_5529() {
        return attacker;
    }

    public class_1297 method_5526() {
        return direct;
    }

    public class_2960 type() {
        return type;
    }

    /** For death lines: the type's path and, if any, the attacker's name. */
    public String name() {
        return type.method_12832() + (attacker == null ? "" : " by " + class_2561.plain(attacker.method_5477().getString()));
    }

    // ---- 1.21.11 (002)
    public boolean method_48789(class_6862<class_2960> tag) {
        return tag.contains(type);
    }

    public boolean method_49708(class_2960 damageType) {
        return type.equals(damageType);
    }
}
