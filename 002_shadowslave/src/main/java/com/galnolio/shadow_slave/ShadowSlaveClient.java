/*
 * Client side of the aspect system: it registers key bindings, turns key presses into aspect
 * commands sent to the server, and reads incoming game and chat messages to track the current
 * aspect, soul essence, mirrored controls, shadow movement and a camera shake. One end-of-tick
 * handler drives all key handling, the hotbar ability mode, shadow-move direction commands and the
 * gamma override, using state that the message handlers keep up to date. A HUD element draws the
 * soul essence bar and prefers SupremeAbilityClient values over parsed text. The nested
 * PowerWheelScreen lists the current aspect's powers and sends the chosen one through the same
 * sendAbility path.
 */
package com.galnolio.shadow_slave;

import io.wispforest.owo.ui.base.BaseOwoScreen;
import io.wispforest.owo.ui.component.UIComponents;
import io.wispforest.owo.ui.container.FlowLayout;
import io.wispforest.owo.ui.container.UIContainers;
import io.wispforest.owo.ui.core.HorizontalAlignment;
import io.wispforest.owo.ui.core.Insets;
import io.wispforest.owo.ui.core.OwoUIAdapter;
import io.wispforest.owo.ui.core.Sizing;
import io.wispforest.owo.ui.core.Surface;
import io.wispforest.owo.ui.core.VerticalAlignment;

import java.util.Arrays;
import java.util.Locale;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keybinding.v1.KeyBindingHelper;
import net.fabricmc.fabric.api.client.message.v1.ClientReceiveMessageEvents;
import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;
import net.minecraft.class_10185;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_304;
import net.minecraft.class_310;
import net.minecraft.class_3675;

import org.lwjgl.glfw.GLFW;

public final class ShadowSlaveClient implements ClientModInitializer {
    /**
     * Shared category for every binding made through bind, identified by the mod id with the path
     * main.
     */
    private static final class_304.class_11900 CATEGORY = class_304.class_11900.method_74698(class_2960.method_60655(ShadowSlaveMod.MOD_ID, "main"));
    private class_304 progress;
    private final class_304[] powers = new class_304[4];
    private class_304 weapon;
    private class_304 wheel;
    private class_304 thousandCuts;
    private class_304 hotbarAbilities;
    /**
     * One binding per aspect, in the same order as the names array in onInitializeClient; index i
     * sends names[i] + "_transcendent_domain".
     */
    private final class_304[] domainKeys = new class_304[7];
    private boolean charging;
    private boolean hotbarAbilitiesEnabled;
    private int normalHotbarSlot;
    /**
     * Whether each of number keys 1 to 9 was down on the previous tick, so an ability fires once
     * per press rather than on every tick the key is held.
     */
    private final boolean[] hotbarNumberDown = new boolean[9];
    /**
     * Flipped locally by sendAbility and corrected by server messages in updateShadowMovement;
     * while true and the aspect is shadow, WASD presses become shadow-move commands.
     */
    private static boolean shadowMoving;
    private static int lastShadowMoveKey;
    private static int shadowMoveCooldown;
    /**
     * Player's gamma saved before the override; -1 means nothing is saved, which is why the tick
     * handler tests for values below zero.
     */
    private double savedGamma = -1d;
    /**
     * Set and cleared by message text in updateAspect; either this or
     * SupremeDomainClient.reversed() makes remapInput swap directions.
     */
    private static boolean mirrorControlsReversed;
    private static int screenShakeTicks;
    private static int screenShakeSeed;
    /**
     * Only ever one of the seven names accepted by setAspect, starting as shadow; volatile so a
     * write on one thread is visible to readers on another.
     */
    private static volatile String currentAspect = "shadow";
    /**
     * Parsed from messages in updateAspect and overwritten on each HUD frame by
     * SupremeAbilityClient values once a payload exists.
     */
    private static volatile int soulEssence = 100;
    private static volatile int soulEssenceCap = 100;
    // Powers listed in the power wheel, per aspect
    private static final String[] SHADOW = { "shadow_move", "shadow_mark", "shadow_step", "shadow_clone", "shadow_manifest", "shadow_binding", "shadow_burst" };
    private static final String[] FIRE = { "flame_weapon", "flame_dash", "solar_burst", "flame_regeneration", "incarnation", "flame_wave" };
    private static final String[] PREDICTION = { "future_sight", "danger_sense", "path_of_fate", "memory_echo", "true_sight", "prediction_transcendent_domain" };
    private static final String[] SWORDS = { "blade_wave", "perfect_parry", "sword_domain", "thousand_cuts", "absolute_blade" };
    private static final String[] GLASS = { "mirror_step", "reflection", "shattered_reflection", "mirror_prison", "body_theft", "mirror_realm", "glass_transcendent_domain" };
    private static final String[] SOUL = { "soul_drain", "soul_strike", "soul_shockwave", "wraith_step", "death_mark", "soul_chain", "reapers_domain" };
    /**
     * Eleven entries, but the wheel reacts only to number keys 1 to 9, so voice_attack and
     * voice_sleep can be chosen only by clicking their buttons.
     */
    private static final String[] VOICE = { "soul_sight", "perfect_shot", "wings_sky", "sonic_burst", "winged_arrows", "heavens_voice", "voice_transcendent_domain", "voice_stop", "voice_run", "voice_attack", "voice_sleep" };

