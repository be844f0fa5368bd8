/*
 * Keeps the client's copy of the reversed flag: each SupremeDomainPayload overwrites it, a
 * disconnect resets it to false so it can't carry into the next server, and reversed() exposes it.
 */
package com.galnolio.shadow_slave;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;

public final class SupremeDomainClient {
    private static volatile boolean reversed;

    public static void initialize() {
        ClientPlayNetworking.registerGlobalReceiver(SupremeDomainPayload.ID, (payload, context) -> reversed = payload.reversed());
        ClientPlayConnectionEvents.DISCONNECT.register((handler, client) -> reversed = false);
    }

    public static boolean reversed() {
        return reversed;
    }
}
