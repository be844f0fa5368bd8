/*
 * Runs a toggled aura for players that is paid for as it goes and freezes nearby targets.
 * Right-clicking the item either ends a running aura or pays 10 essence to start one. Starting
 * records the player in ACTIVE with 20 paid ticks and the world it started in. The server-tick
 * hook registered by initialize walks every online player and ends auras whose conditions break.
 * It charges another 10 each time the paid ticks run out, freezes nearby targets once per paid
 * block, and draws particles and sound. ACTIVE is the only state shared between the use handler
 * and the tick hook.
 */
package com.galnolio.shadow_slave;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_1293;
import net.minecraft.class_1294;
import net.minecraft.class_1309;
import net.minecraft.class_1588;
import net.minecraft.class_1657;
import net.minecraft.class_1792;
import net.minecraft.class_1937;
import net.minecraft.class_238;
import net.minecraft.class_2398;
import net.minecraft.class_2561;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.server.MinecraftServer;

public final class WinterBeastAuraItem extends class_1792 {

    // World the aura was started in and how many ticks are still paid for.
    private record Active(class_3218 world, int paidTicks) {
    }

    /**
     * Keyed by player UUID; an entry's presence means the aura is on, so every stop path turns it
     * off by removing the key.
     */
    private static final Map<UUID, Active> ACTIVE = new HashMap<>();

    public WinterBeastAuraItem(class_1792.class_1793 settings) {
        super(settings);
    }

    /**
     * Must run only once, because each call adds another tick listener and a second call would
     * tick every aura twice and double the essence drain. Clearing on server stop drops entries
     * that still hold a world from the stopped server.
     */
    public static void initialize() {
        ServerTickEvents.END_SERVER_TICK.register(WinterBeastAuraItem::tick);
        ServerLifecycleEvents.SERVER_STOPPED.register(server -> ACTIVE.clear());
    }

    @Override
    public class_1269 method_7836(class_1937 world, class_1657 user, class_1268 hand) {
        if (user instanceof class_3222 player) {
            // Using the item while it is active toggles the aura off, and any unused paid ticks
            // are simply dropped.
            if (ACTIVE.remove(player.method_5667()) != null) {
                player.method_7353(class_2561.method_43470("§bWinter Beast Aura deactivated."), true);
            } else if (ShadowSlaveMod.consumeSupremeEssence(player, 10)) {
                // The aura starts with 20 paid ticks, so the first tick-hook pass reads 20 and
                // freezes targets at once.
                ACTIVE.put(player.method_5667(), new Active(player.method_51469(), 20));
                player.method_7353(class_2561.method_43470("§bWinter Beast Aura active — 10 Soul Essence per second. Right-click again to stop."), false);
                world.method_8396(null, player.method_24515(), class_3417.field_49044.comp_349(), class_3419.field_15248, 1.2f, 0.65f);
            }
            // Reached on every server-side use, whether the aura stopped, started or the payment
            // failed.
            player.method_7357().method_62835(player.method_5998(hand), 8);
        }
        return class_1269.field_5812;
    }

    /**
     * A linear scan over every slot of method_31548; the tick hook ends the aura once no slot
     * holds an AURA stack.
     */
    private static boolean carriesAura(class_3222 player) {
        for (int slot = 0; slot < player.method_31548().method_5439(); slot++) {
            if (player.method_31548().method_5438(slot).method_31574(WinterBeastContent.AURA)) {
                return true;
            }
        }
        return false;
    }