    /**
     * For shadow_move only, shadowMoving is flipped right away instead of waiting for a server
     * reply.
     */
    private static void sendAbility(class_310 client, String ability) {
        client.field_1724.field_3944.method_45730("aspect ability " + ability);
        if (ability.equals("shadow_move")) shadowMoving = !shadowMoving;
    }

    /**
     * The end check runs after the start check, so a message containing both phrases leaves
     * shadowMoving false; a message matching neither leaves it unchanged.
     */
    private static void updateShadowMovement(String text) {
        if (text.contains("Shadow Movement active")) shadowMoving = true;
        if (text.contains("Your shadow races across the floor, seizes") || text.contains("the shadow found no marked target.")) shadowMoving = false;
    }

    // Wobbles the camera while a shockwave shake is running
    private static void tickScreenShake(class_310 client) {
        if (screenShakeTicks <= 0) return;
        // The seed is the player's age when the shake began, so the wave starts at sin(0) = 0; one
        // tick later the offset is sin(3.7) * 0.075, about -0.04 degrees of yaw.
        float offset = (float) Math.sin((client.field_1724.field_6012 - screenShakeSeed) * 3.7) * 0.075F;
        client.field_1724.method_36456(client.field_1724.method_36454() + offset);
        // Pitch moves by 0.65 of the yaw offset and is clamped to the range -90 to 90 degrees.
        client.field_1724.method_36457(Math.max(-90f, Math.min(90f, client.field_1724.method_36455() + offset * 0.65F)));
        screenShakeTicks--;
    }

