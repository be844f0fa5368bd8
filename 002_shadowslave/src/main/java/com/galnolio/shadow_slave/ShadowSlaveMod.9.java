/*
 * Runs the server-side effects for the Weaver traps, the dream-world encounter builds, Sword
 * Domain falling swords and white fire, all kept in static maps and sets keyed by entity UUID or
 * block position. The tick methods scan players, worlds or entities, check the stored deadlines
 * and apply effects, particles and action-bar messages. Trap state is written either by the
 * Weaver's timed attacks or by a player stepping into a placed trap. The cobweb, wire and inverse
 * maps are then read and cleared by the per-player loop in tickWeaverEncounters.
 */
package com.galnolio.shadow_slave;
import java.util.HashMap;
import java.util.HashSet;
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
import net.minecraft.class_1304;
import net.minecraft.class_1309;
import net.minecraft.class_1324;
import net.minecraft.class_1542;
import net.minecraft.class_1628;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1934;
import net.minecraft.class_1937;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_238;
import net.minecraft.class_2390;
import net.minecraft.class_243;
import net.minecraft.class_2561;
import net.minecraft.class_2902;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3730;
import net.minecraft.class_5134;
import net.minecraft.class_5321;
import net.minecraft.class_7924;
import net.minecraft.class_9886;
import net.minecraft.server.MinecraftServer;

