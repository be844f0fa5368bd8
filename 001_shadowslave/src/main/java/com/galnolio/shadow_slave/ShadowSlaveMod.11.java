package com.galnolio.shadow_slave;
import java.util.Deque;
import java.util.EnumMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.fabricmc.api.ModInitializer;
import net.minecraft.class_1293;
import net.minecraft.class_1294;
import net.minecraft.class_1297;
import net.minecraft.class_1304;
import net.minecraft.class_1309;
import net.minecraft.class_1322;
import net.minecraft.class_1738;
import net.minecraft.class_1740;
import net.minecraft.class_1741;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_1819;
import net.minecraft.class_1856;
import net.minecraft.class_1934;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_2378;
import net.minecraft.class_239;
import net.minecraft.class_243;
import net.minecraft.class_2487;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3417;
import net.minecraft.class_3489;
import net.minecraft.class_3959;
import net.minecraft.class_3965;
import net.minecraft.class_5134;
import net.minecraft.class_5321;
import net.minecraft.class_6880;
import net.minecraft.class_7923;
import net.minecraft.class_7924;
import net.minecraft.class_9274;
import net.minecraft.class_9285;
import net.minecraft.class_9334;

public final class ShadowSlaveMod implements ModInitializer {
	private final static class Data {
		/**
		 * Essence starts at 100, the cap shown while not transcended. Aspect "none" means not yet
		 * awakened, and an empty shadowCode means no code has been generated yet.
		 */
		UUID id; int level=1,xp,swordXp,swordMastery=0,parryUntil,cutCharge; double essence=100; String aspect="none", shadowCode=""; int bookStart, flameStrain; boolean bookIssued; double shadowX,shadowY,shadowZ; UUID shadowAttackTarget; int shadowAttackTicks; boolean shadowMoving;
		boolean ascension,transcended,manifest,incarnation,shadowSight,wraith,perfectShot,dreaming; int nightmare=1, corruption, wingsTicks, dangerCooldown, domainTicks; double weaponEssence; boolean domainVoice,swordDomainForced,previousAllowFlying,previousFlying; class_1934 previousGameMode=class_1934.field_9215; String domainKind="shadow";
		Data(){} Data(UUID i){id=i;}
	}

	/**
	 * The Dream dimension key. Entering and leaving compare the player's current world against it.
	 */
	private final static class_5321<class_1937> DREAM_WORLD = class_5321.method_29179(class_7924.field_41223, class_2960.method_60655("shadow_slave", "dream_world"));
	/**
	 * Return points are held only in memory and are never written by writePlayerData, so after a
	 * restart leaveDream uses its fallback.
	 */
	private final static Map<UUID, class_3218> DREAM_RETURN_WORLD = new ConcurrentHashMap<>();
	private final static Map<UUID, class_243> DREAM_RETURN_POS = new ConcurrentHashMap<>();

	private final static Map<UUID,Data>DATA=new ConcurrentHashMap<>();
	private final static Map<UUID,Map<String,Integer>>CDS=new ConcurrentHashMap<>();
	private final static Map<UUID,Integer>WCD=new ConcurrentHashMap<>();
	/**
	 * For each player and ability name, a deque of use times in player ticks, oldest first.
	 * tickFlaws prunes it from the front.
	 */
	private final static Map<UUID,Map<String,Deque<Integer>>>FLAME_USES=new ConcurrentHashMap<>();
	private final static Map<UUID, Integer> KNIGHT_COOLDOWNS=new ConcurrentHashMap<>();
	/**
	 * This must stay above the item fields, because static fields initialise in order and the
	 * material has to be registered first.
	 */
	private static final class_6880<class_1741> KNIGHT_ARMOR_MATERIAL=registerKnightArmorMaterial();

	public static final class_1792 GLASS_HELMET=reg("glass_helmet",new GlassArmorItem(class_1738.class_8051.field_41934));
	public static final class_1792 GLASS_CHESTPLATE=reg("glass_chestplate",new GlassArmorItem(class_1738.class_8051.field_41935));
	public static final class_1792 GLASS_LEGGINGS=reg("glass_leggings",new GlassArmorItem(class_1738.class_8051.field_41936));
	public static final class_1792 GLASS_BOOTS=reg("glass_boots",new GlassArmorItem(class_1738.class_8051.field_41937));
	public static final class_1792 SHADOW_CODE_BOOK=reg("shadow_code_book",new class_1792(new class_1792.class_1793().method_7889(1)));
	public static final class_1792 GLASS_MIRROR=reg("glass_mirror",new MirrorWeaponItem(new class_1792.class_1793().method_7889(1)));
	public static final class_1792 WEAVER_MEMORY=reg("weaver_memory",new class_1792(new class_1792.class_1793().method_7889(1)));

