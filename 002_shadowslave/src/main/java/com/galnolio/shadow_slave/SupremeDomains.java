/*
 * Runs Supreme domain gameplay on the server. The aspect servant command tree manages timed
 * invitations and servant status through DreamCitadels. A server-tick handler applies per-aspect
 * effects to entities inside domains, alerts prediction-domain owners about newcomers, and tells
 * each player whether a hostile glass or mirror domain surrounds them. The static damage hooks
 * cancel or scale incoming damage from the same domain lookups. All shared state sits in static
 * maps, which the tick handler clears whenever it sees a different server instance.
 */
package com.galnolio.shadow_slave;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_1282;
import net.minecraft.class_1293;
import net.minecraft.class_1294;
import net.minecraft.class_1297;
import net.minecraft.class_1309;
import net.minecraft.class_2170;
import net.minecraft.class_2186;
import net.minecraft.class_2561;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3489;
import net.minecraft.class_8103;
import net.minecraft.class_8111;
import net.minecraft.server.MinecraftServer;

public final class SupremeDomains {
    /**
     * Record equality lets a freshly built Invitation with the same owner and servant UUIDs find
     * the stored entry.
     */
    private record Invitation(UUID owner, UUID servant) {}
    /**
     * Identifies one domain by owner string and x/z, so prediction-domain occupants can be
     * compared between refreshes.
     */
    private record DomainKey(String owner, int x, int z) {}
    /**
     * Maps each pending invitation to the dream-world tick at which it lapses.
     */
    private static final Map<Invitation, Long> INVITATIONS = new HashMap<>();
    /**
     * For each prediction domain, the entity UUIDs seen inside at the previous refresh; an entity
     * missing from this set counts as a new arrival.
     */
    private static final Map<DomainKey, Set<UUID>> OCCUPANTS = new HashMap<>();
    /**
     * Entities currently holding night vision granted by a shadow domain; each refresh replaces
     * the whole map rather than editing it.
     */
    private static Map<UUID, class_1309> nightVision = new HashMap<>();
    /**
     * Which server the static maps belong to, compared each tick to detect a new server.
     */
    private static MinecraftServer activeServer;

    public static void initialize() {
        // Registers the payload type for server-to-client use, which the sends in tick depend on.
        PayloadTypeRegistry.playS2C().register(SupremeDomainPayload.ID, SupremeDomainPayload.CODEC);
        // The leave branch reuses remove with its arguments swapped: the named player becomes the
        // owner and the command sender the servant.
        CommandRegistrationCallback.EVENT.register((dispatcher, access, environment) -> dispatcher.register(class_2170.method_9247("aspect")
                .then(class_2170.method_9247("servant")
                        .executes(c -> message(c.getSource().method_9207(),
                                "§6/aspect servant invite <player>, accept <owner>, decline <owner>, remove <player>, or leave <owner>"))
                        .then(class_2170.method_9247("invite").then(class_2170.method_9244("player", class_2186.method_9305())
                                .executes(c -> invite(c.getSource().method_9207(), class_2186.method_9315(c, "player")))))
                        .then(class_2170.method_9247("accept").then(class_2170.method_9244("owner", class_2186.method_9305())
                                .executes(c -> accept(c.getSource().method_9207(), class_2186.method_9315(c, "owner")))))
                        .then(class_2170.method_9247("decline").then(class_2170.method_9244("owner", class_2186.method_9305())
                                .executes(c -> decline(c.getSource().method_9207(), class_2186.method_9315(c, "owner")))))
                        .then(class_2170.method_9247("remove").then(class_2170.method_9244("player", class_2186.method_9305())
                                .executes(c -> remove(c.getSource().method_9207(), class_2186.method_9315(c, "player")))))
                        .then(class_2170.method_9247("leave").then(class_2170.method_9244("owner", class_2186.method_9305())
                                .executes(c -> remove(class_2186.method_9315(c, "owner"), c.getSource().method_9207())))))));
        ServerTickEvents.END_SERVER_TICK.register(SupremeDomains::tick);
    }

