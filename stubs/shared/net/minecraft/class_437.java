// Stand-in for Minecraft's GUI screen (class_437): title, children, init, tick, keys, close.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class class_437 {
    protected final class_2561 field_22785;
    public class_310 field_22787;
    public int field_22789;
    public int field_22790;
    private final List<Object> children = new ArrayList<>();

    protected class_437(class_2561 title) {
        field_22785 = title;
    }

    public class_2561 method_25440() {
        return field_22785;
    }

    /** Opened by the client: sets size and runs init. */
    public void method_25423(class_310 client, int width, int height) {
        field_22787 = client;
        field_22789 = width;
        field_22790 = height;
        method_25426();
    }

    protected void method_25426() {
    }

    protected <T> T method_37063(T child) {
        children.add(child);
        return child;
    }

    protected void method_37067() {
        children.clear();
    }

    public void method_25393() {
    }

    public void method_25419() {
        field_22787.method_1507(null);
    }

    public boolean method_25421() {
        return true;
    }

    public boolean method_25422() {
        return true;
    }

    public boolean method_25404(int key, int scanCode, int modifiers) {
        // Ignores every key, so Escape does not close the screen as it does in the game.
        return false;
    }

    public void method_16014(double mouseX, double mouseY) {
    }

    /** The screen's buttons in order: label and what clicking it runs. */
    public List<Map.Entry<String, Runnable>> buttons() {
        List<Map.Entry<String, Runnable>> buttons = new ArrayList<>();
        for (Object child : children) if (child instanceof class_4185 b) buttons.add(Map.entry(b.message.getString(), b::press));
        return buttons;
    }
}
