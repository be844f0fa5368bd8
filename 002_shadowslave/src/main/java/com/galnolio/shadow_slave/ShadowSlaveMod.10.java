/*
 * Tracks per-player aspect powers, a Dream dimension and an awakening trial on top of the Data
 * record that data(p) returns, plus static ConcurrentHashMaps keyed by player UUID for return
 * points, cooldowns and flame-use timestamps. awaken arms a trial, tickAwakening carries it across
 * repeated calls, and finishAwakening copies awakeningAspect into aspect. enterDream and
 * leaveDream are a pair that share the DREAM_RETURN maps. tickDream and tickFlaws apply per-call
 * effects chosen by aspect and current world, and clearCooldownState wipes every cooldown map for
 * one UUID together with the Data timers.
 */
package com.galnolio.shadow_slave;
import java.util.Deque;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.fabricmc.api.ModInitializer;
import net.minecraft.class_1293;
import net.minecraft.class_1294;
import net.minecraft.class_1297;
import net.minecraft.class_1304;
import net.minecraft.class_1309;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1937;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_2388;
import net.minecraft.class_239;
import net.minecraft.class_2398;
import net.minecraft.class_243;
import net.minecraft.class_2561;
import net.minecraft.class_2680;
import net.minecraft.class_2902;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.class_3489;
import net.minecraft.class_3959;
import net.minecraft.class_3965;
import net.minecraft.class_5321;
import net.minecraft.class_6908;
import net.minecraft.class_7924;
import net.minecraft.class_8051;
import net.minecraft.class_9334;

public final class ShadowSlaveMod implements ModInitializer {
    /**
     * Key of the Dream world; enterDream, leaveDream and tickDream compare it with the player's
     * current world key to decide whether the player is dreaming.
     */
    private static final class_5321<class_1937> DREAM_WORLD = class_5321.method_29179(class_7924.field_41223,
            class_2960.method_60655("shadow_slave", "dream_world"));
    /**
     * Return world and return position are always put together by enterDream and removed together
     * by leaveDream, so either both entries exist for a UUID or neither does.
     */
    private static final Map<UUID, class_3218> DREAM_RETURN_WORLD = new ConcurrentHashMap<>();
    private static final Map<UUID, class_243> DREAM_RETURN_POS = new ConcurrentHashMap<>();
    private static final Map<UUID, Map<String, Integer>> CDS = new ConcurrentHashMap<>();
    private static final Map<UUID, Integer> WCD = new ConcurrentHashMap<>();
    /**
     * For each string key, a deque of field_6012 readings with the oldest first; tickFlaws trims
     * from the head only, so it relies on the readings being added in ascending order.
     */
    private static final Map<UUID, Map<String, Deque<Integer>>> FLAME_USES = new ConcurrentHashMap<>();
    private static final Map<UUID, Integer> KNIGHT_COOLDOWNS = new ConcurrentHashMap<>();

    /**
     * The four glass pieces are the exact items that glassSet and the glass branch of tickFlaws
     * compare worn stacks against.
     */
    public static final class_1792 GLASS_HELMET = reg("glass_helmet", s -> new class_1792(s.method_66332(GLASS_ARMOR_MATERIAL, class_8051.field_41934)));

    public static final class_1792 GLASS_CHESTPLATE = reg("glass_chestplate", s -> new class_1792(s.method_66332(GLASS_ARMOR_MATERIAL, class_8051.field_41935)));

    public static final class_1792 GLASS_LEGGINGS = reg("glass_leggings", s -> new class_1792(s.method_66332(GLASS_ARMOR_MATERIAL, class_8051.field_41936)));

    public static final class_1792 GLASS_BOOTS = reg("glass_boots", s -> new class_1792(s.method_66332(GLASS_ARMOR_MATERIAL, class_8051.field_41937)));

    /**
     * tickFlaws looks for this item in the inventory and hands out one copy whose name shows the
     * player's shadow code.
     */
    public static final class_1792 SHADOW_CODE_BOOK = reg("shadow_code_book", s -> new class_1792(s.method_7889(1)));

    public static final class_1792 GLASS_MIRROR = reg("glass_mirror", s -> new MirrorWeaponItem(s.method_7889(1)));

    public static final class_1792 WEAVER_MEMORY = reg("weaver_memory", s -> new class_1792(s.method_7889(1)));

