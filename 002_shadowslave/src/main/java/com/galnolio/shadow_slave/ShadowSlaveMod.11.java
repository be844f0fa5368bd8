/*
 * Keeps each player's mod progress in memory, keyed by UUID, shows it to the player as chat lines,
 * and saves it into and restores it from the player's save data. Player records are created on
 * first access by data() and shared by the status, memory and save/load paths. writePlayerData and
 * readPlayerData must use the same keys, and reading does nothing unless "ShadowAspect" was saved.
 * The trial return world and position live in separate maps that save/load fills and persists only
 * while the ascension flag is set.
 */
package com.galnolio.shadow_slave;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.fabricmc.api.ModInitializer;
import net.minecraft.class_10707;
import net.minecraft.class_11368;
import net.minecraft.class_11372;
import net.minecraft.class_1282;
import net.minecraft.class_1297;
import net.minecraft.class_1309;
import net.minecraft.class_1740;
import net.minecraft.class_1741;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_1819;
import net.minecraft.class_1934;
import net.minecraft.class_1937;
import net.minecraft.class_243;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.class_3489;
import net.minecraft.class_5321;
import net.minecraft.class_7924;
import net.minecraft.class_9334;

public final class ShadowSlaveMod implements ModInitializer {
    private static final Map<UUID, Data> DATA = new ConcurrentHashMap<>();
    /**
     * The return world and return position are stored separately, so save writes them only when
     * both entries exist for the player.
     */
    private static final Map<UUID, class_3218> TRIAL_RETURN_WORLD = new ConcurrentHashMap<>();
    private static final Map<UUID, class_243> TRIAL_RETURN_POS = new ConcurrentHashMap<>();

    /**
     * Each piece of text is sent as its own chat message. Essence is rounded for display and the
     * core cap shown is 25 for supreme and 15 otherwise. The awakening line appears only when
     * armed and not yet awakened, and the per-aspect lines are skipped while the aspect is "none".
     */
    private static void showAspectStatus(class_3222 player) {
        Data d = data(player);
        player.method_7353(class_2561.method_43470("§dAspect: §f" + d.aspect + " §7Core Level " + d.level
                + " (" + rank(d) + ") §bSoul Essence: " + Math.round(d.essence) + "/" + essenceCap(player)), false);
        player.method_7353(class_2561.method_43470("§6Rank: " + rank(d) + " §7— Core cap " + (d.supreme ? 25 : 15)), false);
        if (d.awakeningArmed && !isAwakened(d)) player.method_7353(class_2561.method_43470("§5Awakening: " + (d.awakeningActive ? d.awakeningAspect + " trial in progress" : "sleep in a bed to begin or retry your trial")), false);
        player.method_7353(class_2561.method_43470("§cFlaw: §f" + flawDescription(d.aspect)), false);
        if (!d.aspect.equals("none")) {
            player.method_7353(class_2561.method_43470("§6Level 16: §f" + SupremeAbilities.powerFor(d.aspect) + " §7— use the Supreme Ability key (Y), or /aspect ability supreme. /aspect summons lists remembered summons."), false);
            player.method_7353(class_2561.method_43470("§6Domain: §f" + domainFor(d.aspect) + " §7— " + domainDescription(d.aspect)), false);
            player.method_7353(class_2561.method_43470("§6Custom wheel abilities:"), false);
            for (String power : wheelPowers(d.aspect))
                player.method_7353(class_2561.method_43470("§b• §f" + power + " §7— " + powerDescription(power)), false);
        }
    }

    private static String flawDescription(String aspect) {
        // "flame" is mapped to "fire" before the switch, so both names share one description; any
        // unknown aspect falls through to the default text.
        return switch (aspect.equals("flame") ? "fire" : aspect) {
            case "fire" -> "Using one ability more than six non-Flame-Wave abilities in 17 seconds burns two hearts on the seventh use.";
            case "shadow" -> "The Shadow Code Book kills you after five continuous minutes in your inventory; leaving it out resets the timer, and entering its code kills you.";
            case "soul" -> "You die when Soul Essence reaches zero.";
            case "prediction" -> "You cannot see entities 28 blocks or farther away.";
            case "swords" -> "Weakness III when you are not holding a sword.";
            case "glass" -> "You may only wear glass armor; non-glass armor gives Weakness.";
            case "voice" -> "Being under a solid block gives Weakness II and Slowness II.";
            default -> "No Aspect flaw until an Aspect is awakened.";
        };
    }

