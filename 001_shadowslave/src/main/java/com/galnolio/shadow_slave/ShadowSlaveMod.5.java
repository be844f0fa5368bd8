package com.galnolio.shadow_slave;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.fabricmc.api.ModInitializer;
import net.minecraft.class_1268;
import net.minecraft.class_1293;
import net.minecraft.class_1294;
import net.minecraft.class_1297;
import net.minecraft.class_1304;
import net.minecraft.class_1309;
import net.minecraft.class_1531;
import net.minecraft.class_1588;
import net.minecraft.class_1753;
import net.minecraft.class_1792;
import net.minecraft.class_238;
import net.minecraft.class_243;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_5134;
import net.minecraft.class_5321;
import net.minecraft.class_7924;

public final class ShadowSlaveMod implements ModInitializer {
    /**
     * All state maps are keyed by the player's UUID and are concurrent. A player who is present in
     * WEAVER_TRAPS cannot use any ability past the level check.
     */
    private static final Map<UUID, Data> CLONES = new ConcurrentHashMap<>();
    private static final Map<UUID, UUID> MARK = new ConcurrentHashMap<>();
    private static final Map<UUID, Integer> CLONE_TTL = new ConcurrentHashMap<>();
    private static final Map<UUID, Integer> WEAVER_TRAPS = new ConcurrentHashMap<>();
    private static final Map<UUID, UUID> REFLECTIONS = new ConcurrentHashMap<>();
    private static final Map<UUID, Integer> REFLECTION_TTL = new ConcurrentHashMap<>();
    public static final class_1792 KAI_BOW = reg("kai_bow", new class_1753(new class_1792.class_1793().method_7895(768)));

