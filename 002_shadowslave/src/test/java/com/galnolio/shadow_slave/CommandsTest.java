/*
 * Drives the one shared game through Console, issuing lines as the operator with run or as a named
 * player with as, and checks the printed text with has. Each test joins its own uniquely named
 * players, and join puts every new player at its own spot 200 blocks further east, so tests in any
 * order don't see each other. The operator is the only player that tests share, and only j03 gives
 * it an aspect. Tests that open a domain tick past its end so that its seal and effects don't
 * reach later tests.
 */
package com.galnolio.shadow_slave;

import static com.galnolio.shadow_slave.Console.as;
import static com.galnolio.shadow_slave.Console.has;
import static com.galnolio.shadow_slave.Console.join;
import static com.galnolio.shadow_slave.Console.run;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.junit.jupiter.api.Test;

/** The /aspect commands, the command seal and the Shadow Code (J1-J4, J6, J7, J12, J13). */
class CommandsTest {
    @Test
    void j01Help() {
        // join with only a name leaves the player without an aspect, and help needs none.
        join("help1");
        String out = as("help1", "/aspect help");
        has(out, "[chat] help1: Shadow Slave: Aspects — awaken one Aspect");
        // Only chat lines addressed to help1 are counted, so the help must be exactly seven chat
        // lines; actionbar or other output is left out of the count.
        assertEquals(7, out.lines().filter(l -> l.startsWith("[chat] help1: ")).count(), out);
    }

    @Test
    void j02Status() {
        // This join overload has the operator run /aspect set and /aspect level, so the status
        // below reflects glass at level 1.
        join("stat1", "glass", 1);
        has(as("stat1", "/aspect status"), "Aspect: glass Core Level 1 (Sleeper) Soul Essence: 100/100",
                "Rank: Sleeper — Core cap 15", "Flaw: You may only wear glass armor", "Level 16: hollow_mimic",
                "Domain: glass_transcendent_domain — form Mirror Prison", "• mirror_step — teleport through connected glass");
    }

    @Test
    void j03ChooseAndReroll() {
        // The operator starts without an aspect, and no other test of this class gives it one.
        has(run("/aspect choose swords"), "Awakened swords.");
        // Once an aspect is held, choose refuses rather than replacing it; reroll is the way to
        // change it.
        has(run("/aspect choose fire"), "You already have an aspect; use reroll.");
        String out = run("/aspect reroll");
        has(out, "Aspect rerolled to ", "You still have only one aspect.");
        // The reroll must land on a different aspect from swords; a reroll that could repeat the
        // current aspect would make this fail at random.
        assertFalse(out.contains("rerolled to swords"), out);
    }

    @Test
    void j04SetLevelAndMaxLevel() {
        join("set1");
        // Set accepts "Voice" in mixed case and reports it in lower case.
        has(run("/aspect set set1 Voice"), "[chat] set1: Your Aspect was set to voice.");
        has(run("/aspect level set1 12"), "[chat] set1: Your Core Level was set to 12.");
        // Level 12 is expected to show the Ascended rank.
        has(as("set1", "/aspect status"), "Aspect: voice Core Level 12 (Ascended)");
        // maxlevel acts on the operator itself, not on set1.
        has(run("/aspect maxlevel"), "Aspect level set to 15. Transcendence unlocked; Soul Essence cap is now 500.");
    }

    @Test
    void setChooseAndLevelRefuseBadValues() {
        join("bad1");
        // Unlike set in j04, choose expects "Unknown aspect." for a capitalised name.
        has(run("/aspect choose Fire"), "Unknown aspect.");
        has(run("/aspect set bad1 none"), "Unknown aspect.");
        has(run("/aspect set bad1 light"), "Unknown aspect.");
        // Levels 26 and 0 are outside the accepted range, so status below must still show no
        // aspect and level 0.
        run("/aspect level bad1 26", "/aspect level bad1 0");
        has(as("bad1", "/aspect status"), "Aspect: none Core Level 0 (Unawakened)");
    }

    @Test
    void operatorCommandsRefuseOtherPlayers() {
        join("nop1");
        // Every operator-only command is tried by a non-operator, including both spellings of the
        // cooldown reset.
        String out = as("nop1", "/aspect choose shadow", "/aspect reroll", "/aspect set nop1 soul",
                "/aspect level nop1 20", "/aspect maxlevel", "/aspect resetcooldowns", "/resetcooldowns");
        // None of the success phrases may appear in any reply.
        assertFalse(out.contains("Awakened") || out.contains("rerolled") || out.contains("was set to")
                || out.contains("Transcendence") || out.contains("cooldowns reset"), out);
        // The refusals leave no trace: bad1 keeps no aspect and level 0.
        has(as("nop1", "/aspect status"), "Aspect: none Core Level 0");
    }

    @Test
    void j06WeaponSummon() {
        join("wep1", "swords", 12);
        // Each summon costs 10 Soul Essence, traced as 100 to 90 here and 90 to 80 after the
        // second summon in slot 2.
        as("wep1", "/aspect keybind swords");
        has(as("wep1", "look"), "Long Sword");
        has(as("wep1", "/aspect status"), "Soul Essence: 90/100");
        as("wep1", "slot 2", "/aspect keybind silver_arrow");
        has(as("wep1", "look"), "*2:Silver Arrow x1", " Silver Arrow Guardian 20.0/20.0");
        has(as("wep1", "/aspect status"), "Soul Essence: 80/100");
    }