    private static void showAspectAbilities(class_3222 player) {
        showAspectStatus(player);
    }

    /**
     * SupremeAbilities writes its own data first. Every key written here has a matching read in
     * readPlayerData, so renaming one without the other loses that value on the next load.
     */
    public static void writePlayerData(class_3222 player, class_11372 view) {
        SupremeAbilities.write(player, view);
        Data d = data(player);
        view.method_71469("ShadowAspect", d.aspect);
        view.method_71465("ShadowMemories", d.memories);
        view.method_71472("ShadowAwakeningArmed", d.awakeningArmed);
        view.method_71472("ShadowAwakeningActive", d.awakeningActive);
        view.method_71469("ShadowAwakeningAspect", d.awakeningAspect);
        view.method_71465("ShadowAwakeningTicks", d.awakeningTicks);
        view.method_71472("ShadowAwakeningRevived", d.awakeningRevived);
        view.method_71465("ShadowLevel", d.level);
        view.method_71465("ShadowXp", d.xp);
        view.method_71465("ShadowSwordXp", d.swordXp);
        view.method_71465("ShadowSwordMastery", d.swordMastery);
        view.method_71463("ShadowEssence", d.essence);
        view.method_71472("ShadowAscension", d.ascension);
        view.method_71465("ShadowAscensionTicks", d.ascensionTicks);
        class_3218 trialReturnWorld = TRIAL_RETURN_WORLD.get(player.method_5667()); class_243 trialReturnPos = TRIAL_RETURN_POS.get(player.method_5667());
        // The world is saved as the identifier string of its registry key, so on load it can be
        // looked up again by name.
        if (d.ascension && trialReturnWorld != null && trialReturnPos != null) { view.method_71469("ShadowTrialReturnWorld", trialReturnWorld.method_27983().method_29177().toString()); view.method_71463("ShadowTrialReturnX", trialReturnPos.field_1352); view.method_71463("ShadowTrialReturnY", trialReturnPos.field_1351); view.method_71463("ShadowTrialReturnZ", trialReturnPos.field_1350); }
        view.method_71472("ShadowTranscended", d.transcended);
        view.method_71472("ShadowSupreme", d.supreme);
        view.method_71472("ShadowSupremeEssenceGranted", d.supremeEssenceGranted);
        view.method_71472("ShadowManifest", d.manifest);
        view.method_71472("ShadowIncarnation", d.incarnation);
        view.method_71472("ShadowShadowSight", d.shadowSight);
        view.method_71472("ShadowWraith", d.wraith);
        view.method_71472("ShadowPerfectShot", d.perfectShot);
        view.method_71465("ShadowNightmare", d.nightmare);
        view.method_71465("ShadowCorruption", d.corruption);
        view.method_71469("ShadowCode", d.shadowCode);
        view.method_71472("ShadowBookIssued", d.bookIssued);
        view.method_71465("ShadowFlameStrain", d.flameStrain);
    }