    /**
     * Rejects self-invites and owners without a domain; inviting the same player again overwrites
     * the stored deadline with a new one.
     */
    private static int invite(class_3222 owner, class_3222 servant) {
        if (owner == servant) return message(owner, "§cYou already own your domain.");
        if (!DreamCitadels.ownsDomain(owner)) return message(owner, "§cClaim a Supreme citadel before designating servants.");
        class_3218 dream = owner.method_51469().method_8503().method_3847(ShadowSlaveMod.dreamWorldKey());
        // Invitations expire after 2400 ticks (two minutes).
        INVITATIONS.put(new Invitation(owner.method_5667(), servant.method_5667()), dream.method_75260() + 2400L);
        message(servant, "§6" + owner.method_5477().getString() + " invites you to become a Supreme domain servant. Within 2 minutes, use /aspect servant accept " + owner.method_5477().getString() + " or /aspect servant decline " + owner.method_5477().getString() + ".");
        return message(owner, "§6Invitation sent. No servant privileges apply until they accept.");
    }

    private static int accept(class_3222 servant, class_3222 owner) {
        // The invitation is removed before any check, so it is used up even when acceptance fails.
        // It lapses once the deadline is at or below the current tick: sent at tick 1000 gives a
        // deadline of 3400, and accepting at tick 3400 fails.
        Long expires = INVITATIONS.remove(new Invitation(owner.method_5667(), servant.method_5667()));
        class_3218 dream = owner.method_51469().method_8503().method_3847(ShadowSlaveMod.dreamWorldKey());
        if (expires == null || dream == null || expires <= dream.method_75260()) return message(servant, "§cNo active invitation from that owner.");
        // A false result from setServant is reported as the owner no longer having a domain.
        if (!DreamCitadels.setServant(owner, servant.method_5667(), true)) return message(servant, "§cThat owner no longer has a domain.");
        message(owner, "§a" + servant.method_5477().getString() + " accepted your servant invitation.");
        return message(servant, "§aYou are now a servant of " + owner.method_5477().getString() + ". Their Supreme domains recognize you as an ally.");
    }

    private static int decline(class_3222 servant, class_3222 owner) {
        // Removing a key that is not there changes nothing, so this runs whether or not an
        // invitation exists.
        INVITATIONS.remove(new Invitation(owner.method_5667(), servant.method_5667()));
        message(owner, "§e" + servant.method_5477().getString() + " declined your servant invitation.");
        return message(servant, "§eInvitation declined.");
    }

    private static int remove(class_3222 owner, class_3222 servant) {
        // Also drops any pending invitation, so a removed player can't accept an older one;
        // setServant's result is ignored and both messages are always sent.
        INVITATIONS.remove(new Invitation(owner.method_5667(), servant.method_5667()));
        DreamCitadels.setServant(owner, servant.method_5667(), false);
        message(servant, "§eYou are no longer a servant of " + owner.method_5477().getString() + ".");
        return message(owner, "§eServant privileges removed for " + servant.method_5477().getString() + ".");
    }

    /**
     * Returns 1 so command executors can hand it straight back as their result.
     */
    private static int message(class_3222 player, String text) {
        player.method_7353(class_2561.method_43470(text), false);
        return 1;
    }