    /**
     * Handles one ability request for a player. The checks run in a fixed order: resolve the
     * alias, check the level, check for a web trap, resolve the domain alias, check domain
     * suppression, then the ultimate level, then the cooldown. Moving a check changes which
     * message wins when several apply. A level below 1 returns 0 with no message.
     */
    private static int ability(class_3222 p, String raw) {
        String a = raw.toLowerCase(Locale.ROOT); Data d = data(p);
        // "power_" is six characters, so index 6 is the slot digit. For example, "power_3" gives
        // slot 3. This runs first, so every later check sees the aspect-specific name and never
        // the slot alias.
        if (a.matches("power_[1-6]")) a = powerFor(d.aspect, a.charAt(6) - '0');
        if (d.level < 1) return 0;
        if (WEAVER_TRAPS.containsKey(p.method_5667())) return fail(p, "The Weaver's web holds your Aspect shut. Break the cobweb trap to use abilities.");
        // This rename must stay above the suppression check, or the short name would be blocked
        // inside a suppressing domain.
        if (a.equals("prediction_domain")) a = "prediction_transcendent_domain";
        // && binds tighter than ||. A swords domain suppresses abilities for its whole duration,
        // while a shadow domain does so only once domainTicks is 140 or below. Activation sets 300
        // ticks, so the last 140 are suppressed. Domain casts are exempt, and the alias at the
        // line above lets "prediction_domain" through as one.
        if (d.domainTicks > 0 && (d.domainKind.equals("swords") || d.domainKind.equals("shadow") && d.domainTicks <= 140) && !a.endsWith("_transcendent_domain")) return fail(p, "Aspect abilities are suppressed inside this domain.");
        // Returns before the cooldown check and before use(), so dodge never records or waits on a
        // cooldown.
        if (a.equals("dodge")) return 1;
        if ((a.equals("incarnation") || a.equals("mirror_realm") || a.equals("fate_rewrite") || a.equals("absolute_blade")) && d.level < 10) return fail(p, "Ultimate abilities unlock at Aspect Level 10.");
        // The second shadow_move press, while shadowMoving, skips the cooldown that the first
        // press just started. Cooldown is in ticks and shown in seconds: 50 ticks reads as 2.5s.
        int cd = a.equals("shadow_move") && d.shadowMoving ? 0 : cooldown(p, a); if (cd > 0) return fail(p, "Ability " + a + " cooldown: " + cd / 20.0 + "s");
        // A two-press toggle. The first press stores the start position and calls use(). The
        // second press resolves the attack. The mark is removed only when a living target other
        // than the caster is found. With no valid mark the press still calls use().
        if (a.equals("shadow_move")) { if (!d.aspect.equals("shadow")) return fail(p, "Shadow Movement belongs to the Shadow aspect."); if (!d.shadowMoving) { d.shadowMoving = true; d.shadowX = p.method_23317(); d.shadowY = p.method_23318(); d.shadowZ = p.method_23321(); p.method_7353(class_2561.method_43470("§8Shadow Movement active: use W/A/S/D to place your shadow, then use the ability again."), true); shadowFloorParticles((class_3218) p.method_37908(), new class_243(d.shadowX, d.shadowY, d.shadowZ), 45); return use(p, a); } d.shadowMoving = false; class_1297 target = null; UUID marked = MARK.get(p.method_5667()); if (marked != null) { class_1297 candidate = ((class_3218) p.method_37908()).method_14190(marked); if (candidate instanceof class_1309 candidateLiving && candidateLiving.method_5805() && candidate != p) target = candidate; } if (target instanceof class_1309 g) { d.shadowAttackTarget = g.method_5667(); d.shadowAttackTicks = 50; g.method_5875(true); g.field_5960 = true; g.method_5643(p.method_48923().method_48831(), 10); MARK.remove(p.method_5667()); g.method_5834(false); p.method_7353(class_2561.method_43470("§8Your shadow races across the floor, seizes " + g.method_5477().getString() + ", and begins thrashing them underground."), true); }
            else p.method_7353(class_2561.method_43470("§7Mark an entity first; the shadow found no marked target."), true); return use(p, a); }
        if (a.equals("soul_shockwave")) { if (!d.aspect.equals("soul")) return fail(p, "Soul Shockwave belongs to the Soul aspect."); class_243 o = p.method_33571(), dir = p.method_5828(1.0F); for (double x=1;x<=18;x+=.45){ class_243 pos=o.method_1019(dir.method_1021(x)); particles((class_3218)p.method_37908(),pos,0x071044,3);} for(class_1297 en:p.method_37908().method_8333(p,new class_238(o,o.method_1019(dir.method_1021(18))).method_1014(1.5),e->e instanceof class_1309 && e!=p && e.method_5805())){ if(en instanceof class_1309 g){ g.method_5643(p.method_48923().method_48831(),12); g.method_6092(new class_1293(class_1294.field_38092,35,0,false,false,true)); g.method_6092(new class_1293(class_1294.field_5916,45,0,false,false,true)); g.method_6092(new class_1293(class_1294.field_5909,35,2,false,false,true)); if(g instanceof class_3222 sp) sp.method_7353(class_2561.method_43470("§1A Soul Shockwave shakes your vision."),true); } } particles((class_3218)p.method_37908(),p.method_19538(),0x071044,100); return use(p,a);}
        // While a clone exists, casting again swaps places with it instead of making a second
        // clone, and the swap still goes through use().
        if (a.equals("shadow_clone")) { class_1297 old = cloneOf(p); if (old != null) { swapWithClone(p, old); return use(p,a); } class_1531 c = createVisualCopy((class_3218)p.method_37908(), p, p.method_23317()+1, p.method_23318(), p.method_23321()+1);
            c.method_5665(class_2561.method_43470("§8"+p.method_5477().getString()+"'s Shadow Clone")); c.method_5880(true); c.method_5875(false); for(class_1304 s:class_1304.values()) c.method_5673(s,p.method_6118(s).method_7972());
            // The clone is tracked under the owner's UUID. CLONE_TTL holds a countdown of 600
            // ticks, which is not a tick stamp; REFLECTION_TTL below stores an absolute tick
            // instead.
            c.method_5996(class_5134.field_23716).method_6192(p.method_6063()); c.method_6033(p.method_6032()); p.method_37908().method_8649(c); CLONES.put(p.method_5667(), new Data(c.method_5667())); CLONE_TTL.put(p.method_5667(),600); particles((class_3218)p.method_37908(),c.method_19538(),0x111111); return use(p,a);}
        // A marked entity takes priority over a looked-at one. With neither, night allows free
        // travel up to 30 blocks. The dimension check applies only when travelling to an entity.
        if (a.equals("shadow_step") || a.equals("teleport")) { class_1297 t=marked(p); class_243 dest; if(t==null&&p.method_37908().method_23886()) dest=nightDestination((class_3218)p.method_37908(),p,30); else { if(t==null)t=look(p,30); if(t==null)return fail(p,"Look at an entity, or use Shadow Step at night for free-range travel."); if(t.method_37908()!=p.method_37908()) return fail(p,"The shadow is in another dimension."); dest=findShadow((class_3218)p.method_37908(),t);} if(dest==null)return fail(p,"That shadow does not have two blocks of space."); p.method_14251((class_3218)p.method_37908(),dest.field_1352,dest.field_1351,dest.field_1350,p.method_36454(),p.method_36455()); particles((class_3218)p.method_37908(),dest,0x111111,28); return use(p,a);}
        // Looking at nothing still spends the cooldown with no message. A new mark replaces the
        // old one because MARK holds one target per player.
        if (a.equals("shadow_mark")) { class_1297 e=look(p,30); if(e!=null){ MARK.put(p.method_5667(),e.method_5667()); e.method_5834(true); particles((class_3218)p.method_37908(),e.method_19538(),0x111111);} return use(p,a);}
        if (a.equals("shadow_manifest")) { if(!d.aspect.equals("shadow"))return fail(p,"Shadow Manifest is only unlocked for the Shadow aspect."); d.manifest=true; p.method_6092(new class_1293(class_1294.field_5905,160,0,false,false,true)); particles((class_3218)p.method_37908(),p.method_19538(),0x111111,36); return use(p,a);}
        if (a.equals("shadow_binding")) { if(!d.aspect.equals("shadow")||d.level<8)return fail(p,"Shadow Binding requires Shadow Rank 8."); class_1297 e=lookLiving(p,30); if(e==null)return fail(p,"Look at a mob or player within 30 blocks."); e.method_5834(true); e.method_18800(0,0,0); if(e instanceof class_1309 g){g.method_6092(new class_1293(class_1294.field_5909,160,10,false,false,true)); g.method_6092(new class_1293(class_1294.field_5911,160,4,false,false,true));} particles((class_3218)p.method_37908(),e.method_19538(),0x111111,60); return use(p,a);}
        if (a.equals("flame_weapon")) return weapon(p,"fire");
        if (a.equals("future_sight")) { class_1297 e=lookLiving(p,24); if(e==null)return fail(p,"Look at an entity."); e.method_5834(true); particles((class_3218)p.method_37908(),e.method_19538(),0xff2222,30); return use(p,a);}
        // Stored as an absolute tick: now plus 240, which is 12 seconds at 20 ticks per second.
        if (a.equals("danger_sense")) { d.dangerCooldown=p.field_6012+240; p.method_7353(class_2561.method_43470("§cDanger Sense active: predicted attacks trigger a clean evasive dodge."),true); particles((class_3218)p.method_37908(),p.method_19538(),0xff2222,30); return use(p,a); }
        if (a.equals("path_of_fate")) { class_243 dir=p.method_5828(1.0F); for(int i=1;i<=15;i++) particles((class_3218)p.method_37908(),p.method_19538().method_1019(dir.method_1021(i)),0xff2222,8); p.method_6092(new class_1293(class_1294.field_5904,80,0,false,false,true)); return use(p,a); }
        if (a.equals("memory_echo")) { class_1297 e=look(p,12); class_243 pos=e==null?p.method_19538():e.method_19538(); particles((class_3218)p.method_37908(),pos,0xff2222,70); p.method_7353(class_2561.method_43470("§cMemory Echo: recent traces revealed."),true); return use(p,a); }
        if (a.equals("true_sight")) { for(class_1297 e:p.method_37908().method_8333(p,p.method_5829().method_1014(24),x->x instanceof class_1309 && x!=p)) e.method_5834(true); p.method_6092(new class_1293(class_1294.field_5925,240,0,false,false,true)); particles((class_3218)p.method_37908(),p.method_19538(),0xff2222,60); return use(p,a); }
        if (a.equals("fate_rewrite")) { p.method_6092(new class_1293(class_1294.field_5907,60,4,false,false,true)); p.method_6092(new class_1293(class_1294.field_5924,60,2,false,false,true)); particles((class_3218)p.method_37908(),p.method_19538(),0xff2222,90); p.method_7353(class_2561.method_43470("§cFate Rewrite: your last action is rejected."),true); return use(p,a); }
        if (a.equals("soul_sight")) { for(class_1297 e:p.method_37908().method_8333(p,p.method_5829().method_1014(24),x->x instanceof class_1309 && x!=p)){ if(e instanceof class_1309 l){e.method_5834((e.method_59922().method_43048(5)==0)); p.method_7353(class_2561.method_43470("§bSoul Sight: "+e.method_5477().getString()+" HP "+Math.round(l.method_6032())+"/"+Math.round(l.method_6063())+" — "+(e instanceof class_1588?"Hostile":"Neutral")+"; weaknesses: magic"),false);}} particles((class_3218)p.method_37908(),p.method_19538(),0x9ed8ff,55); return use(p,a); }
        // Returns 1 without use(), so toggling has no cooldown. Turning it off also removes the
        // effect it may have granted.
        if (a.equals("perfect_shot")) { if(!p.method_6047().method_31574(KAI_BOW)&&!p.method_6079().method_31574(KAI_BOW)) return fail(p,"Hold Kai's Enhanced Bow to toggle Perfect Shot."); d.perfectShot=!d.perfectShot; if(!d.perfectShot)p.method_6016(class_1294.field_5910); p.method_7353(class_2561.method_43470(d.perfectShot?"§bPerfect Shot enabled: arrows are guided critical shots until toggled off.":"§7Perfect Shot disabled."),true); return 1; }
        // The current flight flags are saved before both are forced true. Swapping the order would
        // save the forced values.
        if (a.equals("wings_sky")) { if(d.essence<20) return fail(p,"Wings of the Sky requires 20 Soul Essence."); d.essence-=20; d.wingsTicks=300; d.previousAllowFlying=p.method_31549().field_7478; d.previousFlying=p.method_31549().field_7479; p.method_31549().field_7478=true; p.method_31549().field_7479=true; p.method_7355(); p.method_6092(new class_1293(class_1294.field_5906,320,0,false,false,true)); p.method_6092(new class_1293(class_1294.field_5904,320,1,false,false,true)); wingParticles((class_3218)p.method_37908(),p); particles((class_3218)p.method_37908(),p.method_19538(),0xffffff,40); return use(p,a); }
        if (a.equals("sonic_burst")) { for(class_1297 e:p.method_37908().method_8333(p,p.method_5829().method_1014(8),x->x instanceof class_1309 && x!=p)) if(e instanceof class_1309 g){g.method_5643(p.method_48923().method_48821(p),8); g.method_6092(new class_1293(class_1294.field_5909,50,2,false,false,true)); g.method_18799(g.method_19538().method_1020(p.method_19538()).method_1029().method_1021(1.2).method_1031(0,.4,0));} particles((class_3218)p.method_37908(),p.method_19538(),0xffffff,140); return use(p,a); }
        if (a.equals("winged_arrows")) { p.method_7353(class_2561.method_43470("§bWinged Arrows: your next arrow is infused — Piercing, Binding, Explosive, or Silencing."),true); p.method_6092(new class_1293(class_1294.field_5912,100,0,false,false,true)); particles((class_3218)p.method_37908(),p.method_19538(),0x9ed8ff,65); return use(p,a); }
        if (a.equals("heavens_voice")) { for(class_1297 e:p.method_37908().method_8333(p,p.method_5829().method_1014(24),x->x instanceof class_1309 && x!=p)) if(e instanceof class_1309 g){g.method_6092(new class_1293(class_1294.field_5909,300,4,false,false,true)); g.method_6092(new class_1293(class_1294.field_5911,300,2,false,false,true)); g.method_18800(0,-.2,0); for(int i=0;i<8;i++) particles((class_3218)p.method_37908(),e.method_19538().method_1031(0,i,0),0xffffff,5); g.method_5643(p.method_48923().method_48831(),12);} p.method_6092(new class_1293(class_1294.field_5909,100,1,false,false,true)); p.method_6092(new class_1293(class_1294.field_5911,100,1,false,false,true)); particles((class_3218)p.method_37908(),p.method_19538(),0xffffff,220); return use(p,a); }
        if (a.equals("voice_stop") || a.equals("voice_sleep") || a.equals("voice_run") || a.equals("voice_attack")) { for(class_1297 e:p.method_37908().method_8333(p,p.method_5829().method_1014(10),x->x instanceof class_1309 && x!=p)) if(e instanceof class_1309 g){if(a.equals("voice_stop")){g.method_18800(0,0,0); g.method_6092(new class_1293(class_1294.field_5909,100,10,false,false,true));} if(a.equals("voice_sleep")){g.method_6092(new class_1293(class_1294.field_5919,100,0,false,false,true));} if(a.equals("voice_run")&&e instanceof class_1588)g.method_18799(g.method_19538().method_1020(p.method_19538()).method_1029().method_1021(1.2).method_1031(0,.2,0)); if(a.equals("voice_attack"))g.method_5834(true);} p.method_7353(class_2561.method_43470("§bVoice of Command: "+a.substring(6)+"."),true); return use(p,a); }
        // Each target hit adds 3 essence. The cap is 500 when transcended and 100 otherwise, so
        // with 99 of a 100 cap two targets give 100, not 105.
        if (a.equals("soul_drain")) { for(class_1297 e:p.method_37908().method_8333(p,p.method_5829().method_1014(5),x->x instanceof class_1309 && x!=p)) if(e instanceof class_1309 g){g.method_5643(p.method_48923().method_48831(),4); d.essence=Math.min(d.transcended?500:100,d.essence+3);} particles((class_3218)p.method_37908(),p.method_19538(),0x1122aa,45); return use(p,a); }
        if (a.equals("soul_strike")) { class_1297 e=lookLiving(p,25); if(e instanceof class_1309 g){g.method_5643(p.method_48923().method_48831(),12); particles((class_3218)p.method_37908(),g.method_19538(),0x1122aa,35); return use(p,a);} return fail(p,"Look at a living target.");}
        if (a.equals("wraith_step")) { d.wraith=true; p.field_5960=true; p.method_6092(new class_1293(class_1294.field_5904,60,2,false,false,true)); particles((class_3218)p.method_37908(),p.method_19538(),0x1122aa,60); return use(p,a); }
        if (a.equals("death_mark")) { class_1297 e=lookLiving(p,30); if(e==null)return fail(p,"Look at a living target."); MARK.put(p.method_5667(),e.method_5667()); e.method_5834(true); particles((class_3218)p.method_37908(),e.method_19538(),0x1122aa,50); return use(p,a); }
        if (a.equals("soul_chain")) { class_1297 e=lookLiving(p,30); if(e instanceof class_1309 g){g.method_6092(new class_1293(class_1294.field_5909,160,4,false,false,true)); g.method_5643(p.method_48923().method_48831(),6); d.essence=Math.min(d.transcended?500:100,d.essence+5); particles((class_3218)p.method_37908(),g.method_19538(),0x1122aa,70); return use(p,a);} return fail(p,"Look at a living target."); }
        // The kind is the prefix before "_transcendent_domain": "flame_transcendent_domain" gives
        // "flame". A clash with any active domain within 25 blocks in the same world zeroes both
        // and returns 0 before essence is spent. Otherwise activation costs 7 essence and lasts
        // 300 ticks.
        if (a.endsWith("_transcendent_domain")) { if(!d.transcended) return fail(p,"Transcend first to unlock your aspect domain."); String kind=a.substring(0,a.indexOf("_transcendent_domain")); if(!domainMatchesAspect(d.aspect,kind)) return fail(p,"The "+kind+" domain can only be used by the matching aspect."); if(d.essence<100) return fail(p,"Domains require at least 100 Soul Essence and shut off below 100."); for(class_3222 other:p.method_5682().method_3760().method_14571()){Data od=data(other); if(od.domainTicks>0&&other.method_37908()==p.method_37908()&&other.method_19538().method_1022(p.method_19538())<=25){od.domainTicks=0;d.domainTicks=0;other.method_7353(class_2561.method_43470("§cDomain clash! Both domains collapse."),true);p.method_7353(class_2561.method_43470("§cDomain clash! Both domains collapse."),true);return 0;}} d.essence-=7; d.domainTicks=300; d.domainKind=kind; d.domainVoice=kind.equals("voice"); int domainColor=kind.equals("flame")?0xffffff:kind.equals("swords")?0xffffff:kind.equals("prediction")?0xffd9ff:kind.equals("glass")?0x99ddff:kind.equals("voice")?0x66ccff:0x071044; particles((class_3218)p.method_37908(),p.method_19538(),domainColor,160); groundDomainParticles((class_3218)p.method_37908(),p.method_19538(),domainColor,kind); p.method_7353(class_2561.method_43470("§b"+(kind.equals("glass")?"Mirror Prison":kind+" Domain")+" activated. It collapses if your essence falls below 100."),true); return use(p,a); }
        // Repeats the clash, cost and duration rules for the soul domain, so keep it in step with
        // the generic domain branch.
        if (a.equals("reapers_domain")) { if(!d.transcended) return fail(p,"Transcend first to unlock your aspect domain."); if(!domainMatchesAspect(d.aspect,"soul")) return fail(p,"The soul domain can only be used by the Soul aspect."); if(d.essence<100) return fail(p,"Domains require at least 100 Soul Essence and shut off below 100."); for(class_3222 other:p.method_5682().method_3760().method_14571()){Data od=data(other); if(od.domainTicks>0&&other.method_37908()==p.method_37908()&&other.method_19538().method_1022(p.method_19538())<=25){od.domainTicks=0;d.domainTicks=0;other.method_7353(class_2561.method_43470("§cDomain clash! Both domains collapse."),true);p.method_7353(class_2561.method_43470("§cDomain clash! Both domains collapse."),true);return 0;}} d.essence-=7; d.domainTicks=300; d.domainKind="soul"; d.domainVoice=false; particles((class_3218)p.method_37908(),p.method_19538(),0x071044,120); groundDomainParticles((class_3218)p.method_37908(),p.method_19538(),0x071044,"soul"); return use(p,a); }
        if (a.equals("flame_dash")) { class_243 dir=p.method_5828(1.0F); for(int i=1;i<=8;i++){class_243 pos=p.method_19538().method_1019(dir.method_1021(i)); particles((class_3218)p.method_37908(),pos,0xffffff,14); attackBox(p,pos,1.4,6); for(class_1297 e:p.method_37908().method_8333(p,new class_238(pos,pos).method_1014(1.4),x->x instanceof class_1309 && x!=p))e.method_5639(4.0F); p.method_18800(dir.field_1352*.8,dir.field_1351*.8,dir.field_1350*.8);} p.method_6092(new class_1293(class_1294.field_5918,80,0,false,false,true)); return use(p,a); }
        if (a.equals("solar_burst")) { particles((class_3218)p.method_37908(),p.method_19538(),0xffffff,100); for(class_1297 e:p.method_37908().method_8333(p,p.method_5829().method_1014(6),x->x instanceof class_1309 && x!=p))if(e instanceof class_1309 g)g.method_5643(p.method_48923().method_48802(p),14); return use(p,a);}
        if (a.equals("flame_regeneration")) { p.method_6092(new class_1293(class_1294.field_5924,160,1,false,false,true)); p.method_6092(new class_1293(class_1294.field_5918,160,0,false,false,true)); particles((class_3218)p.method_37908(),p.method_19538(),0xffffff,50); return use(p,a); }
        if (a.equals("incarnation")) { d.incarnation=true; p.method_6092(new class_1293(class_1294.field_5918,400,0,false,false,true)); p.method_6092(new class_1293(class_1294.field_5910,400,3,false,false,true)); p.method_6092(new class_1293(class_1294.field_5902,400,0,false,false,true)); particles((class_3218)p.method_37908(),p.method_19538(),0xffffff,100); return use(p,a); }
        if (a.equals("mirror_step")) { if(!glassSet(p))return fail(p,"Wear the complete glass armor set."); class_243 c=findGlass((class_3218)p.method_37908(),p); if(c==null)return fail(p,"Look at a connected glass surface."); p.method_14251((class_3218)p.method_37908(),c.field_1352,c.field_1351,c.field_1350,p.method_36454(),p.method_36455()); particles((class_3218)p.method_37908(),c,0x99ddff,70); return use(p,a);}
        if (a.equals("reflection")) {
            // The previous reflection is removed from the map first and then searched for only
            // within 20 blocks. A copy farther away stays in the world untracked.
            UUID old = REFLECTIONS.remove(p.method_5667());
            if (old != null) for (class_1297 e : p.method_37908().method_8333(p, p.method_5829().method_1014(20), x -> x.method_5667().equals(old))) e.method_31472();
            class_1531 r = createVisualCopy((class_3218) p.method_37908(), p, p.method_23317() + 1, p.method_23318(), p.method_23321());
            r.method_5665(class_2561.method_43470("§b" + p.method_5477().getString() + "'s Reflection")); r.method_5880(true); r.method_5875(true); for (class_1304 s : class_1304.values()) r.method_5673(s, p.method_6118(s).method_7972());
            // REFLECTION_TTL is an absolute tick: now plus 40, the 2 seconds promised in the
            // message.
            p.method_37908().method_8649(r); REFLECTIONS.put(p.method_5667(), r.method_5667()); REFLECTION_TTL.put(p.method_5667(), p.field_6012 + 40);
            particles((class_3218) p.method_37908(), r.method_19538(), 0x99ddff, 50); p.method_7353(class_2561.method_43470("§bReflection active: incoming attacks will be parried for 2 seconds."), true); return use(p, a);
        }
        // Four hit centres five blocks ahead. The x offsets are (i-1.5)*1.2, giving -1.8, -0.6,
        // 0.6 and 1.8. The z offsets alternate -0.6 and 0.6 through (i%2-0.5)*1.2.
        if (a.equals("shattered_reflection")) { class_243 c=p.method_33571().method_1019(p.method_5828(1.0F).method_1021(5)); particles((class_3218)p.method_37908(),c,0x99ddff,80); for(int i=0;i<4;i++)attackBox(p,c.method_1031((i-1.5)*1.2,0,(i%2-.5)*1.2),1.5,7); return use(p,a);}
        if (a.equals("mirror_prison")) { class_1297 e=lookLiving(p,20); if(e==null)return fail(p,"Look at a target."); particles((class_3218)p.method_37908(),e.method_19538(),0x99ddff,100); if(e instanceof class_1309 l){l.method_6092(new class_1293(class_1294.field_5909,160,10,false,false,true)); l.method_6092(new class_1293(class_1294.field_5912,160,0,false,false,true));} return use(p,a); }
        if (a.equals("body_theft")) { class_1297 e=lookLiving(p,20); if(e==null)return fail(p,"Look at a target to form a Mirror Connection."); particles((class_3218)p.method_37908(),e.method_19538(),0x99ddff,70); if(e instanceof class_1309 l)l.method_6092(new class_1293(class_1294.field_5911,100,2,false,false,true)); return use(p,a); }
        // The caster is added first, then every living entity within 30 blocks. Each keeps its x/z
        // offset from the caster. If the realm cannot be found, nothing is moved.
        if (a.equals("mirror_realm")) { class_3218 world=(class_3218)p.method_37908(); class_3218 realm=p.method_5682().method_3847(class_5321.method_29179(class_7924.field_41223, class_2960.method_60655("shadow_slave","mirror_realm"))); if(realm==null)return fail(p,"The Mirror Realm is not available in this world."); List<class_1297> moved=new ArrayList<>(); moved.add(p); moved.addAll(world.method_8333(p,p.method_5829().method_1014(30),e->e instanceof class_1309 && e.method_5805())); for(class_1297 e:moved){double rx=e.method_23317()-p.method_23317(),rz=e.method_23321()-p.method_23321(); e.method_48105(realm,p.method_23317()+rx,p.method_23318()+2,p.method_23321()+rz,Set.of(),e.method_36454(),e.method_36455()); if(e instanceof class_1309 l){l.method_6092(new class_1293(class_1294.field_38092,200,0,false,false,true));l.method_6092(new class_1293(class_1294.field_5909,200,2,false,false,true));} if(e instanceof class_3222 sp&&sp!=p)sp.method_7353(class_2561.method_43470("§bMirror Realm: your controls are reversed."),true);} p.method_7353(class_2561.method_43470("§bMirror Realm: your controls remain normal."),true); particles(realm,p.method_19538(),0x99ddff,160); p.method_7353(class_2561.method_43470("§bMirror Realm: everyone within 30 blocks has been drawn inside."),true); return use(p,a);}
        if (a.equals("flame_sword") || a.equals("glass_mirror")) return weapon(p, a.equals("flame_sword") ? "fire" : "glass");
        // Every ability that reaches this point shows aspect-coloured particles before its own
        // handling, including the passive sword_mastery below.
        int c=d.aspect.equals("glass")?0x99ddff:d.aspect.equals("fire")||d.aspect.equals("flame")?0xffffff:d.aspect.equals("swords")?0xffffff:d.aspect.equals("prediction")?0xff2222:0x111111;
        particles((class_3218)p.method_37908(),p.method_19538(),c);
        // Passive: reports the bonus and returns 1 without use(), so it has no cooldown.
        if (a.equals("sword_mastery")) { p.method_7353(class_2561.method_43470("§fPassive Sword Mastery: §7+"+d.swordMastery+" sword damage (maximum +3). It is active with swords, including in the Dream World."),true); return 1; }
        if (a.equals("blade_wave")) { for(int i=1;i<=15;i++){class_243 pos=p.method_33571().method_1019(aimRotation(p).method_1021(i)); particles((class_3218)p.method_37908(),pos,0xffffff,7); attackBox(p,pos,1.25,7+d.swordMastery*.5f);} p.method_23667(class_1268.field_5808,true); return use(p,a); }
        // The parry window is an absolute tick, now plus 25.
        if (a.equals("perfect_parry")) { d.parryUntil=p.field_6012+25; p.method_6092(new class_1293(class_1294.field_5907,30,4,false,false,true)); p.method_6092(new class_1293(class_1294.field_5910,30,2,false,false,true)); particles((class_3218)p.method_37908(),p.method_19538(),0xffffff,30); return use(p,"perfect_parry"); }
        if (a.equals("sword_domain")) { p.method_6092(new class_1293(class_1294.field_5904,200,1,false,false,true)); for(class_1297 e:p.method_37908().method_8333(p,p.method_5829().method_1014(7),x->x instanceof class_1309 && x!=p))if(e instanceof class_1309 l)l.method_6092(new class_1293(class_1294.field_5909,200,1,false,false,true)); particles((class_3218)p.method_37908(),p.method_19538(),0xffffff,60); attackBox(p,p.method_19538(),7,3+d.swordMastery); p.method_23667(class_1268.field_5808,true); return use(p,a); }
        // Stores the tick the charge began. Release measures from this value.
        if (a.equals("thousand_cuts_charge")) { d.cutCharge=p.field_6012; return 1; }
        // Strikes at most 8 targets within 10 blocks. The cooldown is recorded under
        // "thousand_cuts", not "thousand_cuts_release".
        if (a.equals("thousand_cuts_release")) { int power=Math.max(1,Math.min(100,p.field_6012-d.cutCharge)); List<class_1297> targets=p.method_37908().method_8333(p,p.method_5829().method_1014(10),e->e instanceof class_1309 && e!=p && e.method_5805()); if(targets.isEmpty()) targets=List.of(p); for(int i=0;i<Math.min(targets.size(),8);i++){class_1297 t=targets.get(i); particles((class_3218)p.method_37908(),t.method_19538(),0xffffff,10); p.method_23667(class_1268.field_5808,true); if(t instanceof class_1309 l)l.method_5643(p.method_48923().method_48802(p),5+d.swordMastery);} return use(p,"thousand_cuts"); }
        // Also resets the charge tick, like thousand_cuts_charge, and returns 1 without a
        // cooldown.
        if (a.equals("thousand_cuts")) { d.cutCharge=p.field_6012; return 1; }
        if (a.equals("absolute_blade")) { p.method_6092(new class_1293(class_1294.field_5910,200,3,false,false,true)); p.method_6092(new class_1293(class_1294.field_5907,200,1,false,false,true)); for(int i=1;i<=20;i++){class_243 pos=p.method_33571().method_1019(aimRotation(p).method_1021(i)); particles((class_3218)p.method_37908(),pos,0xffffff,9); attackBox(p,pos,1.5,10+d.swordMastery);} return use(p,a); }
        if (a.equals("flame_wave")) { for(int i=1;i<=12;i++){class_243 pos=p.method_33571().method_1019(aimRotation(p).method_1021(i)); particles((class_3218)p.method_37908(),pos,0xffffff,8); attackBox(p,pos,1.4,7); for(class_1297 e:p.method_37908().method_8333(p,new class_238(pos,pos).method_1014(1.4),x->x instanceof class_1309 && x!=p && x.method_5805()))if(e instanceof class_1309 l)igniteWhiteFire(l);} return use(p,a); }
        // From here the matches are substring tests and are not exclusive: one name can trigger
        // several branches. For example, "glass_prism" gets this attack, the "prism" effect and
        // then the "glass" effect.
        if (a.equals("shadow_burst") || a.equals("flame_burst") || a.equals("prediction_strike") || a.equals("glass_shard") || a.equals("glass_prism")) attackBox(p,p.method_33571().method_1019(p.method_5828(1.0F).method_1021(3)),2,6);
        if (a.equals("blade_dance") || a.equals("sword_lunge") || a.equals("sword_arc")) slash(p,a);
        if (a.contains("burst") || a.contains("wave") || a.contains("heat")) p.method_33572(false);
        if (a.contains("barrier") || a.contains("prism")) p.method_6092(new class_1293(class_1294.field_5907,100,0));
        if (a.contains("blade") || a.contains("sword_") || a.contains("lunge") || a.contains("arc")) p.method_6092(new class_1293(class_1294.field_5910,100,1));
        if (a.contains("predict") || a.contains("foresight") || a.contains("strike")) particles((class_3218)p.method_37908(),p.method_19538(),0xff2222,28);
        // These repeat the flame, glass and sword effects above, so a name matching both the
        // earlier and these tests has each effect applied twice.
        if (a.contains("flame")) p.method_33572(false); if (a.contains("glass")) p.method_6092(new class_1293(class_1294.field_5907,100,0)); if (a.contains("sword")||a.equals("blade_dance")) p.method_6092(new class_1293(class_1294.field_5910,100,1));
        // Any name that matched no branch still ends here and records a cooldown through use().
        return use(p,a); }
}