	/**
	 * Walks 1 to 20 blocks along the look direction from the eye and stops at the first block
	 * whose name contains "glass". It returns the centre of the neighbouring block on the side the
	 * player faces, or null if nothing matches within range.
	 */
	private static class_243 findGlass(class_3218 w,class_3222 p){class_243 s=p.method_33571(),d=p.method_5828(1);for(int i=1;i<=20;i++){class_2338 b=class_2338.method_49638(s.method_1019(d.method_1021(i)));if(w.method_8320(b).method_26204().method_9518().getString().toLowerCase().contains("glass"))return class_243.method_24955(b.method_10093(p.method_5735()));}return null;}
	private static boolean glassSet(class_3222 p){return p.method_6118(class_1304.field_6169).method_31574(GLASS_HELMET)&&p.method_6118(class_1304.field_6174).method_31574(GLASS_CHESTPLATE)&&p.method_6118(class_1304.field_6172).method_31574(GLASS_LEGGINGS)&&p.method_6118(class_1304.field_6166).method_31574(GLASS_BOOTS);}

	private static void enterDream(class_3222 p) {
		Data d = data(p);
		// This check comes before the return point is recorded, so a refused entry leaves no stale
		// entry behind.
		if (!isAwakened(d)) { p.method_7353(class_2561.method_43470("§cOnly an Awakened may enter the Dream. Reach Core Level 5 or awaken an aspect."), true); return; }
		if (p.method_37908().method_27983().equals(DREAM_WORLD)) { p.method_7353(class_2561.method_43470("§dYou are already dreaming."), true); return; }
		class_3218 dream = p.method_5682().method_3847(DREAM_WORLD);
		if (dream == null) { p.method_7353(class_2561.method_43470("§cThe Dream World is unavailable."), true); return; }
		// The world and position are stored together, so leaveDream gets a position whenever it
		// gets a world.
		DREAM_RETURN_WORLD.put(p.method_5667(), (class_3218) p.method_37908());
		DREAM_RETURN_POS.put(p.method_5667(), p.method_19538());
		// The player keeps the same x and z and arrives at y 80.
		p.method_14251(dream, p.method_23317(), 80, p.method_23321(), p.method_36454(), p.method_36455());
		// Clamping repairs stored values below the valid range, such as a Nightmare of 0.
		d.dreaming = true; d.nightmare = Math.max(1, d.nightmare); d.corruption = Math.max(0, d.corruption);
		p.method_7353(class_2561.method_43470("§5You fall asleep and wake in the Dream. Nightmare " + roman(d.nightmare) + ". Use /dream leave at any time."), false);
	}

	private static void leaveDream(class_3222 p) {
		if (!p.method_37908().method_27983().equals(DREAM_WORLD)) { p.method_7353(class_2561.method_43470("§7You are not in the Dream."), true); return; }
		class_3218 w = DREAM_RETURN_WORLD.remove(p.method_5667());
		class_243 pos = DREAM_RETURN_POS.remove(p.method_5667());
		// With no recorded return, for example after a restart, the player goes to 0, 100, 0 in
		// the server's main world.
		if (w == null) { w = p.method_5682().method_30002(); pos = new class_243(0, 100, 0); }
		Data d = data(p);
		d.corruption = 0; // waking clears the Dream's corruption, but Nightmare persists
		d.dreaming = false;
		p.method_14251(w, pos.field_1352, pos.field_1351, pos.field_1350, p.method_36454(), p.method_36455());
		p.method_7353(class_2561.method_43470("§dYou wake from the Dream. Your corruption has been cleared, but Nightmare level persists."), false);
	}