    private static void tick(MinecraftServer server) {
        // A different server instance, such as a newly loaded world in the same process, starts
        // with empty invitations, occupants and night-vision tracking.
        if (activeServer != server) {
            activeServer = server;
            INVITATIONS.clear();
            OCCUPANTS.clear();
            nightVision.clear();
        }
        class_3218 dream = server.method_3847(ShadowSlaveMod.dreamWorldKey());
        // Domain effects are refreshed every 10 ticks.
        if (dream == null || dream.method_75260() % 10L != 0L) return;
        // Expired invitations are purged only on refresh ticks, so one may linger up to 10 ticks;
        // accept checks the deadline itself to cover that gap.
        INVITATIONS.entrySet().removeIf(e -> e.getValue() <= dream.method_75260());
        // Both maps are rebuilt from scratch each refresh and swapped in afterwards, so an entity
        // no longer inside a domain simply drops out of them.
        Map<DomainKey, Set<UUID>> present = new HashMap<>();
        Map<UUID, class_1309> currentNightVision = new HashMap<>();
        // An entity inside several overlapping domains gets the handling of each one in turn.
        for (class_1297 entity : dream.method_27909()) {
            for (DreamCitadels.Domain domain : DreamCitadels.domainsAt(entity)) {
                boolean ally = domain.allied(entity);
                // Prediction tracking covers every entity, living or not and allied or not, so it
                // runs before the living check below.
                if (domain.aspect().equals("prediction")) {
                    DomainKey key = new DomainKey(domain.owner(), domain.x(), domain.z());
                    present.computeIfAbsent(key, ignored -> new HashSet<>()).add(entity.method_5667());
                    // An alert is sent only for a non-owner absent from the previous refresh:
                    // entering at tick 100 alerts, still inside at tick 110 does not, and after
                    // leaving and returning it alerts again.
                    if (!domain.owner().equals(entity.method_5667().toString()) && !OCCUPANTS.getOrDefault(key, Set.of()).contains(entity.method_5667())) {
                        // When the owner is offline no message is sent, but the entity is still
                        // recorded as present and will not trigger an alert on later refreshes
                        // while it stays.
                        class_3222 owner = server.method_3760().method_14602(UUID.fromString(domain.owner()));
                        if (owner != null) message(owner, "§ePrediction domain: " + entity.method_5477().getString() + " entered at " + (int) entity.method_23317() + ", " + (int) entity.method_23318() + ", " + (int) entity.method_23321() + ".");
                    }
                }
                // The aspect effects below apply only to living entities that are still alive.
                if (!(entity instanceof class_1309 living) || !living.method_5805()) continue;
                switch (domain.aspect()) {
                    case "shadow" -> {
                        if (ally) {
                            // The 30-tick durations outlast the 10-tick refresh, so effects stay
                            // continuous while the entity remains inside and end soon after it
                            // leaves.
                            living.method_6092(new class_1293(class_1294.field_5904, 30, 1, true, false, true));
                            class_1293 existing = living.method_6112(class_1294.field_5925);
                            // Only manage night vision the domain granted itself, never a player's own.
                            if (existing == null || nightVision.containsKey(living.method_5667())) {
                                // Amplifier 0 and 220 ticks are the exact values the stripping
                                // loop below looks for.
                                living.method_6092(new class_1293(class_1294.field_5925, 220, 0, true, false, true));
                                currentNightVision.put(living.method_5667(), living);
                            }
                        } else {
                            living.method_6092(new class_1293(class_1294.field_38092, 30, 0, true, false, true));
                        }
                    }
                    case "fire", "flame" -> {
                        if (ally) {
                            // This 50-tick effect is added only when the entity lacks it, so
                            // refreshes don't keep replacing an instance that is already running.
                            if (!living.method_6059(class_1294.field_5924)) living.method_6092(new class_1293(class_1294.field_5924, 50, 0, true, false, true));
                            living.method_6092(new class_1293(class_1294.field_5918, 30, 0, true, false, true));
                        } else {
                            living.method_6092(new class_1293(class_1294.field_5912, 30, 0, true, false, true));
                            living.method_6092(new class_1293(class_1294.field_5909, 30, 0, true, false, true));
                        }
                    }
                    case "soul" -> {
                        if (ally) living.method_6092(new class_1293(class_1294.field_5907, 30, 0, true, false, true));
                    }
                    case "voice" -> {
                        if (ally) living.method_6092(new class_1293(class_1294.field_5904, 30, 1, true, false, true));
                        else {
                            living.method_6092(new class_1293(class_1294.field_5911, 30, 1, true, false, true));
                            living.method_6092(new class_1293(class_1294.field_5909, 30, 0, true, false, true));
                        }
                    }
                    case "prediction" -> {
                        // Prediction domains give allies no per-tick effect; their benefit is the
                        // damage dodge in blocksDamage.
                        if (!ally) living.method_6092(new class_1293(class_1294.field_5912, 30, 0, true, false, true));
                    }
                    // Other aspects, such as glass, mirror and swords, apply no per-tick effects
                    // here; they are handled by the payload loop and the damage hooks.
                    default -> {
                    }
                }
            }
        }
        OCCUPANTS.clear();
        OCCUPANTS.putAll(present);
        // Strip domain night vision from entities that left a shadow domain.
        for (Map.Entry<UUID, class_1309> entry : nightVision.entrySet()) {
            if (currentNightVision.containsKey(entry.getKey())) continue;
            class_1293 effect = entry.getValue().method_6112(class_1294.field_5925);
            // Removes the effect only if it still looks like the domain's own (amplifier 0, at
            // most 220 ticks left), leaving a stronger or longer night vision from another source
            // in place.
            if (effect != null && effect.method_5578() == 0 && effect.method_5584() <= 220) entry.getValue().method_6016(class_1294.field_5925);
        }
        nightVision = currentNightVision;
        for (class_3222 player : server.method_3760().method_14571()) {
            // Any single glass or mirror domain around the player that does not count them as
            // allied is enough to set the flag.
            boolean reversed = DreamCitadels.domainsAt(player).stream().anyMatch(d -> (d.aspect().equals("glass") || d.aspect().equals("mirror")) && !d.allied(player));
            // The flag is sent every refresh, even when unchanged; clients that cannot receive the
            // payload are skipped.
            if (ServerPlayNetworking.canSend(player, SupremeDomainPayload.ID)) ServerPlayNetworking.send(player, new SupremeDomainPayload(reversed));
        }
    }

