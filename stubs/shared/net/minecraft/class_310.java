// Stand-in for Minecraft's game client (class_310): a local player following the server's first player,
// key bindings and raw keys held by the console (number keys select a hotbar slot), the client tick, its task
// queue (where the server's messages and payloads arrive), one recorded frame per tick (HUD, sky, fog, GeckoLib
// renderers), screens and their buttons, and the sounds the player hears.
package net.minecraft;

import java.time.Instant;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.message.v1.ClientReceiveMessageEvents;
import net.fabricmc.fabric.api.client.rendering.v1.EntityRendererRegistry;
import net.fabricmc.fabric.api.client.rendering.v1.HudRenderCallback;
import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;
import net.fabricmc.loader.impl.game.GameHost;
import net.minecraft.server.MinecraftServer;
import org.joml.Vector4f;
import software.bernie.geckolib.renderer.GeoEntityRenderer;

public class class_310 {
    private static class_310 instance;
    private final MinecraftServer server;
    public class_746 field_1724;
    public class_638 field_1687;
    public class_437 field_1755;
    public final class_315 field_1690 = new class_315();
    public final class_327 field_1772 = new class_327();
    private final class_1041 window = new class_1041();
    private final class_1140 soundSystem = new class_1140();
    private final class_9975 skyRenderer = new class_9975();
    private final class_758 fogRenderer = new class_758();
    private final class_4184 camera = new class_4184();
    private final class_9779 tickCounter = new class_9779();
    private final Map<class_1937, class_638> worlds = new HashMap<>();
    private final Map<class_1299<?>, Object> renderers = new HashMap<>();
    private final List<Runnable> tasks = new ArrayList<>();
    private List<String> hud = List.of();
    private List<String> rendered = List.of();
    private String sky = "sky: no frame yet";
    private double pulledX, pulledY, pulledZ;
    private float pulledYaw, pulledPitch;

    public class_310(MinecraftServer server) {
        this.server = server;
        instance = this;
        class_3222.MESSAGE_LISTENERS.add((to, text, overlay, sender) -> {
            if (to != followed()) return;
            execute(() -> {
                if (sender == null) ClientReceiveMessageEvents.GAME.invoker().onReceiveGameMessage(text, overlay);
                else ClientReceiveMessageEvents.CHAT.invoker().onReceiveChatMessage(text, null, null, null, Instant.now());
            });
        });
        if (followed() != null) pull(followed());
    }

    public static class_310 method_1551() {
        return instance;
    }

    public class_1041 method_22683() {
        return window;
    }

    public class_634 method_1562() {
        return field_1724 == null ? null : field_1724.field_3944;
    }

    /** Queues a task for the client thread: it runs after the current console line or at the next tick. */
    public void execute(Runnable task) {
        tasks.add(task);
    }

    public void runTasks() {
        while (!tasks.isEmpty()) tasks.remove(0).run();
    }

    public void method_1507(class_437 screen) {
        if (screen == null && field_1755 == null) return;
        field_1755 = screen;
        if (screen == null) {
            GameHost.print("[screen] close");
            return;
        }
        GameHost.print("[screen] open " + class_2561.plain(screen.method_25440().getString()));
        screen.method_25423(this, 400, 240);
    }

    /** The server player the client follows: the server's first player. */
    public class_3222 followed() {
        List<class_3222> players = server.method_3760().method_14571();
        return players.isEmpty() ? null : players.get(0);
    }

