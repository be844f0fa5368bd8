package com.galnolio.shadow_slave;

import java.util.ArrayDeque;
import java.util.Collections;
import java.util.Deque;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.fabricmc.api.ModInitializer;
import net.minecraft.class_1268;
import net.minecraft.class_1293;
import net.minecraft.class_1294;
import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1304;
import net.minecraft.class_1308;
import net.minecraft.class_1309;
import net.minecraft.class_1313;
import net.minecraft.class_1531;
import net.minecraft.class_1753;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1829;
import net.minecraft.class_1834;
import net.minecraft.class_1887;
import net.minecraft.class_1893;
import net.minecraft.class_2378;
import net.minecraft.class_238;
import net.minecraft.class_243;
import net.minecraft.class_2561;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_6880;
import net.minecraft.class_7924;
import net.minecraft.class_9304;
import net.minecraft.class_9334;

public final class ShadowSlaveMod implements ModInitializer {
	private static final Map<UUID, Map<String, Integer>> CDS = new ConcurrentHashMap<>();
	private static final Map<UUID, Integer> WCD = new ConcurrentHashMap<>();
	private static final Map<UUID, Map<String, Deque<Integer>>> FLAME_USES = new ConcurrentHashMap<>();
	private static final Map<UUID, Set<Integer>> TRIAL_MOBS = new ConcurrentHashMap<>();
	private static final Map<UUID, Integer> TRIAL_SHADOW = new ConcurrentHashMap<>();
	private static final Map<UUID, Integer> TRIAL_START_TICK = new ConcurrentHashMap<>();
	private static final Map<UUID, Integer> TRIAL_REINFORCEMENT_WAVE = new ConcurrentHashMap<>();
	private static final Map<UUID, UUID> GUARDIANS = new ConcurrentHashMap<>();
	private static final Map<UUID, Integer> GUARDIAN_TTL = new ConcurrentHashMap<>();

	public static final class_1792 SHADOW_LANTERN = reg("shadow_lantern", new class_1792(new class_1792.class_1793().method_7889(1)));
	public static final class_1792 LONG_SWORD = reg("long_sword", new class_1829(class_1834.field_8923, new class_1792.class_1793().method_57348(class_1829.method_57394(class_1834.field_8923, 10, -2.8F))));
	public static final class_1792 FLAME_SWORD = reg("flame_sword", new class_1829(class_1834.field_8923, new class_1792.class_1793().method_57348(class_1829.method_57394(class_1834.field_8923, 10, -2.2F))));
	public static final class_1792 FLYING_RAPIER = reg("flying_rapier", new class_1829(class_1834.field_8923, new class_1792.class_1793().method_57348(class_1829.method_57394(class_1834.field_8923, 10, -1.6F))));
	public static final class_1792 GLASS_MIRROR = reg("glass_mirror", new MirrorWeaponItem(new class_1792.class_1793().method_7889(1)));
	public static final class_1792 SOUL_RAPER = reg("soul_raper", new class_1829(class_1834.field_22033, new class_1792.class_1793().method_57348(class_1829.method_57394(class_1834.field_22033, 10, -2.4F))));
	public static final class_1792 KAI_BOW = reg("kai_bow", new class_1753(new class_1792.class_1793().method_7895(768)));
	public static final class_1792 SILVER_ARROW = reg("silver_arrow", new class_1792(new class_1792.class_1793().method_7889(64)));

	private static void attackBox(class_3222 player, class_243 center, double radius, float damage) {
		class_3218 world = (class_3218) player.method_37908();
		for (class_1297 entity : world.method_8333(player, new class_238(center, center).method_1014(radius), z -> z instanceof class_1309 && z.method_5805() && z != player)) {
			if (entity instanceof class_1309 living) {
				Data state = data(player);
				// While a domain is active, damage is halved, and under the "prediction" domain it
				// is zero, so no hit is sent.
				float dealt = state.domainTicks > 0 ? (state.domainKind.equals("prediction") ? 0F : damage * .5F) : damage;
				if (dealt > 0F) living.method_5643(player.method_48923().method_48802(player), dealt);
			}
		}
	}

