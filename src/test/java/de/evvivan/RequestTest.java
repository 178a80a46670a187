/*
 * Drives duel requests through the test console, covering sending, answering, refusals, the
 * timeout and tab completion, and asserts on the printed messages. Only the timeout test writes
 * its own config.yml before start.
 */
package de.evvivan;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** /pvp requests, /pvpaccept, /pvpdecline, their checks, the timeout and tab completion. */
class RequestTest {

    @TempDir Path root;

    @Test
    void acceptedRequestCountsDownAndStartsTheDuel() throws Exception {
        Console console = new Console(root);
        assertTrue(console.run().contains("FighteBorder loaded! Language: EN"));
        String out = console.run("join Alex", "join Bob 5 64 0", "Alex /pvp Bob", "Bob /pvpaccept", "tick 120");
        // The defaults give a 30s expiry and free-for-all mode when no mode is named.
        assertTrue(out.contains("[Alex] [⚔ FighteBorder] Duel request sent to Bob. It expires in 30s. (FFA)"), out);
        assertTrue(out.contains("[Bob] [⚔ FighteBorder] Alex challenges you to a duel!"), out);
        // By 120 ticks the countdown has shown 5 down to 1, and then FIGHT! to both players.
        assertTrue(out.contains("[Bob] title: 5 | ...") && out.contains("[Alex] title: 1 | ..."), out);
        assertTrue(out.contains("[Alex] title: FIGHT! | vs Bob") && out.contains("[Bob] title: FIGHT! | vs Alex"), out);
    }

    @Test
    void declineEndsTheRequestAndAcceptNeedsOne() throws Exception {
        Console console = new Console(root);
        console.run("join Alex", "join Bob 5 64 0");
        assertTrue(console.run("Bob /pvpaccept").contains("[Bob] [⚔ FighteBorder] You have no open duel request."));
        String out = console.run("Alex /pvp Bob", "Bob /pvpdecline");
        assertTrue(out.contains("[Alex] [⚔ FighteBorder] Bob declined your duel request."), out);
        assertTrue(out.contains("[Bob] [⚔ FighteBorder] You declined the duel request."), out);
        // A decline clears the request, so Alex can ask Bob again at once.
        assertTrue(console.run("Alex /pvp Bob").contains("Duel request sent to Bob"));
        // The console gets the only-players message from PvPAcceptCommand.
        assertTrue(console.run("/pvpaccept").contains("[console] [⚔ FighteBorder] Only players can use this command."));
    }

    @Test
    void requestNeedsValidNearbyTargets() throws Exception {
        Console console = new Console(root);
        // Carl is 40 blocks from Alex and Dave stands in the nether, so both fail the 30-block
        // range check with the same message.
        console.run("join Alex", "join Bob 5 64 0", "join Carl 40 64 0", "join Dave 0 64 0 world_nether");
        assertTrue(console.run("Alex /pvp").contains("Usage: /pvp <player>"));
        assertTrue(console.run("Alex /pvp Alex").contains("You cannot duel yourself."));
        // A name given twice gets the same answer as naming yourself.
        assertTrue(console.run("Alex /pvp Bob Bob").contains("You cannot duel yourself."));
        assertTrue(console.run("Alex /pvp Nobody").contains("Player Nobody not found."));
        assertTrue(console.run("Alex /pvp Carl").contains("All players must be within 30 blocks."));
        assertTrue(console.run("Alex /pvp Dave").contains("All players must be within 30 blocks."));
        // 2v2 needs three more names; giving two returns the usage.
        assertTrue(console.run("Alex /pvp 2v2 Bob Carl").contains("Usage: /pvp 2v2"));
    }

    @Test
    void busyAndProtectedPlayersCannotBeAsked() throws Exception {
        Console console = new Console(root);
        console.run(Console.DUEL);
        console.run("join Carl 10 64 0", "join Dave 15 64 0", "join Eve 300 64 0", "join Finn 301 64 0");
        assertTrue(console.run("Alex /pvp Carl").contains("You are already in a duel."));
        // Carl is 10 blocks from the running duel and may not start one near it.
        assertTrue(console.run("Carl /pvp Dave").contains("You are too close to a running duel."));
        assertTrue(console.run("Eve /pvp Alex").contains("A player is already in a duel."));
        // Alex dies, respawns and is moved next to Eve.
        console.run("hit Bob Alex 20", "respawn Alex", "tp Alex 300 64 5");
        // Protection blocks requests both to and from Alex.
        assertTrue(console.run("Eve /pvp Alex").contains("Alex is under death protection."));
        assertTrue(console.run("Alex /pvp Eve").contains("You are still under death protection."));
        // 200 ticks, 10s at 20 a second, end Alex's death protection.
        console.run("tick 200");
        assertTrue(console.run("Alex /pvp Eve").contains("Duel request sent to Eve"));
    }

    @Test
    void unansweredRequestTimesOut() throws Exception {
        Path config = root.resolve("plugins/FighteBorder/config.yml");
        Files.createDirectories(config.getParent());
        // The timeout of 1 is on disk before the console enables the plug-in, so it is read at
        // start.
        Files.writeString(config, "pvp:\n  request-timeout: 1\n");
        Console console = new Console(root);
        console.run("join Alex", "join Bob 5 64 0", "Alex /pvp Bob", "wait 2");
        String out = console.run("tick 40");
        assertTrue(out.contains("[Alex] [⚔ FighteBorder] The duel request has expired.") && out.contains("[Bob] [⚔ FighteBorder] The duel request has expired."), out);
        // An expired request no longer blocks a new one.
        assertTrue(console.run("Alex /pvp Bob").contains("Duel request sent to Bob"));
    }

    @Test
    void lastAcceptFailsWhenTheRequesterLeft() throws Exception {
        Console console = new Console(root);
        // Alex quits after sending, so Bob's accept cancels the duel instead of starting it.
        String out = console.run("join Alex", "join Bob 5 64 0", "Alex /pvp Bob", "quit Alex", "Bob /pvpaccept", "tick 120");
        assertTrue(out.contains("[Bob] [⚔ FighteBorder] Not everyone is online. The duel is cancelled."), out);
        assertFalse(out.contains("FIGHT!"), out);
    }

    @Test
    void tabCompletesOtherPlayersAndModes() throws Exception {
        Console console = new Console(root);
        console.run("join Alex", "join Bob", "join Carl");
        // Tab lists the other online players and 2v2, but not the sender.
        assertEquals("[Alex] tab: Bob, Carl, 2v2", console.run("tab Alex /pvp ").trim());
        assertEquals("[Alex] tab: Carl", console.run("tab Alex /pvp Bob ").trim());
        console.run("op Alex");
        // toggle appears once Alex is op, matched on the typed prefix.
        assertEquals("[Alex] tab: toggle", console.run("tab Alex /pvp t").trim());
    }
}
