/*
 * Runs a player's aspect powers. ability normalizes the requested name and turns "power_1" to
 * "power_6" into a named power through powerFor, using the player's current aspect. Supreme
 * abilities go to SupremeAbilities. Other powers first pay 2 Soul Essence through spendEssence and
 * then run in performAbility, with the cost refunded on a zero result. copiedAbility runs the same
 * path under a borrowed aspect by swapping the aspect field of the shared per-player Data object.
 */
package com.galnolio.shadow_slave;

import java.util.List;
import java.util.Locale;

import net.fabricmc.api.ModInitializer;
import net.minecraft.class_3222;

public final class ShadowSlaveMod implements ModInitializer {

    /**
     * Passes essenceCap through unchanged for package callers.
     */
    static int supremeEssenceCap(class_3222 p){return essenceCap(p);}

    /**
     * Only powers listed by wheelPowers for the given aspect can be copied. The swap below makes
     * powerFor inside ability resolve "power_N" against the copied aspect. Essence is still taken
     * from the player's own Data, and the awakening and stun checks still apply. The finally block
     * restores the real aspect even if ability throws.
     */
    static int copiedAbility(class_3222 player,String aspect,String power){
        if(!List.of(wheelPowers(aspect)).contains(power)) return fail(player,"That power was not copied.");
        // Run the ability as if the player had the copied aspect, then restore the real one.
        Data d=data(player); String original=d.aspect;
        try{d.aspect=aspect;return ability(player,power);}finally{d.aspect=original;}
    }
    /**
     * Clearing these flags must not depend on which power was copied, so every one is reset. Wings
     * are cut to one remaining tick rather than cleared, and a zero or negative wingsTicks is left
     * alone.
     */
    static void endCopiedAbilities(class_3222 player){
        // Ends any lasting state a copied power may have started.
        Data d=data(player); d.domainTicks=0; d.manifest=false; d.incarnation=false; d.wraith=false; d.perfectShot=false; d.shadowMoving=false; d.dangerCooldown=0; if(d.wingsTicks>0)d.wingsTicks=1;
    }

    /**
     * Maps a slot from ability (1 to 6) to a power name. "flame" is treated as "fire". Each
     * default branch catches the last slot: fire slot 6 gives "flame_wave", and shadow slot 6
     * stays "shadow_binding". An unknown aspect always yields "shadow_step". For example, aspect
     * "voice" with "power_3" gives "wings_sky", which ability then runs without an essence cost.
     */
    private static String powerFor(String aspect, int slot) {
        if (aspect.equals("flame")) aspect = "fire";
        return switch (aspect) {
            case "shadow" -> switch (slot) {
                case 1 -> "shadow_move"; case 2 -> "shadow_mark"; case 3 -> "shadow_step";
                case 4 -> "shadow_clone"; case 5 -> "shadow_manifest"; case 6 -> "shadow_binding"; default -> "shadow_burst";
            };
            case "fire" -> switch (slot) {
                case 1 -> "flame_weapon";case 2 -> "flame_dash";case 3 -> "solar_burst";case 4 -> "flame_regeneration";case 5 -> "incarnation";default -> "flame_wave";};
            case "prediction" -> switch (slot) {
                case 1 -> "future_sight";case 2 -> "danger_sense";case 3 -> "path_of_fate";case 4 -> "memory_echo";case 5 -> "true_sight";default -> "prediction_transcendent_domain";};
            case "swords" -> switch (slot) {
                case 1 -> "sword_mastery";case 2 -> "blade_wave";case 3 -> "perfect_parry";case 4 -> "sword_domain";case 5 -> "thousand_cuts";case 6 -> "absolute_blade";default -> "sword_mastery";};
            case "glass" -> switch (slot) {
                case 1 -> "mirror_step";case 2 -> "reflection";case 3 -> "shattered_reflection";case 4 -> "mirror_prison";case 5 -> "body_theft";default -> "mirror_realm";};
            case "soul" -> switch (slot) {
                case 1 -> "soul_drain";case 2 -> "soul_strike";case 3 -> "soul_shockwave";case 4 -> "wraith_step";case 5 -> "death_mark";case 6 -> "soul_chain";default -> "reapers_domain";};
            case "voice" -> switch (slot) {
                case 1 -> "soul_sight";case 2 -> "perfect_shot";case 3 -> "wings_sky";case 4 -> "sonic_burst";case 5 -> "winged_arrows";case 6 -> "heavens_voice";default -> "voice_transcendent_domain";};
            default -> "shadow_step";
        };
    }