    /**
     * Walks from s along d in whole steps from 1 to 20, floors each point to a block, and stops at
     * the first block whose lower-cased display name contains "glass". It returns the centre of
     * the neighbouring block in the method_5735 direction, or null when none of the 20 steps
     * matches. For example, a match at step 3 gives the block beside floor(s + 3d).
     */
    private static class_243 findGlass(class_3218 w, class_3222 p) {
        class_243 s = p.method_33571();
        class_243 d = p.method_5828(1);
        for (int i = 1; i <= 20; i++) {
            class_2338 b = class_2338.method_49638(s.method_1019(d.method_1021(i)));
            var cloud = w.method_8320(b);
            String blockName = cloud.method_26204().method_9518().getString().toLowerCase();
            if (blockName.contains("glass"))
                return class_243.method_24955(b.method_10093(p.method_5735()));
        }
        return null;
    }

    /**
     * Covers a disc of radius 25 around p, which is every column with dx²+dz² ≤ 625, about 1,960
     * columns. Each column gets one dust particle just above the method_8598 height. The block
     * type for the sparser particles comes from kind, and any kind not listed falls to the default
     * block.
     */
    private static void groundDomainParticles(class_3218 w, class_243 p, int color, String kind) {
        int radius = 25;
        for (int dx = -radius; dx <= radius; dx++) {
            for (int dz = -radius; dz <= radius; dz++) {
                if (dx * dx + dz * dz > radius * radius) continue;
                class_2338 column = class_2338.method_49637(p.field_1352 + dx, p.field_1351, p.field_1350 + dz);
                class_2338 ground = w.method_8598(class_2902.class_2903.field_13197, column);
                double px = ground.method_10263() + 0.5, py = ground.method_10264() + 0.04, pz = ground.method_10260() + 0.5;
                w.method_65096(dust(color), px, py, pz, 1, 0, 0, 0, 0);
                // Block particles only on a sparse subset of the columns
                if (((dx * 31 + dz) & 3) == 0) {
                    class_2680 state = switch (kind) {
                        case "shadow", "soul" -> class_2246.field_10540.method_9564();
                        case "flame" -> class_2246.field_10036.method_9564();
                        case "glass" -> class_2246.field_10033.method_9564();
                        default -> class_2246.field_10085.method_9564();
                    };
                    w.method_65096(new class_2388(class_2398.field_11217, state), px, py, pz, 1, 0, 0, 0, .01);
                }
            }
        }
    }

    /**
     * Needs all four glass pieces worn in their own slots; an empty slot fails here, although the
     * glass check in tickFlaws accepts one.
     */
    private static boolean glassSet(class_3222 p) {
        return p.method_6118(class_1304.field_6169).method_31574(GLASS_HELMET) && p.method_6118(class_1304.field_6174).method_31574(GLASS_CHESTPLATE)
                && p.method_6118(class_1304.field_6172).method_31574(GLASS_LEGGINGS) && p.method_6118(class_1304.field_6166).method_31574(GLASS_BOOTS);
    }

    /**
     * Checks run in a fixed order so that essence is spent only after every refusal has been ruled
     * out. The return point is stored before teleport, which lets leaveDream bring the player
     * back. Arrival keeps x and z, sets y to 80, and raises nightmare to at least 1.
     */
    private static void enterDream(class_3222 p) {
        Data d = data(p);
        if (d.ascension) {
            fail(p, "Finish your ascension trial before entering the Dream.");
            return;
        }
        if (!isAwakened(d)) {
            p.method_7353(class_2561.method_43470("\u00a7cComplete your Ender Ball awakening trial before entering the Dream."), true);
            return;
        }
        if (p.method_51469().method_27983().equals(DREAM_WORLD)) {
            p.method_7353(class_2561.method_43470("\u00a7dYou are already dreaming."), true);
            return;
        }
        class_3218 dream = p.method_51469().method_8503().method_3847(DREAM_WORLD);
        if (dream == null) {
            p.method_7353(class_2561.method_43470("§cThe Dream World is unavailable."), true);
            return;
        }
        if (!spendEssence(p, 2)) return;
        DREAM_RETURN_WORLD.put(p.method_5667(), p.method_51469());
        DREAM_RETURN_POS.put(p.method_5667(), p.method_73189());
        teleport(p, dream, p.method_23317(), 80, p.method_23321(), p.method_36454(), p.method_36455());
        d.dreaming = true;
        if (d.nightmare < 1) d.nightmare = 1;

        d.corruption = Math.max(0, d.corruption);
        p.method_7353(class_2561.method_43470("§5You fall asleep and wake in the Dream. Nightmare " + roman(d.nightmare) + ". Use /dream leave at any time."), false);
    }

