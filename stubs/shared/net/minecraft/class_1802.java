// Stand-in for Minecraft's vanilla items (class_1802), registered under minecraft ids.
package net.minecraft;

public final class class_1802 {
    public static final class_1792 field_8620 = reg("iron_ingot", new class_1792(new class_1792.class_1793()));
    public static final class_1792 field_8371 = reg("iron_sword",
            new class_1829(class_1834.field_8923, new class_1792.class_1793().method_57348(class_1829.method_57394(class_1834.field_8923, 3, -2.4f))));
    public static final class_1792 field_8255 = reg("shield", new class_1819(new class_1792.class_1793().method_7895(336).method_57349(class_9334.field_56396, new class_10707())));

    private class_1802() {
    }

    /** Loads this class, registering the items. */
    public static void bootstrap() {
    }

    // ---- 1.21.11 (002)
    public static final class_1792 field_8102 = reg("bow", new class_1753(new class_1792.class_1793().method_7895(384)));
    public static final class_1792 field_8246 = reg("ice", new class_1792(new class_1792.class_1793()));
    public static final class_1792 field_8575 = reg("player_head", new class_1792(new class_1792.class_1793()));

    /** Registers an item made from settings under its key. */
    public static class_1792 method_51348(class_5321<class_1792> key, java.util.function.Function<class_1792.class_1793, class_1792> factory,
            class_1792.class_1793 settings) {
        return class_2378.method_10230(class_7923.field_41178, key.method_29177(), factory.apply(settings));
    }

    /** Registers the item of a block under the block's id. */
    public static class_1792 method_7989(class_2248 block) {
        // Makes a plain item here, so using it places no block, unlike the game, which registers a
        // block item.
        return class_2378.method_10230(class_7923.field_41178, class_2960.parse(block.id), new class_1792(new class_1792.class_1793()));
    }

    private static class_1792 reg(String id, class_1792 item) {
        return class_2378.method_10230(class_7923.field_41178, class_2960.method_60656(id), item);
    }
}
