// Stand-in for Minecraft's fog renderer (class_758): computes the fog colour and distances of a frame and
// keeps what it wrote.
package net.minecraft;

import java.nio.ByteBuffer;

import org.joml.Vector4f;

public class class_758 {
    public Vector4f color = new Vector4f();
    public float start;
    public float end;

    public Vector4f method_3211(class_4184 camera, int viewDistance, class_9779 counter, float skyDarkness, class_638 world) {
        Vector4f fog = method_62185(camera, counter.tickProgress, world, viewDistance, skyDarkness);
        float distance = viewDistance * 16;
        method_71110(ByteBuffer.allocate(64), 0, fog, distance * 0.9f, distance, distance * 0.9f, distance, distance, distance * 2);
        return fog;
    }

    /**
     * The colour here comes only from day or night and the dimension effects, and the other
     * arguments are ignored; in Minecraft the fog colour also follows the camera, for example
     * under water.
     */
    public Vector4f method_62185(class_4184 camera, float tickProgress, class_638 world, int viewDistance, float skyDarkness) {
        boolean night = world.method_23886();
        class_243 base = night ? new class_243(0.04, 0.04, 0.08) : new class_243(0.75, 0.85, 1.0);
        class_243 c = world.dimensionEffects().method_28112(base, night ? 0 : 1);
        return new Vector4f((float) c.field_1352, (float) c.field_1351, (float) c.field_1350, 1);
    }

    public void method_71110(ByteBuffer buffer, int offset, Vector4f color, float start, float end, float terrainStart,
            float terrainEnd, float skyEnd, float cloudEnd) {
        color.get(offset, buffer);
        buffer.putFloat(offset + 16, start).putFloat(offset + 20, end).putFloat(offset + 24, terrainStart)
                .putFloat(offset + 28, terrainEnd).putFloat(offset + 32, skyEnd).putFloat(offset + 36, cloudEnd);
        this.color = new Vector4f(color);
        this.start = start;
        this.end = end;
    }
}
