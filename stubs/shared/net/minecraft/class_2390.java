// Stand-in for Minecraft's coloured dust particle (class_2390).
package net.minecraft;

import org.joml.Vector3f;

public class class_2390 implements class_2394 {
    public class_2390(Vector3f color, float scale) {
    }

    public class_2390(int color, float scale) {
    }

    @Override
    public String particleId() {
        return "minecraft:dust";
    }
}
