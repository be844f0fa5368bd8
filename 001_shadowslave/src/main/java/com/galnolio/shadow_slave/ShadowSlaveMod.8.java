package com.galnolio.shadow_slave;

import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.fabricmc.api.ModInitializer;
import net.minecraft.class_1293;
import net.minecraft.class_1294;
import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1304;
import net.minecraft.class_1309;
import net.minecraft.class_1313;
import net.minecraft.class_1531;
import net.minecraft.class_1632;
import net.minecraft.class_1665;
import net.minecraft.class_1667;
import net.minecraft.class_1753;
import net.minecraft.class_1792;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_238;
import net.minecraft.class_239;
import net.minecraft.class_243;
import net.minecraft.class_2561;
import net.minecraft.class_2902;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3532;
import net.minecraft.class_3959;
import net.minecraft.class_3965;
import net.minecraft.server.MinecraftServer;

public final class ShadowSlaveMod implements ModInitializer {
    public static final class_1792 KAI_BOW = reg("kai_bow",
            new class_1753(new class_1792.class_1793().method_7895(768)));
    /**
     * Clone data is stored per player UUID.
     */
    private static final Map<UUID,Data> CLONES = new ConcurrentHashMap<>();
    private static final Map<UUID,UUID> MARK = new ConcurrentHashMap<>();
    private static final Map<UUID,Integer> ASCEND_BOSSES = new ConcurrentHashMap<>();
    private static final Map<UUID,Set<Integer>> TRIAL_MOBS = new ConcurrentHashMap<>();
    private static final Map<UUID,Integer> TRIAL_SHADOW = new ConcurrentHashMap<>();
    private static final Map<UUID,Integer> TRIAL_START_TICK = new ConcurrentHashMap<>();
    private static final Map<UUID,Integer> TRIAL_REINFORCEMENT_WAVE = new ConcurrentHashMap<>();
    private static final Map<UUID,class_3218> TRIAL_RETURN_WORLD = new ConcurrentHashMap<>();
    private static final Map<UUID,class_243> TRIAL_RETURN_POS = new ConcurrentHashMap<>();
    /**
     * Keyed by arrow UUID, not player, mapping each arrow to its chosen target.
     */
    private static final Map<UUID,UUID> PERFECT_SHOT_TARGETS = new ConcurrentHashMap<>();

    /**
     * Ends the trial for one player. Every trial map entry keyed by this player is removed,
     * whether or not it was set. The player is teleported back only when both a return world and a
     * return position were recorded. Essence is clamped into 0..500, so 620 becomes 500 and -3
     * becomes 0.
     */
    private static void finishTrial(class_3222 p) {
        Data state = data(p);
        state.ascension = false;
        state.transcended = true;
        state.level = 15;
        state.essence = Math.min(500.0, Math.max(0.0, state.essence));
        class_3218 returnWorld = TRIAL_RETURN_WORLD.remove(p.method_5667());
        class_243 returnPos = TRIAL_RETURN_POS.remove(p.method_5667());
        TRIAL_MOBS.remove(p.method_5667());
        TRIAL_SHADOW.remove(p.method_5667());
        TRIAL_START_TICK.remove(p.method_5667());
        TRIAL_REINFORCEMENT_WAVE.remove(p.method_5667());
        ASCEND_BOSSES.remove(p.method_5667());
        if (returnWorld != null && returnPos != null) {
            p.method_14251(returnWorld, returnPos.field_1352, returnPos.field_1351, returnPos.field_1350, p.method_36454(), p.method_36455());
        }
        p.method_7353(class_2561.method_43470("§6You have Transcended! All 67 random trial foes defeated. The Shadow was not required. Returned to your starting point. Soul Essence cap: 500."), false);
        particles((class_3218)p.method_37908(), p.method_19538(), 0x6622AA, 160);
    }

