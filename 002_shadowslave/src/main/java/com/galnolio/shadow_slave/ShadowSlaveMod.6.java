/*
 * Runs a per-player ability loop for a Fabric mod. `tick` reads the player's `Data` record and
 * leaves early for players who are not awakened. For awakened players it re-applies attribute
 * modifiers and aspect effects, ages timed companions (reflection, guardian, clone), drains
 * essence while a domain is active, and runs the trial sub-ticks. All cross-tick state lives in
 * static concurrent maps keyed by the owning player's UUID. `startAscension` fills the trial maps
 * and builds the arena that the trial tick helpers later read.
 */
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
import net.minecraft.class_3730;
import net.minecraft.class_3959;
import net.minecraft.class_3965;
import net.minecraft.class_5134;
import net.minecraft.class_5321;
import net.minecraft.class_9886;

public final class ShadowSlaveMod implements ModInitializer {
    /**
     * Arena world key; `startAscension` resolves it through the server and aborts the trial when
     * the lookup returns null.
     */
    private static final class_5321<class_1937> TRANSCENDENCE_ARENA = class_1937.field_25181;
    /**
     * Maps an owner to its clone's `Data`, whose `id` names the copy entity; the matching
     * `CLONE_TTL` entry is a countdown lowered once per tick.
     */
    private static final Map<UUID, Data> CLONES = new ConcurrentHashMap<>();
    private static final Map<UUID, Integer> CLONE_TTL = new ConcurrentHashMap<>();
    /**
     * While a player has an entry here, the Soul Essence action-bar line in `tick` is suppressed.
     */
    private static final Map<UUID, Integer> BOSS_NOTICE_UNTIL = new ConcurrentHashMap<>();
    /**
     * Holds integer entity ids from `method_5628`, not UUIDs; `startAscension` creates a fresh set
     * on every start.
     */
    private static final Map<UUID, Set<Integer>> TRIAL_MOBS = new ConcurrentHashMap<>();
    private static final Map<UUID, Integer> TRIAL_SHADOW = new ConcurrentHashMap<>();
    private static final Map<UUID, Integer> TRIAL_START_TICK = new ConcurrentHashMap<>();
    private static final Map<UUID, Integer> TRIAL_REINFORCEMENT_WAVE = new ConcurrentHashMap<>();
    private static final Map<UUID, class_3218> TRIAL_RETURN_WORLD = new ConcurrentHashMap<>();
    private static final Map<UUID, class_243> TRIAL_RETURN_POS = new ConcurrentHashMap<>();
    /**
     * Owner UUID to guardian entity UUID; an owner with no `GUARDIAN_TTL` entry is treated as
     * having a guardian that never expires.
     */
    private static final Map<UUID, UUID> GUARDIANS = new ConcurrentHashMap<>();
    private static final Map<UUID, UUID> GUARDIAN_TARGETS = new ConcurrentHashMap<>();
    private static final Map<UUID, Integer> GUARDIAN_TTL = new ConcurrentHashMap<>();
    /**
     * Keyed by the victim's UUID, not the caster's; each shadow-domain pulse adds 10 to the
     * victim's count.
     */
    private static final Map<UUID, Integer> SHADOW_SINK_TICKS = new ConcurrentHashMap<>();
    /**
     * `REFLECTION_TTL` stores an absolute expiry value compared against the player's `field_6012`
     * counter, not a countdown.
     */
    private static final Map<UUID, UUID> REFLECTIONS = new ConcurrentHashMap<>();
    private static final Map<UUID, Integer> REFLECTION_TTL = new ConcurrentHashMap<>();
    /**
     * One shared id so `tick` can remove the bonus every tick before deciding whether to add it
     * again.
     */
    private static final class_2960 SWORD_MASTERY_MODIFIER = class_2960.method_60655("shadow_slave", "sword_mastery_passive");
    /**
     * The swords domain uses this item for the stacks it drops onto targets.
     */
    public static final class_1792 FALLING_SWORD = reg("falling_sword", s -> new class_1792(s.method_66333(class_9886.field_52588, 10.0f, -2.4f)));
    public static final class_1792 KAI_BOW = reg("kai_bow", s -> new class_1753(s.method_7895(768).method_61649(1)));

