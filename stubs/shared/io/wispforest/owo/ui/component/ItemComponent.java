// Stand-in for owo-lib's item component: shows one item stack.
package io.wispforest.owo.ui.component;

import io.wispforest.owo.ui.core.UIComponent;

import net.minecraft.class_1799;

public class ItemComponent extends UIComponent {
    public final class_1799 stack;
    public boolean tooltipFromStack;

    public ItemComponent(class_1799 stack) {
        this.stack = stack;
    }

    /**
     * Only records the flag here, whereas owo-lib also sets the tooltip from the stack.
     */
    public ItemComponent setTooltipFromStack(boolean value) {
        tooltipFromStack = value;
        return this;
    }
}
