package com.galnolio.shadow_slave;

import static com.galnolio.shadow_slave.Console.OP;
import static com.galnolio.shadow_slave.Console.as;
import static com.galnolio.shadow_slave.Console.find;
import static com.galnolio.shadow_slave.Console.has;
import static com.galnolio.shadow_slave.Console.join;
import static com.galnolio.shadow_slave.Console.run;
import static com.galnolio.shadow_slave.Console.spawn;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Set;
import java.util.stream.Collectors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.junit.jupiter.api.Test;

/** The Dream world: entering, the colosseum, the Weaver, citadels, servants and nightmares (J8, J9, J11, J17, J44, J45, J48-J52). */
class DreamTest {
    /** Top of an untouched column: the host's ground. */
    private static final int GROUND = 64;
    private static String claim;
    private static String heart;

    /** Joins a player with an aspect and sends it into the Dream at its own spot (x, 80, 0); returns x. */
    private static int dreamer(String name) {
        int x = join(name, "glass", 1);
        has(as(name, "/aspect dream enter"), "You fall asleep and wake in the Dream.");
        return x;
    }

    /**
     * The operator (prediction) surveys the Dream, waits at the nearest site until its citadel is built, stands
     * on the heart unqualified, then at level 15 (transcended) claims it with one interruption. Done once; returns
     * all it printed.
     */
    private static synchronized String citadel() {
        if (claim != null) return claim;
        StringBuilder out = new StringBuilder();
        out.append(run("/aspect set " + OP + " prediction", "gamemode creative", "/aspect dream enter", "/aspect citadels"));
        Matcher m = Pattern.compile("explore near X (-?\\d+), Z (-?\\d+)").matcher(out);
        assertTrue(m.find(), out::toString);
        double x = Integer.parseInt(m.group(1)) + .5, z = Integer.parseInt(m.group(2)) + .5;
        out.append(run("tp " + x + " " + (GROUND + 10) + " " + z, "tick 400"));
        for (int y : new int[] {GROUND + 1, GROUND + 65}) { // the sky pagoda floats 64 blocks up
            heart = x + " " + y + " " + z;
            String unqualified = run("tp " + heart, "tick 60");
            out.append(unqualified);
            if (unqualified.contains("Reach Core level 15")) break;
        }
        out.append(run("/aspect maxlevel", "tick 40", "tp " + x + " " + (GROUND + 10) + " " + (z + 5), "tick"));
        out.append(run("tp " + heart, "tick 1200"));
        return claim = out.toString();
    }

    @Test
    void j08DreamWorld() {
        dreamer("dr1");
        has(as("dr1", "look"), "shadow_slave:dream_world", "80");
        has(as("dr1", "/aspect dream enter"), "You are already dreaming.");
        has(as("dr1", "/aspect dream leave"), "You wake from the Dream. Your corruption has been cleared, but Nightmare level persists.");
        has(as("dr1", "/aspect dream leave"), "You are not in the Dream.");
        as("dr1", "give shadow_slave:dreaming_heart");
        has(as("dr1", "use"), "You fall asleep and wake in the Dream. Nightmare I.");
    }

    @Test
    void dreamNeedsAnAwakenedPlayer() {
        join("dr2");
        has(as("dr2", "/aspect dream enter"), "Complete your Ender Ball awakening trial before entering the Dream.");
        has(as("dr2", "/aspect colosseum"), "The Colosseum Knight exists only in the Dream World.");
        join("dr3", "glass", 1);
        as("dr3", "give shadow_slave:colosseum_echo");
        has(as("dr3", "use"), "The Colosseum Echo can only summon its knight in the Dream World.");
    }

    @Test
    void j09Colosseum() {
        int x = dreamer("co1");
        has(as("co1", "/aspect colosseum"), "A stone colosseum rises in the Dream. The Colosseum Knight awaits in the center with 100 HP.");
        has(as("co1", "look"), "Colosseum Knight", "100");
        // Each gate runs through the whole three-block wall: a trap fits in its middle layer, north and south.
        as("co1", "give shadow_slave:weaver_memory");
        for (int z : new int[] {-24, 24}) has(as("co1", "use " + x + " 79 " + z, "tick 10"), "Placed Weaver trap: Cobweb Trap");
    }