	private static void slash(class_3222 player, String ability) {
		class_3218 world = (class_3218) player.method_37908();
		class_243 origin = player.method_33571();
		class_243 dir = player.method_5828(1F);
		// Five points at 0.7 to 3.5 blocks along the look direction, alternately raised 0.35 and
		// lowered 0.15. An entity inside several of these boxes is passed to attackBox once per
		// box.
		for (int i = 1; i <= 5; i++) {
			class_243 point = origin.method_1019(dir.method_1021(i * .7)).method_1031(0, i % 2 == 0 ? .35 : -.15, 0);
			particles(world, point, 0xFFFFFF, 5);
			attackBox(player, point, 1.15, ability.equals("sword_lunge") ? 9F : 6F);
		}
		player.method_23667(class_1268.field_5808, true);
	}

	private static void wingParticles(class_3218 world, class_3222 player) {
		class_243 base = player.method_19538().method_1031(0, 1.15, 0);
		// The two sides bob 0.18 blocks on sine waves one radian apart, and flash white every
		// sixth tick.
		class_243 left = base.method_1031(-0.75, Math.sin(player.field_6012 * 0.18) * 0.18, 0), right = base.method_1031(0.75, Math.sin(player.field_6012 * 0.18 + 1.0) * 0.18, 0);
		particles(world, left, player.field_6012 % 6 == 0 ? 0xFFFFFF : 0x9ED8FF, 5);
		particles(world, right, player.field_6012 % 6 == 0 ? 0xFFFFFF : 0x9ED8FF, 5);
		particles(world, base.method_1031(0, 0.35, 0), 0xFFFFFF, 2);
	}

	private static int cooldown(class_3222 player, String ability) {
		// Returns the remaining ticks, or 0 when the ability was never used or has expired.
		return Math.max(0, CDS.getOrDefault(player.method_5667(), Collections.emptyMap()).getOrDefault(ability, 0) - player.field_6012);
	}

	private static int use(class_3222 player, String ability) {
		Data state = data(player);
		// Fire or flame aspect adds 20 strain per use, capped at 240; Flame Wave is exempt from
		// both strain and the use window.
		if ((state.aspect.equals("fire") || state.aspect.equals("flame")) && !ability.equals("flame_wave")) {
			state.flameStrain = Math.min(240, state.flameStrain + 20);
			Map<String, Deque<Integer>> byAbility = FLAME_USES.computeIfAbsent(player.method_5667(), k -> new ConcurrentHashMap<>());
			// All non-Flame-Wave abilities share the single "all" deque, so the limit is per
			// player, not per ability.
			Deque<Integer> uses = byAbility.computeIfAbsent("all", k -> new ArrayDeque<>());
			// Only uses within the last 340 ticks count toward the flaw
			while (!uses.isEmpty() && player.field_6012 - uses.peekFirst() > 340) uses.removeFirst();
			// The check runs before this use is recorded, so the penalty lands on the seventh use
			// inside 340 ticks (17 seconds at the 20 ticks per second used elsewhere). The use
			// still goes ahead.
			if (uses.size() >= 6) {
				player.method_5643(player.method_48923().method_48813(), 4.0F);
				player.method_7353(class_2561.method_43470("§cFlame Flaw: using non-Flame-Wave abilities more than six times in 17 seconds burns two hearts."), true);
			}
			uses.addLast(player.field_6012);
		}
		// Cooldown lengths in ticks, for example 600 is 30 seconds and 3600 is three minutes.
		int ticks = switch (ability) {
			case "shadow_binding" -> 600;
			case "mirror_realm", "absolute_blade", "incarnation" -> 400;
			case "body_theft", "solar_burst" -> 200;
			case "fate_rewrite" -> 3600;
			default -> 100;
		};
		// Stores the tick at which the ability becomes ready again, not a duration; cooldown()
		// subtracts the current tick from it.
		CDS.computeIfAbsent(player.method_5667(), k -> new ConcurrentHashMap<>()).put(ability, player.field_6012 + ticks);
		// Always returns 1, even when the flame penalty was applied.
		return 1;
	}