    /**
     * Sources carrying the first tag are never blocked. Allied voice domains cancel sources with
     * the second tag, and allied prediction domains cancel a hit that has an attacker 25% of the
     * time, using the target's own random source.
     */
    public static boolean blocksDamage(class_1309 target, class_1282 source) {
        if (source.method_48789(class_8103.field_42242)) return false;
        List<DreamCitadels.Domain> domains = DreamCitadels.domainsAt(target);
        if (source.method_48789(class_8103.field_42250) && domains.stream().anyMatch(d -> d.aspect().equals("voice") && d.allied(target))) return true;
        return source.method_5529() != null && domains.stream().anyMatch(d -> d.aspect().equals("prediction") && d.allied(target)) && target.method_59922().method_43057() < 0.25F;
    }

    /**
     * Factors multiply. For a target inside a hostile soul domain and a hostile voice domain, a
     * source with the voice tag gives 1.2 × 0.88 = 1.056, and 2.112 if the sword condition also
     * holds; sources with the first tag always return 1.0.
     */
    public static float damageMultiplier(class_1309 target, class_1282 source) {
        if (source.method_48789(class_8103.field_42242)) return 1.0F;
        List<DreamCitadels.Domain> domains = DreamCitadels.domainsAt(target);
        float multiplier = domains.stream().anyMatch(d -> d.aspect().equals("soul") && !d.allied(target)) ? 1.2F : 1.0F;
        if (source.method_48789(class_8103.field_42250) && domains.stream().anyMatch(d -> d.aspect().equals("voice") && !d.allied(target))) multiplier *= 0.88F;
        // Doubles damage when the attacker holds an item with this tag in the main hand and stands
        // in a swords domain allied to them.
        if (source.method_49708(class_8111.field_42320) && source.method_5529() instanceof class_1309 attacker
                && attacker.method_6047().method_31573(class_3489.field_42611) && swordAlly(attacker)) multiplier *= 2.0F;
        return multiplier;
    }

    /**
     * Doubles the amount when the player's main-hand item lacks that tag but they stand in an
     * allied swords domain, the case damageMultiplier's sword check leaves out.
     */
    public static float slashBonus(class_3222 attacker, float amount) {
        return !attacker.method_6047().method_31573(class_3489.field_42611) && swordAlly(attacker) ? amount * 2.0F : amount;
    }

    /**
     * Looks up the domains at the attacker's own position, not the target's.
     */
    private static boolean swordAlly(class_1297 attacker) {
        return DreamCitadels.domainsAt(attacker).stream().anyMatch(d -> d.aspect().equals("swords") && d.allied(attacker));
    }
}
