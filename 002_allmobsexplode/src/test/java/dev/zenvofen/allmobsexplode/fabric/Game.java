package dev.zenvofen.allmobsexplode.fabric;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Iterator;
import java.util.List;

import net.fabricmc.loader.standin.Launcher;

/**
 * Starts the mod in the stand-in game, as the README's start does, feeds it console lines and
 * returns what it printed. A Step among the lines runs in the test when the game reads it, to
 * edit a file or let real time pass while the game runs.
 */
final class Game {
    interface Step {
        void run() throws Exception;
    }

    private Game() {
    }

    /**
     * Strings are console lines, in order; a Step runs when the game asks for the next line, after
     * every line before it has been read.
     */
    static String run(Path dir, Object... lines) throws Exception {
        Iterator<Object> input = List.of(lines).iterator();
        BufferedReader in = new BufferedReader(Reader.nullReader()) {
            @Override
            public String readLine() throws IOException {
                while (input.hasNext()) {
                    Object line = input.next();
                    if (line instanceof String text) {
                        return text;
                    }
                    try {
                        ((Step) line).run();
                    } catch (Exception ex) {
                        // readLine may only throw IOException, so a failing Step is wrapped with
                        // its cause kept.
                        throw new IOException(ex);
                    }
                }
                return null;
            }
        };
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        Launcher.run(dir, Path.of("target/classes"), in, new PrintStream(bytes, true, StandardCharsets.UTF_8));
        return bytes.toString(StandardCharsets.UTF_8);
    }

    static String config(Path dir) throws Exception {
        // All whitespace is removed so assertions can match compact JSON whatever the pretty
        // printing; spaces inside string values go too.
        return Files.readString(dir.resolve("config/allmobsexplode.json")).replaceAll("\\s", "");
    }
}
