// Stand-in for Minecraft's vanilla status effects (class_1294), registered in class_7923.field_41174.
package net.minecraft;

public final class class_1294 {
    public static final class_6880<class_1291> field_5904 = of("speed", class_4081.field_18271);
    public static final class_6880<class_1291> field_5909 = of("slowness", class_4081.field_18272);
    public static final class_6880<class_1291> field_5910 = of("strength", class_4081.field_18271);
    public static final class_6880<class_1291> field_5911 = of("weakness", class_4081.field_18272);
    public static final class_6880<class_1291> field_5916 = of("nausea", class_4081.field_18272);
    public static final class_6880<class_1291> field_5924 = of("regeneration", class_4081.field_18271);
    public static final class_6880<class_1291> field_5907 = of("resistance", class_4081.field_18271);
    public static final class_6880<class_1291> field_5918 = of("fire_resistance", class_4081.field_18271);
    public static final class_6880<class_1291> field_5905 = of("invisibility", class_4081.field_18271);
    public static final class_6880<class_1291> field_5919 = of("blindness", class_4081.field_18272);
    public static final class_6880<class_1291> field_5925 = of("night_vision", class_4081.field_18271);
    public static final class_6880<class_1291> field_5899 = of("poison", class_4081.field_18272);
    public static final class_6880<class_1291> field_5912 = of("glowing", class_4081.field_18273);
    public static final class_6880<class_1291> field_5902 = of("levitation", class_4081.field_18272);
    public static final class_6880<class_1291> field_5906 = of("slow_falling", class_4081.field_18271);
    public static final class_6880<class_1291> field_38092 = of("darkness", class_4081.field_18272);

    // ---- 1.21.11 (002)
    public static final class_6880<class_1291> field_5901 = of("mining_fatigue", class_4081.field_18272);
    public static final class_6880<class_1291> field_5920 = of("wither", class_4081.field_18272);
    public static final class_6880<class_1291> field_5923 = of("water_breathing", class_4081.field_18271);

    private class_1294() {
    }

    private static class_6880<class_1291> of(String id, class_4081 category) {
        // Each effect is a bare class_1291 with colour 0, whose hooks do nothing; Minecraft's
        // effects have their own colours and per-tick behaviour.
        return class_2378.method_47985(class_7923.field_41174, class_2960.method_60656(id), new class_1291(category, 0));
    }

    /** The id of an effect ("minecraft:speed"), or "?" if unregistered. */
    public static String name(class_6880<class_1291> effect) {
        return effect instanceof class_6880.class_6883<class_1291> r ? r.key().method_29177().toString() : "?";
    }
}
