/*
 * Client-side mod setup that registers key bindings, two message listeners, an end-of-tick handler
 * and a HUD drawer, and turns key presses into "aspect ..." command strings passed to
 * field_3944.method_45730. Incoming game and chat text is scanned to keep shared static state
 * current: the aspect, soul essence values, the shadow-movement flag, mirrored controls and a
 * screen-shake timer. The tick handler reads that state to choose which ability each key sends, to
 * override an option value during shadow nights, and to hold the hotbar slot fixed while number
 * keys fire abilities. applyMovementInput and the nested PowerWheelScreen read the same flags, and
 * the screen rebuilds its buttons when the aspect changes.
 */
package com.galnolio.shadow_slave;

import java.util.Arrays;
import java.util.Locale;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keybinding.v1.KeyBindingHelper;
import net.fabricmc.fabric.api.client.message.v1.ClientReceiveMessageEvents;
import net.fabricmc.fabric.api.client.rendering.v1.DimensionRenderingRegistry;
import net.fabricmc.fabric.api.client.rendering.v1.HudRenderCallback;
import net.minecraft.class_243;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_304;
import net.minecraft.class_310;
import net.minecraft.class_3675;
import net.minecraft.class_4185;
import net.minecraft.class_437;
import net.minecraft.class_5294;
import org.lwjgl.glfw.GLFW;

public final class ShadowSlaveClient implements ClientModInitializer {
    /**
     * powers holds four keys that map to hotbar slots 1–4 through powerForClient. domainKeys has
     * one entry per DOMAIN_NAMES element, in the same order, so the defaults array in
     * onInitializeClient must stay the same length.
     */
    private class_304 progress, weapon, wheel, thousandCuts, hotbarAbilities;
    private final class_304[] powers = new class_304[4], domainKeys = new class_304[7];
    /**
     * charging is true between a sent thousand_cuts_charge and its matching release, so each edge
     * sends exactly one command.
     */
    private boolean charging, hotbarAbilitiesEnabled;
    /**
     * Slot recorded on every tick while hotbar mode is off and written back on every tick while it
     * is on.
     */
    private int normalHotbarSlot;
    /**
     * Number-key state from the previous tick, indexed 0–8 for keys 1–9, used to fire only on the
     * press edge.
     */
    private final boolean[] hotbarNumberDown = new boolean[9];
    private double savedGamma = -1;
    /**
     * These are static because the static helpers, applyMovementInput and the nested screen all
     * read or write them.
     */
    private static boolean shadowMoving, mirrorControlsReversed;
    private static int lastShadowMoveKey, shadowMoveCooldown, screenShakeTicks, screenShakeSeed;
    /**
     * Written from the message listeners and read by the tick, HUD and screen code; volatile makes
     * each write visible to later reads on any thread.
     */
    private static volatile String currentAspect = "shadow";
    private static volatile int soulEssence = 100, soulEssenceCap = 100;

    /**
     * Flips shadowMoving locally for shadow_move, so the flag follows the key press;
     * updateShadowMovement can later set it explicitly from incoming text.
     */
    private static void sendAbility(class_310 client, String ability) {
        client.field_1724.field_3944.method_45730("aspect ability " + ability);
        if (ability.equals("shadow_move")) shadowMoving = !shadowMoving;
    }

    /**
     * The end phrases are checked after the start phrase, so a text containing both leaves
     * shadowMoving false.
     */
    private static void updateShadowMovement(String text) {
        if (text.contains("Shadow Movement active")) shadowMoving = true;
        if (text.contains("Your shadow races across the floor, seizes") || text.contains("the shadow found no marked target")) shadowMoving = false;
    }