    /**
     * If "ShadowAspect" is absent the method returns before data() is called, so no record is
     * created and any existing one is left unchanged; SupremeAbilities is still read in either
     * case.
     */
    public static void readPlayerData(class_3222 player, class_11368 view) {
        SupremeAbilities.read(player, view);
        if (view.method_71441("ShadowAspect").isEmpty()) return;
        Data d = data(player);
        d.aspect = view.method_71428("ShadowAspect", "none");
        // Only the low three bits are kept, one per memory (1, 2 and 4), so stray higher bits from
        // a save are dropped.
        d.memories = view.method_71424("ShadowMemories", 0) & 0b111;
        d.awakeningArmed = view.method_71433("ShadowAwakeningArmed", false);
        d.awakeningActive = view.method_71433("ShadowAwakeningActive", false);
        d.awakeningAspect = view.method_71428("ShadowAwakeningAspect", "none");
        d.awakeningTicks = view.method_71424("ShadowAwakeningTicks", 0);
        d.awakeningRevived = view.method_71433("ShadowAwakeningRevived", false);
        // A saved active trial for any of these four aspects is cancelled on load: its trial mobs
        // are cleared, the active flag is reset and the tick count goes back to 0.
        if (d.awakeningActive && java.util.Set.of("prediction", "swords", "glass", "voice").contains(d.awakeningAspect)) { AwakeningTrialMobs.clear(player); d.awakeningActive = false; d.awakeningTicks = 0; }
        // Level is forced to 0 with no aspect and otherwise raised to at least 1, so a saved 0
        // with an aspect loads as 1.
        d.level = d.aspect.equals("none") ? 0 : Math.max(1, view.method_71424("ShadowLevel", 1));
        d.xp = view.method_71424("ShadowXp", 0);
        d.swordXp = view.method_71424("ShadowSwordXp", 0);
        d.swordMastery = view.method_71424("ShadowSwordMastery", 0);
        d.essence = view.method_71422("ShadowEssence", 100.0);
        d.ascension = view.method_71433("ShadowAscension", false);
        d.ascensionTicks = view.method_71424("ShadowAscensionTicks", 0);
        class_2960 trialReturnId = class_2960.method_12829(view.method_71428("ShadowTrialReturnWorld", ""));
        // Nothing is restored if the identifier fails to parse or the server has no world under
        // that key. Missing coordinates default to 0, 80, 0.
        if (d.ascension && trialReturnId != null) { class_3218 returnWorld = player.method_51469().method_8503().method_3847(class_5321.method_29179(class_7924.field_41223, trialReturnId)); if (returnWorld != null) { TRIAL_RETURN_WORLD.put(player.method_5667(), returnWorld); TRIAL_RETURN_POS.put(player.method_5667(), new class_243(view.method_71422("ShadowTrialReturnX", 0.0), view.method_71422("ShadowTrialReturnY", 80.0), view.method_71422("ShadowTrialReturnZ", 0.0))); } }
        d.transcended = view.method_71433("ShadowTranscended", false);
        d.supreme = view.method_71433("ShadowSupreme", false);
        d.supremeEssenceGranted = view.method_71433("ShadowSupremeEssenceGranted", false);
        // Supreme raises level to at least 16 and grants 1000 essence once. Example: supreme true,
        // granted false, essence 40 loads as essence 1000 with granted true; the next load keeps
        // whatever essence was saved.
        if (d.supreme) { d.level = Math.max(16, d.level); if (!d.supremeEssenceGranted) { d.essence = 1000.0; d.supremeEssenceGranted = true; } }
        d.manifest = view.method_71433("ShadowManifest", false);
        d.incarnation = view.method_71433("ShadowIncarnation", false);
        d.shadowSight = view.method_71433("ShadowShadowSight", false);
        d.wraith = view.method_71433("ShadowWraith", false);
        d.perfectShot = view.method_71433("ShadowPerfectShot", false);
        // Clamped to at least 1, matching the default in Data.
        d.nightmare = Math.max(1, view.method_71424("ShadowNightmare", 1));
        d.corruption = view.method_71424("ShadowCorruption", 0);
        d.shadowCode = view.method_71428("ShadowCode", "");
        d.bookIssued = view.method_71433("ShadowBookIssued", false);
        d.flameStrain = view.method_71424("ShadowFlameStrain", 0);
    }

    /**
     * Sends the message in red with the overlay flag set, then returns 0.
     */
    private static int fail(class_3222 player, String s) { player.method_7353(class_2561.method_43470("§c" + s), true); return 0; }
    /**
     * New records use the no-argument constructor, so their id field stays null.
     */
    private static Data data(class_3222 p) { return DATA.computeIfAbsent(p.method_5667(), id -> new Data()); }

