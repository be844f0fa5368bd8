// Stand-in for Fabric API's command registration event (fired once when the server starts).
package net.fabricmc.fabric.api.command.v2;

import com.mojang.brigadier.CommandDispatcher;
import net.fabricmc.fabric.api.event.Event;
import net.minecraft.class_2168;

public interface CommandRegistrationCallback {
    Event<CommandRegistrationCallback> EVENT = new Event<>(ls -> (d, r, e) -> ls.forEach(l -> l.register(d, r, e)));

    /** registryAccess and environment are not modelled by this host (null). */
    void register(CommandDispatcher<class_2168> dispatcher, Object registryAccess, Object environment);
}