    public void onInitializeClient() {
        SupremeDomainClient.initialize();
        SupremeAbilityClient.initialize();
        MemoryMenuScreen.initialize();
        progress = bind("progress", GLFW.GLFW_KEY_U);
        powers[0] = bind("power_1", GLFW.GLFW_KEY_Z); powers[1] = bind("power_2", GLFW.GLFW_KEY_X);
        powers[2] = bind("power_3", GLFW.GLFW_KEY_C); powers[3] = bind("power_4", GLFW.GLFW_KEY_V);
        weapon = bind("weapon", GLFW.GLFW_KEY_O); thousandCuts = bind("thousand_cuts", GLFW.GLFW_KEY_B);
        wheel = bind("power_wheel", GLFW.GLFW_KEY_R);
        hotbarAbilities = bind("hotbar_abilities", GLFW.GLFW_KEY_G);
        int[] domainKeysCodes = { GLFW.GLFW_KEY_H, GLFW.GLFW_KEY_J, GLFW.GLFW_KEY_K, GLFW.GLFW_KEY_L, GLFW.GLFW_KEY_N, GLFW.GLFW_KEY_M, GLFW.GLFW_KEY_COMMA };
        String[] names = { "shadow", "fire", "prediction", "swords", "glass", "soul", "voice" };
        // Key codes and names are paired by index, so both arrays must stay in the same order and
        // be at least as long as domainKeys.
        for (int i = 0; i < domainKeys.length; i++) domainKeys[i] = bind(names[i] + "_domain", domainKeysCodes[i]);
        // Game and chat messages get the same handling: shadow-move state, then the shockwave
        // shake, then aspect and essence parsing.
        ClientReceiveMessageEvents.GAME.register((message, overlay) -> { String text = message.getString(); updateShadowMovement(text);
                // Starts a 12-tick shake; the seed is the player's current age, or 0 when there is
                // no player, so the sine in tickScreenShake begins at its zero point.
                if (text.contains("Soul Shockwave shakes your vision")) { screenShakeTicks = 12; screenShakeSeed = class_310.method_1551().field_1724 == null ? 0 : class_310.method_1551().field_1724.field_6012; }
                updateAspect(text); });
        ClientReceiveMessageEvents.CHAT.register((message, signedMessage, sender, params, timestamp) -> { String text = message.getString();
                updateShadowMovement(text);
                if (text.contains("Soul Shockwave shakes your vision")) { screenShakeTicks = 12; screenShakeSeed = class_310.method_1551().field_1724 == null ? 0 : class_310.method_1551().field_1724.field_6012; }
                updateAspect(text); });

        ClientTickEvents.END_CLIENT_TICK.register(client -> {
            boolean nightVision = currentAspect.equals("shadow") && client.field_1687 != null && client.field_1687.method_23886();
            // Saves gamma only on the first such tick; later ticks would otherwise save the forced
            // 1.0 as the player's value. Runs before the return below, so leaving a world restores it.
            if (nightVision) { if (savedGamma < 0) savedGamma = client.field_1690.method_42473().method_41753(); client.field_1690.method_42473().method_41748(1d); }
            else if (savedGamma >= 0) { client.field_1690.method_42473().method_41748(savedGamma); savedGamma = -1d; }
            // Everything after this needs a player, including every command sent through
            // field_3944.
            if (client.field_1724 == null) return;
            tickScreenShake(client);
            // One press flips the mode and shows a translated on or off message.
            if (hotbarAbilities.method_1436()) {
                hotbarAbilitiesEnabled = !hotbarAbilitiesEnabled;
                client.field_1724.method_7353(class_2561.method_43471(hotbarAbilitiesEnabled ? "message.shadow_slave.hotbar_abilities_on" : "message.shadow_slave.hotbar_abilities_off"), true);
            }
            // Remembers the slot in use while the mode is off. The method_61496 call below forces it
            // back each tick, so the number keys never change the held slot.
            if (!hotbarAbilitiesEnabled) normalHotbarSlot = client.field_1724.method_31548().method_67532();
            if (hotbarAbilitiesEnabled) {
                // Number keys fire abilities instead of switching hotbar slots
                for (int slotIndex = 0; slotIndex < 9; slotIndex++) {
                    boolean pressed = class_3675.method_15987(client.method_22683(), GLFW.GLFW_KEY_1 + slotIndex);
                    // A press counts only on the tick the key goes down, and only while no screen
                    // is open.
                    if (pressed && !hotbarNumberDown[slotIndex] && client.field_1755 == null) {
                        String[] mapped = hotbarPowers(currentAspect);
                        // Key 1 maps to index 0; in fire, key 3 sends solar_burst, while keys past
                        // the aspect's list, such as 8 and 9 in fire, send nothing.
                        if (slotIndex < mapped.length) sendAbility(client, mapped[slotIndex]);
                    }
                    hotbarNumberDown[slotIndex] = pressed;
                }
                client.field_1724.method_31548().method_61496(normalHotbarSlot);
            } else Arrays.fill(hotbarNumberDown, false);
            while (progress.method_1436()) client.field_1724.field_3944.method_45730("aspect status");
            // Power keys go through powerForClient with 1-based slots: in prediction, Z sends
            // future_sight and V (slot 4) sends memory_echo.
            for (int i = 0; i < powers.length; i++) while (powers[i].method_1436()) sendAbility(client, powerForClient(currentAspect, i + 1));
            // Domain keys ignore the current aspect; K always sends
            // prediction_transcendent_domain.
            for (int i = 0; i < domainKeys.length; i++) while (domainKeys[i].method_1436()) client.field_1724.field_3944.method_45730("aspect ability " + names[i] + "_transcendent_domain");
            while (weapon.method_1436()) client.field_1724.field_3944.method_45730("aspect keybind auto");
            // The cooldown counts down on every tick, even while shadow movement is off.
            if (shadowMoveCooldown > 0) shadowMoveCooldown--;
            if (currentAspect.equals("shadow") && shadowMoving && client.field_1755 == null) {
                // W, A, S and D are checked in that order, so with W and D both held only W
                // counts.
                int key = class_3675.method_15987(client.method_22683(), GLFW.GLFW_KEY_W) ? GLFW.GLFW_KEY_W : class_3675.method_15987(client.method_22683(), GLFW.GLFW_KEY_A) ? GLFW.GLFW_KEY_A : class_3675.method_15987(client.method_22683(), GLFW.GLFW_KEY_S) ? GLFW.GLFW_KEY_S : class_3675.method_15987(client.method_22683(), GLFW.GLFW_KEY_D) ? GLFW.GLFW_KEY_D : 0;
                if (key == 0) lastShadowMoveKey = 0;
                else if (key != lastShadowMoveKey || shadowMoveCooldown == 0) { client.field_1724.field_3944.method_45730("aspect action shadow_move_" + Character.toLowerCase((char) key)); lastShadowMoveKey = key; shadowMoveCooldown = 3; }
            }
            // charging makes each hold send exactly one charge command and each release one
            // release command, based on the held state rather than queued presses.
            if (thousandCuts.method_1434() && !charging) { charging = true; client.field_1724.field_3944.method_45730("aspect ability thousand_cuts_charge"); }
            if (!thousandCuts.method_1434() && charging) { charging = false; client.field_1724.field_3944.method_45730("aspect ability thousand_cuts_release"); }
            // Status is requested before the wheel opens; any reply that updateAspect parses can
            // change currentAspect, and the open screen rebuilds on its next tick.
            while (wheel.method_1436()) { client.field_1724.field_3944.method_45730("aspect status"); client.method_1507(new PowerWheelScreen()); }
        });
        class_2960 essenceHud = class_2960.method_60655(ShadowSlaveMod.MOD_ID, "aspect_status");
        HudElementRegistry.addLast(essenceHud, (ctx, tick) -> {
            class_310 client = class_310.method_1551();
            if (client.field_1724 == null || client.field_1690.field_1842) return;
            // The bar is 182 pixels wide, starting 91 pixels left of the centre and 51 pixels
            // above the bottom edge; the label sits 10 pixels above it.
            int width = ctx.method_51421(), height = ctx.method_51443(), left = width / 2 - 91, y = height - 51;
            // Once a payload has arrived, its values replace the ones parsed from messages.
            soulEssence = SupremeAbilityClient.essence(soulEssence); soulEssenceCap = SupremeAbilityClient.capacity(soulEssenceCap);
            // A cap of zero or less gives an empty bar instead of dividing by zero; 45/100 gives a
            // fill of 0.45 and draws 81 pixels, and values above the cap clamp to a full bar.
            float fill = soulEssenceCap <= 0 ? 0f : Math.max(0f, Math.min(1f, soulEssence / (float) soulEssenceCap));
            ctx.method_25294(left, y, left + 182, y + 5, 0xFF182033);
            ctx.method_25294(left, y, left + (int) (182 * fill), y + 5, 0xFF55D9E8);
            ctx.method_51439(client.field_1772, class_2561.method_43470("Soul Essence " + soulEssence + "/" + soulEssenceCap), left, y - 10, 0xFFB8F7FF, true);
        });
    }

