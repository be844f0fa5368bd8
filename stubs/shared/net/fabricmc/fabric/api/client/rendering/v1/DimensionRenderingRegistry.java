// Stand-in for Fabric API's dimension rendering registry: sky/fog effects by effects id.
package net.fabricmc.fabric.api.client.rendering.v1;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.class_2960;
import net.minecraft.class_5294;

public final class DimensionRenderingRegistry {
    private static final Map<class_2960, class_5294> EFFECTS = new HashMap<>();

    private DimensionRenderingRegistry() {
    }

    public static void registerDimensionEffects(class_2960 id, class_5294 effects) {
        if (EFFECTS.putIfAbsent(id, effects) != null) throw new IllegalStateException("Dimension effects already registered: " + id);
    }

    public static class_5294 getDimensionEffects(class_2960 id) {
        return EFFECTS.get(id);
    }
}
