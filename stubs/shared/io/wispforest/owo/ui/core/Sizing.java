// Stand-in for owo-lib's component sizing (fixed, fill %, content, expand).
package io.wispforest.owo.ui.core;

public record Sizing(String method, int value) {
    public static Sizing fixed(int pixels) {
        return new Sizing("fixed", pixels);
    }

    public static Sizing fill(int percent) {
        return new Sizing("fill", percent);
    }

    public static Sizing content() {
        return new Sizing("content", 0);
    }

    public static Sizing expand() {
        return new Sizing("expand", 100);
    }
}
