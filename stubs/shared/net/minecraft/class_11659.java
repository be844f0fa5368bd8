// Stand-in for Minecraft's queue of render commands (class_11659): custom geometry is run at once.
package net.minecraft;

public class class_11659 {
    public void method_73483(class_4587 matrices, class_1921 layer, Geometry geometry) {
        geometry.render(matrices.method_23760(), new class_4588());
    }

    @FunctionalInterface
    public interface Geometry {
        void render(class_4587.class_4665 pose, class_4588 vertices);
    }
}
