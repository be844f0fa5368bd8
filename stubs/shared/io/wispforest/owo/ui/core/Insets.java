// Stand-in for owo-lib's insets (padding and margins).
package io.wispforest.owo.ui.core;

public record Insets(int top, int bottom, int left, int right) {
    public static Insets of(int all) {
        return new Insets(all, all, all, all);
    }

    public static Insets right(int right) {
        return new Insets(0, 0, 0, right);
    }
}
