// Stand-in for Minecraft's game options (class_315): gamma, the HUD-hidden flag and the movement keys.
package net.minecraft;

public class class_315 {
    /**
     * Unlike Minecraft's options, nothing is loaded from the options file here, so gamma starts at
     * 0.5.
     */
    private final class_7172<Double> gamma = new class_7172<>(0.5);
    public boolean field_1842;
    public final class_304 field_1894 = key("key.forward", 'W');
    public final class_304 field_1881 = key("key.back", 'S');
    public final class_304 field_1913 = key("key.left", 'A');
    public final class_304 field_1849 = key("key.right", 'D');
    public final class_304 field_1903 = key("key.jump", 32);
    public final class_304 field_1832 = key("key.sneak", 340);
    public final class_304 field_1867 = key("key.sprint", 341);

    private static class_304 key(String name, int code) {
        return new class_304(name, class_3675.class_307.field_1668, code, "key.categories.movement");
    }

    public class_7172<Double> method_42473() {
        return gamma;
    }
}