	private static void tickFlaws(class_3222 p){
		Data d=data(p); if(p.method_7337())return;
		if(d.aspect.equals("soul")&&d.essence<=0){p.method_7353(class_2561.method_43470("§4Your Soul Essence is empty. Your soul fails."),true);p.method_5768();return;}
		// 340 ticks is 17 seconds at 20 ticks per second, the window named in the fire flaw text.
		// "flame" is treated the same as "fire" here and in flawDescription.
		if(d.aspect.equals("fire")||d.aspect.equals("flame")){if(d.flameStrain>0)d.flameStrain--;FLAME_USES.computeIfPresent(p.method_5667(),(id,by)->{by.values().forEach(uses->{while(!uses.isEmpty()&&p.field_6012-uses.peekFirst()>340)uses.removeFirst();});return by;});}
		// The effects last 25 ticks and are reapplied every tick, so they fade about a second
		// after the condition ends. Amplifier 2 is level III, 1 is II and 0 is I. For prediction,
		// 784 is 28 squared, compared against a squared distance within a 32-block search box. The
		// shadow code is six uppercase characters from a random UUID, created once and then saved.
		if(d.aspect.equals("swords") && !p.method_6047().method_31573(class_3489.field_42611) && !p.method_6079().method_31573(class_3489.field_42611))p.method_6092(new class_1293(class_1294.field_5911,25,2,false,false,true));if(d.aspect.equals("glass")){boolean glass=true;for(class_1799 st:p.method_5661())if(!st.method_7960()&&!st.method_31574(GLASS_HELMET)&&!st.method_31574(GLASS_CHESTPLATE)&&!st.method_31574(GLASS_LEGGINGS)&&!st.method_31574(GLASS_BOOTS))glass=false;if(!glass)p.method_6092(new class_1293(class_1294.field_5911,25,0,false,false,true));}if(d.aspect.equals("prediction"))for(class_1297 e:p.method_37908().method_8333(p, p.method_5829().method_1014(32), z->z instanceof class_1309&&z!=p&&z.method_5851()&&z.method_5858(p)>784))e.method_5834(false);if(d.aspect.equals("voice")){class_3965 up=p.method_37908().method_17742(new class_3959(p.method_33571(),p.method_33571().method_1031(0,3,0),class_3959.class_3960.field_17558,class_3959.class_242.field_1348,p));if(up.method_17783()==class_239.class_240.field_1332){p.method_6092(new class_1293(class_1294.field_5911,25,1,false,false,true));p.method_6092(new class_1293(class_1294.field_5909,25,1,false,false,true));}}if(d.aspect.equals("shadow")){if(d.shadowCode.isEmpty())d.shadowCode=UUID.randomUUID().toString().substring(0,6).toUpperCase(Locale.ROOT);
		boolean has=false;for(int i=0;i<p.method_31548().method_5439();i++)if(p.method_31548().method_5438(i).method_31574(SHADOW_CODE_BOOK)){has=true;break;}
		// 6000 ticks is five minutes. While the book is held, the method returns before the grant
		// step below, so no second copy is issued.
		if(has){d.bookIssued=true;if(d.bookStart<=0)d.bookStart=p.field_6012;if(p.field_6012-d.bookStart>=6000){p.method_7353(class_2561.method_43470("§8The Shadow Code Book remained in your inventory for five minutes."),true);p.method_5768();}return;}
		// The timer resets whenever the book is absent. Because bookIssued is never cleared, the
		// book is only granted once per player.
		d.bookStart=0;if(!d.bookIssued){class_1799 book=new class_1799(SHADOW_CODE_BOOK);book.method_57379(class_9334.field_49631,class_2561.method_43470("§8Shadow Code: §f"+d.shadowCode));p.method_7270(book);d.bookIssued=true;p.method_7353(class_2561.method_43470("§8Shadow Code Book granted. Its timer resets whenever it leaves your inventory."),false);}}
	}

	private static void tickDream(class_3222 p) {
		Data d = data(p);
		if (!p.method_37908().method_27983().equals(DREAM_WORLD)) return;
		if (p.field_6012 % 20 == 0) ((class_3218) p.method_37908()).method_27910(0, 1200, false, true);
		// Corruption rises once a minute of player age spent in the Dream, and every third point
		// raises Nightmare, capped at 5. For example, six minutes gives corruption 6, and
		// Nightmare goes from 1 to 3.
		if (p.field_6012 % 1200 == 0) {
			d.corruption++;
			if (d.corruption % 3 == 0) d.nightmare = Math.min(5, d.nightmare + 1);
			p.method_7353(class_2561.method_43470("§8Whispers coil through the Dream. Corruption " + d.corruption + " · Nightmare " + roman(d.nightmare)), true);
		}
		if (p.field_6012 % 200 == 0) {
			String[] domains = {"The Drowned Forest", "The Forgotten Citadel", "The Sunken Expanse", "The Crimson Wastes", "The Hollow Mountain"};
			// The int casts truncate toward zero, so the band from -255 to 255 all counts as 0.
			// floorMod keeps negative sums in range. For example, x 300 and z -600 give 1 + -2 =
			// -1, which maps to index 4, "The Hollow Mountain".
			String domain = domains[Math.floorMod((int) p.method_23317() / 256 + (int) p.method_23321() / 256, domains.length)];
			p.method_7353(class_2561.method_43470("§5Dream Domain: §f" + domain), true);
			if (d.nightmare >= 3) p.method_6092(new class_1293(class_1294.field_38092, 30, 0, false, false, true));
		}
	}