    /**
     * Called once per player tick. `tickAwakening` runs for every player, and everything after it
     * needs `isAwakened`. Companion ageing happens before their movement, so an expired companion
     * is never moved on its last tick.
     */
    private static void tick(class_3222 p) {
        Data x = data(p);
        tickAwakening(p);
        if (!isAwakened(x)) return;
        class_3218 w = p.method_51469();
        int reflectionExpiry = REFLECTION_TTL.getOrDefault(p.method_5667(), 0);
        // A value of 0 means no reflection. For example, with an expiry of 1200 the reflection is
        // discarded on the first tick where `field_6012` reaches 1200 or more.
        if (reflectionExpiry > 0 && reflectionExpiry <= p.field_6012) {
            UUID rid=REFLECTIONS.remove(p.method_5667()); REFLECTION_TTL.remove(p.method_5667());
            if(rid!=null){class_1297 r=w.method_66347(rid);if(r!=null)r.method_31472();}
            p.method_7353(class_2561.method_43470("§7Your Reflection faded."),true);
        }
        class_1324 health = p.method_5996(class_5134.field_23716);
        // The modifier is removed and then re-added so it tracks the current level without
        // stacking. Its amount is `level` minus 1, floored at 0: level 1 gives 0 and level 5 gives
        // 4.
        if (health != null) { class_2960 id = class_2960.method_60655("shadow_slave", "level_health");
            health.method_6200(id); health.method_26835(new class_1322(id, Math.max(0, x.level - 1), class_1322.class_1323.field_6328)); }
        class_1324 attack = p.method_5996(class_5134.field_23721);
        if (attack != null) { attack.method_6200(SWORD_MASTERY_MODIFIER);
            // The bonus applies only when the aspect is swords, the main-hand stack has the
            // `field_42611` tag and `swordMastery` is positive; otherwise the removal above leaves
            // attack unmodified.
            if(x.aspect.equals("swords")&&p.method_6047().method_31573(class_3489.field_42611)&&x.swordMastery>0)attack.method_26835(new class_1322(SWORD_MASTERY_MODIFIER,x.swordMastery,class_1322.class_1323.field_6328)); }
        UUID gid = GUARDIANS.get(p.method_5667());
        if (gid != null) {
            int ttl=GUARDIAN_TTL.getOrDefault(p.method_5667(),Integer.MAX_VALUE);
            // `Integer.MAX_VALUE` marks an unlimited guardian. A counted TTL loses one per tick,
            // and at 0 the entity is discarded and all three guardian maps are cleared. Setting
            // `gid` to null skips the movement block below.
            if(ttl!=Integer.MAX_VALUE){ if(--ttl<=0){GUARDIAN_TTL.remove(p.method_5667());GUARDIAN_TARGETS.remove(p.method_5667());class_1297 gone=w.method_66347(gid);if(gone!=null)gone.method_31472();GUARDIANS.remove(p.method_5667());gid=null;}else GUARDIAN_TTL.put(p.method_5667(),ttl); }
        }
        if(gid!=null){
            // Searches only a box grown by 24 around the player; a guardian outside it, or one
            // that has died, loses its mapping below without being discarded.
            class_1297 e = w.method_8333(p, p.method_5829().method_1014(24), ex -> ex.method_5667().equals(GUARDIANS.get(p.method_5667()))).stream().findFirst().orElse(null);
            if (e instanceof class_1531 g && g.method_5805()) {
                UUID targetId=GUARDIAN_TARGETS.get(p.method_5667()); class_1297 targetIdEntity=(targetId==null)?null:w.method_66347(targetId);
                // Aims one block above the target's position. Above a squared distance of 1.5 it
                // moves 0.38 toward the target each tick; closer than that it stops and deals 4
                // damage every 10 ticks.
                if(targetIdEntity instanceof class_1309 target&&target.method_5805()){ class_243 chase=target.method_73189().method_1031(0,1,0).method_1020(g.method_73189()); if(chase.method_1027()>1.5)g.method_18799(chase.method_1029().method_1021(0.38)); else {g.method_18799(class_243.field_1353);if(p.field_6012%10==0)damage(target,g.method_48923().method_48812(g),4);} } else {
                    // With no living target it orbits at radius 1.8 and height 1.2. The angle
                    // advances 0.12 radians per tick, so one lap takes about 52 ticks, and
                    // velocity is 25% of the remaining offset.
                    class_243 orbit=p.method_73189().method_1031(Math.cos(p.field_6012*0.12)*1.8,1.2,Math.sin(p.field_6012*0.12)*1.8).method_1020(g.method_73189());
                    g.method_18799(orbit.method_1021(0.25));
                }
                // The velocity set above is applied as an immediate move in the same tick.
                g.method_5784(class_1313.field_6308,g.method_18798());
                if(p.field_6012%5==0)particles(w,g.method_73189(),0xC0C0C0,5);
            } else GUARDIANS.remove(p.method_5667());
        }
        // A 40-tick effect refreshed every 10 ticks overlaps itself, so it never lapses between
        // refreshes.
        if (x.level > 10 && p.field_6012 % 10 == 0) p.method_6092(new class_1293(class_1294.field_5910, 40, 0, false, false, true));
        // Manifesting gives amplifier 3; otherwise amplifier 1 applies while `method_23886` is
        // true, and the effect is stripped when neither holds.
        if (x.aspect.equals("shadow")) { if(x.manifest) p.method_6092(new class_1293(class_1294.field_5904,40,3,false,false,true)); else if(w.method_23886())p.method_6092(new class_1293(class_1294.field_5904,40,1,false,false,true)); else p.method_6016(class_1294.field_5904);}
        if (x.aspect.equals("fire")||x.aspect.equals("flame")) { if(w.method_8530())p.method_6092(new class_1293(class_1294.field_5924,40,0,false,false,true));else p.method_6016(class_1294.field_5924); }
        double cap=essenceCap(p);
        // Essence is clamped to the cap every tick, so a lowered cap takes effect at once. Every
        // 20 ticks it regains 0.5, or 1.5 once transcended; refilling 100 at 0.5 takes 200 such
        // steps.
        x.essence=Math.min(cap,x.essence); if (x.essence < cap && p.field_6012%20==0) x.essence = Math.min(cap, x.essence + (x.transcended ? 1.5 : 0.5));
        tickBossNotice(p);
        // The display truncates both values to whole numbers.
        if(p.field_6012%10==0&&!BOSS_NOTICE_UNTIL.containsKey(p.method_5667()))p.method_7353(class_2561.method_43470("§bSoul Essence: "+(int)x.essence+"/"+(int)cap),true);
        tickTrialShadow(p);
        tickTrialReinforcements(p);
        tickTrialSurvival(p);
        // Counts down wings and re-applies two 25-tick effects each tick. At zero it restores the
        // flight flags saved in `Data`, pushes them with `method_7355` and strips both effects.
        if (x.wingsTicks > 0) { x.wingsTicks--; p.method_6092(new class_1293(class_1294.field_5906,25,0,false,false,true)); p.method_6092(new class_1293(class_1294.field_5904,25,1,false,false,true)); if(p.field_6012%3==0)wingParticles(w,p); if(x.wingsTicks==0){p.method_31549().field_7479=x.previousFlying;p.method_31549().field_7478=x.previousAllowFlying;p.method_7355();p.method_6016(class_1294.field_5906);p.method_6016(class_1294.field_5904);p.method_7353(class_2561.method_43470("§7Wings of the Sky faded."),true);} }
        // The bonus holds only while `KAI_BOW` is in either hand.
        if(x.perfectShot&&(p.method_6047().method_31574(KAI_BOW)||p.method_6079().method_31574(KAI_BOW))){ p.method_6092(new class_1293(class_1294.field_5910,25,4,false,false,true)); if(p.field_6012%3==0)perfectShotTrail(w,p); }
        // Raycasts 5 blocks straight up from the eyes; a block hit applies the two effects, so
        // they hold only while something is overhead.
        if (x.aspect.equals("voice")) { class_3965 hit=w.method_17742(new class_3959(p.method_33571(),p.method_33571().method_1031(0,5,0),class_3959.class_3960.field_17558,class_3959.class_242.field_1348,p)); if(hit.method_17783()==class_239.class_240.field_1332){p.method_6092(new class_1293(class_1294.field_5909,25,0,false,false,true));p.method_6092(new class_1293(class_1294.field_5911,25,0,false,false,true));} if(p.field_6012%6==0)particles(w,p.method_73189(),p.field_6012%12==0?0xFFFFFF:0x9ED8FF,5); }
        // Wraith ends on the first tick where `field_6012` is a multiple of 60, so it lasts
        // anywhere from 1 to 60 ticks depending on when it started.
        if (x.wraith) { p.field_5960 = true; if (p.field_6012 % 60 == 0) { x.wraith = false; p.field_5960=false; p.method_7353(class_2561.method_43470("§1Wraith Step ended."),true);} }
        // Below 100 essence the domain collapses at once; swords-domain players are restored
        // first. Otherwise it drains 7/20 = 0.35 per tick, or 0.7 with `domainVoice`. The domain
        // ends when `domainTicks` reaches 0, and effects pulse only every 10 ticks.
        if (x.domainTicks > 0) { if(x.essence<100){if(x.domainKind.equals("swords"))restoreSwordDomainPlayers(p);x.domainTicks=0;p.method_7353(class_2561.method_43470("§cYour domain collapses: Soul Essence is below 100."),true);}else{double drain=(x.domainVoice?14:7)/20.0;x.essence=Math.max(0,x.essence-drain);x.domainTicks--;if(x.domainTicks==0&&x.domainKind.equals("swords"))restoreSwordDomainPlayers(p);if(p.field_6012%10==0){int color=x.domainKind.equals("glass")||x.domainKind.equals("voice")?0x99DDFF:x.domainKind.equals("flame")||x.domainKind.equals("swords")?0xFFFFFF:x.domainKind.equals("prediction")?0xFFD9FF:0x071044;particles(w,p.method_73189(),color,70);groundDomainParticles(w,p.method_73189(),color,x.domainKind);
                // Each pulse hits living entities within 25 blocks, never the caster. In the
                // shadow domain a victim's sink count reaches 200 after 20 pulses, about 200
                // ticks; from then on the victim gets the extra downward push and the
                // `field_38092` effect.
                for(class_1297 e:w.method_8333(p,p.method_5829().method_1014(25),other->other instanceof class_1309&&other!=p&&other.method_5805())){
                    if(e instanceof class_1309 living){
                        // Glass applies amplifier-10 `field_5909` plus `field_5912`, and sends a
                        // message to any player caught in it.
                        if(x.domainKind.equals("glass")){living.method_6092(new class_1293(class_1294.field_5909,20,10,false,false,true));living.method_6092(new class_1293(class_1294.field_5912,20,0,false,false,true));particles(w,living.method_73189(),0x99DDFF,12);if(living instanceof class_3222 victim)victim.method_7353(class_2561.method_43470("§bMirror Prison: controls and ability aim are reversed. Type your action to perform it."),true);}
                        else if(x.domainKind.equals("voice")){living.method_6092(new class_1293(class_1294.field_5909,20,1,false,false,true));particles(w,living.method_73189(),0x66CCFF,8);}
                        else if(x.domainKind.equals("flame")){igniteWhiteFire(living);damage(living,p.method_48923().method_48831(),3);if(living instanceof class_3222 victim)data(victim).essence=Math.max(0,data(victim).essence-0.5);}
                        else if(x.domainKind.equals("swords")){if(living instanceof class_3222 v){Data vd=data(v);if(!vd.swordDomainForced){vd.swordDomainForced=true;vd.previousGameMode=v.field_13974.method_14257();v.method_7336(class_1934.field_9215);v.method_7353(class_2561.method_43470("§cSword Domain: all players are bound to Survival and commands are sealed."),true);}}living.method_6092(new class_1293(class_1294.field_5909,30,3,false,false,true));slashParticles(w,p,living);
                            // Every 20 ticks it spawns a `FALLING_SWORD` item 12 blocks above
                            // `groundSwordY`, drifting down at 0.18 per tick with a random yaw.
                            if(p.field_6012%20==0){double groundY=groundSwordY(w,living);class_1542 falling=new class_1542(w,living.method_23317(),groundY+12,living.method_23321(),new class_1799(FALLING_SWORD));falling.method_5665(class_2561.method_43470("§8Falling Sword of the Swords Domain"));falling.method_5880(false);falling.method_5875(false);falling.method_18800(0,-0.18,0);falling.method_6989();falling.method_36456(p.method_59922().method_43057()*360);w.method_8649(falling);}
                            if(living!=p)damage(living,p.method_48923().method_48831(),2);}
                        else if(x.domainKind.equals("shadow")){living.method_6092(new class_1293(class_1294.field_5909,20,1,false,false,true));int sinkTicks=SHADOW_SINK_TICKS.merge(living.method_5667(),10,Integer::sum);living.method_18799(living.method_18798().method_1031(0,-0.12,0));living.method_5859(living.method_23317(),living.method_23318()-0.1,living.method_23321());if(sinkTicks>=200)living.method_18799(living.method_18798().method_1031(0,-0.18,0));if(sinkTicks>=200)living.method_6092(new class_1293(class_1294.field_38092,30,0,false,false,true));living.field_6017=0;particles(w,living.method_73189().method_1031(0,-0.35,0),0x071044,8);damage(living,p.method_48923().method_48831(),2);}
                        else{damage(living,p.method_48923().method_48831(),2);living.method_18799(living.method_18798().method_1031(0,-0.08,0));}
                    }
                }}}}
        // The cooldown counts down one per tick and stops at zero.
        if (x.dangerCooldown > 0) x.dangerCooldown--;
        Data c = CLONES.get(p.method_5667());
        // `computeIfPresent` lowers the TTL; at 0 or below the copy is discarded and both maps are
        // cleared. A clone with no TTL entry is never expired here.
        if (c != null && CLONE_TTL.computeIfPresent(p.method_5667(),(k,v)->v-1)!=null&&CLONE_TTL.getOrDefault(p.method_5667(),0)<=0) { class_1297 dead=w.method_66347(c.id); if(dead!=null)dead.method_31472(); CLONES.remove(p.method_5667()); CLONE_TTL.remove(p.method_5667()); c=null; }
        if (c != null && w.method_66347(c.id) instanceof class_1531 shadowCopy) {
            // Picks the nearest living entity within 16 blocks of the copy, excluding the owner.
            class_1297 target=shadowCopy.method_73183().method_8333(shadowCopy,shadowCopy.method_5829().method_1014(16),other->other!=p&&other!=shadowCopy&&other instanceof class_1309&&other.method_5805()).stream().min(Comparator.comparingDouble(other->other.method_5858(shadowCopy))).orElse(null);
            // A squared distance of 2.25 means 1.5 blocks. Beyond it the copy moves at 0.24 per
            // tick; within it, it stops and deals 3 damage every 10 of the copy's own ticks.
            if(target!=null){class_243 chase=target.method_73189().method_1020(shadowCopy.method_73189());shadowCopy.method_18799(chase.method_1027()>2.25?chase.method_1029().method_1021(0.24):class_243.field_1353);if(shadowCopy.field_6012%10==0&&target instanceof class_1309 living)damage(living,shadowCopy.method_48923().method_48812(shadowCopy),3f);}else shadowCopy.method_18799(class_243.field_1353);
            // Adds 8 degrees of yaw per tick, so the copy turns continuously.
            shadowCopy.method_5784(class_1313.field_6308,shadowCopy.method_18798()); shadowCopy.method_36456(shadowCopy.method_36454()+8f);
        }
    }

