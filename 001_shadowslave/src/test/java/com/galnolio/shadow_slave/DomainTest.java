/*
 * Tests the transcendent domains that the operator ME casts, each test at its own x with its
 * victims or targets placed a few blocks away. ready() brings ME to level 15 with a set amount of
 * essence, switches ME's aspect and tops the essence up from a bottle. cast() then raises that
 * aspect's domain. Several tests end with /resetcooldowns so that the next test's ready and cast
 * are not blocked by a cooldown left in the shared game.
 */
package com.galnolio.shadow_slave;

import static com.galnolio.shadow_slave.Console.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/**
 * J22, J41 and the sprint of J13: transcendent domains, cast by the operator (transcended with maxlevel).
 * A test that raises a swords or voice domain ticks it out (commands stay sealed while it is up).
 */
class DomainTest {
    /** The operator at x 64 0: transcended, of the aspect, cooldowns reset, 200 essence. */
    private static void ready(String aspect, double x) {
        // Cooldowns are reset before anything else so that a domain cast in an earlier test cannot
        // refuse this one.
        run("tp " + x + " 64 0 minecraft:overworld", "/resetcooldowns");
        // essence100 spends ME's essence with rapiers and re-applies maxlevel. The bottle is given
        // and then used from the hand.
        essence100();
        run("/aspect set " + ME + " " + aspect, "give shadow_slave:soul_essence_bottle", "use");
    }

    /**
     * The ability name is derived from the aspect, e.g. "glass" → glass_transcendent_domain.
     */
    private static String cast(String kind) {
        return run("/aspect ability " + kind + "_transcendent_domain");
    }

    @Test
    void j22TranscendentDomain() {
        ready("glass", 100);
        // The prisoner stands 10 blocks from the caster, inside the Mirror Prison.
        String v = join("prisoner", 110, 0);
        has(cast("glass"), bar(ME, "Mirror Prison activated. It collapses if your essence falls below 100."));
        has(run("tick 10"), bar(v, "Mirror Prison: controls and ability aim are reversed. Type your action to perform it."));
        has(look(v), "minecraft:slowness 11", "minecraft:glowing");
        run("/resetcooldowns");
        // After the cast and its pulses, status reads an essence starting with 19 out of the 500
        // cap.
        has(run("/aspect status"), "Soul Essence: 19", "/500");
    }

    @Test
    void domainGates() {
        // An awakened but untranscended player is refused before any essence check.
        String p = join("untranscended", 200, 0);
        as(p, "/aspect choose glass");
        has(as(p, "/aspect ability glass_transcendent_domain"), bar(p, "Transcend first to unlock your aspect domain."));
        ready("glass", 200);
        has(cast("voice"), bar(ME, "The voice domain can only be used by the matching aspect."));
        // reapers_domain is the soul aspect's domain, refused to ME while ME is glass.
        has(run("/aspect ability reapers_domain"), bar(ME, "The soul domain can only be used by the Soul aspect."));
        // Two mirrors and a lantern drain ME's essence below 100, so the cast is refused.
        run("/aspect keybind mirror", "/aspect keybind mirror", "/aspect keybind lantern");
        has(cast("glass"), bar(ME, "Domains require at least 100 Soul Essence and shut off below 100."));
    }

    @Test
    void domainCollapsesBelowHundredEssence() {
        ready("soul", 300);
        // The rapier and lantern spend essence; the first tick after casting finds it below 100
        // and the domain collapses.
        run("/aspect keybind rapier", "/aspect keybind lantern");
        run("/aspect ability reapers_domain");
        has(run("tick"), bar(ME, "Your domain collapses: Soul Essence is below 100."));
    }

    @Test
    void fireDomainIsTheFlameDomain() {
        ready("fire", 400);
        int z = spawn(ME, "minecraft:zombie", 405, 64, 0);
        has(run("/aspect ability fire_transcendent_domain"), bar(ME, "flame Domain activated."));
        run("tick 10");
        // A zombie starts with 20 health; at most 17 after 10 ticks means at least one 3-damage
        // pulse (20 − 3 = 17) landed.
        assertTrue(health(ME, z) <= 17, "white fire and 3 damage a pulse");
        run("/resetcooldowns");
    }