    @Test
    void weaponSummonRules() {
        join("wep2", "shadow", 11);
        // At level 11 custom weapons are refused; raising to 12 on the next line unlocks them.
        has(as("wep2", "/aspect keybind lantern"), "Custom weapons unlock at level 12.");
        run("/aspect level wep2 12");
        as("wep2", "/aspect keybind lantern");
        // The first summon on the line above starts a 10 second cooldown, so an immediate second
        // one only reports it.
        has(as("wep2", "/aspect keybind lantern"), "Shadow Lantern cooldown: 10.0s");
        has(as("wep2", "/aspect keybind silver_bell"), "Unknown weapon."); // a memory not yet unlocked
        as("wep2", "/aspect keybind rapier");
        // After the rapier, essence is down to 0, so the sword is refused and status confirms
        // 0/100.
        has(as("wep2", "/aspect keybind sword"), "Not enough Soul Essence.");
        has(as("wep2", "/aspect status"), "Soul Essence: 0/100");
    }

    @Test
    void j07TypedActions() {
        join("act1", "shadow", 5);
        has(as("act1", "/aspect ability shadow_move"), "Shadow Movement active");
        // Typed actions accept direction names in any case, and W and D each move the shadow;
        // status shows 94/100 after the ability and both moves.
        as("act1", "/aspect action shadow_move_w", "/aspect action Shadow_Move_D");
        has(as("act1", "/aspect status"), "Soul Essence: 94/100");

        // act3 is teleported to x, 64, 5, five blocks from act2, so it stands inside act2's Voice
        // Domain.
        int x = join("act2", "voice", 16);
        join("act3", "glass", 1);
        as("act3", "tp " + x + " 64 5");
        as("act2", "/aspect ability voice_transcendent_domain");
        // The output is kept before ticking, and the assertion runs after the domain has ended so
        // a failure can't leave it running.
        String out = as("act3", "/aspect action Sprint");
        run("tick 300"); // the domain ends
        has(out, "[actionbar] act3: Voice Domain accepted: sprint 5 blocks forward.");
    }

    @Test
    void typedActionRules() {
        join("act4", "glass", 1);
        has(as("act4", "/aspect action shadow_move_w"), "Shadow Movement belongs to the Shadow aspect.");
        has(as("act4", "/aspect action sprint"), "You are not inside the Voice Domain.");
        join("act5", "shadow", 5);
        // Order matters: the aspect check comes before the active-ability check, which comes
        // before the direction check.
        has(as("act5", "/aspect action shadow_move_w"), "Activate Shadow Movement before moving the shadow.");
        as("act5", "/aspect ability shadow_move");
        has(as("act5", "/aspect action shadow_move_q"), "Shadow Movement accepts only W, A, S, or D.");
    }

    @Test
    void j12CommandSeal() {
        join("seal1", "voice", 16);
        join("seal2");
        has(as("seal1", "/aspect ability voice_transcendent_domain"), "voice Domain activated.");
        // While the domain lasts, seal2's slash command is swallowed and answered with the stun
        // notice.
        String sealed = as("seal2", "/aspect help");
        // look is not a slash command, so it still runs and shows the debuffs of the seal.
        String look = as("seal2", "look");
        run("tick 300"); // the domain ends
        has(sealed, "[actionbar] seal2: The Voice Domain stuns anyone who attempts a command.");
        assertFalse(sealed.contains("Shadow Slave: Aspects"), sealed);
        has(look, "slowness", "weakness");
        // Once the domain has ended, the same command works again.
        has(as("seal2", "/aspect help"), "Shadow Slave: Aspects");
    }

    @Test
    void j13ShadowCode() {
        join("code1", "shadow", 5);
        join("code2");
        // The book is granted on the next tick to a shadow aspect holder.
        has(as("code1", "tick"), "[chat] code1: Shadow Code Book granted.");
        // The code is six upper-case hex characters taken from the book's name in look.
        Matcher m = Pattern.compile("Shadow Code: ([0-9A-F]{6})").matcher(as("code1", "look"));
        assertEquals(true, m.find(), "the book's name shows the code");
        // code2 types the code in lower case in plain chat, so matching ignores case.
        String out = as("code2", "say " + m.group(1).toLowerCase());
        has(out, "[chat] code1: Your Shadow Code was entered; the flaw claims you.", "[chat] code2: The Shadow Code claims its owner.");
    }

    @Test
    void shadowCodeTypedAsCommandIsConsumed() {
        join("code3", "shadow", 5);
        join("code4");
        as("code3", "tick");
        Matcher m = Pattern.compile("Shadow Code: ([0-9A-F]{6})").matcher(as("code3", "look"));
        assertEquals(true, m.find(), "the book's name shows the code");
        // Typed as a slash command, the code is still recognised and consumed instead of being run
        // as a command.
        has(as("code4", "/" + m.group(1)), "[chat] code3: Your Shadow Code was entered; the flaw claims you.");
    }
}
