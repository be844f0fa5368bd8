// Stand-in for Minecraft's client-side player (class_746): the local copy of the server player the client
// follows; its inventory is that player's.
package net.minecraft;

import net.fabricmc.loader.impl.game.GameHost;

public class class_746 extends class_1657 {
    public final class_634 field_3944;
    public final class_743 field_3913;
    class_3222 followed;

    public class_746(class_638 world, class_3222 followed, class_634 handler, class_743 input) {
        super(world, followed.getName());
        this.followed = followed;
        this.field_3944 = handler;
        this.field_3913 = input;
    }

    @Override
    public class_1661 method_31548() {
        return followed.method_31548();
    }

    /** Shown on this client only (chat or action bar). */
    @Override
    public void method_7353(class_2561 message, boolean overlay) {
        GameHost.print((overlay ? "[actionbar] " : "[chat] ") + getName() + ": " + class_2561.plain(message.getString()));
    }
}
