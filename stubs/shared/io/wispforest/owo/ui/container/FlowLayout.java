// Stand-in for owo-lib's flow layout: a container holding its children in order.
package io.wispforest.owo.ui.container;

import io.wispforest.owo.ui.core.HorizontalAlignment;
import io.wispforest.owo.ui.core.Insets;
import io.wispforest.owo.ui.core.Sizing;
import io.wispforest.owo.ui.core.Surface;
import io.wispforest.owo.ui.core.UIComponent;
import io.wispforest.owo.ui.core.VerticalAlignment;

import java.util.ArrayList;
import java.util.List;

public class FlowLayout extends UIComponent {
    public final boolean vertical;
    private final List<UIComponent> children = new ArrayList<>();
    public Surface surface;
    public Insets padding = Insets.of(0);
    public int gap;
    public HorizontalAlignment horizontalAlignment = HorizontalAlignment.LEFT;
    public VerticalAlignment verticalAlignment = VerticalAlignment.TOP;

    public FlowLayout(Sizing horizontal, Sizing vertical, boolean isVertical) {
        horizontalSizing = horizontal;
        verticalSizing = vertical;
        this.vertical = isVertical;
    }

    public FlowLayout child(UIComponent child) {
        children.add(child);
        return this;
    }

    public FlowLayout clearChildren() {
        children.clear();
        return this;
    }

    /**
     * Hands out the live, mutable list here, unlike owo-lib, whose flow layout returns an
     * unmodifiable view, so changes made through it bypass child().
     */
    @Override
    public List<UIComponent> children() {
        return children;
    }

    public FlowLayout surface(Surface value) {
        surface = value;
        return this;
    }

    public FlowLayout padding(Insets value) {
        padding = value;
        return this;
    }

    public FlowLayout gap(int value) {
        gap = value;
        return this;
    }

    public FlowLayout alignment(HorizontalAlignment horizontal, VerticalAlignment vertical) {
        horizontalAlignment = horizontal;
        verticalAlignment = vertical;
        return this;
    }

    public FlowLayout verticalAlignment(VerticalAlignment value) {
        verticalAlignment = value;
        return this;
    }
}