    /**
     * Both return entries are removed here, so a second leave finds nothing. With no stored world
     * it falls back to method_30002 at (0, 100, 0). Corruption is reset but nightmare is left as
     * it is.
     */
    private static void leaveDream(class_3222 p) {
        if (!p.method_51469().method_27983().equals(DREAM_WORLD)) {
            p.method_7353(class_2561.method_43470("§7You are not in the Dream."), true);
            return;
        }
        class_3218 w = DREAM_RETURN_WORLD.remove(p.method_5667());
        class_243 pos = DREAM_RETURN_POS.remove(p.method_5667());
        if (w == null) {
            w = p.method_51469().method_8503().method_30002();
            pos = new class_243(0, 100, 0);
        }
        Data d = data(p);
        d.corruption = 0;
        d.dreaming = false;
        teleport(p, w, pos.field_1352, pos.field_1351, pos.field_1350, p.method_36454(), p.method_36455());
        p.method_7353(class_2561.method_43470("§dYou wake from the Dream. Your corruption has been cleared, but Nightmare level persists."), false);
    }

    /**
     * Runs the penalties for the current aspect on every call and skips everything while
     * method_68878 is true. The soul branch returns straight after calling method_5768, so no
     * other branch runs on that call.
     */
    private static void tickFlaws(class_3222 p) {
        Data d = data(p);
        if (p.method_68878()) return;
        if (d.aspect.equals("soul") && d.essence <= 0) {
            p.method_7353(class_2561.method_43470("§4Your Soul Essence is empty. Your soul fails."), true);
            p.method_5768(p.method_51469());
            return;
        }
        // flameStrain goes down by 1 per call and never below 0. Deque heads more than 340 older
        // than field_6012 are dropped: at 1000 a head of 650 goes (350), while 660 stays (exactly
        // 340). computeIfPresent does nothing for a player with no entry yet.
        if (d.aspect.equals("fire") || d.aspect.equals("flame")) {
            if (d.flameStrain > 0) d.flameStrain--;
            FLAME_USES.computeIfPresent(p.method_5667(), (id, by) -> {
                by.values().forEach(q -> {
                    while (!q.isEmpty() && p.field_6012 - q.peekFirst() > 340) q.removeFirst();
                });
                return by;
            });
        }
        // The effect has duration 25 and amplifier 2 and is re-applied on each call while neither
        // hand stack has tag field_42611, so it lasts only as long as that condition holds.
        if (d.aspect.equals("swords") && !p.method_6047().method_31573(class_3489.field_42611) && !p.method_6079().method_31573(class_3489.field_42611))
            p.method_6092(new class_1293(class_1294.field_5911, 25, 2, false, false, true));
        // Empty slots count as acceptable; a single non-glass item in any armour slot applies the
        // amplifier-0 effect.
        if (d.aspect.equals("glass")) {
            boolean glass = true;
            for (class_1799 st : List.of(p.method_6118(class_1304.field_6166), p.method_6118(class_1304.field_6172), p.method_6118(class_1304.field_6174), p.method_6118(class_1304.field_6169))) {
                if (!(st.method_7960() || st.method_31574(GLASS_HELMET) || st.method_31574(GLASS_CHESTPLATE) || st.method_31574(GLASS_LEGGINGS) || st.method_31574(GLASS_BOOTS))) {
                    glass = false;
                }
            }
            if (!glass) p.method_6092(new class_1293(class_1294.field_5911, 25, 0, false, false, true));
        }
        // The search box reaches 32 blocks along each axis, so its corners go beyond 45 blocks.
        // The squared-distance test, > 784 (28 blocks), is what actually selects the far living
        // entities that get method_5834(false).
        if (d.aspect.equals("prediction"))
            for (class_1297 e : p.method_51469().method_8333(p, p.method_5829().method_1014(32), z -> z instanceof class_1309 && z != p && z.method_5851() && z.method_5858(p) > 784))
                e.method_5834(false);
        if (d.aspect.equals("voice")) {
            // Casts a ray 3 blocks straight up from the eye position. Both effects are applied
            // only when the hit type is field_1332.
            class_3965 up = p.method_51469().method_17742(new class_3959(p.method_33571(), p.method_33571().method_1031(0, 3, 0), class_3959.class_3960.field_17558, class_3959.class_242.field_1348, p));
            if (up.method_17783() == class_239.class_240.field_1332) {
                p.method_6092(new class_1293(class_1294.field_5911, 25, 1, false, false, true));
                p.method_6092(new class_1293(class_1294.field_5909, 25, 1, false, false, true));
            }
        }
        if (d.aspect.equals("shadow")) {
            // The code is made once from the first six characters of a random UUID, upper-cased,
            // and is kept in Data afterwards.
            if (d.shadowCode.isEmpty())
                d.shadowCode = UUID.randomUUID().toString().substring(0, 6).toUpperCase(Locale.ROOT);
            boolean has = false;
            for (int i = 0; i < p.method_31548().method_5439(); i++)
                if (p.method_31548().method_5438(i).method_31574(SHADOW_CODE_BOOK)) { has = true; break; }
            // While the book is held, bookStart records the first field_6012 reading. method_5768
            // is called once the difference reaches 6000. The return skips the grant below.
            if (has) {
                d.bookIssued = true;
                if (d.bookStart <= 0) d.bookStart = p.field_6012;
                if (p.field_6012 - d.bookStart >= 6000) {
                    p.method_7353(class_2561.method_43470("§8The Shadow Code Book remained in your inventory for five minutes."), true);
                    p.method_5768(p.method_51469());
                }
                return;
            }
            // A missing book resets the timer. bookIssued is never cleared in this method, so a
            // book that leaves the inventory is not granted again here.
            d.bookStart = 0;
            if (!d.bookIssued) {
                class_1799 book = new class_1799(SHADOW_CODE_BOOK);
                book.method_57379(class_9334.field_49631, class_2561.method_43470("§8Shadow Code: §f" + d.shadowCode));
                p.method_7270(book);
                d.bookIssued = true;
                p.method_7353(class_2561.method_43470("§8Shadow Code Book granted. Its timer resets whenever it leaves your inventory."), false);
            }
        }
    }