    /** One client tick: follow the server player, keys, input, screen, movement, END_CLIENT_TICK, sounds. */
    public void tick() {
        class_3222 player = followed();
        if (player == null) return;
        runTasks();
        pull(player);
        Set<Integer> wasDown = new HashSet<>(window.keysDown);
        window.keysDown.clear();
        window.keysHeld.forEach((key, ticks) -> window.keysDown.add(key));
        window.keysHeld.replaceAll((key, ticks) -> ticks - 1);
        window.keysHeld.values().removeIf(ticks -> ticks <= 0);
        for (int key : window.keysDown) {
            if (wasDown.contains(key)) continue;
            if (field_1755 != null) field_1755.method_25404(key, 0, 0);
            else if (key >= '1' && key <= '9') field_1724.method_31548().field_7545 = key - '1'; // the hotbar keys
        }
        for (class_304 binding : class_304.ALL) {
            binding.setPressed(binding.heldTicks > 0 || window.keysDown.contains(binding.boundKey.method_1444()));
            if (binding.heldTicks > 0) binding.heldTicks--;
        }
        class_743 input = field_1724.field_3913;
        input.tick();
        if (field_1755 != null) field_1755.method_25393();
        if (input.field_3905 != 0 || input.field_3907 != 0) {
            double speed = input.field_3903 ? 0.06 : 0.2, yaw = Math.toRadians(field_1724.method_36454());
            field_1724.setPos(field_1724.method_23317() + (input.field_3907 * Math.cos(yaw) - input.field_3905 * Math.sin(yaw)) * speed,
                    field_1724.method_23318(),
                    field_1724.method_23321() + (input.field_3905 * Math.cos(yaw) + input.field_3907 * Math.sin(yaw)) * speed);
        }
        ClientTickEvents.END_CLIENT_TICK.invoker().onEndTick(this);
        push(player);
        hearSounds();
    }

    /** Copies the server player's state into the local player (and its world into the client world). */
    private void pull(class_3222 player) {
        class_1937 world = player.method_37908();
        field_1687 = worlds.computeIfAbsent(world, class_638::new);
        field_1687.setTime(world.method_8510());
        if (field_1724 == null) field_1724 = new class_746(field_1687, player, new class_634(this), new class_743(field_1690));
        class_746 local = field_1724;
        local.followed = player;
        local.setWorld(field_1687);
        local.method_5808(player.method_23317(), player.method_23318(), player.method_23321(), player.method_36454(), player.method_36455());
        local.field_6012 = player.field_6012;
        local.field_7510 = player.field_7510;
        local.setSneaking(player.method_5715());
        local.effects().clear();
        local.effects().putAll(player.effects());
        pulledX = player.method_23317();
        pulledY = player.method_23318();
        pulledZ = player.method_23321();
        pulledYaw = player.method_36454();
        pulledPitch = player.method_36455();
    }

    /** Sends back what the client changed (movement and rotation), on top of what the server did since. */
    private void push(class_3222 player) {
        if (field_1724.followed != player || player.method_37908() != field_1687.serverWorld) return;
        double dx = field_1724.method_23317() - pulledX, dy = field_1724.method_23318() - pulledY, dz = field_1724.method_23321() - pulledZ;
        float dYaw = field_1724.method_36454() - pulledYaw, dPitch = field_1724.method_36455() - pulledPitch;
        if (dx != 0 || dy != 0 || dz != 0 || dYaw != 0 || dPitch != 0)
            player.method_5808(player.method_23317() + dx, player.method_23318() + dy, player.method_23321() + dz,
                    player.method_36454() + dYaw, player.method_36455() + dPitch);
    }

    /** Plays the sounds of the player's world within earshot; forgets every world's sounds. */
    public void hearSounds() {
        class_3222 player = followed();
        for (class_3218 world : server.method_3738()) {
            for (class_1937.Sound s : world.sounds)
                if (player != null && world == player.method_37908() && s.pos().method_1022(player.method_19538()) <= 16 * Math.max(1, s.volume()))
                    soundSystem.play(new class_1113(class_2960.parse(s.id()), s.volume()));
            world.sounds.clear();
        }
    }