	private static int weapon(class_3222 player, String name) {
		Data data = data(player);
		if (data.level < 12) return fail(player, "Custom weapons unlock at level 12.");
		// "auto" resolves to the player's aspect; an aspect with no case below, such as "none",
		// yields "Unknown weapon."
		String requested = name.toLowerCase(Locale.ROOT);
		if (requested.equals("auto")) requested = data.aspect;
		class_1792 selected = switch (requested) {
			case "shadow", "lantern" -> SHADOW_LANTERN;
			case "swords", "sword" -> LONG_SWORD;
			case "fire", "flame" -> FLAME_SWORD;
			case "rapier", "prediction", "flying_rapier" -> FLYING_RAPIER;
			case "glass", "mirror" -> GLASS_MIRROR;
			case "soul", "soul_raper" -> SOUL_RAPER;
			case "bow", "kai_bow", "voice" -> KAI_BOW;
			default -> null;
		};
		if (selected == null) return fail(player, "Unknown weapon.");
		// The remaining ticks are shown in seconds, for example 50 ticks as "2.5s".
		if (selected == SHADOW_LANTERN && Math.max(0, WCD.getOrDefault(player.method_5667(), 0) - player.field_6012) > 0) return fail(player, "Shadow Lantern cooldown: " + Math.max(0, WCD.getOrDefault(player.method_5667(), 0) - player.field_6012) / 20.0 + "s");
		int cost = selected == FLYING_RAPIER ? 80 : selected == SHADOW_LANTERN ? 20 : selected == GLASS_MIRROR ? 50 : 10;
		// Essence is checked before it is taken, so a failed request costs nothing.
		if (data.essence < cost) return fail(player, "Not enough Soul Essence.");
		data.essence -= cost;
		if (selected == SHADOW_LANTERN) {
			// The lantern's 200-tick cooldown starts only after payment succeeds.
			WCD.put(player.method_5667(), player.field_6012 + 200);
			for (class_1297 target : player.method_37908().method_8333(player, player.method_5829().method_1014(8), z -> z instanceof class_1309 && z != player && z.method_5805()))
				if (target instanceof class_1309 living) {
					living.method_6092(new class_1293(class_1294.field_5919, 70, 0, false, false, true));
					particles((class_3218) player.method_37908(), living.method_19538(), 0x111111, 12);
				}
		}
		class_1799 granted = new class_1799(selected);
		if (selected == KAI_BOW) applyKaiBowPower(granted, player);
		player.method_7270(granted);
		if (selected == SILVER_ARROW) {
			UUID previous = GUARDIANS.remove(player.method_5667());
			if (previous != null) for (class_1297 old : player.method_37908().method_8333(player, player.method_5829().method_1014(24), q -> q.method_5667().equals(previous))) old.method_31472();
			class_1531 guardian = new class_1531(player.method_37908(), player.method_23317() + 1, player.method_23318() + 1, player.method_23321() + 1);
			guardian.method_5648(true);
			guardian.method_5684(false);
			guardian.method_5875(true);
			guardian.method_5665(class_2561.method_43470("§fSilver Arrow Guardian"));
			guardian.method_5673(class_1304.field_6173, new class_1799(SILVER_ARROW));
			player.method_37908().method_8649(guardian);
			GUARDIANS.put(player.method_5667(), guardian.method_5667());
			GUARDIAN_TTL.put(player.method_5667(), 1200);
			player.method_7353(class_2561.method_43470("§cPrediction weapon summoned: the Silver Arrow Guardian will pursue the last entity you hit."), true);
		}
		particles((class_3218) player.method_37908(), player.method_19538(), selected == GLASS_MIRROR ? 0x99DDFF : selected == SHADOW_LANTERN ? 0x111111 : 0xFFFFFF, 32);
		return 1;
	}

	private static void applyKaiBowPower(class_1799 stack, class_3222 player) {
		class_2378<class_1887> enchantments = player.method_5682().method_30611().method_30530(class_7924.field_41265);
		// orElseThrow throws if the registry has no entry for this enchantment, and the bow is
		// then not granted.
		class_6880.class_6883<class_1887> power = enchantments.method_40264(class_1893.field_9103).orElseThrow();
		class_9304.class_9305 builder = new class_9304.class_9305(class_9304.field_49385);
		builder.method_57547(power, 5);
		stack.method_57379(class_9334.field_49633, builder.method_57549());
		stack.method_57379(class_9334.field_49631, class_2561.method_43470("Kai's Enhanced Bow · Power V · Long Range"));
	}