    /**
     * Does nothing outside the Dream. The modulo checks on field_6012 set the cadence: world call
     * every 20, corruption every 1200, domain message every 200, and the field_38092 effect every
     * 6000 once nightmare is 3 or more.
     */
    private static void tickDream(class_3222 p) {
        Data d = data(p);
        if (p.method_51469().method_27983().equals(DREAM_WORLD)) {
            if (p.field_6012 % 20 == 0) p.method_51469().method_27910(0, 1200, false, true);
            if (p.field_6012 % 1200 == 0) {
                d.corruption++;
                // Every third corruption point raises nightmare by one, capped at 5; for example,
                // corruption going from 5 to 6 takes nightmare from 2 to 3.
                if (d.corruption % 3 == 0) d.nightmare = Math.min(5, d.nightmare + 1);
                p.method_7353(class_2561.method_43470("§8Whispers coil through the Dream. Corruption " + d.corruption + " · Nightmare " + roman(d.nightmare)), true);
            }
            if (p.field_6012 % 200 == 0) {
                String[] domains = {"The Drowned Forest", "The Forgotten Citadel", "The Sunken Expanse", "The Crimson Wastes", "The Hollow Mountain"};
                // The int casts truncate toward zero, so every coordinate from -255 to 255 counts
                // as 0. For example, x=600 and z=-300 give 2 + (-1) = 1, which is "The Forgotten
                // Citadel"; floorMod keeps negative sums inside the array.
                String domain = domains[Math.floorMod((int) p.method_23317() / 256 + (int) p.method_23321() / 256, domains.length)];
                p.method_7353(class_2561.method_43470("§5Dream Domain: §f" + domain), true);
            }
            if (d.nightmare >= 3 && p.field_6012 % 6000 == 0) p.method_6092(new class_1293(class_1294.field_38092, 30, 0, false, false, true));
        }
    }