    /**
     * The offset is sin((field_6012 - seed) * 3.7) * 0.075, so the first tick gives sin(0) = 0 and
     * the next gives about -0.040. Pitch takes 0.65 of it and is clamped to ±90. Offsets are added
     * to the current rotation and run for 12 ticks.
     */
    private static void tickScreenShake(class_310 client) {
        if (screenShakeTicks <= 0) return;
        float yawOffset = (float) Math.sin((client.field_1724.field_6012 - screenShakeSeed) * 3.7) * 0.075F;
        client.field_1724.method_36456(client.field_1724.method_36454() + yawOffset);
        client.field_1724.method_36457(Math.max(-90F, Math.min(90F, client.field_1724.method_36455() + yawOffset * 0.65F)));
        screenShakeTicks--;
    }

    @Override
    public void onInitializeClient() {
        // Registers GrayDreamEffects under the id "dream_gray" in the MOD_ID namespace.
        DimensionRenderingRegistry.registerDimensionEffects(
                class_2960.method_60655(ShadowSlaveMod.MOD_ID, "dream_gray"), new GrayDreamEffects());
        progress = bind("progress", GLFW.GLFW_KEY_U);
        powers[0] = bind("power_1", GLFW.GLFW_KEY_Z);
        powers[1] = bind("power_2", GLFW.GLFW_KEY_X);
        powers[2] = bind("power_3", GLFW.GLFW_KEY_C);
        powers[3] = bind("power_4", GLFW.GLFW_KEY_V);
        weapon = bind("weapon", GLFW.GLFW_KEY_O);
        thousandCuts = bind("thousand_cuts", GLFW.GLFW_KEY_B);
        wheel = bind("power_wheel", GLFW.GLFW_KEY_R);
        hotbarAbilities = bind("hotbar_abilities", GLFW.GLFW_KEY_G);
        // Matched by index to DOMAIN_NAMES, so H binds "key.shadow_slave.shadow_domain" and COMMA
        // binds the voice one.
        int[] defaults = {GLFW.GLFW_KEY_H, GLFW.GLFW_KEY_J, GLFW.GLFW_KEY_K, GLFW.GLFW_KEY_L,
                GLFW.GLFW_KEY_N, GLFW.GLFW_KEY_M, GLFW.GLFW_KEY_COMMA};
        for (int i = 0; i < domainKeys.length; i++) domainKeys[i] = bind(DOMAIN_NAMES[i] + "_domain", defaults[i]);
        // Both listeners run the same three steps, so a change to one must be copied to the other.
        ClientReceiveMessageEvents.GAME.register((message, overlay) -> {
            String text = message.getString();
            updateShadowMovement(text);
            if (text.contains("Soul Shockwave shakes your vision")) {
                screenShakeTicks = 12;
                // Seeding with the current field_6012 starts the shake phase at zero. If no player
                // exists yet, the seed falls back to 0.
                screenShakeSeed = class_310.method_1551().field_1724 == null ? 0 : class_310.method_1551().field_1724.field_6012;
            }
            updateAspect(text);
        });
        ClientReceiveMessageEvents.CHAT.register((message, signed, sender, params, time) -> {
            String text = message.getString();
            updateShadowMovement(text);
            if (text.contains("Soul Shockwave shakes your vision")) {
                screenShakeTicks = 12;
                screenShakeSeed = class_310.method_1551().field_1724 == null ? 0 : class_310.method_1551().field_1724.field_6012;
            }
            updateAspect(text);
        });

        ClientTickEvents.END_CLIENT_TICK.register(client -> {
            boolean shadowNight = currentAspect.equals("shadow") && client.field_1687 != null && client.field_1687.method_23886();
            if (shadowNight) {
                // A savedGamma of -1 means nothing is saved. The value is captured once when the
                // condition starts and restored once when it ends, including when field_1687
                // becomes null on leaving a world (so this runs before the return below) or the
                // aspect changes.
                if (savedGamma < 0) savedGamma = client.field_1690.method_42473().method_41753();
                // The option is forced to 1.0 on every tick while the condition holds, so a change
                // made elsewhere is overwritten until the condition ends.
                client.field_1690.method_42473().method_41748(1.0D);
            } else if (savedGamma >= 0) {
                client.field_1690.method_42473().method_41748(savedGamma);
                savedGamma = -1;
            }
            // Everything below uses field_1724, so the handler skips it while no player exists.
            if (client.field_1724 == null) return;
            tickScreenShake(client);
            if (hotbarAbilities.method_1436()) {
                hotbarAbilitiesEnabled = !hotbarAbilitiesEnabled;
                client.field_1724.method_7353(class_2561.method_43471(hotbarAbilitiesEnabled
                        ? "message.shadow_slave.hotbar_abilities_on"
                        : "message.shadow_slave.hotbar_abilities_off"), true);
            }
            // Because the slot keeps updating while the mode is off, turning the mode on locks in
            // the last slot chosen normally.
            if (!hotbarAbilitiesEnabled) normalHotbarSlot = client.field_1724.method_31548().field_7545;
            if (hotbarAbilitiesEnabled) {
                // number keys fire abilities while the selected hotbar slot stays locked
                for (int slot = 0; slot < 9; slot++) {
                    // Raw key state is read from the window handle rather than through bindings.
                    // It fires only on an up-to-down change while field_1755 is null. The stored
                    // state still updates while a screen is open, so a key held as the screen
                    // closes does not fire.
                    boolean down = class_3675.method_15987(client.method_22683().method_4490(), GLFW.GLFW_KEY_1 + slot);
                    if (down && !hotbarNumberDown[slot] && client.field_1755 == null) {
                        String[] mapped = hotbarPowers(currentAspect);
                        // Key 1 maps to mapped[0]. Prediction has six entries, so keys 7–9 do
                        // nothing there, while voice has nine entries and uses all keys.
                        if (slot < mapped.length) sendAbility(client, mapped[slot]);
                    }
                    hotbarNumberDown[slot] = down;
                }
                // Written back after the keys are handled, which keeps the selected slot fixed.
                client.field_1724.method_31548().field_7545 = normalHotbarSlot;
            } else {
                // Cleared while the mode is off, so a number key already held when the mode turns
                // on counts as a new press on the first tick.
                Arrays.fill(hotbarNumberDown, false);
            }
            while (progress.method_1436()) client.field_1724.field_3944.method_45730("aspect status");
            // powers[i] sends hotbar entry i+1. For example, X (index 1) sends flame_dash under
            // the fire aspect.
            for (int i = 0; i < powers.length; i++) while (powers[i].method_1436()) sendAbility(client, powerForClient(currentAspect, i + 1));
            // Domain keys ignore the current aspect. For example, index 4 always sends
            // glass_transcendent_domain.
            for (int i = 0; i < domainKeys.length; i++) while (domainKeys[i].method_1436()) client.field_1724.field_3944.method_45730("aspect ability " + DOMAIN_NAMES[i] + "_transcendent_domain");
            while (weapon.method_1436()) client.field_1724.field_3944.method_45730("aspect keybind auto");
            // The decrement runs before the check below, so a held key resends every third tick.
            // Sending at tick 0 sets the cooldown to 3, which counts down to 0 at tick 3.
            if (shadowMoveCooldown > 0) shadowMoveCooldown--;
            if (currentAspect.equals("shadow") && shadowMoving && client.field_1755 == null) {
                // Only the first held key counts, checked in the order W, A, S, D.
                int key = class_3675.method_15987(client.method_22683().method_4490(), GLFW.GLFW_KEY_W) ? GLFW.GLFW_KEY_W :
                        class_3675.method_15987(client.method_22683().method_4490(), GLFW.GLFW_KEY_A) ? GLFW.GLFW_KEY_A :
                                class_3675.method_15987(client.method_22683().method_4490(), GLFW.GLFW_KEY_S) ? GLFW.GLFW_KEY_S :
                                        class_3675.method_15987(client.method_22683().method_4490(), GLFW.GLFW_KEY_D) ? GLFW.GLFW_KEY_D : 0;
                // Releasing every key resets lastShadowMoveKey, so the next press sends at once
                // whatever the cooldown.
                if (key == 0) lastShadowMoveKey = 0;
                else if (key != lastShadowMoveKey || shadowMoveCooldown == 0) {
                    // GLFW letter codes equal the ASCII capitals, so W (87) lowercases to 'w' and
                    // produces shadow_move_w.
                    client.field_1724.field_3944.method_45730("aspect action shadow_move_" + Character.toLowerCase((char) key));
                    lastShadowMoveKey = key;
                    shadowMoveCooldown = 3;
                }
            }
            // Hold-to-charge: the charge command is sent when the key goes down and the release
            // command when it comes up, each once because of charging.
            if (thousandCuts.method_1434() && !charging) { charging = true; client.field_1724.field_3944.method_45730("aspect ability thousand_cuts_charge"); }
            if (!thousandCuts.method_1434() && charging) { charging = false; client.field_1724.field_3944.method_45730("aspect ability thousand_cuts_release"); }
            // A status request is sent before the wheel opens.
            while (wheel.method_1436()) { client.field_1724.field_3944.method_45730("aspect status"); client.method_1507(new PowerWheelScreen()); }
        });
        HudRenderCallback.EVENT.register((ctx, tick) -> {
            class_310 client = class_310.method_1551();
            // Nothing is drawn without a player or while field_1842 is set.
            if (client.field_1724 == null || client.field_1690.field_1842) return;
            // x centres a 182-pixel bar. For example, w = 480 gives x = 149, so the bar spans 149
            // to 331.
            int w = ctx.method_51421(), h = ctx.method_51443(), x = w / 2 - 91, y = h - 51;
            // The fill width truncates 182 * pct, so 0.5 gives 91 pixels.
            float pct = Math.clamp(client.field_1724.field_7510, 0f, 1f);
            ctx.method_25294(x, y, x + 182, y + 5, 0xFF182033);
            ctx.method_25294(x, y, x + (int) (182 * pct), y + 5, 0xFF36A9FF);
            y += 8;
            // A cap of zero or less gives an empty bar instead of dividing by zero. A value of
            // 40/100 gives 0.4, which truncates to a 72-pixel fill.
            float essencePct = soulEssenceCap <= 0 ? 0f : Math.clamp((float) soulEssence / soulEssenceCap, 0f, 1f);
            ctx.method_25294(x, y, x + 182, y + 5, 0xFF182033);
            ctx.method_25294(x, y, x + (int) (182 * essencePct), y + 5, 0xFF55D9E8);
            // The text sits 7 pixels below the top of the second bar.
            ctx.method_27535(client.field_1772, class_2561.method_43470("Soul Essence " + soulEssence + "/" + soulEssenceCap), x, y + 7, 0xFFB8F7FF);
        });
    }