	private static String roman(int n) { return new String[]{"", "I", "II", "III", "IV", "V"}[Math.max(1, Math.min(5, n))]; }
	/**
	 * The aspect is chosen at random from six and only when none is held. One item is taken from
	 * the main hand.
	 */
	private static void awaken(class_3222 p){Data x=data(p);if(!x.aspect.equals("none")){p.method_7353(class_2561.method_43470("§cYou can only hold one aspect."),true);return;}String[]a={"fire","prediction","swords","glass","soul","voice"};x.aspect=a[p.method_59922().method_43048(a.length)];p.method_6047().method_7934(1);p.method_7353(class_2561.method_43470("§dAwakened "+x.aspect+"."),false);}
	/**
	 * This clears every per-player cooldown map and both item cooldowns. Level, aspect and essence
	 * are not touched.
	 */
	private static void clearCooldownState(class_3222 p){UUID id=p.method_5667();CDS.remove(id);WCD.remove(id);FLAME_USES.remove(id);KNIGHT_COOLDOWNS.remove(id);p.method_7357().method_7900(GLASS_MIRROR);p.method_7357().method_7900(WEAVER_MEMORY);Data d=data(p);d.parryUntil=0;d.cutCharge=0;d.shadowAttackTicks=0;d.dangerCooldown=0;d.domainTicks=0;}
	private static void resetCooldowns(class_3222 p){clearCooldownState(p);p.method_7353(class_2561.method_43470("§aAll ability, weapon, and Glass Mirror cooldowns reset."),true);}

