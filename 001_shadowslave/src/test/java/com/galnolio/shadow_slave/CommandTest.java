/*
 * Drives the /aspect commands through the shared console game and checks the chat and action-bar
 * lines they print. Each test but j07 and j08 joins its own non-operator player at a separate x,
 * from 200 to 1100 and 100 for status, so that state left in the one game by one test does not
 * reach the next. run() speaks as the operator ME, while as() sends the same line as a joined
 * player. That lets opCommandsNeedPermission show that the operator commands do nothing for anyone
 * else.
 */
package com.galnolio.shadow_slave;

import static com.galnolio.shadow_slave.Console.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.junit.jupiter.api.Test;

/** J1-J8, J12, J13: the /aspect commands. */
class CommandTest {
    @Test
    void j01Help() {
        String out = run("/aspect help");
        // has() matches substrings, so each expected line is only the start of what the help
        // prints, prefixed by chat() with the receiver.
        has(out, chat(ME, "Shadow Slave: Aspects — awaken one Aspect, gain Core XP"),
                chat(ME, "/aspect status shows your Aspect"), chat(ME, "Dreams, bosses, domains, and items"));
        // Counting the "[chat] Player: " prefix pins the help to exactly six chat lines for the
        // operator.
        assertEquals(6, count(out, "[chat] " + ME + ": "));
    }

    @Test
    void j02Status() {
        String p = join("status", 100, 0);
        has(as(p, "/aspect status"), chat(p, "Aspect: none Core Level 1 (Unawakened) Soul Essence: 100/100"),
                chat(p, "Flaw: No Aspect flaw until an Aspect is awakened."));
        // Once glass is awakened, status adds the flaw, the domain and the ability lines checked
        // below.
        as(p, "/aspect choose glass");
        has(as(p, "/aspect status"), chat(p, "Aspect: glass Core Level 1 (Awakened) Soul Essence: 100/100"),
                chat(p, "Flaw: You may only wear glass armor"),
                chat(p, "Domain: glass_transcendent_domain — form Mirror Prison"),
                chat(p, "• mirror_step — teleport through connected glass"));
    }

    @Test
    void j03Choose() {
        String p = join("chooser", 200, 0);
        has(as(p, "/aspect choose soul"), chat(p, "Awakened soul."));
        has(as(p, "/aspect status"), chat(p, "Aspect: soul "));
    }

    @Test
    void chooseRejectsUnknownMixedCaseAndSecondAspect() {
        String p = join("badchoice", 300, 0);
        // Names are case-sensitive here: "Fire" is refused even though lowercase fire is accepted
        // further down, and "none", which status prints, cannot be chosen.
        has(as(p, "/aspect choose ice"), bar(p, "Unknown aspect."));
        has(as(p, "/aspect choose Fire"), bar(p, "Unknown aspect."));
        has(as(p, "/aspect choose none"), bar(p, "Unknown aspect."));
        has(as(p, "/aspect choose flame"), chat(p, "Awakened flame."));
        // A second choose is refused, whatever the name, and the status below still shows flame.
        has(as(p, "/aspect choose fire"), bar(p, "You already have an aspect; use reroll."));
        has(as(p, "/aspect status"), chat(p, "Aspect: flame "));
    }

    @Test
    void j04Reroll() {
        String p = join("reroller", 400, 0);
        as(p, "/aspect choose voice");
        String old = "voice";
        // The fixed prefix is quoted so its colon and spaces match literally; group 1 captures the
        // rolled aspect's name.
        Pattern rolled = Pattern.compile(Pattern.quote(chat(p, "Aspect rerolled to ")) + "(\\w+)\\. You still have only one aspect\\.");
        // In 25 rolls each result must differ from the one before it and must never be flame.
        for (int i = 0; i < 25; i++) {
            Matcher m = rolled.matcher(as(p, "/aspect reroll"));
            assertTrue(m.find(), "no reroll");
            String now = m.group(1);
            assertNotEquals(old, now);
            assertNotEquals("flame", now);
            old = now;
        }
    }

    @Test
    void j05SetAspect() {
        String p = join("settarget", 500, 0);
        // Unlike choose, set accepts mixed case: "Fire" becomes fire.
        has(run("/aspect set " + p + " Fire"), chat(p, "Your Aspect was set to fire."));
        has(as(p, "/aspect status"), chat(p, "Aspect: fire "));
        // The refusal goes to the sender's action bar, the operator's, not to the target's.
        has(run("/aspect set " + p + " none"), bar(ME, "Unknown aspect."));
    }

    @Test
    void opCommandsNeedPermission() {
        String p = join("notop", 600, 0);
        String q = join("notopvictim", 600, 5);
        // Six operator-only commands are sent by a non-operator; none of their success messages
        // may appear, and both players stay at level 1 with no aspect.
        String out = as(p, "/aspect set " + q + " voice", "/aspect level " + q + " 9", "/aspect maxlevel",
                "/aspect max-level", "/aspect resetcooldowns", "/resetcooldowns");
        hasNot(out, "Your Aspect was set", "Your Core Level was set", "Aspect level set to 15",
                "cooldowns reset");
        has(as(q, "/aspect status"), chat(q, "Aspect: none Core Level 1 "));
        has(as(p, "/aspect status"), chat(p, "Aspect: none Core Level 1 (Unawakened) Soul Essence: 100/100"));
    }

