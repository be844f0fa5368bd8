// Stand-in for owo-lib's button: a label and the action run when it is clicked.
package io.wispforest.owo.ui.component;

import io.wispforest.owo.ui.core.UIComponent;

import java.util.function.Consumer;

import net.minecraft.class_2561;

public class ButtonComponent extends UIComponent {
    public final class_2561 message;
    private final Consumer<ButtonComponent> onPress;

    public ButtonComponent(class_2561 message, Consumer<ButtonComponent> onPress) {
        this.message = message;
        this.onPress = onPress;
    }

    public void onPress() {
        onPress.accept(this);
    }
}
