// Stand-in for owo-lib's scroll container: holds one child.
package io.wispforest.owo.ui.container;

import io.wispforest.owo.ui.core.Sizing;
import io.wispforest.owo.ui.core.UIComponent;

import java.util.List;

public class ScrollContainer extends UIComponent {
    public final UIComponent child;

    public ScrollContainer(Sizing horizontal, Sizing vertical, UIComponent child) {
        horizontalSizing = horizontal;
        verticalSizing = vertical;
        this.child = child;
    }

    @Override
    public List<UIComponent> children() {
        return List.of(child);
    }
}