    private static void updateAspect(String message) {
        // Removes each § plus the character after it, then lowercases so matching ignores case.
        String m = message.replaceAll("§.", "").toLowerCase(Locale.ROOT);
        int essence = m.indexOf("soul essence:");
        if (essence >= 0) {
            try {
                // For "soul essence: 40/100 max", tail is "40/100 max", which gives 40. Splitting
                // "100 max" on non-digits gives a cap of 100. A missing slash or a non-number
                // throws and is swallowed.
                String tail = m.substring(essence + 13).trim();
                int slash = tail.indexOf("/");
                soulEssence = Integer.parseInt(tail.substring(0, slash).trim());
                soulEssenceCap = Integer.parseInt(tail.substring(slash + 1).split("[^0-9]")[0]);
            } catch (Exception ignored) {}
        }
        // The mirror phrases return early, so any aspect wording in the same text is ignored.
        // Essence is still parsed first.
        if (m.contains("controls are reversed")) { mirrorControlsReversed = true; return; }
        if (m.contains("controls remain normal")) { mirrorControlsReversed = false; return; }
        // Checked in order, and the first match wins. For example, "aspect: fire (lv 3)" yields
        // "fire".
        int index = m.indexOf("aspect:");
        if (index >= 0) { setAspect(firstWord(m.substring(index + 7))); return; }
        index = m.indexOf("awakened ");
        if (index >= 0) { setAspect(firstWord(m.substring(index + 9))); return; }
        index = m.indexOf("rerolled to ");
        if (index >= 0) setAspect(firstWord(m.substring(index + 12)));
    }

