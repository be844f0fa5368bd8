// Stand-in for Minecraft's sky renderer (class_9975): fills the sky state each frame and "draws" the sun
// quad, recording which buffer it used.
package net.minecraft;

import com.mojang.blaze3d.buffers.GpuBuffer;

public class class_9975 implements AutoCloseable {
    private final class_1059 field_63580 = new class_1059();
    private final GpuBuffer field_62957;
    /** The label of the sun quad drawn in the last frame. */
    public String drawnSun;

    public class_9975() {
        field_62957 = method_75418("Sun quad", field_63580.method_4608(class_2960.method_60656("sun")));
    }

    private static GpuBuffer method_75418(String description, class_1058 sprite) {
        return new GpuBuffer(description + " " + sprite.id());
    }

    public void method_74926(class_638 world, float tickProgress, class_4184 camera, class_12076 state) {
        state.field_63097 = argb(world.method_23777(camera.pos, tickProgress));
        state.field_63095 = 0;
    }

    public void method_62303(float alpha, class_4587 matrices) {
        GpuBuffer quad = field_62957;
        drawnSun = quad.label;
    }

    @Override
    public void close() {
        field_62957.close();
    }

    static int argb(class_243 c) {
        return 0xFF000000 | Math.round((float) c.field_1352 * 255) << 16 | Math.round((float) c.field_1351 * 255) << 8
                | Math.round((float) c.field_1350 * 255);
    }
}
