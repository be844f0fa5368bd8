// Stand-in for Minecraft's damage-source factory of a world (class_8109).
package net.minecraft;

public class class_8109 {
    /**
     * Each call here builds a new source; Minecraft hands back one shared instance for sources
     * without entities, such as magic or generic.
     */
    private static class_1282 of(String type, class_1297 direct, class_1297 attacker) {
        return new class_1282(class_2960.method_60656(type), direct, attacker);
    }

    public class_1282 method_48831() {
        return of("magic", null, null);
    }

    public class_1282 method_48813() {
        return of("generic", null, null);
    }

    public class_1282 method_48802(class_1657 player) {
        return of("player_attack", player, player);
    }

    public class_1282 method_48812(class_1309 mob) {
        return of("mob_attack", mob, mob);
    }

    public class_1282 method_48821(class_1297 attacker) {
        return of("sonic_boom", attacker, attacker);
    }

    public class_1282 arrow(class_1297 arrow, class_1297 owner) {
        return of("arrow", arrow, owner);
    }

    public class_1282 onFire() {
        return of("on_fire", null, null);
    }

    public class_1282 kill() {
        return of("generic_kill", null, null);
    }

    // ---- 1.21.11 (002)
    public class_1282 method_48836() {
        return of("freeze", null, null);
    }

    public class_1282 method_48815(class_1297 direct, class_1297 attacker) {
        return of("indirect_magic", direct, attacker);
    }
}
