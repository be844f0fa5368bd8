// Stand-in for Minecraft's vibration system (class_8514): a sound played in a world is a vibration for
// every listener within 16 blocks; its ticker hands the pending vibration to the listener's callback.
package net.minecraft;

public interface class_8514 {
    class_8515 vibrationData();

    class_5719 vibrationCallback();

    /** A sound was played at the position: listeners nearby get it as their pending vibration. */
    static void emit(class_1937 world, class_243 pos, String sound) {
        for (class_1297 e : world.entities()) {
            if (e instanceof class_8514 l && !e.isRemoved() && e.method_5707(pos) <= 16 * 16) {
                l.vibrationData().pending = pos;
                l.vibrationData().sound = sound;
            }
        }
    }

    class class_8515 {
        class_243 pending;
        String sound;
    }

    interface class_5719 {
        void accept(class_1937 world, class_243 pos, String sound);
    }

    interface class_8517 {
        static void method_51406(class_1937 world, class_8515 data, class_5719 callback) {
            if (data.pending == null) return;
            callback.accept(world, data.pending, data.sound);
            data.pending = null;
        }
    }
}
