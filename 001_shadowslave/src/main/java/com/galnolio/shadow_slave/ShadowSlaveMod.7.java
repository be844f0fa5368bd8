package com.galnolio.shadow_slave;
import java.util.Comparator;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.fabricmc.api.ModInitializer;
import net.minecraft.class_1293;
import net.minecraft.class_1294;
import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1308;
import net.minecraft.class_1309;
import net.minecraft.class_1313;
import net.minecraft.class_1322;
import net.minecraft.class_1324;
import net.minecraft.class_1531;
import net.minecraft.class_1542;
import net.minecraft.class_1753;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1829;
import net.minecraft.class_1834;
import net.minecraft.class_1934;
import net.minecraft.class_1937;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_239;
import net.minecraft.class_243;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3489;
import net.minecraft.class_3959;
import net.minecraft.class_3965;
import net.minecraft.class_5134;
import net.minecraft.class_5321;

public final class ShadowSlaveMod implements ModInitializer {
    private static final class_5321<class_1937> TRANSCENDENCE_ARENA = class_1937.field_25181;
    private static final Map<UUID, Data> CLONES = new ConcurrentHashMap<>();
    private static final Map<UUID, Integer> CLONE_TTL = new ConcurrentHashMap<>();
    private static final Map<UUID, Integer> BOSS_NOTICE_UNTIL = new ConcurrentHashMap<>();
    private static final Map<UUID, Set<Integer>> TRIAL_MOBS = new ConcurrentHashMap<>();
    private static final Map<UUID, Integer> TRIAL_SHADOW = new ConcurrentHashMap<>();
    private static final Map<UUID, Integer> TRIAL_START_TICK = new ConcurrentHashMap<>();
    private static final Map<UUID, Integer> TRIAL_REINFORCEMENT_WAVE = new ConcurrentHashMap<>();
    private static final Map<UUID, class_3218> TRIAL_RETURN_WORLD = new ConcurrentHashMap<>();
    private static final Map<UUID, class_243> TRIAL_RETURN_POS = new ConcurrentHashMap<>();
    private static final Map<UUID, UUID> GUARDIANS = new ConcurrentHashMap<>();
    private static final Map<UUID, UUID> GUARDIAN_TARGETS = new ConcurrentHashMap<>();
    private static final Map<UUID, Integer> GUARDIAN_TTL = new ConcurrentHashMap<>();
    private static final Map<UUID, Integer> SHADOW_SINK_TICKS = new ConcurrentHashMap<>();
    private static final Map<UUID, UUID> REFLECTIONS = new ConcurrentHashMap<>();
    private static final Map<UUID, Integer> REFLECTION_TTL = new ConcurrentHashMap<>();
    private static final class_2960 SWORD_MASTERY_MODIFIER = class_2960.method_60655("shadow_slave",
            "sword_mastery_passive");
    public static final class_1792 FALLING_SWORD = reg("falling_sword",
            new class_1829(class_1834.field_8923,
            new class_1792.class_1793().method_57348(class_1829.method_57394(class_1834.field_8923, 10, -2.4F))));
    public static final class_1792 KAI_BOW = reg("kai_bow",
            new class_1753(new class_1792.class_1793().method_7895(768)));

