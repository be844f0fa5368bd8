// Stand-in for Minecraft's text (class_2561): a literal or a translatable key (resolved through the host).
package net.minecraft;

import net.fabricmc.loader.impl.game.GameHost;

public class class_2561 {
    private final String literal;
    private final String key;

    protected class_2561(String literal, String key) {
        this.literal = literal;
        this.key = key;
    }

    public static class_2561 method_43470(String text) {
        return new class_2561(text, null);
    }

    public static class_2561 method_43471(String key) {
        return new class_2561(null, key);
    }

    public static class_2561 method_43473() {
        return new class_2561("", null);
    }

    public String getString() {
        String s = key == null ? literal : GameHost.translate(key);
        for (class_2561 t : siblings) s += t.getString();
        return s;
    }

    // ---- 1.21.11 (002)
    private final java.util.List<class_2561> siblings = new java.util.ArrayList<>();

    /** Appends a text (returns this text). */
    public class_2561 method_10852(class_2561 text) {
        siblings.add(text);
        return this;
    }

    public class_2561 method_27693(String text) {
        return method_10852(method_43470(text));
    }

    /** The text without its § colour codes, as the host prints it. */
    public static String plain(String s) {
        return s.replaceAll("§.", "");
    }

    @Override
    public String toString() {
        return getString();
    }
}
