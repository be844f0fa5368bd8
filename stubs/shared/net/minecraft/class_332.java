// Stand-in for Minecraft's HUD draw context (class_332): records what is drawn as text.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public class class_332 {
    public final List<String> drawn = new ArrayList<>();
    private final int width;
    private final int height;

    public class_332(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int method_51421() {
        return width;
    }

    public int method_51443() {
        return height;
    }

    public void method_25294(int x1, int y1, int x2, int y2, int color) {
        drawn.add(String.format("rect %d,%d-%d,%d #%08X", x1, y1, x2, y2, color));
    }

    public void method_27535(class_327 renderer, class_2561 text, int x, int y, int color) {
        method_51433(renderer, text.getString(), x, y, color, true);
    }

    public void method_51439(class_327 renderer, class_2561 text, int x, int y, int color, boolean shadow) {
        method_51433(renderer, text.getString(), x, y, color, shadow);
    }

    public void method_51433(class_327 renderer, String text, int x, int y, int color, boolean shadow) {
        // Only records the text, with § codes and the character after each removed; the game's
        // context renders it instead.
        drawn.add("text \"" + text.replaceAll("§.", "") + "\" at " + x + "," + y);
    }
}
