// Stand-in for Fabric API's use-item callback as of Minecraft 1.21.1 (returns class_1271; the first
// result that is not pass wins).
package net.fabricmc.fabric.api.event.player;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_1271;
import net.minecraft.class_1657;
import net.minecraft.class_1799;
import net.minecraft.class_1937;

public interface UseItemCallback {
    Event<UseItemCallback> EVENT = new Event<>(ls -> (p, w, h) -> {
        for (UseItemCallback l : ls) {
            class_1271<class_1799> r = l.interact(p, w, h);
            if (r.method_5467() != class_1269.field_5811) return r;
        }
        return class_1271.method_22430(p.method_5998(h));
    });

    class_1271<class_1799> interact(class_1657 player, class_1937 world, class_1268 hand);

    /** Fires the event for the host (same signature in both versions' stand-ins). */
    static class_1269 fire(class_1657 player, class_1937 world, class_1268 hand) {
        return EVENT.invoker().interact(player, world, hand).method_5467();
    }
}