    // Reads soul essence, mirror control state and the current aspect from server messages
    private static void updateAspect(String message) {
        String lower = message.toLowerCase(Locale.ROOT);
        // "soul essence:" is 13 characters, so the number text starts right after the colon; "Soul
        // Essence: 40/120 (regen)" gives 40 and 120.
        int essenceAt = lower.indexOf("soul essence:");
        if (essenceAt >= 0) {
            try {
                String value = lower.substring(essenceAt + 13).trim();
                int slash = value.indexOf("/");
                soulEssence = Integer.parseInt(value.substring(0, slash).trim());
                // Splitting on the first non-digit drops any text after the cap. A missing slash
                // or a non-number throws and is swallowed; if only the cap fails, the new essence
                // value is already stored.
                soulEssenceCap = Integer.parseInt(value.substring(slash + 1).split("[^0-9]")[0]);
            } catch (Exception ignored) {}
        }
        // A message that sets or clears the mirror flag is never checked for an aspect name.
        if (lower.contains("controls are reversed")) mirrorControlsReversed = true;
        else if (lower.contains("controls remain normal")) mirrorControlsReversed = false;
        else {
            int at = lower.indexOf("aspect:");
            // "aspect:" is 7 characters; a § plus the next character is a formatting code and is
            // stripped, so "Aspect: §bShadow" yields shadow.
            if (at >= 0) { setAspect(firstWord(lower.substring(at + 7).replaceAll("§.", ""))); return; }
            int awakened = lower.indexOf("awakened ");
            // Only the first matching phrase is used, in the order aspect:, awakened, rerolled to;
            // "You awakened Fire!" sets fire.
            if (awakened >= 0) { setAspect(firstWord(lower.substring(awakened + 9))); return; }
            int rerolled = lower.indexOf("rerolled to ");
            if (rerolled >= 0) setAspect(firstWord(lower.substring(rerolled + 12)));
        }
    }

