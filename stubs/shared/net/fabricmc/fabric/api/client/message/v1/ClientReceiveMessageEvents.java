// Stand-in for Fabric API's client message events: GAME for system and action-bar messages, CHAT for
// player chat.
package net.fabricmc.fabric.api.client.message.v1;

import java.time.Instant;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.class_2561;

public final class ClientReceiveMessageEvents {
    public static final Event<Game> GAME = new Event<>(ls -> (m, o) -> ls.forEach(l -> l.onReceiveGameMessage(m, o)));
    public static final Event<Chat> CHAT = new Event<>(ls -> (m, s, p, t, i) -> ls.forEach(l -> l.onReceiveChatMessage(m, s, p, t, i)));

    private ClientReceiveMessageEvents() {
    }

    public interface Game {
        void onReceiveGameMessage(class_2561 message, boolean overlay);
    }

    /** signedMessage, sender and params are not modelled (null). */
    public interface Chat {
        void onReceiveChatMessage(class_2561 message, Object signedMessage, Object sender, Object params, Instant receptionTimestamp);
    }
}
