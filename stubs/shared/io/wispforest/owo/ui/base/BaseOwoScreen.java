// Stand-in for owo-lib's screen base: builds its component tree when the screen is opened.
package io.wispforest.owo.ui.base;

import io.wispforest.owo.ui.component.ButtonComponent;
import io.wispforest.owo.ui.core.OwoUIAdapter;
import io.wispforest.owo.ui.core.UIComponent;

import java.util.List;
import java.util.Map;

import net.minecraft.class_2561;
import net.minecraft.class_437;

public class BaseOwoScreen<R extends UIComponent> extends class_437 {
    protected OwoUIAdapter<R> uiAdapter;

    protected BaseOwoScreen(class_2561 title) {
        super(title);
    }

    /**
     * Gives null here, and build does nothing, unlike owo-lib, where both methods are abstract and
     * each subclass supplies them.
     */
    protected OwoUIAdapter<R> createAdapter() {
        return null;
    }

    protected void build(R rootComponent) {
    }

    @Override
    protected void method_25426() {
        if (uiAdapter == null) {
            uiAdapter = createAdapter();
            build(uiAdapter.rootComponent);
        }
    }

    @Override
    public List<Map.Entry<String, Runnable>> buttons() {
        List<Map.Entry<String, Runnable>> buttons = super.buttons();
        if (uiAdapter != null) collect(uiAdapter.rootComponent, buttons);
        return buttons;
    }

    private static void collect(UIComponent component, List<Map.Entry<String, Runnable>> buttons) {
        if (component instanceof ButtonComponent button) buttons.add(Map.entry(button.message.getString(), button::onPress));
        for (UIComponent child : component.children()) collect(child, buttons);
    }
}