public final class ShadowSlaveMod implements ModInitializer {
	/**
	 * Registry key "shadow_slave:dream_world"; tick code finds the dream world by comparing world
	 * keys to it with equals.
	 */
	private static final class_5321<class_1937> DREAM_WORLD = class_5321.method_29179(class_7924.field_41223, class_2960.method_60655("shadow_slave", "dream_world"));
	/**
	 * Like the two maps below, each value is the deadline on the player's own tick counter
	 * (field_6012); for example, a counter of 1000 plus 300 gives 1300, and the entry is dropped
	 * once the counter reaches it.
	 */
	private static final Map<UUID, Integer> WEAVER_TRAPS = new ConcurrentHashMap<>();
	private static final Map<UUID, Integer> WEAVER_WIRE_TRAPS = new ConcurrentHashMap<>();
	private static final Map<UUID, Integer> WEAVER_INVERSE_SPELLS = new ConcurrentHashMap<>();
	/**
	 * Ends a 100-tick window that also acts as a cooldown, so the Weaver's game-mode switch and
	 * slot clearing cannot repeat within it.
	 */
	private static final Map<UUID, Integer> CREATIVE_WEAVER_PUNK_UNTIL = new ConcurrentHashMap<>();
	/**
	 * Counts new sneak presses made while the cobweb trap holds; reaching 8 frees the player.
	 */
	private static final Map<UUID, Integer> WEAVER_TRAP_ESCAPE_PROGRESS = new ConcurrentHashMap<>();
	/**
	 * Sneak state from the previous tick, so holding sneak counts once and only a press after a
	 * release adds progress.
	 */
	private static final Map<UUID, Boolean> WEAVER_TRAP_ESCAPE_SNEAKING = new ConcurrentHashMap<>();
	/**
	 * One trap per block position; a later put at the same position replaces the earlier trap.
	 */
	private static final Map<class_2338, PlacedWeaverTrap> PLACED_WEAVER_TRAPS = new ConcurrentHashMap<>();
	private static final class PlacedWeaverTrap {
		/**
		 * Mode 0 is a cobweb trap, 1 a wire trap and 2 an inverted spell, matching weaverTrapName;
		 * expiry is compared against the world's method_75260 value, not a player counter.
		 */
		final class_5321<class_1937> world; final int mode; final UUID owner; final long expiry;
		PlacedWeaverTrap(class_5321<class_1937> w, int m, UUID o, long e) { world = w; mode = m; owner = o; expiry = e; }
	}
	/**
	 * Any mode other than 1 or 2 falls to "Cobweb Trap".
	 */
	private static String weaverTrapName(int mode) { return switch (mode) { case 1 -> "Wire Trap"; case 2 -> "Inverted Spell"; default -> "Cobweb Trap"; }; }
	private static void triggerPlacedWeaverTrap(class_3222 player, class_2338 pos, PlacedWeaverTrap trap) {
		// Does nothing if the trap belongs to another world or the player is its owner, so owners
		// can walk over their own traps.
		if (trap.world != player.method_51469().method_27983() || trap.owner.equals(player.method_5667())) return;
		// Removes the map entry and replaces the block before applying the effect, so a trap fires
		// at most once.
		PLACED_WEAVER_TRAPS.remove(pos); player.method_51469().method_8501(pos, class_2246.field_10124.method_9564());
		// Arrow cases do not fall through. Only mode 0 resets escape progress and the sneak state,
		// so a fresh cobweb always needs 8 new presses.
		switch (trap.mode) { case 0 -> { WEAVER_TRAPS.put(player.method_5667(), player.field_6012 + 300); WEAVER_TRAP_ESCAPE_PROGRESS.put(player.method_5667(), 0); WEAVER_TRAP_ESCAPE_SNEAKING.put(player.method_5667(), false); player.method_7353(class_2561.method_43470("§fA cobweb trap catches you! Mash Sneak (Shift) 8 times to escape."), true);} case 1 -> { WEAVER_WIRE_TRAPS.put(player.method_5667(), player.field_6012 + 100); player.method_6092(new class_1293(class_1294.field_5909, 100, 2, false, false, true)); player.method_6092(new class_1293(class_1294.field_5899, 100, 0, false, false, true)); player.method_7353(class_2561.method_43470("§7A wire trap cuts into your legs."), true);} case 2 -> { WEAVER_INVERSE_SPELLS.put(player.method_5667(), player.field_6012 + 80); player.method_7353(class_2561.method_43470("§fAn inverted spell turns your controls around!"), true);} }
		particles(player.method_51469(), player.method_73189().method_1031(0.0, 1.0, 0.0), 0xD9B3FF, 32);
	}
	/**
	 * Every tick, drops traps whose world is gone, whose expiry has passed, or whose block no
	 * longer matches the type for its mode. Otherwise it fires the trap on the first player whose
	 * bounding box meets the block.
	 */
	private static void tickPlacedWeaverTraps(MinecraftServer server) {
		for (Map.Entry<class_2338, PlacedWeaverTrap> entry : PLACED_WEAVER_TRAPS.entrySet()) {
			class_2338 pos = entry.getKey(); PlacedWeaverTrap trap = entry.getValue(); class_3218 world = server.method_3847(trap.world);
			// Mode picks the expected block: 0 uses field_10343, 1 uses field_10589, and anything
			// else uses field_22089; a broken or replaced block removes the trap.
			if (world == null || trap.expiry <= world.method_75260() || !world.method_8320(pos).method_27852(trap.mode == 0 ? class_2246.field_10343 : trap.mode == 1 ? class_2246.field_10589 : class_2246.field_22089)) { PLACED_WEAVER_TRAPS.remove(pos); continue; }
			// The break stops after the first overlapping player, so at most one player is handled
			// per trap per tick.
			for (class_3222 player : server.method_3760().method_14571()) if (player.method_51469() == world && player.method_5829().method_994(new class_238(pos))) { triggerPlacedWeaverTrap(player, pos, trap); break; }
		}
	}
	private static final Set<String> DREAM_ENCOUNTERS = ConcurrentHashMap.newKeySet();
	/**
	 * The static set holds world-key strings, so the build runs once per world per server process;
	 * later calls return at the add check.
	 */
	private static void ensureDreamEncounters(class_3218 world) {
		// Seeding with the world seed keeps positions stable across restarts. nextInt(1201)-600
		// gives x and z in -600..600, and the cave sits 90 east and 20 south of the colosseum.
		String key = world.method_27983().method_29177().toString(); if (!DREAM_ENCOUNTERS.add(key)) return; Random random = new Random(world.method_8412() ^ 0x57EA7EL); int x=random.nextInt(1201)-600,z=random.nextInt(1201)-600; class_2338 col=new class_2338(x,80,z); buildColosseum(world,col); spawnColosseumKnight(world,col.method_10069(0,0,0),null,false); class_2338 cave=new class_2338(x+90,80,z+20); buildWeaverCave(world,cave); spawnWeaver(world,cave.method_10069(0,1,0));
	}
	/**
	 * Carves a cylinder of radius 10 and height 8 (y 0..7). The later wall pass overwrites rings
	 * with r from 9 to 11 and builds full 21x21 floor and ceiling layers. It then places 64
	 * field_10343 blocks on a 2-block grid at y 0 and opens a 1x2 gap at (0,-10), where r=10 had
	 * been wall.
	 */
	private static void buildWeaverCave(class_3218 world, class_2338 c){ for(int dx=-10; dx<=10; dx++) for(int dz=-10; dz<=10; dz++) for(int y=-1; y<=8; y++){ double r=Math.sqrt(dx*dx+dz*dz); class_2338 p=c.method_10069(dx,y,dz); if(r<=10&&y<=7) world.method_8501(p,class_2246.field_10124.method_9564()); if((r>=9&&r<=11)||y==-1||y==8) world.method_8501(p,class_2246.field_28888.method_9564()); } for(int dx=-7; dx<=7; dx+=2) for(int dz=-7; dz<=7; dz+=2) world.method_8501(c.method_10069(dx,0,dz),class_2246.field_10343.method_9564()); world.method_8501(c.method_10069(0,0,-10),class_2246.field_10124.method_9564()); world.method_8501(c.method_10069(0,1,-10),class_2246.field_10124.method_9564()); }
	/**
	 * Returns without spawning if the entity cannot be created. It centres the entity on the
	 * block, names it, and sets an attribute base and the current value to 100 before adding it to
	 * the world.
	 */
	private static void spawnWeaver(class_3218 world, class_2338 pos){ class_1628 spider=(class_1628)class_1299.field_6079.method_5883(world,class_3730.field_16462); if(spider!=null){ spider.method_5808(pos.method_10263()+0.5,pos.method_10264(),pos.method_10260()+0.5,0,0); spider.method_5665(class_2561.method_43470("The Weaver")); spider.method_5880(true); spider.method_5971(); class_1324 hp=spider.method_5996(class_5134.field_23716); if(hp!=null) hp.method_6192(100); spider.method_6033(100); world.method_8649(spider);} }
	/**
	 * Matches on type and the exact display name, so any such entity named "The Weaver" is treated
	 * as the Weaver.
	 */
	private static boolean isWeaver(class_1297 e){ return e instanceof class_1628 && e.method_5797()!=null && e.method_5797().getString().equals("The Weaver"); }
	/**
	 * Only the dream world runs the Weaver attacks, while the per-player loop below applies and
	 * expires trap effects in every world.
	 */
	private static void tickWeaverEncounters(MinecraftServer server) {
		for (class_3218 world : server.method_3738()) if (world.method_27983().equals(DREAM_WORLD)) { ensureDreamEncounters(world);
		// Each Weaver targets the player found by the lookup with range 24, and its tick counter
		// times three attacks: every 60 ticks within 22 blocks, 100 within 18, and 160 within 20.
		// These can coincide; at 300 both the 60 and 100 attacks fire. The string trail steps 0.35
		// from 0.5 toward the target, so d=7 draws 19 points.
		for (class_1297 e : world.method_27909()) if (isWeaver(e)&&e instanceof class_1628 weaver&&world.method_18459(weaver.method_23317(),weaver.method_23318(),weaver.method_23321(),24,false) instanceof class_3222 player){ double d=weaver.method_5739(player); class_243 o=weaver.method_73189().method_1031(0,1.2,0),t=player.method_73189().method_1031(0,1,0); if(weaver.field_6012%60==0&&d<=22){ for(double s=0.5;s<d;s+=0.35) particles(world,o.method_1019(t.method_1020(o).method_1029().method_1021(s)),0xFFFFFF,2); world.method_8501(player.method_24515(),class_2246.field_10343.method_9564()); WEAVER_TRAPS.put(player.method_5667(),player.field_6012+300); WEAVER_TRAP_ESCAPE_PROGRESS.put(player.method_5667(),0); WEAVER_TRAP_ESCAPE_SNEAKING.put(player.method_5667(),false); player.method_7353(class_2561.method_43470("§fThe Weaver's strings wrap around you. Mash Sneak (Shift) 8 times to break free."),true);} if(weaver.field_6012%100==0&&d<=18){ WEAVER_WIRE_TRAPS.put(player.method_5667(),player.field_6012+100); player.method_6092(new class_1293(class_1294.field_5909,100,2,false,false,true)); player.method_6092(new class_1293(class_1294.field_5899,100,0,false,false,true)); particles(world,player.method_73189(),0xFFFFFF,26); player.method_7353(class_2561.method_43470("§7A wire trap cuts into your legs."),true);} if(weaver.field_6012%160==0&&d<=20){ WEAVER_INVERSE_SPELLS.put(player.method_5667(),player.field_6012+80); player.method_7353(class_2561.method_43470("§fThe Weaver inverts your camera."),true); particles(world,player.method_73189().method_1031(0,1,0),0xFFFFFF,40);} } }
		// Escape progress counts each new press of sneak, not ticks held.
		for (class_3222 player : server.method_3760().method_14571()) { Integer trap=WEAVER_TRAPS.get(player.method_5667()); if(trap!=null){ boolean expired=trap<=player.field_6012; boolean sneaking=player.method_5715(); boolean wasSneaking=WEAVER_TRAP_ESCAPE_SNEAKING.getOrDefault(player.method_5667(),false); int progress=WEAVER_TRAP_ESCAPE_PROGRESS.getOrDefault(player.method_5667(),0); if(sneaking&&!wasSneaking){ progress++; WEAVER_TRAP_ESCAPE_PROGRESS.put(player.method_5667(),progress); player.method_7353(class_2561.method_43470("§fEscape the cobweb: §d"+progress+"§f/8"),true);} WEAVER_TRAP_ESCAPE_SNEAKING.put(player.method_5667(),sneaking); boolean escaped=progress>=8; if(expired||escaped){ WEAVER_TRAPS.remove(player.method_5667()); WEAVER_TRAP_ESCAPE_PROGRESS.remove(player.method_5667()); WEAVER_TRAP_ESCAPE_SNEAKING.remove(player.method_5667()); player.method_7353(class_2561.method_43470(escaped?"§aYou mash free of the Weaver's cobweb trap.":"§aThe cobweb trap dissolves."),true);} else { player.method_6092(new class_1293(class_1294.field_5909,25,4,false,false,true)); particles(player.method_51469(),player.method_73189(),0xFFFFFF,2);} } Integer wire=WEAVER_WIRE_TRAPS.get(player.method_5667()); if(wire!=null&&wire<=player.field_6012) WEAVER_WIRE_TRAPS.remove(player.method_5667()); Integer inverse=WEAVER_INVERSE_SPELLS.get(player.method_5667()); if(inverse!=null){ if(inverse<=player.field_6012){ WEAVER_INVERSE_SPELLS.remove(player.method_5667()); player.method_7353(class_2561.method_43470("§aYour camera returns to normal."),true); player.method_7353(class_2561.method_43470("controls remain normal"),true);} else if(player.field_6012%5==0){ player.method_36456(player.method_36454()+180); player.method_36457(-player.method_36455()); player.method_7353(class_2561.method_43470("controls are reversed"),true);} } Integer creativeTrap=CREATIVE_WEAVER_PUNK_UNTIL.get(player.method_5667()); if(creativeTrap!=null&&creativeTrap>player.field_6012&&player.field_6012%20==0){ player.method_7353(class_2561.method_43470("§fYou fell into my trap."),true);} if(player.method_51469().method_27983().equals(DREAM_WORLD)) for(class_1297 weaver:player.method_51469().method_8333(player,player.method_5829().method_1014(14),ShadowSlaveMod::isWeaver)) if(player.method_68878()){ Integer until=CREATIVE_WEAVER_PUNK_UNTIL.get(player.method_5667()); if(until==null||until<=player.field_6012){ CREATIVE_WEAVER_PUNK_UNTIL.put(player.method_5667(),player.field_6012+100); player.method_7336(class_1934.field_9215); player.method_5673(class_1304.field_6169,class_1799.field_8037); player.method_5673(class_1304.field_6174,class_1799.field_8037); player.method_5673(class_1304.field_6172,class_1799.field_8037); player.method_5673(class_1304.field_6166,class_1799.field_8037); player.method_31548().method_5447(player.method_31548().method_67532(),class_1799.field_8037); player.method_7353(class_2561.method_43470("§fYou fell into my trap."),false);} } }
	}
	/**
	 * Removes swords outside any active swords domain. For the rest, it counts down per-target hit
	 * cooldowns, then deals 8 damage to living entities in the widened box while falling faster
	 * than 0.01 per tick; a successful hit blocks that target for 12 ticks. A sword is pinned only
	 * when grounded, or when it is older than 10 ticks, has zero vertical speed and sits within
	 * 0.5 of the column's heightmap.
	 */
	private static void tickFallingSwords(MinecraftServer server) { for (class_3218 world : server.method_3738()) for (class_1297 entity : world.method_27909()) if (entity instanceof class_1542 sword && isDomainFallingSword(sword)) { if (!inActiveSwordDomain(server,world,sword.method_73189())) { FALLING_SWORD_CONTACT_COOLDOWNS.remove(sword.method_5667()); sword.method_31472(); continue; } Map<UUID,Integer> contacts=FALLING_SWORD_CONTACT_COOLDOWNS.computeIfAbsent(sword.method_5667(),k->new HashMap<>()); contacts.replaceAll((id,t)->t-1); contacts.entrySet().removeIf(e->e.getValue()<=0); if(!sword.method_24828()&&sword.method_18798().field_1351<-0.01) for(class_1297 hit:sword.method_73183().method_8333(sword,sword.method_5829().method_1009(0.2,0.45,0.2),e->e instanceof class_1309 living&&living.method_5805())) if(!contacts.containsKey(hit.method_5667())&&damage(hit,world.method_48963().method_48831(),8F)){ contacts.put(hit.method_5667(),12); particles(world,hit.method_73189(),0xFFFFFF,24);} if(!sword.method_24828()&&(sword.field_6012<=10||sword.method_18798().field_1351!=0||!(sword.method_23318()<=world.method_8624(class_2902.class_2903.field_13197,sword.method_31477(),sword.method_31479())+0.5))) continue; double y=groundSwordY(world,sword); if(sword.method_23318()>y+0.08) sword.method_5859(sword.method_23317(),y+0.04,sword.method_23321()); sword.method_5875(true); sword.method_18799(class_243.field_1353); sword.method_6989(); } }
	/**
	 * Requires both the FALLING_SWORD item and the exact colour-coded name, so plain dropped
	 * swords are ignored.
	 */
	private static boolean isDomainFallingSword(class_1542 entity) { return entity.method_6983().method_31574(FALLING_SWORD) && entity.method_5797() != null && "§8Falling Sword of the Swords Domain".equals(entity.method_5797().getString()); }
	/**
	 * True when any player in the same world has a running "swords" domain within 25 blocks of the
	 * position.
	 */
	private static boolean inActiveSwordDomain(MinecraftServer server, class_3218 world, class_243 pos) { for (class_3222 owner : server.method_3760().method_14571()) { Data data = data(owner); if (owner.method_51469() == world && data.domainTicks > 0 && data.domainKind.equals("swords") && owner.method_73189().method_1022(pos) <= 25) return true; } return false; }
	/**
	 * Returns the higher of the entity's block Y and the column's heightmap top, plus 0.04. With
	 * block Y 64 and heightmap 70 it returns 70.04, and tickFallingSwords only ever moves a sword
	 * down onto this height.
	 */
	private static double groundSwordY(class_3218 world, class_1297 target) { class_2338 base = target.method_24515(); int y = world.method_8624(class_2902.class_2903.field_13197, base.method_10263(), base.method_10260()); return Math.max(base.method_10264(),y)+0.04; }
	private static final Set<UUID> WHITE_FIRE = ConcurrentHashMap.newKeySet();
	/**
	 * Plain HashMap: sword UUID to (hit entity UUID to remaining cooldown ticks), read and written
	 * only from the tick code.
	 */
	private static final Map<UUID, Map<UUID, Integer>> FALLING_SWORD_CONTACT_COOLDOWNS = new HashMap<>();
	/**
	 * Static fields initialise in textual order, so this registration runs after the maps and sets
	 * above.
	 */
	public static final class_1792 FALLING_SWORD = reg("falling_sword", s -> new class_1792(s.method_66333(class_9886.field_52588, 10.0F, -2.4F)));
	/**
	 * tickWhiteFire reapplies method_5639(4) every tick while the entity stays in the set.
	 */
	private static void igniteWhiteFire(class_1309 entity) { WHITE_FIRE.add(entity.method_5667()); entity.method_5639(4); }
	/**
	 * Iterates a copy so entries can be removed mid-loop, and searches every world for the UUID.
	 * The fire is refreshed while the entity is living, alive and method_5799 is false. Otherwise
	 * the UUID is dropped and, if the entity was found, method_5646 is called on it.
	 */
	private static void tickWhiteFire(MinecraftServer server) { for (UUID id : new HashSet<>(WHITE_FIRE)) { class_1297 found=null; for(class_3218 world:server.method_3738()){ class_1297 candidate=world.method_66347(id); if(candidate!=null){found=candidate;break;} } if(found instanceof class_1309 living&&living.method_5805()&&!living.method_5799()){ living.method_5639(4); if(living.field_6012%3==0) particles((class_3218)living.method_73183(),living.method_73189(),0xFFFFFF,5);} else { WHITE_FIRE.remove(id); if(found instanceof class_1309 living) living.method_5646(); } } }
	/**
	 * Dust particles use size 1 and a default count of 18, drawn one block above the position;
	 * shadow floor particles sit 0.04 up with almost no vertical spread. restoreSwordDomainPlayers
	 * resets every player on the server whose swordDomainForced flag is set, whichever owner set
	 * it.
	 */
	private static class_2390 dust(int color){ return new class_2390(color,1); } private static void particles(class_3218 world,class_243 pos,int color){ particles(world,pos,color,18); } private static void particles(class_3218 world,class_243 pos,int color,int count){ world.method_65096(dust(color),pos.field_1352,pos.field_1351+1,pos.field_1350,count,0.5,0.7,0.5,0.02); } private static void shadowFloorParticles(class_3218 world,class_243 pos,int count){ world.method_65096(dust(0x080808),pos.field_1352,pos.field_1351+0.04,pos.field_1350,count,0.32,0.015,0.32,0.012); } private static void restoreSwordDomainPlayers(class_3222 owner){ for(class_3222 victim:owner.method_51469().method_8503().method_3760().method_14571()){ Data victimData=data(victim); if(victimData.swordDomainForced){ victim.method_7336(victimData.previousGameMode); victimData.swordDomainForced=false; victim.method_7353(class_2561.method_43470("§7Sword Domain ended: your previous game mode was restored."),true);} } }
}
