// Stand-in for Fabric API's use-item callback as of Minecraft 1.21.11 (returns class_1269; the first
// result that is not pass wins).
package net.fabricmc.fabric.api.event.player;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_1657;
import net.minecraft.class_1937;

public interface UseItemCallback {
    Event<UseItemCallback> EVENT = new Event<>(ls -> (p, w, h) -> {
        for (UseItemCallback l : ls) {
            class_1269 r = l.interact(p, w, h);
            if (r != class_1269.field_5811) return r;
        }
        return class_1269.field_5811;
    });

    class_1269 interact(class_1657 player, class_1937 world, class_1268 hand);

    /** Fires the event for the host (same signature in both versions' stand-ins). */
    static class_1269 fire(class_1657 player, class_1937 world, class_1268 hand) {
        return EVENT.invoker().interact(player, world, hand);
    }
}