    private static String powerDescription(String aspect, int slot) { return powerDescription(powerFor(aspect, slot)); }
    /**
     * The id is resolved in the player's current world, so a shadow in another world counts as not
     * alive.
     */
    private static boolean trialShadowAlive(class_3222 p){ Integer id=TRIAL_SHADOW.get(p.method_5667()); return id!=null && ((class_3218)p.method_37908()).method_8469(id)!=null && ((class_3218)p.method_37908()).method_8469(id).method_5805(); }
    private static class_1531 createVisualCopy(class_3218 world, class_3222 source, double x, double y, double z) {
        class_1531 copy = new class_1531(class_1299.field_6131, world);
        copy.method_5808(x, y, z, source.method_36454(), source.method_36455());
        copy.method_5880(true);
        copy.method_5875(false);
        copy.method_5684(false);
        copy.method_6913(true);
        for (class_1304 slot : class_1304.values()) copy.method_5673(slot, source.method_6118(slot).method_7972());
        return copy;
    }
    /**
     * A stale or invalid clone entry is removed during lookup, so callers only ever see null or a
     * usable clone.
     */
    private static class_1297 cloneOf(class_3222 p){ Data d=CLONES.get(p.method_5667()); if(d==null) return null; class_1297 e=((class_3218)p.method_37908()).method_14190(d.id); if(e instanceof class_1531 clone && clone.method_5805()) return clone; CLONES.remove(p.method_5667()); return null; }
    /**
     * Both positions are read before either entity moves; the player is teleported first, then the
     * clone takes the old spot.
     */
    private static void swapWithClone(class_3222 p, class_1297 c){ class_3218 w=(class_3218)p.method_37908(); class_243 oldPos=p.method_19538(), newPos=c.method_19538(); p.method_14251(w,newPos.field_1352,newPos.field_1351,newPos.field_1350,p.method_36454(),p.method_36455()); c.method_5859(oldPos.field_1352,oldPos.field_1351,oldPos.field_1350); particles(w,p.method_19538(),0x111111,24); p.method_7353(class_2561.method_43470("§8You swapped places with your shadow clone."),true); }
    /**
     * Walks back from the full range toward 1 in 0.5 steps, so the farthest fitting spot wins:
     * range 10 tests 19 points. A spot needs two open blocks above a non-open block. Returns null
     * if none qualifies.
     */
    private static class_243 nightDestination(class_3218 w,class_3222 p,double range){class_243 dir=p.method_5828(1f);for(double d=range;d>=1;d-=.5){class_243 v=p.method_33571().method_1019(dir.method_1021(d)); class_2338 b=class_2338.method_49637(v.field_1352,v.field_1351,v.field_1350); if(w.method_8320(b).method_26215()&&w.method_8320(b.method_10084()).method_26215()&&!w.method_8320(b.method_10074()).method_26215())return class_243.method_24955(b);} return null;}
    /**
     * Scans straight down the target's column from its feet to the world bottom, using the same
     * two-open-over-solid rule. Returns null if nothing fits.
     */
    private static class_243 findShadow(class_3218 world,class_1297 target){int x=class_3532.method_15357(target.method_23317()),z=class_3532.method_15357(target.method_23321()),start=class_3532.method_15357(target.method_23318());for(int y=start;y>=world.method_31607();y--){class_2338 feet=new class_2338(x,y,z);if(world.method_8320(feet).method_26215()&&world.method_8320(feet.method_10084()).method_26215()&&!world.method_8320(feet.method_10074()).method_26215())return class_243.method_24955(feet);}return null;}
    /**
     * Same self-pruning lookup as cloneOf, for the marked entity.
     */
    private static class_1297 marked(class_3222 p){UUID id=MARK.get(p.method_5667()); if(id==null)return null; class_1297 e=((class_3218)p.method_37908()).method_14190(id); if(e!=null&&e.method_5805())return e; MARK.remove(p.method_5667()); return null;}
    private static class_243 aimRotation(class_3222 p){
        class_243 v=p.method_5828(1f);
        for(class_3222 other:p.method_5682().method_3760().method_14571()){
            // A single other player in the same world within 25 blocks with an active "glass"
            // domain is enough to reverse the aim direction.
            Data d=data(other); if(d.domainTicks<=0||!d.domainKind.equals("glass")||other==p||other.method_37908()!=p.method_37908()||other.method_19538().method_1022(p.method_19538())>25)continue;
            return v.method_1021(-1);
        }
        return v;
    }
    /**
     * d starts at range², so only hits inside the range count; the nearest box intersection along
     * the ray wins. The query box is grown by 1.
     */
    private static class_1297 look(class_3222 p,double range){class_243 s=p.method_33571(),e=s.method_1019(aimRotation(p).method_1021(range));class_1297 best=null;double d=range*range;for(class_1297 q:p.method_37908().method_8333(p,new class_238(s,e).method_1014(1),ent->ent!=p)){Optional<class_243> hit=q.method_5829().method_992(s,e);if(hit.isPresent()&&s.method_1025(hit.get())<d){best=q;d=s.method_1025(hit.get());}}return best;}
    private static class_1297 lookLiving(class_3222 p,double range){class_243 s=p.method_33571(),e=s.method_1019(aimRotation(p).method_1021(range));class_1297 best=null;double d=range*range;for(class_1297 q:(List<class_1297>)(List)p.method_37908().method_8333(p,new class_238(s,e).method_1014(1),z->z instanceof class_1309&&z!=p)){Optional<class_243> hit=q.method_5829().method_992(s,e);if(hit.isPresent()&&s.method_1025(hit.get())<d){best=q;d=s.method_1025(hit.get());}}return best;}
    /**
     * shadowMoving takes precedence over an attack; it only draws particles. During an attack,
     * progress = 1 - ticks/50: 50 ticks gives 0 and 25 gives 0.5. While ticks exceed 32 the target
     * is lifted; after that it is pushed down, with extra push while above max(bottom+1,
     * ground-3). At 0 the target is released and the attack cleared. A missing or invalid target
     * clears the attack state at once.
     */
    private static void tickShadowMovement(MinecraftServer server){for(class_3222 p:server.method_3760().method_14571()){Data d=data(p);if(!d.shadowMoving&&d.shadowAttackTarget==null)continue;class_3218 w=(class_3218)p.method_37908();if(d.shadowMoving){shadowFloorParticles(w,new class_243(d.shadowX,d.shadowY,d.shadowZ),8);continue;}class_1297 e=w.method_14190(d.shadowAttackTarget);if(e instanceof class_1309 living&&living.method_5805()){class_243 shadow=new class_243(d.shadowX,d.shadowY,d.shadowZ),targetFloor=new class_243(living.method_23317(),living.method_23318(),living.method_23321());double progress=1.0-Math.max(0,d.shadowAttackTicks)/50.0;class_243 current=shadow.method_35590(targetFloor,Math.min(1,progress));d.shadowX=current.field_1352;d.shadowY=current.field_1351;d.shadowZ=current.field_1350;shadowFloorParticles(w,current,12);if(d.shadowAttackTicks>32){living.method_18800(0,0.28,0);living.method_5784(class_1313.field_6308,new class_243(0,0.12,0));}else{double ground=w.method_8624(class_2902.class_2903.field_13203,living.method_31477(),living.method_31479()),u=Math.max(w.method_31607()+1,ground-3);living.method_18800(0,-0.30,0);living.method_5784(class_1313.field_6308,new class_243(0,-0.18,0));if(living.method_23318()>u)living.method_5784(class_1313.field_6308,new class_243(0,-0.12,0));living.field_6017=0;particles(w,living.method_19538(),0x050505,8);}living.field_6037=true;d.shadowAttackTicks--;if(d.shadowAttackTicks<=0){living.method_5875(false);living.field_5960=false;living.method_18799(class_243.field_1353);living.field_6037=true;particles(w,living.method_19538(),0x050505,100);d.shadowAttackTarget=null;}}else{d.shadowAttackTarget=null;d.shadowAttackTicks=0;}}}
    private static void tickPerfectShotArrows(MinecraftServer server){
        Set<UUID> alive=new HashSet<>();
        for(class_3218 world:server.method_3738())
            for(class_1297 entity:world.method_27909())
                if(entity instanceof class_1665 arrow && arrow.method_5805()){
                    class_1297 owner=arrow.method_24921(); if(!(owner instanceof class_3222 p))continue; Data d=data(p); if(!d.perfectShot||(!p.method_6047().method_31574(KAI_BOW)&&!p.method_6079().method_31574(KAI_BOW)))continue;
                    alive.add(arrow.method_5667()); UUID targetId=PERFECT_SHOT_TARGETS.get(arrow.method_5667()); class_1297 target=targetId==null?null:world.method_14190(targetId); class_1309 living=target instanceof class_1309 candidate?candidate:null;
                    // Picks a new target when there is none, the stored one is no longer valid, or
                    // the stored one is the shooter. The search box reaches 8 each way, and the
                    // squared-distance filter (< 64) then trims it to a sphere of radius 8. The
                    // nearest entity is kept per arrow UUID so later passes stay on it.
                    if(living==null||!living.method_5805()||target==p){class_243 pos=arrow.method_19538(),velocity=arrow.method_18798();Math.max(.45,velocity.method_1033());class_238 search=new class_238(pos,pos).method_1014(8);target=world.method_8333(p,search,e->e instanceof class_1309&&e.method_5805()&&e!=p).stream().filter(e->e.method_5707(pos)<64).min(Comparator.comparingDouble(e->e.method_5707(pos))).orElse(null);if(target instanceof class_1309 targetLiving){PERFECT_SHOT_TARGETS.put(arrow.method_5667(),target.method_5667());living=targetLiving;}}
                    if(living==null||!living.method_5805())continue;
                    // Aims at 82% of the target's height rather than at its feet.
                    class_243 crit=living.method_19538().method_1031(0,living.method_17682()*.82,0),steer=crit.method_1020(arrow.method_19538());
                    // A speed floor of 0.45 keeps a slowed arrow from stalling. Yaw and pitch are
                    // rebuilt from the new velocity (atan2 in degrees, yaw offset by -90) so the
                    // arrow's facing matches its path.
                    if(steer.method_1027()>.01){double speed=Math.max(.45,arrow.method_18798().method_1033());arrow.method_18799(steer.method_1029().method_1021(speed));arrow.method_36456((float)(class_3532.method_15349(arrow.method_18798().field_1350,arrow.method_18798().field_1352)*180/Math.PI)-90);arrow.method_36457((float)(class_3532.method_15349(arrow.method_18798().field_1351,Math.sqrt(arrow.method_18798().field_1352*arrow.method_18798().field_1352+arrow.method_18798().field_1350*arrow.method_18798().field_1350))*180/Math.PI));}
                    if(arrow instanceof class_1667 vanillaArrow)vanillaArrow.method_7439(true); if(arrow.field_6012%2==0)particles(world,crit,0xFFD9FF,2);
                }
        // Drops entries for arrows not seen in this pass. That includes arrows whose owner no
        // longer meets the perfect-shot conditions, since those never reach alive.add.
        PERFECT_SHOT_TARGETS.keySet().removeIf(id->!alive.contains(id));
    }
    /**
     * The trail runs up to 40 blocks and is cut short at the first block hit, with one particle
     * every 0.5.
     */
    private static void perfectShotTrail(class_3218 w,class_3222 p){class_243 start=p.method_33571(),dir=p.method_5828(1f),end=start.method_1019(dir.method_1021(40));class_3965 hit=w.method_17742(new class_3959(start,end,class_3959.class_3960.field_17558,class_3959.class_242.field_1348,p));if(hit.method_17783()!=class_239.class_240.field_1333)end=hit.method_17784();double length=start.method_1022(end);for(double d=.5;d<length;d+=.5)particles(w,start.method_1019(dir.method_1021(d)),0xFFFFFF,1);particles(w,end,0xFFD9FF,8);}
    /**
     * 13 points span t = -1.15..1.15 in steps of 2.3/12. Height follows a sine from -0.45 at the
     * ends to 0.7 in the middle. Forward is flattened to horizontal, falling back to the
     * attacker's look when both positions coincide.
     */
    private static void slashParticles(class_3218 w,class_1297 attacker,class_1297 target){class_243 center=target.method_19538().method_1031(0,target.method_17682()*.55,0);class_243 forward=target.method_19538().method_1020(attacker.method_19538());if(forward.method_1027()<.01)forward=attacker.method_5828(1f);forward=new class_243(forward.field_1352,0,forward.field_1350).method_1029();class_243 side=new class_243(-forward.field_1350,0,forward.field_1352);for(int i=0;i<13;i++){double t=-1.15+i*(2.3/12.0);class_243 point=center.method_1019(side.method_1021(t*1.35)).method_1031(0,Math.sin(((t+1.15)/2.3)*Math.PI)*1.15-.45,0);particles(w,point,0xFFFFFF,2);}particles(w,center,0xDDEEFF,8);}
    /**
     * A random sign chooses left or right for the sidestep.
     */
    private static void dodgeAnimation(class_3218 w,class_3222 p){class_243 forward=p.method_5828(1f),lateral=new class_243(-forward.field_1350,0,forward.field_1352).method_1029();if(p.method_59922().method_43056())lateral=lateral.method_1021(-1);
            p.method_18800(lateral.field_1352*.9,.16,lateral.field_1350*.9);p.field_6007=true;p.method_6092(new class_1293(class_1294.field_5904,12,2,false,false,true));
            for(int i=0;i<10;i++){class_243 q=p.method_19538().method_1020(lateral.method_1021(i*.18)).method_1031(0,.35+i*.05,0);particles(w,q,0xFF2222,2);}particles(w,p.method_19538().method_1031(0,1,0),0xFFD9FF,14);}
    /**
     * Identified only by exact custom-name text.
     */
    private static boolean isColosseumKnight(class_1297 e){return e instanceof class_1632&&e.method_5797()!=null&&"Colosseum Knight".equals(e.method_5797().getString());}
    /**
     * Radius 24. A floor disc out to distance 25 sits one below center, the inner area (< 21) is
     * cleared at center height, and the ring 23..25 becomes an 8-high wall.
     */
    private static void buildColosseum(class_3218 w,class_2338 center){int cx=center.method_10263(),cy=center.method_10264(),cz=center.method_10260();int radius=24;for(int dx=-radius-2;dx<=radius+2;dx++)for(int dz=-radius-2;dz<=radius+2;dz++){double dist=Math.sqrt(dx*dx+dz*dz);if(dist<=radius+1){w.method_8501(new class_2338(cx+dx,cy-1,cz+dz),class_2246.field_10360.method_9564());if(dist<radius-3)w.method_8501(new class_2338(cx+dx,cy,cz+dz),class_2246.field_10124.method_9564());}for(int y=0;y<8;y++)if(dist>=radius-1&&dist<=radius+1)w.method_8501(new class_2338(cx+dx,cy+y,cz+dz),class_2246.field_10056.method_9564());}
            // 16 pillars, one every 22.5 degrees, each 11 high.
            for(int i=0;i<16;i++){double a=i*Math.PI/8.0;int x=cx+(int)Math.round(Math.cos(a)*radius),z=cz+(int)Math.round(Math.sin(a)*radius);for(int y=0;y<11;y++)w.method_8501(new class_2338(x,cy+y,z),class_2246.field_10093.method_9564());}
            // Cuts two 7-wide, 5-high gaps along the z axis.
            for(int dx=-3;dx<=3;dx++)for(int y=0;y<5;y++){w.method_8501(new class_2338(cx+dx,cy+y,cz-radius-1),class_2246.field_10124.method_9564());w.method_8501(new class_2338(cx+dx,cy+y,cz+radius-1),class_2246.field_10124.method_9564());}
    }
}
