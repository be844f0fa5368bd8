// Stand-in for Minecraft's entity renderer factory (class_5617).
package net.minecraft;

@FunctionalInterface
public interface class_5617<T extends class_1297> {
    /** Makes the renderer (the host draws GeckoLib renderers). */
    Object create(class_5618 context);

    /** What a renderer is made with. */
    class class_5618 {
    }
}