    /** One frame after a tick: HUD (recorded), sky and sun, clouds, fog, GeckoLib entities. */
    public void frame() {
        if (field_1724 == null) return;
        camera.pos = field_1724.method_33571();
        class_332 context = new class_332(400, 240);
        HudRenderCallback.EVENT.invoker().onHudRender(context, tickCounter);
        for (HudElementRegistry.HudElement element : HudElementRegistry.ELEMENTS.values()) element.render(context, tickCounter);
        hud = context.drawn;
        class_12076 state = new class_12076();
        skyRenderer.method_74926(field_1687, tickCounter.tickProgress, camera, state);
        skyRenderer.method_62303(1, new class_4587());
        class_243 clouds = field_1687.method_23785(tickCounter.tickProgress);
        fogRenderer.method_3211(camera, 12, tickCounter, 0, field_1687);
        Vector4f fog = fogRenderer.color;
        sky = String.format(Locale.ROOT, "sky %s, clouds %.2f %.2f %.2f, fog %.2f %.2f %.2f (start %.1f, end %.1f), sun %s",
                rgb(state.field_63097), clouds.field_1352, clouds.field_1351, clouds.field_1350, fog.x, fog.y, fog.z,
                fogRenderer.start, fogRenderer.end, skyRenderer.drawnSun);
        List<String> drawn = new ArrayList<>();
        for (class_1297 entity : field_1687.entities()) {
            class_5617<?> factory = EntityRendererRegistry.FACTORIES.get(entity.method_5864());
            if (factory == null || entity.isRemoved() || entity.method_5707(camera.pos) > 64 * 64) continue;
            Object renderer = renderers.computeIfAbsent(entity.method_5864(), t -> factory.create(new class_5617.class_5618()));
            if (renderer instanceof GeoEntityRenderer<?, ?> geo) drawn.add("@" + entity.method_5628() + " " + geo.render(entity));
        }
        rendered = drawn;
    }

    private static String rgb(int argb) {
        return String.format(Locale.ROOT, "%.2f %.2f %.2f", (argb >> 16 & 255) / 255f, (argb >> 8 & 255) / 255f, (argb & 255) / 255f);
    }

    /** Holds the key binding named e.g. "key.shadow_slave.weapon" (or just "weapon") for the next n ticks. */
    public boolean holdKey(String name, int ticks) {
        for (class_304 binding : class_304.ALL)
            if (binding.translationKey.equals(name) || binding.translationKey.endsWith("." + name)) {
                binding.heldTicks = ticks;
                return true;
            }
        return false;
    }

    /** Holds a raw keyboard key (a letter, a digit or SPACE) for the next n ticks. */
    public boolean holdRawKey(String key, int ticks) {
        int code = key.equalsIgnoreCase("SPACE") ? 32
                : key.length() == 1 && Character.isLetterOrDigit(key.charAt(0)) ? Character.toUpperCase(key.charAt(0)) : -1;
        if (code < 0) return false;
        window.keysHeld.put(code, ticks);
        return true;
    }

    /** Clicks the n-th (from 1) button of the open screen whose label contains the text (any case). */
    public boolean click(String text, int n) {
        if (field_1755 == null) return false;
        for (Map.Entry<String, Runnable> button : field_1755.buttons())
            if (class_2561.plain(button.getKey()).toLowerCase(Locale.ROOT).contains(text.toLowerCase(Locale.ROOT)) && --n == 0) {
                button.getValue().run();
                return true;
            }
        return false;
    }

    /** The client's part of `look`: last frame's HUD, the open screen and its buttons, sky and fog, gamma. */
    public List<String> describe() {
        List<String> out = new ArrayList<>();
        out.add("hud: " + (hud.isEmpty() ? "(nothing)" : String.join(" | ", hud)));
        if (field_1755 == null) out.add("screen: none");
        else {
            List<String> labels = new ArrayList<>();
            for (Map.Entry<String, Runnable> button : field_1755.buttons()) labels.add("[" + class_2561.plain(button.getKey()) + "]");
            out.add("screen: " + class_2561.plain(field_1755.method_25440().getString()) + " buttons: " + String.join(" ", labels));
        }
        out.add(sky);
        out.add("gamma " + field_1690.method_42473().method_41753());
        for (String line : rendered) out.add("render " + line);
        return out;
    }
}
