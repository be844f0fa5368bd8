package com.galnolio.shadow_slave;

import net.fabricmc.api.ModInitializer;

public final class ShadowSlaveMod implements ModInitializer {

  // Maps an aspect and a slot number to a power name; "flame" is treated as "fire" and unknown aspects fall back to "shadow_step".
  private static String powerFor(String aspect, int slot) {
    // A null aspect throws here. Matching is case-sensitive, so "Fire" reaches the default branch.
    return switch (aspect.equals("flame") ? "fire" : aspect) {
      case "shadow" -> switch (slot) { case 1 -> "shadow_move"; case 2 -> "shadow_mark"; case 3 -> "shadow_step"; case 4 -> "shadow_clone"; case 5 -> "shadow_manifest"; case 6 -> "shadow_binding"; default -> "shadow_burst"; };
      // Fire names only slots 1 to 5, so slot 6 and any out-of-range slot give "flame_wave".
      case "fire" -> switch (slot) { case 2 -> "flame_dash"; case 3 -> "solar_burst"; case 4 -> "flame_regeneration"; case 5 -> "incarnation"; case 1 -> "flame_weapon"; default -> "flame_wave"; };
      // Slots outside 1 to 6 repeat slot 1's "sword_mastery".
      case "swords" -> switch (slot) { case 1 -> "sword_mastery"; case 2 -> "blade_wave"; case 3 -> "perfect_parry"; case 4 -> "sword_domain"; case 5 -> "thousand_cuts"; case 6 -> "absolute_blade"; default -> "sword_mastery"; };
      case "soul" -> switch (slot) { case 1 -> "soul_drain"; case 2 -> "soul_strike"; case 3 -> "soul_shockwave"; case 4 -> "wraith_step"; case 5 -> "death_mark"; case 6 -> "soul_chain"; default -> "reapers_domain"; };
      case "glass" -> switch (slot) { case 1 -> "mirror_step"; case 2 -> "reflection"; case 3 -> "shattered_reflection"; case 4 -> "mirror_prison"; case 5 -> "body_theft"; case 6 -> "mirror_realm"; default -> "glass_transcendent_domain"; };
      // Prediction names five slots, so slot 6 already reaches the transcendent domain.
      case "prediction" -> switch (slot) { case 1 -> "future_sight"; case 2 -> "danger_sense"; case 3 -> "path_of_fate"; case 4 -> "memory_echo"; case 5 -> "true_sight"; default -> "prediction_transcendent_domain"; };
      case "voice" -> switch (slot) { case 1 -> "soul_sight"; case 2 -> "perfect_shot"; case 3 -> "wings_sky"; case 4 -> "sonic_burst"; case 5 -> "winged_arrows"; case 6 -> "heavens_voice"; default -> "voice_transcendent_domain"; };
      // The slot is ignored here, e.g. powerFor("ice", 5) returns "shadow_step".
      default -> "shadow_step";
    };
  }

  // The "flame" domain kind matches both the "fire" and the "flame" aspect.
  private static boolean domainMatchesAspect(String aspect, String kind) { return switch (kind) { case "flame" -> aspect.equals("fire") || aspect.equals("flame"); default -> aspect.equals(kind); }; }
}