    /**
     * Returns fixed text for a power name. Any name not listed, including aliases such as
     * "flame_sword", falls back to "aspect power".
     */
    private static String powerDescription(String power) {
        return switch (power) {
            // Shadow
            case "shadow_move" -> "move your shadow with W/A/S/D, then click again to thrash the nearest entity";
            case "shadow_mark" -> "mark a target";
            case "shadow_step" -> "teleport through shadow";
            case "shadow_clone" -> "summon a running shadow clone";
            case "shadow_manifestation" -> "manifest supernatural speed";
            case "shadow_binding" -> "bind and slow a target";
            case "shadow_burst" -> "release a shadow burst";
            // Fire
            case "flame_weapon" -> "summon the Flame Sword";
            case "flame_dash" -> "dash through enemies with white fire";
            case "solar_burst" -> "explode with solar force";
            case "flame_regeneration" -> "restore health and resist fire";
            case "incarnation" -> "become a powerful flame incarnation";
            case "flame_wave" -> "send a burning wave forward";
            // Prediction
            case "future_sight" -> "heighten predictive senses";
            case "danger_sense" -> "dodge a predicted attack";
            case "path_of_fate" -> "see and follow a favorable path";
            case "memory_echo" -> "echo a remembered action";
            case "true_sight" -> "see hidden entities and weaknesses";
            // Swords
            case "sword_mastery" -> "improve sword damage through combat";
            case "blade_wave" -> "release a long cutting wave";
            case "perfect_parry" -> "parry attacks and counter with force";
            case "sword_domain" -> "control a slowed sword arena";
            case "thousand_cuts" -> "strike nearby enemies repeatedly";
            case "absolute_blade" -> "empower and unleash the ultimate blade";
            // Glass / mirror
            case "mirror_step" -> "teleport through connected glass";
            case "reflection" -> "summon a reflection that parries attacks";
            case "shattered_reflection" -> "launch glass shards";
            case "mirror_prison" -> "reverse a target's controls and aim";
            case "body_theft" -> "weaken a target through a mirror connection";
            case "mirror_realm" -> "draw nearby entities into the Mirror Realm";
            // Soul / reaper
            case "soul_drain" -> "drain nearby life for Soul Essence";
            case "soul_strike" -> "strike through physical armor";
            case "wraith_step" -> "become a fast intangible wraith";
            case "death_mark" -> "mark a target for escalating damage";
            case "soul_chain" -> "slow, drain, and bind an enemy";
            case "soul_shockwave" -> "fire a dark-blue shock wave through armor that shakes struck players";
            // Voice
            case "soul_sight" -> "reveal health, hostility, and weaknesses";
            case "perfect_shot" -> "toggle guided critical arrows";
            case "wings_sky" -> "fly with Speed and Slow Falling";
            case "sonic_burst" -> "knock back foes and break projectiles";
            case "winged_arrows" -> "cycle specialized arrow effects";
            case "heavens_voice" -> "command enemies and call down a beam";
            case "voice_stop" -> "command enemies to stop";
            case "voice_run" -> "command enemies to flee";
            case "voice_attack" -> "command enemies to attack";
            case "voice_sleep" -> "command enemies to sleep";
            default -> "aspect power";
        };
    }

    /**
     * The alias only works one way. Kind "flame" accepts aspect "fire" or "flame", but kind "fire"
     * with aspect "flame" compares exactly and returns false.
     */
    private static boolean domainMatchesAspect(String aspect, String kind) {
        return switch (kind) {
            case "flame" -> aspect.equals("fire") || aspect.equals("flame");
            default -> aspect.equals(kind);
        };
    }

    private static int ability(class_3222 p, String raw) {
        Data d = data(p);
        if (!isAwakened(d)) return fail(p,"Use an Ender Ball, sleep, and complete your awakening trial before using powers.");
        // Locale.ROOT keeps lowercasing the same whatever the server's default locale is.
        String a = raw.toLowerCase(Locale.ROOT);
        // The regex must match the whole string, so "power_7" or "power_12" pass through
        // unchanged. charAt(6) is the digit after "power_": "power_4" becomes slot 4.
        if (a.matches("power_[1-6]")) a = powerFor(d.aspect, a.charAt(6)-'0');
        // Supreme abilities are checked before the stun check and the essence charge, so this path
        // skips both.
        if(SupremeAbilities.handles(a)) return SupremeAbilities.activate(p,a);
        if(SupremeAbilities.stunned(p)) return fail(p,"You are stunned.");
        if(a.equals("prediction_domain")) a="prediction_transcendent_domain";
        // These powers cost no essence up front.
        if(a.equals("wings_sky")||a.endsWith("_transcendent_domain")||a.equals("reapers_domain")||"flame_weapon".equals(a)||"flame_sword".equals(a)||"glass_mirror".equals(a)) return performAbility(p,a);
        // spendEssence has already shown its own failure message, so this only reports 0.
        if(!spendEssence(p,2)) return 0;
        int result = performAbility(p,a);
        // Refund the cost when the power did not go off.
        if(result==0) d.essence+=2.0;
        return result;
    }

    /**
     * The awakening check is repeated because consumeSupremeEssence reaches this method without
     * going through ability. With 1.5 essence and an amount of 2, it fails and nothing is
     * deducted.
     */
    private static boolean spendEssence(class_3222 p, int amount) {
        Data d = data(p);
        if (!isAwakened(d)) { fail(p,"Complete your awakening trial before using powers."); return false; }
        if (d.essence < amount) { fail(p,"This move requires at least "+amount+" Soul Essence."); return false; }
        d.essence -= amount; return true;
    }

    // The supreme abilities draw on the same essence reserve used while awakened.
    static boolean level16Unlocked(class_3222 p) {return isAwakened(data(p)) && data(p).level>=16;}
    /**
     * Uses the same essence pool and the same failure messages as ordinary powers.
     */
    static boolean consumeSupremeEssence(class_3222 p,int amount){return spendEssence(p,amount);}
    /**
     * The cast truncates the essence value, so 3.9 is reported as 3.
     */
    static int supremeEssence(class_3222 p){return (int)data(p).essence;}
}