	private static void showAspectStatus(class_3222 p){Data d=data(p);p.method_7353(class_2561.method_43470("§dAspect: §f"+d.aspect+" §7Core Level "+d.level+" ("+(isAwakened(d)?"Awakened":"Unawakened")+") §bSoul Essence: "+Math.round(d.essence)+"/"+(d.transcended?500:100)),false);p.method_7353(class_2561.method_43470("§cFlaw: §f"+flawDescription(d.aspect)),false);if(d.aspect.equals("none"))return;p.method_7353(class_2561.method_43470("§6Domain: §f"+domainFor(d.aspect)+" §7— "+domainDescription(d.aspect)),false);p.method_7353(class_2561.method_43470("§6Custom wheel abilities:"),false);for(String power:wheelPowers(d.aspect))p.method_7353(class_2561.method_43470("§b• §f"+power+" §7— "+powerDescription(power)),false);}
	private static String flawDescription(String aspect){return switch(aspect.equals("flame")?"fire":aspect){case"fire"->"Using one ability more than six non-Flame-Wave abilities in 17 seconds burns two hearts on the seventh use.";case"prediction"->"You cannot see entities 28 blocks or farther away.";case"swords"->"Weakness III when you are not holding a sword.";case"glass"->"You may only wear glass armor; non-glass armor gives Weakness.";case"soul"->"You die when Soul Essence reaches zero.";case"shadow"->"The Shadow Code Book kills you after five continuous minutes in your inventory; leaving it out resets the timer, and entering its code kills you.";case"voice"->"Being under a solid block gives Weakness II and Slowness II.";default->"No Aspect flaw until an Aspect is awakened.";};}
	private static void showAspectAbilities(class_3222 p){showAspectStatus(p);}
	/**
	 * The keys must match readPlayerData. Dreaming, cooldowns and return points are not saved.
	 */
	public static void writePlayerData(class_3222 p,class_2487 n){Data d=data(p);n.method_10582("ShadowAspect",d.aspect);n.method_10569("ShadowLevel",d.level);n.method_10569("ShadowXp",d.xp);n.method_10569("ShadowSwordXp",d.swordXp);n.method_10569("ShadowSwordMastery",d.swordMastery);n.method_10549("ShadowEssence",d.essence);n.method_10556("ShadowAscension",d.ascension);n.method_10556("ShadowTranscended",d.transcended);n.method_10556("ShadowManifest",d.manifest);n.method_10556("ShadowIncarnation",d.incarnation);n.method_10556("ShadowShadowSight",d.shadowSight);n.method_10556("ShadowWraith",d.wraith);n.method_10556("ShadowPerfectShot",d.perfectShot);n.method_10569("ShadowNightmare",d.nightmare);n.method_10569("ShadowCorruption",d.corruption);n.method_10582("ShadowCode",d.shadowCode);n.method_10556("ShadowBookIssued",d.bookIssued);n.method_10569("ShadowFlameStrain",d.flameStrain);}
	/**
	 * A missing ShadowAspect tag means no saved data, so the defaults are kept. Level and
	 * Nightmare are floored at 1 so that an absent or zero tag stays valid.
	 */
	public static void readPlayerData(class_3222 p,class_2487 n){if(!n.method_10545("ShadowAspect"))return;Data d=data(p);d.aspect=n.method_10558("ShadowAspect");d.level=Math.max(1,n.method_10550("ShadowLevel"));d.xp=n.method_10550("ShadowXp");d.swordXp=n.method_10550("ShadowSwordXp");d.swordMastery=n.method_10550("ShadowSwordMastery");d.essence=n.method_10574("ShadowEssence");d.ascension=n.method_10577("ShadowAscension");d.transcended=n.method_10577("ShadowTranscended");d.manifest=n.method_10577("ShadowManifest");d.incarnation=n.method_10577("ShadowIncarnation");d.shadowSight=n.method_10577("ShadowShadowSight");d.wraith=n.method_10577("ShadowWraith");d.perfectShot=n.method_10577("ShadowPerfectShot");d.nightmare=Math.max(1,n.method_10550("ShadowNightmare"));d.corruption=n.method_10550("ShadowCorruption");d.shadowCode=n.method_10558("ShadowCode");d.bookIssued=n.method_10577("ShadowBookIssued");d.flameStrain=n.method_10550("ShadowFlameStrain");}
	private static int fail(class_3222 p,String s){p.method_7353(class_2561.method_43470("§c"+s),true);return 0;}
	private static Data data(class_3222 p){return DATA.computeIfAbsent(p.method_5667(), k->new Data());}

	// Registers the iron-repaired armor material used by the Knight armor.
	private static class_6880<class_1741> registerKnightArmorMaterial(){
		// Defense points for each armor type.
		var defense=new EnumMap<class_1738.class_8051,Integer>(class_1738.class_8051.class);defense.put(class_1738.class_8051.field_41937,2);defense.put(class_1738.class_8051.field_41936,5);defense.put(class_1738.class_8051.field_41935,6);defense.put(class_1738.class_8051.field_41934,2);defense.put(class_1738.class_8051.field_48838,5);
		class_1741 material=new class_1741(defense,9,class_3417.field_14862,()->class_1856.method_8091(class_1802.field_8620),List.of(new class_1741.class_9196(class_2960.method_60655("shadow_slave","knight_iron"))),1,0);
		return class_2378.method_47985(class_7923.field_48976,class_2960.method_60655("shadow_slave","knight_iron"),material);
	}

	private static final class KnightArmorItem extends class_1738{
		KnightArmorItem(class_1738.class_8051 type){super(KNIGHT_ARMOR_MATERIAL,type,new class_1792.class_1793());}
	}
	private static final class GlassArmorItem extends class_1738{
		GlassArmorItem(class_1738.class_8051 type){super(class_1740.field_7892,type,new class_1792.class_1793());}
		@Override public class_9285 method_7844(){
			// The modifier id includes the piece's type name so that each glass piece adds its own
			// +1 toughness.
			return super.method_7844().method_57484(class_5134.field_23725,new class_1322(class_2960.method_60655("shadow_slave","glass_toughness_"+method_48398().method_48400()),1,class_1322.class_1323.field_6328),class_9274.field_49224);
		}
	}
	private static final class MirrorWeaponItem extends class_1819{
		MirrorWeaponItem(class_1792.class_1793 settings){super(settings);}
		@Override public int method_7881(class_1799 stack,class_1309 user){return 60;}
	}
}