    /**
     * Takes the leading letters after trimming, so "flame!" becomes "flame". A text starting with
     * a non-letter gives "", which setAspect ignores.
     */
    private static String firstWord(String value) {
        value = value.trim();
        int end = 0;
        while (end < value.length() && Character.isLetter(value.charAt(end))) end++;
        return value.substring(0, end);
    }

    // Called at the end of each movement input tick (ShadowInputMixin), before the player moves
    // by the input fields.
    public static void applyMovementInput(class_310 client) {
        // While the wheel is open, input is rebuilt from the key bindings. Otherwise only the
        // mirror negation is applied.
        if (client.field_1755 instanceof PowerWheelScreen) applyWheelMovement(client);
        else if (mirrorControlsReversed) {
            // Negating both axes swaps forward with back and left with right.
            client.field_1724.field_3913.field_3905 = -client.field_1724.field_3913.field_3905;
            client.field_1724.field_3913.field_3907 = -client.field_1724.field_3913.field_3907;
        }
    }

    private static void applyWheelMovement(class_310 client) {
        // Each axis is 1 or -1 from one key of a pair and cancels to 0 when both or neither are
        // held.
        client.field_1724.field_3913.field_3905 = (client.field_1690.field_1894.method_1434() ? 1 : 0) - (client.field_1690.field_1881.method_1434() ? 1 : 0);
        client.field_1724.field_3913.field_3907 = (client.field_1690.field_1913.method_1434() ? 1 : 0) - (client.field_1690.field_1849.method_1434() ? 1 : 0);
        if (mirrorControlsReversed) {
            client.field_1724.field_3913.field_3905 = -client.field_1724.field_3913.field_3905;
            client.field_1724.field_3913.field_3907 = -client.field_1724.field_3913.field_3907;
        }
        // The two boolean input fields copy the held state of two more bindings.
        client.field_1724.field_3913.field_3904 = client.field_1690.field_1903.method_1434();
        client.field_1724.field_3913.field_3903 = client.field_1690.field_1832.method_1434();
    }