    @Test
    void j06SetLevel() {
        String p = join("leveled", 700, 0);
        has(run("/aspect level " + p + " 7"), chat(p, "Your Core Level was set to 7."));
        // 16 and 0 are both refused, so the level set just before, 7, is still what status shows.
        hasNot(run("/aspect level " + p + " 16", "/aspect level " + p + " 0"), "Your Core Level was set");
        has(as(p, "/aspect status"), chat(p, "Aspect: none Core Level 7 (Unawakened)"));
    }

    @Test
    void j07MaxLevel() {
        has(run("/aspect maxlevel"),
                chat(ME, "Aspect level set to 15. Transcendence unlocked; Soul Essence cap is now 500."));
        has(run("/aspect max-level"), chat(ME, "Aspect level set to 15."));
        // The cap rises to 500 but the essence stays at 100; maxlevel does not refill it.
        has(run("/aspect status"), "Core Level 15 ", "Soul Essence: 100/500");
    }

    @Test
    void j08ResetCooldowns() {
        // Resetting first means the first echo_test call starts a fresh cooldown and the second
        // one hits it.
        run("/resetcooldowns", "/aspect ability echo_test");
        has(run("/aspect ability echo_test"), bar(ME, "Ability echo_test cooldown: "));
        has(run("/aspect resetcooldowns"), bar(ME, "All ability, weapon, and Glass Mirror cooldowns reset."));
        hasNot(run("/aspect ability echo_test"), "cooldown:");
        has(run("/resetcooldowns"), bar(ME, "All ability, weapon, and Glass Mirror cooldowns reset."));
        hasNot(run("/aspect ability echo_test"), "cooldown:");
    }

    @Test
    void abilityCooldownStillRunning() {
        String p = join("cooler", 800, 0);
        as(p, "/aspect ability memory_echo");
        // The first use starts a 5-second cooldown. 40 ticks at 20 per second take off 2 s,
        // leaving 3.0s. 60 more make 100 ticks, and the cooldown is over.
        has(as(p, "/aspect ability memory_echo"), bar(p, "Ability memory_echo cooldown: 5.0s"));
        run("tick 40");
        has(as(p, "/aspect ability memory_echo"), bar(p, "Ability memory_echo cooldown: 3.0s"));
        run("tick 60");
        hasNot(as(p, "/aspect ability memory_echo"), "cooldown");
    }

    @Test
    void j12WeaponSummon() {
        String p = join("armed", 900, 0);
        // Weapons unlock at level 12. The bow costs nothing that status shows, while the lantern
        // takes 100 − 70 = 30 essence and then has a 10-second cooldown.
        run("/aspect level " + p + " 12");
        as(p, "/aspect keybind bow");
        has(look(p), "Kai's Enhanced Bow · Power V · Long Range");
        as(p, "/aspect keybind lantern");
        has(as(p, "/aspect status"), "Soul Essence: 70/100");
        has(as(p, "/aspect keybind lantern"), bar(p, "Shadow Lantern cooldown: 10.0s"));
        has(look(p), "Shadow Lantern");
    }

    @Test
    void weaponGatesAndCosts() {
        String p = join("unarmed", 1000, 0);
        has(as(p, "/aspect keybind sword"), bar(p, "Custom weapons unlock at level 12."));
        run("/aspect level " + p + " 12");
        // With no aspect, auto is refused like the unknown axe. After choosing swords it gives a
        // Long Sword.
        has(as(p, "/aspect keybind auto"), bar(p, "Unknown weapon."));
        has(as(p, "/aspect keybind axe"), bar(p, "Unknown weapon."));
        // A rapier costs 80: 100 → 20, so a second one is refused. The swords' auto weapon then
        // takes 20 → 10.
        as(p, "/aspect keybind rapier");
        has(as(p, "/aspect keybind rapier"), bar(p, "Not enough Soul Essence."));
        has(as(p, "/aspect status"), "Soul Essence: 20/100");
        as(p, "/aspect choose swords");
        as(p, "/aspect keybind auto");
        has(look(p), "Long Sword");
        has(as(p, "/aspect status"), "Soul Essence: 10/100");
    }

    @Test
    void j13TypedShadowMoves() {
        String p = join("mover", 1100, 0);
        // The gates in order: the shadow aspect, then an active Shadow Movement.
        has(as(p, "/aspect action shadow_move_w"), bar(p, "Shadow Movement belongs to the Shadow aspect."));
        as(p, "/aspect choose shadow");
        has(as(p, "/aspect action shadow_move_w"), bar(p, "Activate Shadow Movement before moving the shadow."));
        has(as(p, "/aspect ability shadow_move"), bar(p, "Shadow Movement active: use W/A/S/D"));
        // w and uppercase D are accepted silently, so the direction letter is matched regardless
        // of case.
        String out = as(p, "/aspect action shadow_move_w", "/aspect action SHADOW_MOVE_D");
        hasNot(out, "Shadow Movement", "Activate");
        has(as(p, "/aspect action shadow_move_x"), bar(p, "Shadow Movement accepts only W, A, S, or D."));
        // sprint is an action only inside a Voice Domain.
        has(as(p, "/aspect action sprint"), bar(p, "You are not inside the Voice Domain."));
    }
}
