// Stand-in for Minecraft's block base class (class_4970) and its settings builder (class_2251).
package net.minecraft;

import com.mojang.serialization.MapCodec;
import java.util.function.Function;
import java.util.function.ToIntFunction;

public class class_4970 {
    protected class_4970() {
    }

    public static <B extends class_2248> MapCodec<B> method_54094(Function<class_2251, B> factory) {
        return new MapCodec<>((b, m) -> { }, m -> factory.apply(class_2251.method_9637()));
    }

    /** A box shape in sixteenths of a block. */
    public static class_265 method_9541(double x1, double y1, double z1, double x2, double y2, double z2) {
        return new class_265(x1 / 16, y1 / 16, z1 / 16, x2 / 16, y2 / 16, z2 / 16);
    }

    protected MapCodec<? extends class_2248> method_53969() {
        return null;
    }

    protected class_265 method_9530(class_2680 state, class_1922 world, class_2338 pos, class_3726 context) {
        return class_265.FULL;
    }

    /** An entity is inside the block: cobweb and powder snow slow it down. */
    protected void method_9548(class_2680 state, class_1937 world, class_2338 pos, class_1297 entity, class_10774 handler, boolean left) {
        // The game's base method does nothing here; this stub applies a (0.25, 0.05, 0.25)
        // slowdown for these two block states itself.
        if (state.method_27852(class_2246.field_10343) || state.method_27852(class_2246.field_27879))
            entity.method_5844(state, new class_243(0.25, 0.05, 0.25));
    }

    public static class class_2251 {
        class_5321<class_2248> key;
        boolean collidable = true;
        ToIntFunction<class_2680> luminance = s -> 0;
        class_2498 sounds;

        public static class_2251 method_9637() {
            return new class_2251();
        }

        public class_2251 method_63500(class_5321<class_2248> key) {
            this.key = key;
            return this;
        }

        public class_2251 method_9634() {
            collidable = false;
            return this;
        }

        /**
         * This and the next setter record nothing, while in the game each settings call sets a
         * block property.
         */
        public class_2251 method_22488() {
            return this;
        }

        public class_2251 method_9618() {
            return this;
        }

        public class_2251 method_9626(class_2498 sounds) {
            this.sounds = sounds;
            return this;
        }

        public class_2251 method_9631(ToIntFunction<class_2680> luminance) {
            this.luminance = luminance;
            return this;
        }
    }
}