    @Test
    void predictionDomainShieldsItsOwner() {
        ready("prediction", 500);
        String a = join("hitter", 502, 0);
        // The attacker looks up ME's entity number in its own view.
        int me = number(a, ME);
        int golem = spawn(ME, "minecraft:iron_golem", 500, 64, 5);
        cast("prediction");
        run("tick 30");
        // 30 ticks of pulses leave the golem exactly at its spawn point.
        has(line(look(ME), golem), "at 500.0 64.0 5.0"); // each pulse pushes it down; it stays on the ground
        double before = health(ME, 0);
        as(a, "attack @" + me);
        // The first hit inside the prediction domain is absorbed. After /resetcooldowns the same
        // hit takes exactly 1 health.
        assertEquals(before, health(ME, 0));
        run("/resetcooldowns");
        as(a, "attack @" + me);
        assertEquals(before - 1, health(ME, 0));
    }

    @Test
    void shadowDomainSuppressesAbilitiesInItsLastTicks() {
        ready("shadow", 600);
        int z = spawn(ME, "minecraft:armor_stand", 610, 64, 0);
        cast("shadow");
        // An ability right after casting is not suppressed; after 160 more ticks one is.
        hasNot(run("/aspect ability early_power"), "suppressed");
        run("tick 160");
        has(run("/aspect ability late_power"), bar(ME, "Aspect abilities are suppressed inside this domain."));
        assertTrue(health(ME, z) < 20, "the shadow domain pulls and hurts");
        run("/resetcooldowns");
    }

    @Test
    void j41CommandSeal() {
        ready("voice", 700);
        String j = join("sealed", 705, 0);
        try {
            cast("voice");
            // The joined player's status command is stunned instead of run, so no status line
            // appears.
            String out = as(j, "/aspect status");
            has(out, bar(j, "The Voice Domain stuns anyone who attempts a command."));
            hasNot(out, "Aspect: none");
            has(look(j), "minecraft:slowness 11", "minecraft:weakness 3");
            // The caster's own commands are sealed too.
            has(run("/aspect status"), bar(ME, "The Voice Domain stuns anyone who attempts a command."));
        } finally {
            run("tick 300");
        }
        // Once the 300 ticks have run the domain out, commands work again.
        has(as(j, "/aspect status"), chat(j, "Aspect: none"));
    }

    @Test
    void j13SprintInsideAnotherPlayersVoiceDomain() {
        ready("voice", 800);
        String j = join("sprinter", 805, 0);
        try {
            cast("voice");
            has(as(j, "/aspect action Sprint"), bar(j, "Voice Domain accepted: sprint 5 blocks forward."));
        } finally {
            run("tick 300");
        }
    }

    @Test
    void swordsDomainBindsSurvivalAndDropsSwords() {
        ready("swords", 900);
        String j = join("bound", 905, 0);
        // Creative mode makes the domain's binding to Survival, and its later restoring, visible.
        as(j, "gamemode creative");
        int golem = spawn(ME, "minecraft:iron_golem", 900, 70, 8); // falls to the ground
        try {
            has(cast("swords"), bar(ME, "swords Domain activated."));
            has(run("tick 20"), bar(j, "Sword Domain: all players are bound to Survival and commands are sealed."));
            has(as(j, "use @" + number(j, "Falling Sword of the Swords Domain")),
                    bar(j, "You pull the Falling Sword from the Swords Domain."));
            double most = 0, before = health(ME, golem);
            // The largest one-tick health drop over 40 ticks must reach 6, more than the 2 a pulse
            // deals, so only a falling sword hit can account for it.
            for (int t = 0; t < 40; t++) {
                run("tick");
                double now = health(ME, golem);
                most = Math.max(most, before - now);
                before = now;
            }
            assertTrue(most >= 6, "a falling sword hits the golem on the ground (a pulse deals 2)");
            // Far from the domain, the player still gets the end message and the old game mode
            // back.
            as(j, "tp 5000 64 0");
        } finally {
            has(run("tick 300"), bar(j, "Sword Domain ended: your previous game mode was restored."));
        }
    }

    @Test
    void domainsClash() {
        // The rival transcends through the trial and casts while ME's glass domain is up, so both
        // collapse.
        String c = join("rival", 1000, 5);
        as(c, "/aspect choose glass");
        transcend(c);
        ready("glass", 1000);
        cast("glass");
        String out = as(c, "/aspect ability glass_transcendent_domain");
        has(out, bar(c, "Domain clash! Both domains collapse."), bar(ME, "Domain clash! Both domains collapse."));
        // The caster's own domain is no rival: past its 100-tick cooldown it is cast again while still up.
        ready("glass", 1100);
        // ME casts at x 1100 and then waits 100 ticks before casting again.
        cast("glass");
        run("tick 100");
        has(cast("glass"), bar(ME, "Mirror Prison activated."));
    }
}
