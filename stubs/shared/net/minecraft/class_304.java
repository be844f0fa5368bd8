// Stand-in for Minecraft's key binding (class_304): held state and queued presses.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public class class_304 {
    /** Every key binding made, vanilla and the mod's. */
    public static final List<class_304> ALL = new ArrayList<>();
    public final String translationKey;
    public final class_3675.class_306 boundKey;
    public final Object category;
    /** Client ticks this binding stays held by the console. */
    public int heldTicks;
    private boolean pressed;
    private int timesPressed;

    public class_304(String translationKey, class_3675.class_307 type, int code, String category) {
        this.translationKey = translationKey;
        this.boundKey = new class_3675.class_306(type, code);
        this.category = category;
        ALL.add(this);
    }

    public class_304(String translationKey, int code, class_11900 category) {
        this.translationKey = translationKey;
        this.boundKey = new class_3675.class_306(class_3675.class_307.field_1668, code);
        this.category = category;
        ALL.add(this);
    }

    public boolean method_1434() {
        return pressed;
    }

    public boolean method_1436() {
        if (timesPressed == 0) return false;
        timesPressed--;
        return true;
    }

    /** Sets the held state; going down queues one press. */
    public void setPressed(boolean down) {
        if (down && !pressed) timesPressed++;
        pressed = down;
    }

    /** A key binding category. */
    public record class_11900(class_2960 id) {
        public static class_11900 method_74698(class_2960 id) {
            return new class_11900(id);
        }
    }
}