    private static void setAspect(String aspect) {
        // "flame" is normalised to "fire". Any name outside the seven is dropped, so currentAspect
        // is only ever one of them.
        if (aspect.equals("flame")) aspect = "fire";
        if (aspect.equals("shadow") || aspect.equals("fire") || aspect.equals("prediction") ||
                aspect.equals("swords") || aspect.equals("glass") || aspect.equals("soul") || aspect.equals("voice")) currentAspect = aspect;
    }

    /**
     * Ids get the "key.shadow_slave." prefix and all share the "category.shadow_slave" category.
     */
    private static class_304 bind(String id, int key) {
        return KeyBindingHelper.registerKeyBinding(new class_304("key.shadow_slave." + id,
                class_3675.class_307.field_1668, key, "category.shadow_slave"));
    }

    /**
     * The slot is 1-based. The "shadow_step" fallback is not reached from the shown callers,
     * because they pass 1–4 and every list has at least six entries.
     */
    private static String powerForClient(String aspect, int slot) {
        String[] powers = hotbarPowers(aspect);
        return slot >= 1 && slot <= powers.length ? powers[slot - 1] : "shadow_step";
    }

    /**
     * A new array is returned on each call, and any unknown aspect falls to the shadow list. These
     * hotbar lists differ from the wheel lists below; for example, the shadow hotbar has no
     * shadow_move.
     */
    private static String[] hotbarPowers(String aspect) {
        return switch (aspect) {
            case "fire" -> new String[]{
                    "flame_weapon", "flame_dash", "solar_burst",
                    "flame_regeneration", "incarnation", "flame_wave", "flame_transcendent_domain"
            };
            case "prediction" -> new String[]{
                    "future_sight", "danger_sense", "path_of_fate",
                    "memory_echo", "true_sight", "prediction_transcendent_domain"
            };
            case "swords" -> new String[]{
                    "blade_wave", "perfect_parry", "sword_domain",
                    "thousand_cuts", "absolute_blade", "swords_transcendent_domain"
            };
            case "glass" -> new String[]{
                    "mirror_step", "reflection", "shattered_reflection",
                    "mirror_prison", "body_theft", "mirror_realm", "glass_transcendent_domain"
            };
            case "soul" -> new String[]{
                    "soul_drain", "soul_strike", "wraith_step",
                    "death_mark", "soul_chain", "reapers_domain"
            };
            case "voice" -> new String[]{
                    "soul_sight", "perfect_shot", "wings_sky",
                    "sonic_burst", "winged_arrows", "heavens_voice",
                    "voice_transcendent_domain", "voice_stop", "voice_run"
            };
            default -> new String[]{
                    "shadow_mark", "shadow_step", "shadow_clone",
                    "shadow_manifest", "shadow_binding", "shadow_burst", "shadow_transcendent_domain"
            };
        };
    }

