// Stand-in for Minecraft's warden (class_7260): it listens for vibrations and prints what it hears.
package net.minecraft;

import net.fabricmc.loader.impl.game.GameHost;

public class class_7260 extends class_1588 implements class_8514 {
    private final class_8514.class_8515 vibrations = new class_8514.class_8515();
    /**
     * Only prints what it hears; the game's warden turns heard vibrations into anger and a target.
     */
    private final class_8514.class_5719 callback = (world, pos, sound) -> GameHost.print("[vibration] "
            + class_2561.plain(method_5477().getString()) + " @" + method_5628() + " hears " + sound);

    public class_7260(class_1299<? extends class_7260> type, class_1937 world) {
        super(type, world);
    }

    @Override
    public class_8514.class_8515 vibrationData() {
        return vibrations;
    }

    @Override
    public class_8514.class_5719 vibrationCallback() {
        return callback;
    }

    @Override
    public void method_5773() {
        super.method_5773();
        class_8514.class_8517.method_51406(world, vibrations, callback);
        vibrations.pending = null;
    }
}
