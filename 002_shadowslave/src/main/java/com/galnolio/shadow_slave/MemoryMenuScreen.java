/*
 * Client-side menu that opens when a MemoryMenuPayload arrives. initialize() registers the
 * receiver, which switches to the client thread before building the screen. build() shows the
 * aspect weapon first, then one row for each memory bit set in unlocked. Each row's Summon button
 * sends the command "aspect keybind <selection>" and closes the menu.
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

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_2561;

public final class MemoryMenuScreen extends BaseOwoScreen<FlowLayout> {
    private final String aspect;
    private final int unlocked;

    private MemoryMenuScreen(MemoryMenuPayload payload) {
        super(class_2561.method_43470("Summon a Memory"));
        this.aspect = payload.aspect();
        this.unlocked = payload.unlocked();
    }

    /**
     * Packets are handled off the main client thread. execute() defers opening the screen to the
     * client thread.
     */
    public static void initialize() {
        ClientPlayNetworking.registerGlobalReceiver(MemoryMenuPayload.ID, (payload, context) ->
                context.client().execute(() ->
                        context.client().method_1507(new MemoryMenuScreen(payload))));
    }

    @Override
    protected OwoUIAdapter<FlowLayout> createAdapter() {
        return OwoUIAdapter.create(this, UIContainers::verticalFlow);
    }

    @Override
    protected void build(FlowLayout root) {
        root.surface(Surface.VANILLA_TRANSLUCENT);
        root.alignment(HorizontalAlignment.CENTER, VerticalAlignment.CENTER);
        FlowLayout panel = UIContainers.verticalFlow(Sizing.fixed(300), Sizing.fill(85));
        panel.padding(Insets.of(10));
        panel.surface(Surface.DARK_PANEL);
        panel.gap(7);

        panel.child(UIComponents.label(class_2561.method_43470("§dSUMMON A MEMORY")));
        panel.child(UIComponents.label(class_2561.method_43470("§7Your Aspect and earned Nightmare Memories"))
                .maxWidth(276));

        FlowLayout list = UIContainers.verticalFlow(Sizing.fill(100), Sizing.content());
        list.gap(8);
        list.margins(Insets.right(5));

        // Unrecognised aspect strings, including an empty one, fall back to the Shadow Lantern
        // icon. The aspect string itself is still sent as the selection.
        class_1792 aspectWeapon = switch (aspect) {
            case "swords" -> ShadowSlaveMod.LONG_SWORD;
            case "prediction" -> ShadowSlaveMod.FLYING_RAPIER;
            case "fire" -> ShadowSlaveMod.FLAME_SWORD;
            case "glass" -> ShadowSlaveMod.GLASS_MIRROR;
            case "soul" -> ShadowSlaveMod.SOUL_RAPER;
            case "voice" -> ShadowSlaveMod.KAI_BOW;
            default -> ShadowSlaveMod.SHADOW_LANTERN;
        };
        row(list, aspectWeapon, "Aspect Memory", aspect);
        // The chestplate stands in as the icon for the whole set.
        if ((unlocked & MemoryItems.SHROUD) != 0) row(list, MemoryItems.SHROUD_CHESTPLATE,
                "Puppeteer's Shroud (full set)", "puppeteers_shroud");
        if ((unlocked & MemoryItems.SWORD) != 0) row(list, MemoryItems.SHARPENED_SWORD,
                "Sharpened Sword · 10 damage + bleed", "sharpened_sword");
        if ((unlocked & MemoryItems.BELL) != 0) row(list, MemoryItems.SILVER_BELL,
                "Silver Bell · deafening ring", "silver_bell");
        // With no bits set, only the aspect row and this hint appear.
        if (unlocked == 0) {
            list.child(UIComponents.label(class_2561.method_43470(
                    "§8Defeat tier-7 Nightmares for a chance\nto discover additional Memories."))
                            .maxWidth(270));
        }
        // Sizing.expand() lets the scroll area take whatever height the fixed labels and the Close
        // button leave inside the 85% panel.
        panel.child(UIContainers.verticalScroll(Sizing.fill(100), Sizing.expand(), list));
        panel.child(UIComponents.button(class_2561.method_43470("Close"),
                button -> this.method_25419()));
        root.child(panel);
    }

    private void row(FlowLayout list, class_1792 item, String caption, String selection) {
        FlowLayout row = UIContainers.verticalFlow(Sizing.fill(100), Sizing.content());
        row.gap(3);
        FlowLayout header = UIContainers.horizontalFlow(Sizing.fill(100), Sizing.content());
        header.gap(5);
        header.verticalAlignment(VerticalAlignment.CENTER);
        // The item icon shows the stack's own tooltip on hover.
        header.child(UIComponents.item(new class_1799(item)).setTooltipFromStack(true));
        header.child(UIComponents.label(class_2561.method_43470(caption)).maxWidth(240));
        row.child(header);
        row.child(UIComponents.button(class_2561.method_43470("Summon"), button -> {
            net.minecraft.class_310 client = net.minecraft.class_310.method_1551();
            // There is no local player when disconnected. In that case nothing is sent, but the
            // menu still closes.
            if (client.field_1724 != null) {
                // selection is sent verbatim as the last word of the command, for example "aspect
                // keybind silver_bell".
                client.field_1724.field_3944.method_45730("aspect keybind " + selection);
            }
            this.method_25419();
        }).horizontalSizing(Sizing.fill(100)));
        list.child(row);
    }

    @Override
    public boolean method_25421() {
        return false; //the game keeps running while the menu is open
    }
}
