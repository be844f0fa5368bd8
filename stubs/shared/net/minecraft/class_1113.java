// Stand-in for Minecraft's sound instance (class_1113): a sound id and its volume.
package net.minecraft;

public class class_1113 {
    private final class_2960 id;
    public final float volume;

    public class_1113(class_2960 id, float volume) {
        this.id = id;
        this.volume = volume;
    }

    public class_2960 method_4775() {
        return id;
    }
}
