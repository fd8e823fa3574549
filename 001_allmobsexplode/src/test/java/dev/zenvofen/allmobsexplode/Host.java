package dev.zenvofen.allmobsexplode;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.bukkit.StandInServer;

/**
 * Starts the plugin in the stand-in server, as the README's start does, feeds it console lines and
 * returns what it printed.
 */
final class Host {
    private Host() {
    }

    static String run(Path dir, String... lines) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        StandInServer.run(dir, Path.of("target/classes"),
                new BufferedReader(new StringReader(String.join("\n", lines))),
                new PrintStream(bytes, true, StandardCharsets.UTF_8));
        return bytes.toString(StandardCharsets.UTF_8);
    }

    static String config(Path dir) throws Exception {
        return Files.readString(dir.resolve("plugins/AllMobsExplode/config.yml"));
    }
}
