/*
 * Drives running duels through the test console and asserts on what it prints. Console.DUEL is the
 * common start: Alex and Bob, 5 blocks apart, past the countdown. The tick line advances the game
 * clock at 20 ticks a second.
 */
package de.evvivan;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.UUID;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Running duels: combat rules, the border, elimination, results and leaving. */
class FightTest {

    @TempDir Path root;

    @Test
    void freeForAllLastAliveWinsEvenWithPvpOff() throws Exception {
        Console console = new Console(root);
        // Alex, as op, turns PvP off first. Naming two players makes a three-way free-for-all,
        // which runs all the same.
        console.run("join Alex", "join Bob 5 64 0", "join Carl 0 64 5", "op Alex", "Alex /pvp toggle", "Alex /pvp Bob Carl", "Bob /pvpaccept", "Carl /pvpaccept");
        assertTrue(console.run("inv Bob").contains("effects: [SLOW 6 for 120 ticks]"));
        assertTrue(console.run("tick 101").contains("[Alex] title: FIGHT! | vs Bob, Carl"));
        // Damage 20 takes a full health of 20 to zero, so Bob is out and Alex and Carl fight on.
        assertTrue(console.run("hit Alex Bob 20").contains("[Bob] [⚔ FighteBorder] You have been eliminated."));
        String out = console.run("hit Carl Alex 20");
        assertTrue(out.contains("[Carl] title: VICTORY | vs Bob, Alex"), out);
        assertTrue(out.contains("[broadcast] [⚔ FighteBorder] Carl won a duel against Bob, Alex."), out);
        // Alex, beaten by Carl, is protected for 10s, which 200 ticks at 20 a second use up.
        assertTrue(out.contains("[Alex] [⚔ FighteBorder] You are protected for 10s."), out);
        assertTrue(console.run("tick 200").contains("[Alex] [⚔ FighteBorder] Your death protection has ended."));
        assertTrue(console.run("/pvpstats Carl").contains("Wins: 1"));
        assertTrue(console.run("/pvpstats Bob").contains("Losses: 1"));
    }

    @Test
    void teamWinsAndADeadWinnerGetsItsBackupOnRespawn() throws Exception {
        Console console = new Console(root);
        // 2v2 puts Alex with the first name, Bob, against Carl and Dave, as the broadcast below
        // shows.
        console.run("join Alex", "join Bob 5 64 0", "join Carl 0 64 5", "join Dave 5 64 5", "give Alex BOW",
                "Alex /pvp 2v2 Bob Carl Dave", "Bob /pvpaccept", "Carl /pvpaccept", "Dave /pvpaccept", "tick 101");
        String out = console.run("hit Alex Bob");
        assertTrue(out.contains("[Alex] [⚔ FighteBorder] You cannot attack your teammate.") && out.contains("cancelled"), out);
        // Alex falls first, yet his side wins once Bob takes out Carl and Dave.
        out = console.run("hit Carl Alex 20", "hit Bob Carl 20", "hit Bob Dave 20");
        assertTrue(out.contains("[broadcast] [⚔ FighteBorder] Alex, Bob won a duel against Carl, Dave."), out);
        // The dead winner gets his bow back after the respawn and two ticks.
        console.run("respawn Alex", "tick 2");
        assertTrue(console.run("inv Alex").contains("inventory: [BOW x1]"));
        assertTrue(console.run("/pvpstats Alex").contains("Wins: 1") && console.run("/pvpstats Dave").contains("Losses: 1"));
    }

    @Test
    void onlyOpponentsOfTheSameDuelCanHit() throws Exception {
        Console console = new Console(root);
        console.run(Console.DUEL);
        console.run("join Carl 10 64 0", "join Eve 300 64 0", "join Finn 305 64 0", "Eve /pvp Finn", "Finn /pvpaccept", "tick 101");
        // Carl, who is in no duel, cannot hit a duelist and gets no message.
        String out = console.run("hit Carl Alex");
        assertTrue(out.contains("[hit] Carl -> Alex: cancelled") && !out.contains("[Carl]"), out);
        assertTrue(console.run("shoot Carl Alex").contains("[hit] Carl -> Alex: cancelled"));
        // A duelist who hits someone outside the duel is told why, with a different message when
        // the target is in another duel.
        assertTrue(console.run("hit Alex Carl").contains("[Alex] [⚔ FighteBorder] You can only fight your duel opponents."));
        assertTrue(console.run("hit Alex Eve").contains("[Alex] [⚔ FighteBorder] This player is in another duel."));
        assertTrue(console.run("hit Alex Bob").contains("[hit] Alex -> Bob: health 16.0"));
        console.run("hit Eve Finn 20", "respawn Finn");
        assertTrue(console.run("hit Carl Finn").contains("[Carl] [⚔ FighteBorder] Finn is under death protection."));
    }

