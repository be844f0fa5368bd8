// Stand-in for Minecraft's AI goal: one step of a mob's behaviour each tick.
package net.minecraft;

public class class_1352 {
    protected final class_1308 mob;

    protected class_1352(class_1308 mob) {
        this.mob = mob;
    }

    public void tick() {
    }
}
