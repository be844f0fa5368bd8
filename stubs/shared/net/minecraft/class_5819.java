// Stand-in for Minecraft's random source (class_5819).
package net.minecraft;

import java.util.Random;

/**
 * A class with a seed constructor in this stub, whereas Minecraft's is an interface.
 */
public class class_5819 {
    private final Random random;

    public class_5819(long seed) {
        this.random = new Random(seed);
    }

    public int method_43048(int bound) {
        return random.nextInt(bound);
    }

    public boolean method_43056() {
        return random.nextBoolean();
    }

    public float method_43057() {
        return random.nextFloat();
    }

    public double method_43058() {
        return random.nextDouble();
    }
}
