// Stand-in for owo-lib's UI component: a node of a screen's component tree.
package io.wispforest.owo.ui.core;

import java.util.List;

public class UIComponent {
    public Sizing horizontalSizing = Sizing.content(), verticalSizing = Sizing.content();
    public Insets margins = Insets.of(0);

    public UIComponent horizontalSizing(Sizing sizing) {
        horizontalSizing = sizing;
        return this;
    }

    public UIComponent margins(Insets insets) {
        margins = insets;
        return this;
    }

    /** The components held by this one (none for a leaf). */
    public List<UIComponent> children() {
        return List.of();
    }
}