    @Test
    void j44KnightShield() {
        dreamer("kn1");
        as("kn1", "/aspect colosseum");
        int knight = find("kn1", "Colosseum Knight");
        has(as("kn1", "attack @" + knight), "[actionbar] kn1: The knight's metal shield rings — you are stunned!");
        as("kn1", "gamemode creative", "attack @" + knight);
        has(as("kn1", "tick"), "[actionbar] kn1: Knight: You're a punk.");
    }

    @Test
    void j17ColosseumEcho() {
        int x = dreamer("ec1");
        as("ec1", "give shadow_slave:colosseum_echo");
        has(as("ec1", "use"), "The Colosseum Knight rises to guard you. Sneak while using another Echo to guard an area.");
        has(as("ec1", "look"), "Colosseum Knight", "50");
        as("ec1", "give shadow_slave:colosseum_echo");
        has(as("ec1", "use"), "Your Colosseum Knight is already guarding you or an area.");
        // A shadow domain's pulses (no killing player) bring the knight down while its owner stands by it, as a
        // knight follows an owner who walks away; the knight fell to the ground (y 64) and sinks from there, so
        // the caster stands on the ground too.
        as("ec1", "tp " + x + " 64 2", "gamemode creative"); // natural spawns would hunt it
        join("ec2", "shadow", 16);
        as("ec2", "gamemode creative", "/aspect dream enter", "tp " + x + " 64 -3", "/aspect ability shadow_transcendent_domain");
        has(run("tick 260"), "[actionbar] ec1: Your Colosseum Knight has fallen. The Echo will recover for 7 minutes.");
        Matcher wait = Pattern.compile("Cooldown: \\d+m \\d+s").matcher(as("ec1", "use"));
        assertTrue(wait.find(), "The Colosseum Knight is recovering.");
        // The cooldown counts world time, so a fresh player object (its age back at 0) keeps it as it was.
        as("ec1", "rejoin");
        has(as("ec1", "use"), "The Colosseum Knight is recovering. " + wait.group() + ".");
    }

