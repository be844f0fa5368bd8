// Stand-in for owo-lib's container factories.
package io.wispforest.owo.ui.container;

import io.wispforest.owo.ui.core.Sizing;
import io.wispforest.owo.ui.core.UIComponent;

public final class UIContainers {
    private UIContainers() {
    }

    public static FlowLayout verticalFlow(Sizing horizontal, Sizing vertical) {
        return new FlowLayout(horizontal, vertical, true);
    }

    public static FlowLayout horizontalFlow(Sizing horizontal, Sizing vertical) {
        return new FlowLayout(horizontal, vertical, false);
    }

    public static ScrollContainer verticalScroll(Sizing horizontal, Sizing vertical, UIComponent child) {
        // The container made here records no scroll direction, unlike owo-lib's verticalScroll,
        // which builds a vertically scrolling container.
        return new ScrollContainer(horizontal, vertical, child);
    }
}