    private static void tick(class_3222 p) {
        Data x = data(p);

        int reflectionExpiry = REFLECTION_TTL.getOrDefault(p.method_5667(), 0);
        // The expiry is an absolute value of the player's tick counter, not a countdown, and 0
        // means no Reflection is active.
        if (reflectionExpiry > 0 && reflectionExpiry <= p.field_6012) {
            UUID rid = REFLECTIONS.remove(p.method_5667());
            REFLECTION_TTL.remove(p.method_5667());
            if (rid != null) {
                class_1297 reflection = ((class_3218) p.method_37908()).method_14190(rid);
                if (reflection != null) reflection.method_31472();
            }
            p.method_7353(class_2561.method_43470("§7Your Reflection faded."), true);
        }

        class_1324 health = p.method_5996(class_5134.field_23716);
        if (health != null) {
            class_2960 id = class_2960.method_60655("shadow_slave", "level_health");
            health.method_6200(id);
            // The old modifier is removed first so only one stays under this id, and the bonus
            // follows the current level. Level 1 adds 0, level 5 adds 4.
            health.method_26837(new class_1322(id, Math.max(0, x.level - 1), class_1322.class_1323.field_6328));
        }

        class_1324 attack = p.method_5996(class_5134.field_23721);
        if (attack != null) {
            // The bonus is always stripped and re-added only while every condition holds, so
            // switching away from a sword drops it on the next tick.
            attack.method_6200(SWORD_MASTERY_MODIFIER);
            if (x.aspect.equals("swords") && p.method_6047().method_31573(class_3489.field_42611) && x.swordMastery > 0) {
                attack.method_26837(new class_1322(SWORD_MASTERY_MODIFIER, x.swordMastery, class_1322.class_1323.field_6328));
            }
        }

        // A timed guardian is removed once its lifetime runs out.
        UUID gid = GUARDIANS.get(p.method_5667());
        if (gid != null) {
            // Integer.MAX_VALUE marks a guardian with no lifetime, and it is never counted down.
            int ttl = GUARDIAN_TTL.getOrDefault(p.method_5667(), Integer.MAX_VALUE);
            if (ttl != Integer.MAX_VALUE) {
                if (--ttl <= 0) {
                    GUARDIAN_TTL.remove(p.method_5667()); GUARDIAN_TARGETS.remove(p.method_5667());
                    class_1297 gone = ((class_3218) p.method_37908()).method_14190(gid); if (gone != null) gone.method_31472();
                    GUARDIANS.remove(p.method_5667()); gid = null;
                } else GUARDIAN_TTL.put(p.method_5667(), ttl);
            }
        }
        if (gid != null) {
            // The guardian is only found within 24 blocks of the player. If it is out of range or
            // dead, the mapping is dropped below.
            class_1297 g = p.method_37908().method_8333(p, p.method_5829().method_1014(24), e -> e.method_5667().equals(GUARDIANS.get(p.method_5667()))).stream().findFirst().orElse(null);
            if (g instanceof class_1531 gg && gg.method_5805()) {
                class_1297 tt = null;
                UUID targetId = GUARDIAN_TARGETS.get(p.method_5667());
                if (targetId != null) tt = ((class_3218) p.method_37908()).method_14190(targetId);
                if (tt instanceof class_1309 t && t.method_5805()) {
                    class_243 c = t.method_19538().method_1031(0, 1, 0).method_1020(gg.method_19538());
                    // Chases at 0.38 per tick until close, then stops and deals 4 damage every 10
                    // ticks.
                    if (c.method_1027() > 1.5) gg.method_18799(c.method_1029().method_1021(0.38));
                    else { gg.method_18799(class_243.field_1353); if (p.field_6012 % 10 == 0) t.method_5643(gg.method_48923().method_48812(gg), 4F); }
                }
                else gg.method_18799(p.method_19538().method_1031(Math.cos(p.field_6012 * 0.12) * 1.8, 1.2, Math.sin(p.field_6012 * 0.12) * 1.8).method_1020(gg.method_19538()).method_1021(0.25));
                // The velocity set above is applied here explicitly, every tick.
                gg.method_5784(class_1313.field_6308, gg.method_18798());
                if (p.field_6012 % 5 == 0) particles((class_3218) p.method_37908(), gg.method_19538(), 0xC0C0C0, 5);
            } else GUARDIANS.remove(p.method_5667());
        }

        // A 40-tick effect refreshed every 10 ticks never lapses between refreshes.
        if (x.level > 10 && p.field_6012 % 10 == 0)
            p.method_6092(new class_1293(class_1294.field_5910, 40, 0, false, false, true));

        // This branch removes the effect outside its conditions. The wings block further down
        // reapplies the same effect later in the tick, so it must stay after this one.
        if (x.aspect.equals("shadow")) {
            if (x.manifest) {
                p.method_6092(new class_1293(class_1294.field_5904, 40, 3, false, false, true));
            } else if (p.method_37908().method_23886()) {
                p.method_6092(new class_1293(class_1294.field_5904, 40, 1, false, false, true));
            } else {
                p.method_6016(class_1294.field_5904);
            }
        }

        if (x.aspect.equals("fire") || x.aspect.equals("flame")) {
            if (p.method_37908().method_8530()) {
                p.method_6092(new class_1293(class_1294.field_5924, 40, 0, false, false, true));
            } else {
                p.method_6016(class_1294.field_5924);
            }
        }

        double cap = x.transcended ? 500 : 100;
        // Regeneration happens once per 20 ticks. Example: from 0 to the 100 cap at 0.5 per step
        // takes 200 steps, or 4000 ticks.
        if (x.essence < cap && p.field_6012 % 20 == 0)
            x.essence = Math.min(cap, x.essence + (x.transcended ? 1.5 : 0.5));

        tickBossNotice(p);
        // The essence readout is hidden while a boss notice is shown.
        if (p.field_6012 % 10 == 0 && !BOSS_NOTICE_UNTIL.containsKey(p.method_5667()))
            p.method_7353(class_2561.method_43470("§bSoul Essence: " + (int) x.essence + "/" + (int) cap), true);

        tickTrialShadow(p); tickTrialReinforcements(p);

        if (x.wingsTicks > 0) {
            x.wingsTicks--;
            p.method_6092(new class_1293(class_1294.field_5906, 25, 0, false, false, true));
            p.method_6092(new class_1293(class_1294.field_5904, 25, 1, false, false, true));
            if (p.field_6012 % 3 == 0) wingParticles((class_3218) p.method_37908(), p);
            if (x.wingsTicks == 0) {
                // Flight flags go back to what they were before the wings, then the abilities are
                // resent to the client.
                p.method_31549().field_7479 = x.previousFlying;
                p.method_31549().field_7478 = x.previousAllowFlying;
                p.method_7355();
                p.method_6016(class_1294.field_5906);
                p.method_6016(class_1294.field_5904);
                p.method_7353(class_2561.method_43470("§7Wings of the Sky faded."), true);
            }
        }

        // The bow counts in either hand.
        if (x.perfectShot && (p.method_6047().method_31574(KAI_BOW) || p.method_6079().method_31574(KAI_BOW))) {
            p.method_6092(new class_1293(class_1294.field_5910, 25, 4, false, false, true));
            if (p.field_6012 % 3 == 0) perfectShotTrail((class_3218) p.method_37908(), p);
        }

        if (x.aspect.equals("voice")) {
            class_3965 hit = p.method_37908().method_17742(new class_3959(p.method_33571(), p.method_33571().method_1031(0, 5, 0), class_3959.class_3960.field_17558, class_3959.class_242.field_1348, p));
            if (hit.method_17783() == class_239.class_240.field_1332) {
                p.method_6092(new class_1293(class_1294.field_5909, 25, 0, false, false, true));
                p.method_6092(new class_1293(class_1294.field_5911, 25, 0, false, false, true));
            }
            // The colour alternates: multiples of 12 give white, other multiples of 6 give light
            // blue.
            if (p.field_6012 % 6 == 0) particles((class_3218) p.method_37908(), p.method_19538(), p.field_6012 % 12 == 0 ? 0xFFFFFF : 0x9ED8FF, 5);
        }

        if (x.wraith) {
            p.field_5960 = true;
            // Wraith Step ends on the next tick that is a multiple of 60. It therefore lasts
            // anywhere from 1 to 60 ticks, depending on when it began.
            if (p.field_6012 % 60 == 0) {
                x.wraith = false;
                p.field_5960 = false;
                p.method_7353(class_2561.method_43470("§1Wraith Step ended."), true);
            }
        }

        if (x.domainTicks > 0) {
            // Below 100 the domain ends at once, whatever ticks remain.
            if (x.essence < 100) {
                // Sword Domain players are restored on both exit paths, collapse here and natural
                // expiry below.
                if (x.domainKind.equals("swords")) restoreSwordDomainPlayers(p);
                x.domainTicks = 0;
                p.method_7353(class_2561.method_43470("§cYour domain collapses: Soul Essence is below 100."), true);
            } else {
                // Drain is 0.35 per tick, or 0.7 with voice. Example: starting at 150, essence
                // falls below 100 after 143 ticks, or 72 with voice.
                double drain = (x.domainVoice ? 14 : 7) / 20.0;
                x.essence = Math.max(0, x.essence - drain);
                x.domainTicks--;
                if (x.domainTicks == 0 && x.domainKind.equals("swords")) restoreSwordDomainPlayers(p);
                if (p.field_6012 % 10 == 0) {
                    // Any kind not listed, including "shadow", uses the dark blue colour.
                    int color = x.domainKind.equals("glass") || x.domainKind.equals("voice") ? 0x99DDFF : x.domainKind.equals("flame") ? 0xFFFFFF : x.domainKind.equals("swords") ? 0xFFFFFF : x.domainKind.equals("prediction") ? 0xFFD9FF : 0x071044;
                    particles((class_3218) p.method_37908(), p.method_19538(), color, 70);
                    groundDomainParticles((class_3218) p.method_37908(), p.method_19538(), color, x.domainKind);
                    // Pulses come every 10 ticks, so the 20- and 30-tick effects below overlap and
                    // do not flicker.
                    for (class_1297 z : p.method_37908().method_8333(p, p.method_5829().method_1014(25), z -> z instanceof class_1309 && z != p && z.method_5805())) {
                        // The binding is repeated because the predicate above does not narrow the
                        // type.
                        if (!(z instanceof class_1309 l)) continue;
                        if (x.domainKind.equals("glass")) {
                            l.method_6092(new class_1293(class_1294.field_5909, 20, 10, false, false, true));
                            l.method_6092(new class_1293(class_1294.field_5912, 20, 0, false, false, true));
                            particles((class_3218) p.method_37908(), l.method_19538(), 0x99DDFF, 12);
                            if (l instanceof class_3222 sp) sp.method_7353(class_2561.method_43470("§bMirror Prison: controls and ability aim are reversed. Type your action to perform it."), true);
                        } else if (x.domainKind.equals("voice")) {
                            l.method_6092(new class_1293(class_1294.field_5909, 20, 1, false, false, true));
                            particles((class_3218) p.method_37908(), l.method_19538(), 0x66CCFF, 8);
                        } else if (x.domainKind.equals("flame")) {
                            igniteWhiteFire(l); l.method_5643(p.method_48923().method_48831(), 3);
                            // White fire also drains 0.5 essence from player victims per pulse.
                            if (l instanceof class_3222 sp) data(sp).essence = Math.max(0, data(sp).essence - 0.5);
                        } else if (x.domainKind.equals("swords")) {
                            // Players in the domain are bound to Survival until
                            // the Sword Domain ends.
                            if (l instanceof class_3222 sp) {
                                Data sd = data(sp);
                                // The previous game mode is saved only on the first pulse, so
                                // later pulses do not overwrite it with Survival.
                                if (!sd.swordDomainForced) {
                                    sd.swordDomainForced = true; sd.previousGameMode = sp.field_13974.method_14257();
                                    sp.method_7336(net.minecraft.class_1934.field_9215);
                                    sp.method_7353(class_2561.method_43470("§cSword Domain: all players are bound to Survival and commands are sealed."), true);
                                }
                            }
                            l.method_6092(new class_1293(class_1294.field_5909, 30, 3, false, false, true));
                            slashParticles((class_3218) p.method_37908(), p, l);
                            // This runs inside the 10-tick pulse, so a sword drops on every other
                            // pulse.
                            if (p.field_6012 % 20 == 0) {
                                double groundY = groundSwordY((class_3218) p.method_37908(), l);
                                // The sword item starts 12 blocks above the ground under the
                                // target, with a downward speed of 0.18 and a random yaw.
                                net.minecraft.class_1542 swordEntity = new net.minecraft.class_1542(p.method_37908(), l.method_23317(), groundY + 12, l.method_23321(), new class_1799(FALLING_SWORD)); swordEntity.method_5665(class_2561.method_43470("§8Falling Sword of the Swords Domain")); swordEntity.method_5880(false); swordEntity.method_5875(false); swordEntity.method_18800(0, -0.18, 0); swordEntity.method_6989(); swordEntity.method_36456(p.method_59922().method_43057() * 360); p.method_37908().method_8649(swordEntity);
                            }
                            if (l != p) l.method_5643(p.method_48923().method_48831(), 2);
                        } else if (x.domainKind.equals("shadow")) {
                            l.method_6092(new class_1293(class_1294.field_5909, 20, 1, false, false, true));
                            // Each 10-tick pulse adds 10, so the counter approximates ticks spent
                            // sinking. 200 is reached after 20 pulses.
                            int sinkTicks = SHADOW_SINK_TICKS.merge(l.method_5667(), 10, Integer::sum);
                            l.method_18799(l.method_18798().method_1031(0, -0.12, 0));
                            l.method_5859(l.method_23317(), l.method_23318() - 0.1, l.method_23321());
                            if (sinkTicks >= 200) {
                                // After about ten seconds, pull harder and add Darkness.
                                l.method_18799(l.method_18798().method_1031(0, -0.18, 0));
                                l.method_6092(new class_1293(class_1294.field_38092, 30, 0, false, false, true));
                            }
                            l.field_6017 = 0; particles((class_3218) p.method_37908(), l.method_19538().method_1031(0, -0.35, 0), 0x071044, 8); l.method_5643(p.method_48923().method_48831(), 2);
                        } else {
                            l.method_5643(p.method_48923().method_48831(), 2); l.method_18799(l.method_18798().method_1031(0, -0.08, 0));
                        }
                    }
                }
            }
        }

        if (x.dangerCooldown > 0) x.dangerCooldown--;

        Data copy = CLONES.get(p.method_5667());
        // computeIfPresent returns null when there is no TTL entry, so a clone without one never
        // expires here.
        if (copy != null && CLONE_TTL.computeIfPresent(p.method_5667(), (k, v) -> v - 1) != null && CLONE_TTL.getOrDefault(p.method_5667(), 0) <= 0) {
            class_1297 dead = ((class_3218) p.method_37908()).method_14190(copy.id);
            if (dead != null) dead.method_31472();
            CLONES.remove(p.method_5667()); CLONE_TTL.remove(p.method_5667()); copy = null;
        }

        if (copy != null) {
            class_1297 e = ((class_3218) p.method_37908()).method_14190(copy.id);
            if (e instanceof class_1531 shadowCopy) {
                // The copy targets the nearest live entity within 16 blocks, excluding its owner
                // and itself.
                class_1297 target = shadowCopy.method_37908().method_8333(shadowCopy, shadowCopy.method_5829().method_1014(16), z -> z != p && z != shadowCopy && z instanceof class_1309 && z.method_5805()).stream().min(Comparator.comparingDouble(z -> z.method_5858(shadowCopy))).orElse(null);
                if (target != null) {
                    class_243 delta = target.method_19538().method_1020(shadowCopy.method_19538());
                    // Chases at 0.24 per tick until within 1.5 blocks. Hits use the copy's own
                    // tick counter, 3 damage every 10 ticks.
                    if (delta.method_1027() > 1.5 * 1.5) shadowCopy.method_18799(delta.method_1029().method_1021(0.24));
                    else shadowCopy.method_18799(class_243.field_1353);
                    if (shadowCopy.field_6012 % 10 == 0 && target instanceof class_1309 l) l.method_5643(shadowCopy.method_48923().method_48812(shadowCopy), 3);
                } else shadowCopy.method_18799(class_243.field_1353);
                // It spins 8 degrees per tick, one full turn per 45 ticks.
                shadowCopy.method_5784(class_1313.field_6308, shadowCopy.method_18798()); shadowCopy.method_36456(shadowCopy.method_36454() + 8);
            }
        }
    }

