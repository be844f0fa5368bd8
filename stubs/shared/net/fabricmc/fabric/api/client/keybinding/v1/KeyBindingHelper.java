// Stand-in for Fabric API's key binding helper.
package net.fabricmc.fabric.api.client.keybinding.v1;

import net.minecraft.class_304;
import net.minecraft.class_3675;

public final class KeyBindingHelper {
    private KeyBindingHelper() {
    }

    /**
     * Returns the binding and records nothing here, whereas Fabric API adds it to the game's key
     * bindings.
     */
    public static class_304 registerKeyBinding(class_304 binding) {
        return binding;
    }

    public static class_3675.class_306 getBoundKeyOf(class_304 binding) {
        return binding.boundKey;
    }
}
