// Stand-in for Minecraft's retaliate goal (class_1399): the mob targets whoever last hurt it.
package net.minecraft;

public class class_1399 extends class_1352 {
    public class_1399(class_1308 mob) {
        super(mob);
    }

    @Override
    public void tick() {
        class_1309 attacker = mob.lastAttacker;
        if (attacker != null && attacker.method_5805() && attacker != mob.method_5968()) mob.method_5980(attacker);
        mob.lastAttacker = null;
    }
}