    private static void tick(MinecraftServer server) {
        // Collects the UUIDs seen this pass, so entries for players no longer listed can be pruned
        // at the end.
        Set<UUID> online = new HashSet<>();
        for (class_3222 player : server.method_3760().method_14571()) {
            UUID id = player.method_5667();
            online.add(id);
            Active active = ACTIVE.get(id);
            if (active == null) continue;
            // The aura ends when any of these checks fails, including being in a world other than
            // the stored one, so it cannot follow the player into another world.
            if (!player.method_5805() || player.method_7325() || player.method_51469() != active.world() || !carriesAura(player)) {
                ACTIVE.remove(id);
                player.method_7353(class_2561.method_43470("§bWinter Beast Aura ended."), true);
                continue;
            }
            int remaining = active.paidTicks();
            // Payment is taken lazily. Activation stores 20 and later passes store 19 down to 0;
            // the pass that reads 0 pays 10 and refills to 20, so each 10 buys 20 ticks.
            if (remaining <= 0) {
                if (!ShadowSlaveMod.consumeSupremeEssence(player, 10)) {
                    ACTIVE.remove(id);
                    player.method_7353(class_2561.method_43470("§cWinter Beast Aura ended: insufficient Soul Essence."), true);
                    continue;
                }
                remaining = 20;
            }
            class_3218 world = active.world();
            // Only the first tick of each paid block reads 20, so targets are frozen once per 20
            // ticks rather than every tick.
            if (remaining == 20) freezeNearby(world, player);
            if (player.field_6012 % 5 == 0) {
                world.method_65096(class_2398.field_28013, player.method_23317(), player.method_23318() + 1.5, player.method_23321(),
                        45, 5.0, 1.8, 5.0, 0.06);
                // The 12 points sit 30 degrees apart on a radius of 11.5 and rotate 0.08 radians
                // per counter step; at field_6012 = 100 the first point is at 8.0 radians.
                double spin = player.field_6012 * 0.08;
                for (int i = 0; i < 12; i++) {
                    double angle = spin + i * Math.PI / 6.0;
                    world.method_65096(class_2398.field_11204, player.method_23317() + Math.cos(angle) * 11.5,
                            player.method_23318() + 0.6, player.method_23321() + Math.sin(angle) * 11.5, 1, 0.2, 0.5, 0.2, 0.025);
                }
            }
            if (player.field_6012 % 80 == 0) {
                world.method_8396(null, player.method_24515(), class_3417.field_49044.comp_349(), class_3419.field_15248, 0.45f, 0.6f);
            }
            // Active is immutable, so the decremented count is written back as a new record.
            ACTIVE.put(id, new Active(world, remaining - 1));
        }
        // Removes entries for players who were not listed this tick, with no message.
        ACTIVE.keySet().retainAll(online);
    }

    private static void freezeNearby(class_3218 world, class_3222 owner) {
        // The box extends 12 blocks on every side. The squared-distance test below trims its
        // corners to a 12-block sphere, since 144 is 12 squared.
        class_238 area = owner.method_5829().method_1014(12.0);
        List<class_1309> targets = world.method_8390(class_1309.class, area, entity ->
                entity != owner && entity.method_5805() && !entity.method_5722(owner)
                        && (entity instanceof class_1588 || entity instanceof class_3222));
        for (class_1309 target : targets) {
            if (owner.method_5858(target) > 144.0) continue;
            // Player targets face three more checks on top of the shared filter; failing any one
            // skips all the effects below.
            if (target instanceof class_1657 enemy && (enemy.method_68878() || enemy.method_7325()
                    || !owner.method_7256(enemy))) {
                continue;
            }
            // The 45-tick duration outlasts the 20-tick gap between freezes, so a target that
            // stays in range keeps the effects with no gaps.
            target.method_37222(new class_1293(class_1294.field_5909, 45, 1), owner);
            if (target instanceof class_3222) {
                target.method_37222(new class_1293(WinterBeastContent.WHITEOUT, 45, 0, false, false, false), owner);
            }
            if (target.method_32316()) {
                // Adds 90, capped at 300. For example, 60 becomes 150, which reaches 140 and deals
                // 2.0 on this pass, while 250 becomes 300, not 340.
                target.method_32317(Math.min(300, target.method_32312() + 90));
                if (target.method_32312() >= 140) {
                    target.method_64397(world, world.method_48963().method_48836(), 2.0f);
                }
            }
            world.method_65096(class_2398.field_28013, target.method_23317(), target.method_23318() + 1.0, target.method_23321(),
                    12, 0.6, 1.0, 0.6, 0.03);
        }
    }
}