	private static boolean isAwakened(Data data) {
		// Any aspect other than "none" counts as awakened, except "shadow", which also needs level
		// 5.
		return !data.aspect.equals("none") && (!data.aspect.equals("shadow") || data.level >= 5);
	}

	private static void tickTrialReinforcements(class_3222 player) {
		Set<Integer> trial = TRIAL_MOBS.get(player.method_5667());
		Integer start = TRIAL_START_TICK.get(player.method_5667());
		// Nothing happens during the first 2400 ticks or when no trial is running.
		if (trial == null || start == null || !data(player).ascension || player.field_6012 - start < 2400) return;
		// One wave of reinforcements per 2400 ticks of trial time
		int wave = (player.field_6012 - start) / 2400;
		// The wave number is saved before anything spawns, so each wave spawns once. If several
		// waves are skipped between calls, only one batch of ten spawns.
		int previous = TRIAL_REINFORCEMENT_WAVE.getOrDefault(player.method_5667(), 0);
		if (wave <= previous) return;
		TRIAL_REINFORCEMENT_WAVE.put(player.method_5667(), wave);
		class_3218 world = (class_3218) player.method_37908();
		// Reinforcements always gather around the fixed point (200, 64, 0), wherever the player
		// is.
		int cx = 200, cz = 0, y = 64;
		class_1299<?>[] types = {class_1299.field_6051, class_1299.field_6137, class_1299.field_6079, class_1299.field_6071, class_1299.field_6123};
		// The seed comes from the player's UUID and the wave number, so a given player and wave
		// always get the same mob types and positions.
		Random random = new Random(player.method_5667().getLeastSignificantBits() + wave);
		// Up to ten spawns; a created entity that is not a class_1308 is skipped, so a wave can
		// hold fewer.
		for (int i = 0; i < 10; i++) {
			class_1297 ent = types[random.nextInt(types.length)].method_5883(world);
			if (ent instanceof class_1308 mob) {
				double angle = random.nextDouble() * Math.PI * 2.0;
				// Spawns fall in a ring 10 to 22 blocks from the centre.
				double radius = 10.0 + random.nextDouble() * 12.0;
				mob.method_5808(cx + 0.5 + Math.cos(angle) * radius, y, cz + 0.5 + Math.sin(angle) * radius, random.nextFloat() * 360F, 0F);
				mob.method_5665(class_2561.method_43470("§cTrial Reinforcement"));
				mob.method_5880(false);
				world.method_8649(mob);
			}
		}
		bossNotice(player, class_2561.method_43470("§cThe trial has lasted 2 minutes. Ten additional foes have entered the arena to keep the fight moving; they do not change the 67-foe requirement."), 100);
	}

	private static void tickTrialShadow(class_3222 player) {
		Integer id = TRIAL_SHADOW.get(player.method_5667());
		if (id == null) return;
		class_1297 entity = ((class_3218) player.method_37908()).method_8469(id);
		// If the shadow is gone, the TRIAL_SHADOW entry stays but is ignored.
		if (!(entity instanceof class_1531 shadow) || !shadow.method_5805()) return;
		class_243 offset = player.method_19538().method_1020(shadow.method_19538());
		// A far shadow moves 0.18 per tick toward the player; a near one deals 4 damage every 10
		// ticks.
		if (offset.method_1027() > 3.0) {
			shadow.method_18799(offset.method_1029().method_1021(0.18));
			shadow.method_5784(class_1313.field_6308, shadow.method_18798());
		} else if (player.field_6012 % 10 == 0) player.method_5643(player.method_48923().method_48812(shadow), 4F);
		if (player.field_6012 % 60 == 0) {
			// Every 60 ticks one of three outcomes is picked with equal odds.
			int roll = player.method_59922().method_43048(3);
			if (roll == 0) player.method_6092(new class_1293(class_1294.field_5909, 40, 1, false, false, true));
			else if (roll == 1) player.method_6092(new class_1293(class_1294.field_5911, 60, 1, false, false, true));
			else player.method_5643(player.method_48923().method_48831(), 6F);
			particles((class_3218) player.method_37908(), shadow.method_19538(), 0x221144, 35);
		}
	}
}
