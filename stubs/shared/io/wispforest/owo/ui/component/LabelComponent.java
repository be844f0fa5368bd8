// Stand-in for owo-lib's label: holds a text.
package io.wispforest.owo.ui.component;

import io.wispforest.owo.ui.core.UIComponent;

import net.minecraft.class_2561;

public class LabelComponent extends UIComponent {
    public final class_2561 text;
    public int maxWidth = Integer.MAX_VALUE;

    public LabelComponent(class_2561 text) {
        this.text = text;
    }

    /**
     * Only stores the value here, whereas owo-lib wraps the label's text to this width when laying
     * it out.
     */
    public LabelComponent maxWidth(int value) {
        maxWidth = value;
        return this;
    }
}