    /**
     * Wheel lists returned by powersFor without copying. Their order sets the button numbers and
     * the digit keys inside the screen.
     */
    private static final String[] SHADOW = {"shadow_move","shadow_mark","shadow_step","shadow_clone","shadow_manifest","shadow_binding","shadow_burst"};
    private static final String[] FIRE = {"flame_weapon","flame_dash","solar_burst","flame_regeneration","incarnation","flame_wave"};
    private static final String[] PREDICTION = {"future_sight","danger_sense","path_of_fate","memory_echo","true_sight","prediction_transcendent_domain"};
    private static final String[] SWORDS = {"blade_wave","perfect_parry","sword_domain","thousand_cuts","absolute_blade"};
    private static final String[] GLASS = {"mirror_step","reflection","shattered_reflection","mirror_prison","body_theft","mirror_realm","glass_transcendent_domain"};
    private static final String[] SOUL = {"soul_drain","soul_strike","soul_shockwave","wraith_step","death_mark","soul_chain","reapers_domain"};
    private static final String[] VOICE = {"soul_sight","perfect_shot","wings_sky","sonic_burst","winged_arrows","heavens_voice","voice_transcendent_domain","voice_stop","voice_run","voice_attack","voice_sleep"};
    /**
     * Order must match the domain key defaults, because it builds both the key ids and the domain
     * commands.
     */
    private static final String[] DOMAIN_NAMES = {"shadow","fire","prediction","swords","glass","soul","voice"};

