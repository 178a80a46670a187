package de.evvivan;

import static org.junit.jupiter.api.Assertions.assertFalse;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;

import standin.StandInServer;

/**
 * The plug-in in the stand-in server, enabled as the README's start enables it; each line is
 * typed at the server's console.
 */
final class Console {

    /** Alex and Bob, 5 blocks apart, in a running duel. */
    static final String[] DUEL = {"join Alex", "join Bob 5 64 0", "Alex /pvp Bob", "Bob /pvpaccept", "tick 101"};

    private final ByteArrayOutputStream out = new ByteArrayOutputStream();
    private final StandInServer server = new StandInServer(new PrintStream(out, true, StandardCharsets.UTF_8));
    private int read;

    Console(Path root) throws Exception {
        server.enable(Console.class.getClassLoader(), root.resolve("plugins").toFile());
    }

    /** Runs the lines and returns what they printed; a missing message or an exception fails the test. */
    String run(String... lines) {
        for (String line : lines) server.run(line);
        String text = out.toString(StandardCharsets.UTF_8);
        String printed = text.substring(read);
        read = text.length();
        assertFalse(printed.contains("Missing:") || printed.contains("Exception"), printed);
        return printed;
    }
}
