// Stand-in for Fabric API's HUD element registry (1.21.11): elements drawn in order each frame.
package net.fabricmc.fabric.api.client.rendering.v1.hud;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.class_2960;
import net.minecraft.class_332;
import net.minecraft.class_9779;

public final class HudElementRegistry {
    public static final Map<class_2960, HudElement> ELEMENTS = new LinkedHashMap<>();

    private HudElementRegistry() {
    }

    /**
     * Only addLast exists in this stub; Fabric API also offers addFirst and attaching before or
     * after another element.
     */
    public static void addLast(class_2960 id, HudElement element) {
        if (ELEMENTS.putIfAbsent(id, element) != null) throw new IllegalArgumentException("HUD element already registered: " + id);
    }

    @FunctionalInterface
    public interface HudElement {
        void render(class_332 context, class_9779 tickCounter);
    }
}