    /**
     * The screen lists the current aspect's wheel powers as numbered buttons. A button or digit
     * key sends that power and then calls method_25419.
     */
    private static final class PowerWheelScreen extends class_437 {
        /**
         * The aspect the current buttons were built for, compared on each screen tick.
         */
        private String builtFor;
        private static String[] powersFor(String aspect) {
            return switch (aspect) {
                case "fire" -> FIRE;
                case "prediction" -> PREDICTION;
                case "swords" -> SWORDS;
                case "glass" -> GLASS;
                case "soul" -> SOUL;
                case "voice" -> VOICE;
                default -> SHADOW;
            };
        }
        /**
         * MIN_VALUE marks that no previous position exists yet, so the first move only records the
         * position. Later deltas scale by 0.15, so dx = 20 turns yaw by 3 degrees.
         */
        private double lastMouseX = Double.MIN_VALUE, lastMouseY = Double.MIN_VALUE;
        PowerWheelScreen() { super(class_2561.method_43470("Aspect Power Wheel")); }
        // the wheel keeps the camera turning with the mouse while open
        @Override public void method_16014(double mouseX, double mouseY) {
            if (field_22787 != null && field_22787.field_1724 != null) {
                if (lastMouseX != Double.MIN_VALUE) {
                    double dx = mouseX - lastMouseX, dy = mouseY - lastMouseY;
                    field_22787.field_1724.method_36456(field_22787.field_1724.method_36454() + (float) dx * 0.15F);
                    field_22787.field_1724.method_36457(Math.max(-90F, Math.min(90F, field_22787.field_1724.method_36455() + (float) dy * 0.15F)));
                }
                lastMouseX = mouseX; lastMouseY = mouseY;
            }
            super.method_16014(mouseX, mouseY);
        }
        /**
         * Building goes through rebuild so the tick check can redo it later.
         */
        @Override protected void method_25426() { rebuild(); }
        private void rebuild() {
            method_37067();
            builtFor = currentAspect;
            String[] list = powersFor(builtFor);
            int cx = field_22789 / 2, cy = field_22790 / 2;
            for (int i = 0; i < list.length; i++) {
                // Two columns, 155 pixels apart, and rows 28 pixels apart. For example, i = 4
                // gives col 0 and row 2, placed at (cx-150, cy-4) with the label "[5]  Shadow
                // Manifest".
                int col = i % 2, row = i / 2;
                String power = list[i];
                method_37063(class_4185.method_46430(class_2561.method_43470("[" + (i + 1) + "]  " + pretty(power)), button -> send(power))
                        .method_46434(cx - 150 + col * 155, cy - 60 + row * 28, 145, 22).method_46431());
            }
        }
        private static String pretty(String s) {
            StringBuilder b = new StringBuilder();
            // "path_of_fate" becomes "Path Of Fate". Each segment must be non-empty for charAt(0),
            // which holds for every shown name.
            for (String p : s.split("_")) { if (!b.isEmpty()) b.append(' '); b.append(Character.toUpperCase(p.charAt(0))).append(p.substring(1)); }
            return b.toString();
        }
        private void send(String power) {
            // Mirrors sendAbility, including the shadow_move toggle. method_25419 is called even
            // when no player exists.
            if (field_22787 != null && field_22787.field_1724 != null) { field_22787.field_1724.field_3944.method_45730("aspect ability " + power); if (power.equals("shadow_move")) shadowMoving = !shadowMoving; }
            method_25419();
        }
        @Override public void method_25393() {
            super.method_25393();
            // Rebuilds when the aspect changes while the screen is open, such as after a reroll
            // message.
            if (!currentAspect.equals(builtFor)) rebuild();
        }
        @Override public boolean method_25421() { return false; }
        @Override public boolean method_25422() { return true; }
        // movement keys are left unhandled so the player can keep walking
        @Override public boolean method_25404(int key, int scan, int mods) {
            // Digits 1–9 give index 0–8 into the current aspect's wheel list. A digit past the end
            // of the list falls through to the checks below.
            if (key >= GLFW.GLFW_KEY_1 && key <= GLFW.GLFW_KEY_9) {
                int index = key - GLFW.GLFW_KEY_1;
                String[] list = powersFor(currentAspect);
                if (index < list.length) { send(list[index]); return true; }
            }
            if (key == GLFW.GLFW_KEY_W || key == GLFW.GLFW_KEY_A || key == GLFW.GLFW_KEY_S || key == GLFW.GLFW_KEY_D ||
                    key == GLFW.GLFW_KEY_SPACE || key == GLFW.GLFW_KEY_LEFT_SHIFT) return false;
            return super.method_25404(key, scan, mods);
        }
    }

    /**
     * Effects registered for dream_gray. The constructor passes 192.0F, true, field_25640, false
     * and false, and every override ignores its arguments and returns a fixed value.
     */
    private static final class GrayDreamEffects extends class_5294 {
        GrayDreamEffects() { super(192.0F, true, class_5294.class_5401.field_25640, false, false); }
        @Override public class_243 method_28112(class_243 color, float sunHeight) { return new class_243(0.16D, 0.17D, 0.20D); }
        @Override public float[] method_28109(float skyAngle, float tickDelta) { return null; }
        @Override public boolean method_28110(int camX, int camY) { return false; }
    }
}