    /**
     * Clamps n to 1..5, so 0 or less reads "I" and anything above 5 reads "V"; the empty entry at
     * index 0 is never returned.
     */
    private static String roman(int n) {
        return new String[]{"", "I", "II", "III", "IV", "V"}[Math.max(1, Math.min(5, n))];
    }

    /**
     * Refuses when an aspect is already held or a trial is already armed. Only after both checks
     * pass does it set awakeningArmed and call method_7934(1) on the stack, so a refused use
     * leaves the stack untouched.
     */
    private static void awaken(class_3222 p, class_1799 stack) {
        Data x = data(p);
        if (isAwakened(x)) {
            p.method_7353(class_2561.method_43470("§cYou can only hold one aspect."), true);
            return;
        }
        if (x.awakeningArmed) {
            p.method_7353(class_2561.method_43470("§5The Ender Ball is already bound to you. Sleep to begin or retry your trial."), false);
            return;
        }

        x.awakeningArmed = true;
        stack.method_7934(1);
        particles(p.method_51469(), p.method_73189(), 0x99DDFF, 24);
        p.method_51469().method_8396(null, p.method_24515(), class_3417.field_14981, class_3419.field_15248, 0.5F, 1.4F);
        p.method_7353(class_2561.method_43470("§5The Ender Ball dissolves. Sleep in a bed to begin your awakening trial."), false);
    }


    /**
     * A two-stage state machine driven by repeated calls. While armed but inactive it waits for
     * method_6113 to be true, then starts the trial. While active it checks the trial's progress.
     * awakeningArmed stays true through interruptions, so a retry never needs another stack.
     */
    private static void tickAwakening(class_3222 p) {
        Data d = data(p);
        if (isAwakened(d) || !d.awakeningArmed || !p.method_5805()) return;
        if (!d.awakeningActive) {
            if (!p.method_6113()) return;
            p.method_7358(false, true);
            // The aspect is drawn only once, while it is still "none", so a retried trial keeps
            // the same aspect.
            if (d.awakeningAspect.equals("none")) {
                String[] aspects = {"shadow", "fire", "prediction", "swords", "glass", "soul", "voice"};
                d.awakeningAspect = aspects[p.method_59922().method_43048(aspects.length)];
            }
            // If AwakeningTrialMobs.start fails, awakeningActive stays false and the next call
            // where method_6113 is true tries again.
            if (Set.of("prediction", "swords", "glass", "voice").contains(d.awakeningAspect) && !AwakeningTrialMobs.start(p)) {
                p.method_7353(class_2561.method_43470("§cYour trial needs room for ten nightmares. Sleep somewhere with open ground nearby to retry."), false);
                return;
            }
            d.awakeningActive = true;
            d.awakeningTicks = 0;
            d.awakeningRevived = false;
            if (d.awakeningAspect.equals("shadow")) p.method_6092(new class_1293(class_1294.field_38092, 60, 0, false, false, true));
            String task = switch (d.awakeningAspect) {
                case "fire" -> "Set yourself on fire.";
                case "shadow" -> "Climb to a mountain summit at Y 128 or higher while afflicted with Darkness.";
                case "soul" -> "Face death to be revived, then kill an Iron Golem. A second death fails the trial.";
                default -> "Survive ten random Otherworld nightmares for one minute.";
            };
            p.method_7353(class_2561.method_43470("§5Awakening trial — " + d.awakeningAspect + ": §f" + task), false);
            return;
        }
        // For the mob aspects the trial fails as soon as AwakeningTrialMobs.active reports false;
        // the mobs are cleared and the tick count is reset.
        if (Set.of("prediction", "swords", "glass", "voice").contains(d.awakeningAspect) && !AwakeningTrialMobs.active(p)) {
            AwakeningTrialMobs.clear(p);
            d.awakeningActive = false;
            d.awakeningTicks = 0;
            p.method_7353(class_2561.method_43470("§cAwakening trial interrupted. Sleep again to retry; no new Ender Ball is needed."), false);
            return;
        }
        d.awakeningTicks++;
        if (d.awakeningAspect.equals("fire")) {
            if (p.method_5809()) {
                p.method_5646();
                finishAwakening(p);
            }
        } else if (d.awakeningAspect.equals("shadow")) {
            // The 60-length effect is re-applied on every call, which keeps the method_6059 check
            // below true for the whole trial.
            p.method_6092(new class_1293(class_1294.field_38092, 60, 0, false, false, true));
            if (d.awakeningTicks % 20 == 0 && p.method_23318() >= 128 && p.method_6059(class_1294.field_38092)) {
                class_3218 w = p.method_51469();
                class_2338 pos = p.method_24515();
                // Checked every 20 trial ticks. The player must be at y ≥ 128, in a biome with tag
                // field_36512, and within 2 of the method_8624 height at their column. No point on
                // the 3×3 grid 8 blocks apart may be higher than their y + 1. The outer loop stops
                // once summit turns false.
                boolean summit = w.method_23753(pos).method_40220(class_6908.field_36512) && Math.abs(w.method_8624(class_2902.class_2903.field_13202, pos.method_10263(), pos.method_10260()) - p.method_23318()) <= 2;
                for (int dx = -8; dx <= 8 && summit; dx += 8) for (int dz = -8; dz <= 8; dz += 8)
                    if (w.method_8624(class_2902.class_2903.field_13202, pos.method_10263() + dx, pos.method_10260() + dz) > p.method_23318() + 1) summit = false;
                if (summit) finishAwakening(p);
            }
        } else if (!d.awakeningAspect.equals("soul")) {
            if (d.awakeningTicks >= 1200) finishAwakening(p);
            else if (d.awakeningTicks % 100 == 0) p.method_7353(class_2561.method_43470("§5Awakening trial: survive " + ((1200 - d.awakeningTicks + 19) / 20) + " more seconds."), true);
        }
    }

