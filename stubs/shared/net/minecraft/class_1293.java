// Stand-in for Minecraft's status effect instance (class_1293): effect, remaining ticks, amplifier.
package net.minecraft;

public class class_1293 {
    private final class_6880<class_1291> effect;
    private int duration;
    private final int amplifier;

    public class_1293(class_6880<class_1291> effect, int duration, int amplifier, boolean ambient, boolean particles,
            boolean icon) {
        // The ambient, particle and icon flags are dropped here, though Minecraft's effect
        // instance keeps them.
        this.effect = effect;
        this.duration = duration;
        this.amplifier = amplifier;
    }

    public class_1293(class_6880<class_1291> effect, int duration, int amplifier) {
        this(effect, duration, amplifier, false, true, true);
    }

    public class_6880<class_1291> method_5579() {
        return effect;
    }

    public int method_5584() {
        return duration;
    }

    public int method_5578() {
        return amplifier;
    }

    /** One tick: counts down; false once it has run out. */
    boolean tick() {
        return --duration > 0;
    }

    @Override
    public String toString() {
        return class_1294.name(effect) + " " + (amplifier + 1) + " (" + duration + " ticks)";
    }

    // ---- 1.21.11 (002)
    public class_1293(class_6880<class_1291> effect, int duration) {
        this(effect, duration, 0);
    }

    public class_1293(class_1293 other) {
        this(other.effect, other.duration, other.amplifier);
    }
}
