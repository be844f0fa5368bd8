// Stand-in for owo-lib's UI adapter: holds a screen's root component.
package io.wispforest.owo.ui.core;

import java.util.function.BiFunction;

import net.minecraft.class_437;

public class OwoUIAdapter<R extends UIComponent> {
    public final R rootComponent;

    private OwoUIAdapter(R root) {
        rootComponent = root;
    }

    /**
     * Ignores the screen here, whereas owo-lib sizes the adapter to the screen and adds it to the
     * screen as a child.
     */
    public static <R extends UIComponent> OwoUIAdapter<R> create(class_437 screen, BiFunction<Sizing, Sizing, R> rootMaker) {
        return new OwoUIAdapter<>(rootMaker.apply(Sizing.fill(100), Sizing.fill(100)));
    }
}