    /**
     * Clears trial mobs first, then makes the trial aspect permanent and starts progression at
     * level 1, xp 0 and essence 100. The trial flags are reset so tickAwakening returns early from
     * now on. The field_38092 effect used by the shadow trial is removed.
     */
    private static void finishAwakening(class_3222 p) {
        AwakeningTrialMobs.clear(p);
        Data d = data(p);
        d.aspect = d.awakeningAspect;
        d.level = 1;
        d.xp = 0;
        d.essence = 100;
        d.awakeningArmed = false;
        d.awakeningActive = false;
        d.awakeningTicks = 0;
        d.awakeningRevived = false;

        p.method_6016(class_1294.field_38092);
        particles(p.method_51469(), p.method_73189(), 0x99DDFF, 60);
        p.method_51469().method_8396(null, p.method_24515(), class_3417.field_14981, class_3419.field_15248, 0.7F, 1.0F);
        p.method_7353(class_2561.method_43470("§dAwakened " + d.aspect + ". Trial complete! Core level 1. Rank: Sleeper. Your powers and Core progression are unlocked."), false);
    }


    /**
     * Removes the player's entry from all four cooldown maps, so the next use starts from empty.
     * It also passes mirror and memory stacks to the item cooldown manager and zeroes five timers
     * in Data.
     */
    private static void clearCooldownState(class_3222 p) {
        UUID id = p.method_5667();
        CDS.remove(id);
        WCD.remove(id);
        FLAME_USES.remove(id);
        KNIGHT_COOLDOWNS.remove(id);
        p.method_7357().method_7900(p.method_7357().method_62836(new class_1799(GLASS_MIRROR)));
        p.method_7357().method_7900(p.method_7357().method_62836(new class_1799(WEAVER_MEMORY)));
        Data d = data(p);
        d.parryUntil = 0; d.cutCharge = 0; d.shadowAttackTicks = 0; d.dangerCooldown = 0; d.domainTicks = 0;
    }

    private static void resetCooldowns(class_3222 p) {
        clearCooldownState(p);
        p.method_7353(class_2561.method_43470("§aAll ability, weapon, and Glass Mirror cooldowns reset."), true);
    }

    /**
     * Level bands: 1–5 Sleeper, 6–10 Awakened, 11–13 Ascended, 14–15 Saint, 16 and above Supreme.
     * An awakened player with level 0 or less still reads Sleeper.
     */
    private static String rank(Data d) {
        if (!isAwakened(d)) return "Unawakened";
        if (d.level <= 5) return "Sleeper";
        if (d.level <= 10) return "Awakened";
        if (d.level <= 13) return "Ascended";
        if (d.level <= 15) return "Saint";
        return "Supreme";
    }

}