    /**
     * Returns the run of letters at the start after trimming, or an empty string if the first
     * character is not a letter, which setAspect then ignores.
     */
    private static String firstWord(String value) {
        String trimmed = value.trim();
        int end = 0;
        while (end < trimmed.length() && Character.isLetter(trimmed.charAt(end))) end++;
        return trimmed.substring(0, end);
    }

    // Keeps movement working in the power wheel and swaps directions while controls are mirrored
    public static class_10185 remapInput(class_10185 input) {
        class_310 client = class_310.method_1551();
        // The given input is replaced by the live keyboard state of the seven bindings, so only
        // keyboard-bound keys count here (see pressed).
        if (client.field_1755 instanceof PowerWheelScreen) {
            input = new class_10185(pressed(client, client.field_1690.field_1894), pressed(client, client.field_1690.field_1881),
                    pressed(client, client.field_1690.field_1913), pressed(client, client.field_1690.field_1849),
                    pressed(client, client.field_1690.field_1903), pressed(client, client.field_1690.field_1832),
                    pressed(client, client.field_1690.field_1867));
        }
        if (!mirrorControlsReversed && !SupremeDomainClient.reversed()) return input;
        // Swaps the first flag with the second and the third with the fourth and keeps the last
        // three, when either mirror flag is set.
        return new class_10185(input.comp_3160(), input.comp_3159(), input.comp_3162(), input.comp_3161(), input.comp_3163(), input.comp_3164(), input.comp_3165());
    }

    private static boolean pressed(class_310 client, class_304 binding) {
        class_3675.class_306 key = KeyBindingHelper.getBoundKeyOf(binding);
        // Only keyboard-key bindings with a non-negative code are polled; mouse-bound or unbound
        // keys report false.
        return key.method_1442() == class_3675.class_307.field_1668 && key.method_1444() >= 0 && class_3675.method_15987(client.method_22683(), key.method_1444());
    }

    private static void setAspect(String aspect) {
        // flame is accepted as another name for fire; any other name outside the seven aspects
        // leaves currentAspect unchanged.
        if (aspect.equals("flame")) aspect = "fire";
        if (aspect.equals("shadow") || aspect.equals("fire") || aspect.equals("prediction") || aspect.equals("swords") || aspect.equals("glass") || aspect.equals("soul") || aspect.equals("voice")) currentAspect = aspect;
    }

    private static class_304 bind(String id, int key) {
        // The translation key is key.shadow_slave.<id>, placed in CATEGORY.
        return KeyBindingHelper.registerKeyBinding(new class_304("key.shadow_slave." + id, key, CATEGORY));
    }

    private static String powerForClient(String aspect, int slot) {
        String[] available = hotbarPowers(aspect);
        // Slots are 1-based; a slot outside the aspect's list falls back to shadow_step.
        return slot >= 1 && slot <= available.length ? available[slot - 1] : "shadow_step";
    }

    /**
     * Builds a new array on each call; these lists differ from the wheel's, e.g. shadow here omits
     * shadow_move and adds shadow_transcendent_domain, and any unknown aspect gets the shadow
     * list.
     */
    private static String[] hotbarPowers(String aspect) {
        return switch (aspect) {
            case "fire" -> new String[] { "flame_weapon", "flame_dash", "solar_burst", "flame_regeneration", "incarnation", "flame_wave", "flame_transcendent_domain" };
            case "prediction" -> new String[] { "future_sight", "danger_sense", "path_of_fate", "memory_echo", "true_sight", "prediction_transcendent_domain" };
            case "swords" -> new String[] { "blade_wave", "perfect_parry", "sword_domain", "thousand_cuts", "absolute_blade", "swords_transcendent_domain" };
            case "glass" -> new String[] { "mirror_step", "reflection", "shattered_reflection", "mirror_prison", "body_theft", "mirror_realm", "glass_transcendent_domain" };
            case "soul" -> new String[] { "soul_drain", "soul_strike", "wraith_step", "death_mark", "soul_chain", "reapers_domain" };
            case "voice" -> new String[] { "soul_sight", "perfect_shot", "wings_sky", "sonic_burst", "winged_arrows", "heavens_voice", "voice_transcendent_domain", "voice_stop", "voice_run" };
            default -> new String[] { "shadow_mark", "shadow_step", "shadow_clone", "shadow_manifest", "shadow_binding", "shadow_burst", "shadow_transcendent_domain" };
        };
    }