    public static void unlockNightmareMemory(class_3222 player) {
        Data d = data(player);
        // Runs only when some memory is still missing, and then with a one-in-four chance from the
        // world's random source.
        if (d.memories != 0b111 && player.method_51469().method_8409().method_43048(4) == 0) {
            java.util.List<Integer> missing = new java.util.ArrayList<>();
            // Collects the bits not yet set so that an owned memory is never picked again.
            // Example: memories 0b101 gives missing [2], so bit 2 ("Sharpened Sword") is set and
            // memories becomes 0b111, after which this method does nothing.
            for (int memory : new int[]{1, 2, 4}) if ((d.memories & memory) == 0) missing.add(memory);
            int memory = missing.get(player.method_51469().method_8409().method_43048(missing.size()));
            d.memories |= memory;
            String name = memory == 1 ? "Puppeteer's Shroud" : memory == 2 ? "Sharpened Sword" : "Silver Bell";
            player.method_7353(class_2561.method_43470("§dMemory acquired: §f" + name + "§d! Open Custom Weapon Summon (O) to summon it. Memories stay unlocked after death."), false);
            player.method_51469().method_8396(null, player.method_24515(), class_3417.field_14981, class_3419.field_15248, .8f, 1.5f);
            particles(player.method_51469(), player.method_73189(), 0xBBAAFF, 36);
        }
    }

    private static class_1741 registerKnightArmorMaterial() {
        // Copies every component of an existing armor material except the two float components,
        // which are set to 1.0 and 0.0.
        return new class_1741(class_1740.field_7892.comp_3166(), class_1740.field_7892.comp_2298(), class_1740.field_7892.comp_3167(), class_1740.field_7892.comp_2300(), 1.0f, 0.0f, class_1740.field_7892.comp_2301(), class_1740.field_7892.comp_3168());
    }

    /**
     * Casts the entity's world to a server world and returns whether the damage call reports that
     * it applied.
     */
    private static boolean damage(class_1297 entity, class_1282 source, float amount) { return entity.method_64397((class_3218) entity.method_73183(), source, amount); }

    private static void teleport(class_3222 player, class_3218 world, double x, double y, double z, float yaw, float pitch) {
        // The empty flag set means the coordinates and rotation are applied as absolute values
        // rather than relative to the player.
        player.method_48105(world, x, y, z, java.util.Set.of(), yaw, pitch, true);
    }

    /**
     * Mutable per-player record. The fields saved by writePlayerData survive a reload; the others,
     * such as parry, cut charge, shadow position, domain and previous game mode state, are not
     * written there and start from the defaults declared here.
     */
    private static final class Data {
        UUID id; int level; int memories; int xp; int swordXp; int swordMastery = 0; int parryUntil; int cutCharge; double essence = 100; String aspect = "none";
        boolean awakeningArmed; boolean awakeningActive; String awakeningAspect = "none"; int awakeningTicks; boolean awakeningRevived; String shadowCode = ""; int bookStart; int flameStrain; boolean bookIssued; double shadowX, shadowY, shadowZ; UUID shadowAttackTarget; int shadowAttackTicks; boolean shadowMoving;
        /**
         * previousGameMode starts with a fixed default, so reading it before it is assigned yields
         * that value rather than null.
         */
        boolean ascension, transcended, supreme, supremeEssenceGranted, manifest, incarnation, shadowSight, wraith, perfectShot, dreaming; int ascensionTicks, nightmare = 1, corruption, wingsTicks, dangerCooldown; int domainTicks; double weaponEssence; boolean domainVoice, swordDomainForced; boolean previousAllowFlying, previousFlying; class_1934 previousGameMode = class_1934.field_9215;
        String domainKind = "shadow";
        Data() {} Data(UUID id) { this.id = id; }
    }

    private static final class MirrorWeaponItem extends class_1819 {
        /**
         * Sets a maximum damage of 336, a tag, and a component value copied from another item's
         * default components when the item is built.
         */
        MirrorWeaponItem(class_1792.class_1793 settings) { super(settings.method_7895(336).method_61647(class_3489.field_52381).method_57349(class_9334.field_56396, (class_10707) class_1802.field_8255.method_57347().method_58694(class_9334.field_56396))); }
        /**
         * Always reports a use duration of 60 ticks, which is three seconds at the standard 20
         * ticks per second.
         */
        @Override public int method_7881(class_1799 stack, class_1309 user) { return 60; }
    }

    /**
     * Immutable holder tying a trap to a world key, a mode number, an owner UUID and an expiry
     * value; every field is set once in the constructor.
     */
    private static final class PlacedWeaverTrap { final class_5321<class_1937> world; final int mode; final UUID owner; final long expiry;
        PlacedWeaverTrap(class_5321<class_1937> world, int mode, UUID owner, long expiry) { this.world = world; this.mode = mode; this.owner = owner; this.expiry = expiry; }
    }
}