    /**
     * Returns true only for a "prediction" player of level 5 or higher who is looking at the
     * target within 30 blocks and passes a 30% roll.
     */
    private static boolean predictionDodge(class_1297 target, class_3222 attacker) {
        Data x = data(attacker);
        if (!x.aspect.equals("prediction") || x.level < 5) return false;
        class_1297 t = lookLiving(attacker, 30);
        if (t != target || attacker.method_59922().method_43057() >= 0.3F) return false;
        if (target instanceof class_1309 l) {
            l.method_6092(new class_1293(class_1294.field_5909, 12, 1, false, false, false));
            l.method_18800(0, 0.35, 0);
            l.method_36457(35);
            particles((class_3218) target.method_37908(), target.method_19538(), 0xFF2222, 28);
        }
        return true;
    }

    private static void startAscension(class_3222 p) {
        Data x = data(p);
        // The flag is set before the lookup and cleared again if the arena world is missing.
        x.ascension = true;
        class_3218 w = p.method_5682().method_3847(TRANSCENDENCE_ARENA);
        if (w == null) {
            x.ascension = false;
            p.method_7353(class_2561.method_43470("§cThe transcendence arena dimension is unavailable."), true);
            return;
        }
        // The loops run from -25 to 24, giving 50 blocks per side: x from 175 to 224 and z from
        // -25 to 24. Two layers are placed under y, so the player stands at y.
        int cx = 200, cz = 0, y = 64, half = 25; // 50x50 platform
        for (int dx = -half; dx < half; dx++) {
            for (int dz = -half; dz < half; dz++) {
                w.method_8501(new class_2338(cx + dx, y - 2, cz + dz), class_2246.field_10540.method_9564());
                w.method_8501(new class_2338(cx + dx, y - 1, cz + dz), class_2246.field_10102.method_9564());
            }
        }
        // The return point is saved before the teleport, so it records the origin world and
        // position.
        TRIAL_RETURN_WORLD.put(p.method_5667(), (class_3218) p.method_37908()); TRIAL_RETURN_POS.put(p.method_5667(), p.method_19538());
        p.method_14251(w, cx + 0.5, y, cz + 0.5, p.method_36454(), p.method_36455());
        Set<Integer> ids = ConcurrentHashMap.newKeySet();
        TRIAL_MOBS.put(p.method_5667(), ids);
        TRIAL_START_TICK.put(p.method_5667(), p.field_6012);
        TRIAL_REINFORCEMENT_WAVE.put(p.method_5667(), 0);

        // The Shadow appears ten blocks from the arena centre.
        class_1531 shadow = createVisualCopy(w, p, cx + 0.5, y, cz - 10.5); shadow.method_5665(class_2561.method_43470("§8The Shadow")); shadow.method_5880(true); shadow.method_5834(true); w.method_8649(shadow); TRIAL_SHADOW.put(p.method_5667(), shadow.method_5628());

        // The seed comes from the player's UUID, so the same player gets the same foe types and
        // layout on every trial.
        Random random = new Random(p.method_5667().getLeastSignificantBits());
        var types = new class_1299<?>[]{class_1299.field_6051, class_1299.field_6137, class_1299.field_6079, class_1299.field_6071, class_1299.field_6123};
        // 67 spawn attempts are made, but only entities of the checked type are placed and
        // tracked, so the set can hold fewer.
        for (int i = 0; i < 67; i++) {
            class_1297 ent = types[random.nextInt(types.length)].method_5883(w);
            if (ent instanceof class_1308 mob) {
                // Radius runs from 8 to 23, which keeps every foe inside the 50-block platform.
                double angle = random.nextDouble() * Math.PI * 2, rad = 8 + random.nextDouble() * 15;
                mob.method_5808(cx + 0.5 + Math.cos(angle) * rad, y, cz + 0.5 + Math.sin(angle) * rad, random.nextFloat() * 360, 0);
                mob.method_5665(class_2561.method_43470("§eTrial Foe " + (i + 1))); mob.method_5880(false); w.method_8649(mob); ids.add(mob.method_5628());
            }
        }
        bossNotice(p, class_2561.method_43470("§5Transcendence trial: defeat 67 random foes in a 50x50 sand arena at the side of the End, built over obsidian. The Shadow has been summoned to attack you, but is not required."), 160);
    }
}