    @Test
    void j45DreamLife() {
        join("dl1", "glass", 1);
        has(as("dl1", "use " + Console.BED), "The Dream is calling.");
        as("dl1", "/aspect dream enter", "gamemode creative");
        has(as("dl1", "tick 1200"), "Whispers coil through the Dream. Corruption 1 · Nightmare I", "Dream Domain: ");
        // The Weaver's cave lies somewhere in -510..690, -580..620: look around it in steps of 60 (look shows 32 blocks).
        Matcher weaver = null;
        for (int x = -510; x <= 690 && weaver == null; x += 60)
            for (int z = -580; z <= 620 && weaver == null; z += 60) {
                Matcher m = Pattern.compile("The Weaver \\S+ at (\\S+) (\\S+) (\\S+)").matcher(as("dl1", "tp " + x + " 81 " + z, "look"));
                if (m.find()) weaver = m;
            }
        assertTrue(weaver != null, "the Weaver stands in the Dream");
        as("dl1", "tp " + (Double.parseDouble(weaver.group(1)) + 4) + " " + weaver.group(2) + " " + weaver.group(3));
        has(as("dl1", "tick 60"), "The Weaver's strings wrap around you. Mash Sneak (Shift) 8 times to break free.");
        has(as("dl1", "/aspect ability reflection"), "The Weaver's web holds your Aspect shut.");
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < 8; i++) out.append(as("dl1", "sneak on", "tick", "sneak off", "tick"));
        has(out.toString(), "Escape the cobweb: 1/8", "You mash free of the Weaver's cobweb trap.");
    }

    @Test
    void j48Citadels() {
        has(citadel(), "Citadels: 0/14. Stand above an unowned central lodestone", "Dream survey: explore near X ");
        has(run("/aspect citadels"), "Citadels: 1/14.", " Domain: 50.00 × 50.00", "Supreme Soul Essence: 1,000 base + 0/500 domain bonus.");
    }

    @Test
    void j49ClaimMakesSupreme() {
        has(citadel(), "Claiming ", ": 60/60 seconds", "! Citadels: 1/14. A 50 × 50 domain surrounds its heart.",
                "[chat] " + OP + ": You are now Supreme at Core level 16!");
    }

    @Test
    void citadelClaimNeedsLevelAndRestartsWhenInterrupted() {
        String out = citadel();
        has(out, "Reach Core level 15 and finish your active trial before claiming a citadel.",
                "Citadel claim interrupted. Remain at the central lodestone for a full minute.");
        has(out.substring(out.indexOf("Citadel claim interrupted")), ": 1/60 seconds");
    }

    @Test
    void j11Servants() {
        citadel();
        join("sv1");
        has(run("/aspect servant invite sv1"), "[chat] sv1: " + OP + " invites you to become a Supreme domain servant.",
                "Invitation sent. No servant privileges apply until they accept.");
        has(as("sv1", "/aspect servant accept " + OP), "[chat] sv1: You are now a servant of " + OP + ".",
                "[chat] " + OP + ": sv1 accepted your servant invitation.");
        has(run("/aspect servant remove sv1"), "[chat] sv1: You are no longer a servant of " + OP + ".");
    }

    @Test
    void servantRules() {
        join("sv2");
        join("sv3");
        has(as("sv2", "/aspect servant invite sv3"), "Claim a Supreme citadel before designating servants.");
        has(as("sv2", "/aspect servant invite sv2"), "You already own your domain.");
        has(as("sv3", "/aspect servant accept sv2"), "No active invitation from that owner.");
        has(as("sv3", "/aspect servant decline sv2"), "[chat] sv2: sv3 declined your servant invitation.", "Invitation declined.");
    }

    @Test
    void j50DomainEffects() {
        citadel();
        dreamer("de1");
        String[] at = heart.split(" ");
        as("de1", "tp " + (Double.parseDouble(at[0]) + 4) + " " + at[1] + " " + at[2]);
        has(run("tick 10"), "[chat] " + OP + ": Prediction domain: de1 entered at ", "[payload] shadow_slave:supreme_domain_controls");
        has(as("de1", "look"), "glowing");
    }

    @Test
    void j51Nightmares() {
        int x = dreamer("nm1");
        int plain = spawn("nm1", "minecraft:zombie", x, 80, 3);
        as("nm1", "gamemode creative", "tick 400");
        String look = as("nm1", "look");
        has(look, "Nightmare Zombie [", "/7]");
        assertFalse(look.lines().anyMatch(l -> l.contains("@" + plain + " ") && l.contains("Nightmare")), look);
        int nightmare = find("nm1", "Nightmare Zombie");
        String out = "";
        for (int i = 0; i < 100 && !out.contains("defeated"); i++) out += as("nm1", "attack @" + nightmare, "tick 10"); // its hurt time
        has(out, "[actionbar] nm1: Nightmare ", " defeated: +", " Core kills.", "Aspect level 2 reached"); // 5 kills a rank
    }

    @Test
    void j52SpawnLocks() {
        citadel(); // the operator stands on its heart; natural spawns come 8 blocks east of each player
        Set<String> before = nightmares(run("look"));
        run("tick 400");
        String look = run("look");
        has(look, "world shadow_slave:dream_world");
        assertTrue(before.containsAll(nightmares(look)), "no nightmare spawns inside an owned domain:\n" + look);
    }

    private static Set<String> nightmares(String look) {
        return look.lines().filter(l -> l.contains("Nightmare ")).map(l -> l.trim().split(" ")[0]).collect(Collectors.toSet());
    }
}
