// Stand-in for Fabric API's client play networking: receivers by payload id; deliver() is how a payload
// sent by the server reaches them.
package net.fabricmc.fabric.api.client.networking.v1;

import java.util.HashMap;
import java.util.Map;

import net.fabricmc.loader.impl.game.GameHost;
import net.minecraft.class_310;
import net.minecraft.class_8710;

public final class ClientPlayNetworking {
    private static final Map<class_8710.class_9154<?>, PlayPayloadHandler<?>> RECEIVERS = new HashMap<>();

    private ClientPlayNetworking() {
    }

    public static <T extends class_8710> boolean registerGlobalReceiver(class_8710.class_9154<T> id, PlayPayloadHandler<T> handler) {
        return RECEIVERS.putIfAbsent(id, handler) == null;
    }

    /** A payload arrives from the server: on the client's next turn (its task queue) printed, then handed to its receiver. */
    @SuppressWarnings("unchecked")
    public static void deliver(class_8710 payload) {
        class_310.method_1551().execute(() -> {
            GameHost.print("[payload] " + payload.method_56479().id());
            PlayPayloadHandler<class_8710> handler = (PlayPayloadHandler<class_8710>) RECEIVERS.get(payload.method_56479());
            if (handler != null) handler.receive(payload, () -> class_310.method_1551());
        });
    }

    @FunctionalInterface
    public interface PlayPayloadHandler<T extends class_8710> {
        void receive(T payload, Context context);
    }

    @FunctionalInterface
    public interface Context {
        class_310 client();
    }
}
