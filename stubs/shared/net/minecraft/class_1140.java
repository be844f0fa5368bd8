// Stand-in for Minecraft's sound system (class_1140): computes a sound's volume and prints what is heard.
package net.minecraft;

import net.fabricmc.loader.impl.game.GameHost;

public class class_1140 {
    public float method_4853(class_1113 sound) {
        return Math.clamp(sound.volume, 0f, 1f);
    }

    public void play(class_1113 sound) {
        GameHost.print("[sound] " + sound.method_4775() + " volume " + method_4853(sound));
    }
}