    /**
     * Returns true only when the attacker has the prediction aspect at level 5 or higher, the
     * target is what the attacker looks at within 30 blocks, and a random roll is below 0.3, about
     * 30% of checks. When true, a living target is lifted by 0.35, pitched to 35 and marked with
     * red particles.
     */
    private static boolean predictionDodge(class_1297 target, class_3222 attacker) {
        Data x=data(attacker); if(!x.aspect.equals("prediction")||x.level<5)return false;
        class_1297 t=lookLiving(attacker,30); if(t!=target||attacker.method_59922().method_43057()>=0.3f)return false;
        if(target instanceof class_1309 living){living.method_6092(new class_1293(class_1294.field_5909,12,1,false,false,false));living.method_18800(0,0.35,0);living.method_36457(35);particles((class_3218)target.method_73183(),target.method_73189(),0xFF2222,28);}
        return true;
    }

    /**
     * Requires an awakened aspect at level 15. A repeat call while already transcended or
     * mid-trial returns silently. `ascension` is set before the arena lookup and cleared again if
     * the lookup fails.
     */
    private static void startAscension(class_3222 p) {
        Data x=data(p); if(!isAwakened(x)||x.level<15){fail(p,"The ascension trial requires an awakened Aspect at Core level 15.");return;}
        if(x.transcended||x.ascension)return; x.ascension=true; x.ascensionTicks=0;
        class_3218 w = p.method_51469().method_8503().method_3847(TRANSCENDENCE_ARENA);
        if(w==null){x.ascension=false;p.method_7353(class_2561.method_43470("§cThe transcendence arena dimension is unavailable."),true);return;}
        // Rebuilds a two-layer 50-by-50 floor on every start, spanning x 175 to 224 and z -25 to
        // 24 at heights 62 and 63.
        for(int dx=-25;dx<25;dx++)for(int dz=-25;dz<25;dz++){w.method_8501(new class_2338(200+dx,62,dz),class_2246.field_10540.method_9564());w.method_8501(new class_2338(200+dx,63,dz),class_2246.field_10102.method_9564());}
        // The return world and position are saved before teleporting so the trial end can send the
        // player back.
        TRIAL_RETURN_WORLD.put(p.method_5667(),p.method_51469()); TRIAL_RETURN_POS.put(p.method_5667(),p.method_73189()); teleport(p,w,200.5,64,.5,p.method_36454(),p.method_36455());
        Set<Integer> ids=ConcurrentHashMap.newKeySet(); TRIAL_MOBS.put(p.method_5667(),ids); TRIAL_START_TICK.put(p.method_5667(),p.field_6012); TRIAL_REINFORCEMENT_WAVE.put(p.method_5667(),0);
        // The Shadow stands 11 blocks from the spawn point along negative z, and only its integer
        // id is stored.
        class_1531 shadow=createVisualCopy(w,p,200.5,64,-10.5); shadow.method_5665(class_2561.method_43470("§8The Shadow")); shadow.method_5880(true);shadow.method_5834(true); w.method_8649(shadow); TRIAL_SHADOW.put(p.method_5667(),shadow.method_5628());
        // The generator is seeded from the UUID's low bits, so each player gets the same foe types
        // and layout on every attempt.
        Random r=new Random(p.method_5667().getLeastSignificantBits()); class_1299<?>[] types={class_1299.field_6051,class_1299.field_6137,class_1299.field_6079,class_1299.field_6071,class_1299.field_6123};
        // Makes 67 attempts and records only those that produced a mob. Foes are placed on a ring
        // 8 to 23 blocks from the arena centre.
        for(int i=0;i<67;i++){ if(types[r.nextInt(types.length)].method_5883(w,class_3730.field_16462) instanceof class_1308 mob){double a=r.nextDouble()*Math.PI*2,d=8+r.nextDouble()*15;mob.method_5808(200.5+Math.cos(a)*d,64,.5+Math.sin(a)*d,r.nextFloat()*360,0);mob.method_5665(class_2561.method_43470("§eTrial Foe "+(i+1)));mob.method_5880(false);w.method_8649(mob);ids.add(mob.method_5628());}}
        bossNotice(p,class_2561.method_43470("§5Ascension trial: survive three minutes in the End arena. You do not need to kill any trial foes or The Shadow. Dying or leaving the arena fails the trial."),160);
    }
}
