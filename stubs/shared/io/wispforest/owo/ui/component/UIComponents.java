// Stand-in for owo-lib's component factories.
package io.wispforest.owo.ui.component;

import java.util.function.Consumer;

import net.minecraft.class_1799;
import net.minecraft.class_2561;

public final class UIComponents {
    private UIComponents() {
    }

    public static LabelComponent label(class_2561 text) {
        return new LabelComponent(text);
    }

    public static ButtonComponent button(class_2561 message, Consumer<ButtonComponent> onPress) {
        return new ButtonComponent(message, onPress);
    }

    public static ItemComponent item(class_1799 stack) {
        return new ItemComponent(stack);
    }
}
