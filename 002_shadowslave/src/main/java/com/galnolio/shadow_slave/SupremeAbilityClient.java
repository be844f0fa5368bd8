/*
 * Handles the supreme ability on the client: it registers the Y key in its own category, keeps the
 * latest SupremeAbilityPayload from the server and clears it on disconnect. Each tick turns the
 * key's held state into press and release commands, and a HUD element draws a heat gauge or a
 * cooldown line from the stored payload. essence and capacity return the payload's values, or a
 * fallback given by the caller when none has arrived.
 */
package com.galnolio.shadow_slave;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keybinding.v1.KeyBindingHelper;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;
import net.minecraft.class_2960;
import net.minecraft.class_304;
import net.minecraft.class_310;

import org.lwjgl.glfw.GLFW;

public final class SupremeAbilityClient {
    /**
     * Null before the first payload and after a disconnect; null hides the HUD and makes essence
     * and capacity return their fallbacks.
     */
    private static SupremeAbilityPayload status;
    /**
     * Reset when there is no player or connection, so a hold from before a disconnect never sends
     * a release afterwards.
     */
    private static boolean held;

    public static void initialize() {
        class_304.class_11900 category = class_304.class_11900.method_74698(class_2960.method_60655(ShadowSlaveMod.MOD_ID, "supreme"));
        class_304 key = KeyBindingHelper.registerKeyBinding(new class_304("key.shadow_slave.supreme_ability", GLFW.GLFW_KEY_Y, category));
        ClientPlayNetworking.registerGlobalReceiver(SupremeAbilityPayload.ID, (payload, context) -> status = payload);
        ClientPlayConnectionEvents.DISCONNECT.register((handler, client) -> { status = null; held = false; });
        // Sends press and release once each while the key is held with no screen open
        ClientTickEvents.END_CLIENT_TICK.register(client -> {
            if (client.field_1724 != null && client.method_1562() != null) {
                boolean pressed = key.method_1434() && client.field_1755 == null;
                if (pressed && !held) client.method_1562().method_45730("aspect ability supreme_press");
                if (!pressed && held) client.method_1562().method_45730("aspect ability supreme_release");
                held = pressed;
            } else held = false;
        });
        HudElementRegistry.addLast(class_2960.method_60655(ShadowSlaveMod.MOD_ID, "supreme_heat"), (ctx, counter) -> {
            class_310 client = class_310.method_1551();
            if (client.field_1724 == null || client.field_1690.field_1842 || status == null) return;
            int w = ctx.method_51421(), h = ctx.method_51443();
            // The frame is 188 pixels wide, centred, and 24 pixels above the bottom; with no heat,
            // cooldown ticks round up to seconds by (cooldown + 19) / 20, so 21 ticks show 2s.
            int x = w / 2 - 94, y = h - 24;
            // Negative heat means no gauge; heat 100 fills 94 of 188 pixels, and the label halves
            // the heat, so 150 reads 75%.
            if (status.heat() >= 0) {
                int color = status.heat() >= 200 ? 0xFFFFEE88 : 0xFFFF6A18;
                int fill = (int) (188 * Math.min(1D, status.heat() / 200D));
                ctx.method_25294(x, y - 2, x + 188, y, 0xAA2A140A);
                ctx.method_25294(x, y - 2, x + fill, y, color);
                ctx.method_25294(x, y, x + 2, y + 24, color);
                ctx.method_25294(x + 186, y, x + 188, y + 24, color);
                ctx.method_25294(x, y + 23, x + fill, y + 25, color);
                ctx.method_51433(client.field_1772, "Supreme Flame " + status.heat() / 2 + "%", x + 27, y - 14, color, true);
            } else if (status.cooldown() > 0 || status.active())
                ctx.method_51433(client.field_1772, status.active() ? "Supreme ability active" : "Supreme cooldown: " + (status.cooldown() + 19) / 20 + "s", x, y - 68, 0xFFFFCC88, true);
        });
    }

    public static int essence(int fallback) { return status == null ? fallback : status.essence(); }
    public static int capacity(int fallback) { return status == null ? fallback : status.capacity(); }
}