    @Test
    void borderWarnsCountsDownAndEliminates() throws Exception {
        Console console = new Console(root);
        console.run(Console.DUEL);
        // x=45 lies inside the border-radius of 50 from the default config.yml, but near enough to
        // warn.
        String out = console.run("tp Alex 45 64 0", "tick 40");
        assertTrue(out.contains("[Alex] actionbar: You are near the border!") && out.contains("Border: 7m"), out);
        assertTrue(out.indexOf("near the border") == out.lastIndexOf("near the border"), out);
        out = console.run("tp Alex 60 64 0", "tick 40", "tp Alex 0 64 0", "tick 20", "tp Alex 60 64 0", "tick 20");
        assertTrue(out.contains("[Alex] actionbar: Outside the border: 3s"), out);
        // A "4s left" after the first "3s left" shows the time left went back up while Alex was
        // inside.
        assertTrue(out.lastIndexOf("4s left") > out.indexOf("3s left"), out);
        // 80 more ticks (4s) outside eliminate Alex, and Bob wins.
        out = console.run("tick 80");
        assertTrue(out.contains("[Alex] [⚔ FighteBorder] You stayed outside the border too long."), out);
        assertTrue(out.contains("[Bob] title: VICTORY | vs Alex"), out);
    }

    @Test
    void aDuelistInAnotherWorldIsOutsideTheBorder() throws Exception {
        Console console = new Console(root);
        console.run(Console.DUEL);
        // Another world counts as outside the border; 120 ticks later Bob has won.
        String out = console.run("tp Alex 0 64 0 world_nether", "tick 120");
        assertTrue(out.contains("[Alex] [⚔ FighteBorder] Back inside the border! 1s left."), out);
        assertTrue(out.contains("[broadcast] [⚔ FighteBorder] Bob won a duel against Alex."), out);
    }

    @Test
    void leavingEliminatesOrCancels() throws Exception {
        Console console = new Console(root);
        console.run(Console.DUEL);
        assertTrue(console.run("quit Bob", "tick 20").contains("[broadcast] [⚔ FighteBorder] Alex won a duel against Bob."));
        // Dave quits after 30 ticks, during the countdown, so no fight starts and no stats are
        // kept.
        console.run("join Carl", "join Dave 5 64 0", "Carl /pvp Dave", "Dave /pvpaccept", "tick 30", "quit Dave");
        String out = console.run("tick 80", "/pvpstats Carl");
        assertFalse(out.contains("FIGHT!"), out);
        assertTrue(out.contains("Wins: 0") && out.contains("Losses: 0"), out);
    }

    @Test
    void stopEndsTheDuelWithoutStatsAndKeepsStats() throws Exception {
        Path stats = root.resolve("plugins/FighteBorder/stats.yml");
        Files.createDirectories(stats.getParent());
        // This is the name-based UUID the server gives Bob on join, so these stats are his.
        UUID bob = UUID.nameUUIDFromBytes("OfflinePlayer:Bob".getBytes(StandardCharsets.UTF_8));
        Files.writeString(stats, bob + ":\n  wins: 5\n  losses: 3\n  streak: 2\n  bestStreak: 4\n");
        Console console = new Console(root);
        console.run(Console.DUEL);
        assertFalse(console.run("stop").contains("broadcast"));
        // A second console on the same folder reads stats.yml back; K/D 1.67 is 5 wins over 3
        // losses.
        String out = new Console(root).run("join Bob", "Bob /pvpstats");
        assertTrue(out.contains("Wins: 5") && out.contains("Losses: 3") && out.contains("K/D: 1.67"), out);
        assertTrue(out.contains("Streak: 2") && out.contains("Best streak: 4"), out);
    }
}
