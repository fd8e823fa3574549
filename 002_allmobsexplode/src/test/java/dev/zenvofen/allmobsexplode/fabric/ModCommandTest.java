/*
 * Checks the /ame command end to end: each test scripts a session with Game.run in its own
 * @TempDir, then searches the returned text for exact message sequences, and Game.config reads
 * back the saved JSON to prove each change was persisted. Lines prefixed with a bracketed player
 * name are what that player saw, which separates a plain player's output from the console's. A
 * second Game.run on the same directory acts as a restart.
 */
package dev.zenvofen.allmobsexplode.fabric;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ModCommandTest {
    /**
     * Every mod message carries this prefix, and the assertions attach it to each expected line,
     * so a message without it fails.
     */
    private static final String PREFIX = "[All-Mobs-Explode] ";

    @TempDir
    Path dir;

    @Test
    void startStopStatusReloadAndHelpPerPermission() throws Exception {
        // Start is refused as already running, so the feature begins enabled; Excluded: 2 is the
        // permanent pair, creeper and ender dragon.
        String out = Game.run(dir, "join Steve", "ame start", "ame stop", "ame status", "ame help", "as Steve ame");
        assertTrue(out.contains(PREFIX + "Explosions are already running.\n" + PREFIX + "Explosions are now stopped.\n"
                + PREFIX + "Status: STOPPED | Primed: 0 | Excluded: 2 | Included: 0 | Runs: 0\n"));
        assertTrue(out.contains(" /ame speedrun — Manage speedrun mode and commands\n/ame reload — Reload the JSON config\n"));
        // Steve is not an operator, so bare /ame gives him only the speedrun part of the help and
        // never the admin status line.
        assertTrue(out.contains("[Steve] Optional speedrun\n[Steve]  /ame run <start / reset> — Control your run\n"));
        assertFalse(out.contains("[Steve]  /ame status"));
        // Stopping is written to the config at once.
        assertTrue(Game.config(dir).startsWith("{\"enabled\":false,"));
        // Replaces the config with only includedEntities, so a reload sees no enabled key.
        Game.Step edit = () -> Files.writeString(dir.resolve("config/allmobsexplode.json"), "{\"includedEntities\": [\"tnt\"]}");
        out = Game.run(dir, "ame status", edit, "ame status", "ame reload", "ame status");
        assertTrue(out.contains("(feature stopped)") && out.contains("Status: STOPPED | Primed: 0 | Excluded: 2 | Included: 0 |"));
        // Reload reads the edited file: no enabled key gives RUNNING, tnt gives Included: 1, and
        // Excluded stays 2 because the permanent mobs come back.
        assertTrue(out.contains(PREFIX + "Configuration reloaded.\n" + PREFIX + "Status: RUNNING | Primed: 0 | Excluded: 2 | Included: 1 |"));
    }

    @Test
    void excludeListsValidatesKeepsThePermanentOnesAndSaves() throws Exception {
        // One line per branch of add and remove; names match case-insensitively and gain the
        // minecraft: namespace, so Cow and cow are one entry.
        String out = Game.run(dir, "ame exclude add minecraft:tnt", "ame exclude add foo", "ame exclude remove Creeper",
                "ame exclude add Cow", "ame exclude add cow", "ame exclude remove cow", "ame exclude remove cow", "ame exclude add zombie",
                "ame exclude list", "tab console ame exclude add minecraft:z", "tab console ame exclude remove minecraft:z");
        assertTrue(out.contains(PREFIX + "minecraft:tnt is not a mob type.\n" + PREFIX + "Unknown mob type 'foo'.\n"
                + PREFIX + "minecraft:creeper is permanently excluded.\n" + PREFIX + "minecraft:cow is now excluded.\n"
                + PREFIX + "minecraft:cow is already excluded.\n" + PREFIX + "minecraft:cow is no longer excluded.\n"
                + PREFIX + "minecraft:cow was not excluded.\n"));
        // For the prefix minecraft:z, the add and remove completions both offer only zombie, even
        // though it is already excluded.
        assertTrue(out.contains("Excluded mobs: minecraft:creeper, minecraft:ender_dragon, minecraft:zombie\n"
                + "completions: minecraft:zombie\ncompletions: minecraft:zombie\n"));
        assertTrue(Game.config(dir).contains("\"excludedMobs\":[\"minecraft:creeper\",\"minecraft:ender_dragon\",\"minecraft:zombie\"]"));
        out = Game.run(dir, "ame exclude reset", "ame exclude list");
        // Reset keeps the permanent pair.
        assertTrue(out.contains("Creepers and Ender Dragons remain excluded.\n" + PREFIX
                + "Excluded mobs: minecraft:creeper, minecraft:ender_dragon\n"));
    }

    @Test
    void includeTakesOnlyNonLivingTypesAndSaves() throws Exception {
        // Include refuses players and living mobs, each with its own message, and TNT is a
        // duplicate of tnt. The trailing space on the last line leaves an empty argument, so
        // remove offers every included entry.
        String out = Game.run(dir, "ame include list", "ame include add player", "ame include add zombie", "ame include add foo",
                "ame include add tnt", "ame include add TNT", "ame include remove arrow", "tab console ame include add minecraft:",
                "tab console ame include remove ");
        assertTrue(out.contains(PREFIX + "Extra exploding entities: none\n"
                + PREFIX + "Players cannot be added as exploding entities.\n"
                + PREFIX + "minecraft:zombie is already an exploding mob. Use /ame exclude to control living mobs.\n"
                + PREFIX + "Unknown entity type 'foo'.\n" + PREFIX + "minecraft:tnt will now prime and explode.\n"
                + PREFIX + "minecraft:tnt is already included.\n" + PREFIX + "minecraft:arrow was not explicitly included.\n"
                + "completions: minecraft:arrow, minecraft:end_crystal, minecraft:item, minecraft:minecart, minecraft:tnt\n"
                + "completions: minecraft:tnt\n"));
        assertTrue(Game.config(dir).contains("\"includedEntities\":[\"minecraft:tnt\"]"));
        // Reset also clears arrow, which was added just before it.
        out = Game.run(dir, "ame include remove tnt", "ame include add arrow", "ame include reset", "ame include list");
        assertTrue(out.contains("minecraft:tnt no longer primes automatically.") && out.contains("reset.\n" + PREFIX
                + "Extra exploding entities: none\n"));
    }

    @Test
    void adminsManageSpeedrunModeAndToggleResendsTheCommandTree() throws Exception {
        // Steve is told /ame speedrun is incomplete. The console may view status and the
        // leaderboard but cannot start, reset or time a run. Toggling the mode off at once trims
        // Steve's completions to help.
        String out = Game.run(dir, "join Steve", "as Steve ame speedrun", "ame speedrun", "ame speedrun status", "ame speedrun start",
                "ame speedrun reset", "ame speedrun time", "ame speedrun leaderboard", "tab Steve ame ", "ame speedrun toggle",
                "tab Steve ame ", "as Steve ame time");
        assertTrue(out.contains("[Steve] Unknown or incomplete command: ame <--[HERE]\n──────── Speedrun controls ────────\n"));
        assertTrue(out.contains(PREFIX + "Speedrun mode: ENABLED | Active runs: 0\n" + PREFIX + "Only a player can start a run.\n"
                + PREFIX + "Only a player can reset a run.\n" + PREFIX + "Only a player can view their run time.\n"
                + "━━ All-Mobs-Explode Fastest Completions ━━\nNo completed runs yet.\n"
                + "completions: help, leaderboard, run, time\n" + PREFIX + "Speedrun mode is now DISABLED.\ncompletions: help\n"
                + "[Steve] Unknown or incomplete command"));
        assertTrue(Game.config(dir).contains("\"speedrun\":{\"enabled\":false,"));
    }

    @Test
    void runTimeAndLeaderboardAreForNonAdminsWhileTheModeIsOn() throws Exception {
        // While the mode is on, a plain player has the time, leaderboard and run shortcuts; the
        // console, and Steve once opped, get unknown command instead.
        String out = Game.run(dir, "join Steve", "as Steve ame time", "as Steve ame leaderboard", "as Steve ame run start",
                "as Steve ame run reset", "ame time", "op Steve", "as Steve ame time");
        assertTrue(out.contains("[Steve] " + PREFIX + "No active run or personal best yet.\n"
                + "[Steve] ━━ All-Mobs-Explode Fastest Completions ━━\n[Steve] No completed runs yet.\n"
                + "[Steve] " + PREFIX + "Speedrun started!"));
        assertTrue(out.contains("[Steve] " + PREFIX + "Your active run was abandoned. This world cannot be reused for another ranked attempt.\n"
                + "Unknown or incomplete command: ame <--[HERE]\n"));
        assertTrue(out.endsWith("[Steve] Unknown or incomplete command: ame <--[HERE]\nStopping server\n"));
    }

    @Test
    void theMixinTrimsOnlyThisModsCommands() throws Exception {
        // Trailing spaces after ame commands are ignored, with or without a slash, but the vanilla
        // op line with them fails although Steve is online.
        String out = Game.run(dir, "join Steve", "ame status   ", "/ame exclude add zombie  ", "op Steve   ");
        assertTrue(out.contains(PREFIX + "Status: RUNNING") && out.contains(PREFIX + "minecraft:zombie is now excluded.\n"));
        assertTrue(out.contains("Unknown or incomplete command: op Steve <--[HERE]\n"));
    }
}