    // Menu listing the current aspect's powers; number keys pick a power directly
    private static final class PowerWheelScreen extends BaseOwoScreen<FlowLayout> {
        /**
         * Aspect the button list was last built for; the tick compares it with currentAspect and
         * rebuilds after a change.
         */
        private String builtFor;
        private FlowLayout list;
        /**
         * All false when the screen opens, so a digit already held at that moment fires on the
         * first tick.
         */
        private final boolean[] numberDown = new boolean[9];

        PowerWheelScreen() {
            super(class_2561.method_43470("Aspect Power Wheel"));
        }

        @Override
        protected OwoUIAdapter<FlowLayout> createAdapter() {
            return OwoUIAdapter.create(this, UIContainers::verticalFlow);
        }

        @Override
        protected void build(FlowLayout root) {
            root.surface(Surface.VANILLA_TRANSLUCENT);
            root.alignment(HorizontalAlignment.CENTER, VerticalAlignment.CENTER);
            // Fixed at 320 wide and 80% of the parent's height; the scroll area expands into the
            // height left by the title and buttons.
            FlowLayout panel = UIContainers.verticalFlow(Sizing.fixed(320), Sizing.fill(80));
            panel.padding(Insets.of(10));
            panel.gap(6);
            panel.surface(Surface.DARK_PANEL);
            panel.child(UIComponents.label(class_2561.method_43470("Aspect Power Wheel")));
            list = UIContainers.verticalFlow(Sizing.fill(100), Sizing.content());
            list.gap(4);
            list.margins(Insets.right(5));
            panel.child(UIContainers.verticalScroll(Sizing.fill(100), Sizing.expand(), list));
            // Sends the same command as the weapon key, then closes the screen.
            panel.child(UIComponents.button(class_2561.method_43470("Custom Weapon Summon / Memories"), button -> {
                class_310 client = class_310.method_1551();
                if (client.field_1724 != null) client.field_1724.field_3944.method_45730("aspect keybind auto");
                method_25419();
            }).horizontalSizing(Sizing.fill(100)));
            panel.child(UIComponents.button(class_2561.method_43470("Close"), button -> method_25419()));
            root.child(panel);
            // rebuild needs list to exist, so it runs only after the panel is assembled.
            rebuild();
        }

        private void rebuild() {
            list.clearChildren();
            builtFor = currentAspect;
            String[] available = powersFor(builtFor);
            for (int i = 0; i < available.length; i++) {
                String power = available[i];
                // Each button captures its own power id, and the number shown matches the key that
                // the tick maps to it.
                list.child(UIComponents.button(class_2561.method_43470("[" + (i + 1) + "] " + pretty(power)), button -> send(power)).horizontalSizing(Sizing.fill(100)));
            }
        }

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

        // "shadow_step" -> "Shadow Step"
        private static String pretty(String id) {
            StringBuilder builder = new StringBuilder();
            for (String part : id.split("_")) {
                if (!builder.isEmpty()) builder.append(' ');
                // Capitalises the first letter of each underscore-separated part; an empty part,
                // from a doubled or edge underscore, would make charAt(0) throw.
                builder.append(Character.toUpperCase(part.charAt(0))).append(part.substring(1));
            }
            return builder.toString();
        }

        private void send(String power) {
            class_310 client = class_310.method_1551();
            // The screen closes even when there is no player and nothing is sent.
            if (client.field_1724 != null) sendAbility(client, power);
            method_25419();
        }

        @Override
        public void method_25393() {
            super.method_25393();
            // Rebuilding before the keys are read keeps the buttons and the number keys on the
            // same aspect's list.
            if (!currentAspect.equals(builtFor)) rebuild();
            class_310 client = class_310.method_1551();
            String[] available = powersFor(currentAspect);
            for (int i = 0; i < numberDown.length; i++) {
                boolean down = class_3675.method_15987(client.method_22683(), GLFW.GLFW_KEY_1 + i);
                // Returns right after sending because send closes the screen, so the rest of the
                // keys' states are not updated.
                if (down && !numberDown[i] && i < available.length) { send(available[i]); return; }
                numberDown[i] = down;
            }
        }

        @Override
        public boolean method_25421() {
            // Returning false keeps the game running instead of pausing while the wheel is open.
            return false;
        }
    }
}
