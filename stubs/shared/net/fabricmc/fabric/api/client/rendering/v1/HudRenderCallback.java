// Stand-in for Fabric API's HUD render callback (1.21.1).
package net.fabricmc.fabric.api.client.rendering.v1;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.class_332;
import net.minecraft.class_9779;

public interface HudRenderCallback {
    Event<HudRenderCallback> EVENT = new Event<>(ls -> (c, t) -> ls.forEach(l -> l.onHudRender(c, t)));

    void onHudRender(class_332 context, class_9779 tickCounter);
}
