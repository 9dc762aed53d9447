package com.dralerix.melteno.template;

import org.junit.rules.ExternalResource;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;

/** Captures standard output during a test, where the Unity player's stand-in prints each message. */
public class UnityMessages extends ExternalResource {

    private static final String PREFIX = "UnitySendMessage UnityMessenger.";
    /**
     * Taken when the rule is built, so after() puts back the stream that was in place before the
     * test.
     */
    private final PrintStream stdout = System.out;
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();

    @Override
    protected void before() {
        // Autoflush pushes each printed line into the buffer at once.
        System.setOut(new PrintStream(out, true));
    }

    @Override
    protected void after() {
        System.setOut(stdout);
    }

    /** The Unity messages sent since the last call, each as "method payload". */
    public List<String> sent() {
        List<String> lines = new ArrayList<>();
        for (String line : out.toString().split("\n")) {
            // Other output on stdout is skipped; only lines with the prefix are messages.
            if (line.startsWith(PREFIX)) {
                lines.add(line.substring(PREFIX.length()));
            }
        }
        // Clearing the buffer makes the next call return only newer messages.
        out.reset();
        return lines;
    }
}
