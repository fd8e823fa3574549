/*
 * Drives the plugin's /ame console commands through Host.run, which feeds each string as a console
 * line and returns everything printed, then checks both the replies and the config.yml the plugin
 * writes. Each test gets a fresh temporary directory, and a second Host.run on the same directory
 * starts from the files the first run left behind, which is how saving is checked. Lines sent to a
 * player are tagged with the player's name in brackets; console replies are not.
 */
package dev.zenvofen.allmobsexplode;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class CommandTest {
    /**
     * Every plugin reply starts with this, so assertions put it before each expected line, and
     * joining the lines with "\n" checks their order as well as their text.
     */
    private static final String PREFIX = "[All-Mobs-Explode] ";

    @TempDir
    Path dir;

    @Test
    void startAndStopSaveTheState() throws Exception {
        // Stopping twice checks that the second stop reports the state unchanged instead of
        // toggling it back on.
        String out = Host.run(dir, "ame stop", "ame stop");
        assertTrue(out.contains(PREFIX + "Explosions are now stopped.\n" + PREFIX + "Explosions are already stopped."));
        // startsWith also pins enabled as the first key written to the file.
        assertTrue(Host.config(dir).startsWith("enabled: false"));
        // The startup message reflects the saved state, so this second run begins stopped before
        // "ame start" turns it back on.
        assertTrue(Host.run(dir, "ame start").contains("(feature stopped)"));
        assertTrue(Host.config(dir).startsWith("enabled: true"));
    }

    @Test
    void statusCountsPrimedMobsRulesAndRuns() throws Exception {
        // A zombie two blocks from Steve is primed after one tick; Excluded: 2 counts only the
        // permanent CREEPER and ENDER_DRAGON, and Included: 1 is the TNT just added.
        String out = Host.run(dir, "join Steve", "summon ZOMBIE 2 64 0", "ame include add tnt", "tick 1", "ame status");
        assertTrue(out.contains(PREFIX + "Status: RUNNING | Primed: 1 | Excluded: 2 | Included: 1 | Runs: 0"));
    }

    @Test
    void excludeValidatesMobNamesKeepsThePermanentOnesAndSaves() throws Exception {
        // Covers each branch in turn: a type that is not a mob, an unknown name, removing a
        // permanent exclusion, a bare "exclude <mob>" treated as add with the hyphen read as an
        // underscore, add with no mob, removing an entry that was never excluded, and a bare list.
        String out = Host.run(dir, "ame exclude add tnt", "ame exclude add foo", "ame exclude remove creeper",
                "ame exclude zombie-villager", "ame exclude add", "ame exclude remove cow", "ame exclude");
        assertTrue(out.contains(PREFIX + "TNT is not a mob type.\n"
                + PREFIX + "Unknown mob type 'foo'. Use tab completion or a Bukkit EntityType name.\n"
                + PREFIX + "CREEPER is permanently excluded.\n"
                + PREFIX + "ZOMBIE_VILLAGER is now excluded.\n"
                + PREFIX + "Usage: /ame exclude add <mob>\n"
                + PREFIX + "COW was not excluded.\n"
                + PREFIX + "Excluded mobs: CREEPER, ENDER_DRAGON, ZOMBIE_VILLAGER\n"));
        // The saved list is sorted and upper-case and keeps the permanent entries.
        assertTrue(Host.config(dir).contains("- ENDER_DRAGON\n- ZOMBIE_VILLAGER\n"));
        // The second run sees the saved ZOMBIE_VILLAGER, and reset removes everything except the
        // two permanent exclusions.
        out = Host.run(dir, "ame exclude remove zombie_villager", "ame exclude add cow", "ame exclude reset", "ame exclude list");
        assertTrue(out.contains("ZOMBIE_VILLAGER is no longer excluded.\n" + PREFIX + "COW is now excluded.\n"
                + PREFIX + "Exclusions reset. CREEPER and ENDER_DRAGON remain excluded.\n"
                + PREFIX + "Excluded mobs: CREEPER, ENDER_DRAGON\n"));
    }

    @Test
    void includeTakesOnlyNonLivingTypesAndSaves() throws Exception {
        // Include accepts only types that are not living mobs; players and living mobs get
        // different refusals, "tnt" and "TNT" are the same entry, and an unknown subcommand prints
        // the usage line.
        String out = Host.run(dir, "ame include", "ame include add player", "ame include add zombie", "ame include add foo",
                "ame include add tnt", "ame include add TNT", "ame include jump tnt");
        assertTrue(out.contains(PREFIX + "Extra exploding entities: none\n"
                + PREFIX + "Players cannot be added as exploding entities.\n"
                + PREFIX + "ZOMBIE is already an exploding mob. Use /ame exclude for living mobs.\n"
                + PREFIX + "Unknown entity type 'foo'.\n"
                + PREFIX + "TNT will now prime and explode.\n"
                + PREFIX + "TNT is already included.\n"
                + PREFIX + "Usage: /ame include <add|remove|list|reset> [entity]\n"));
        assertTrue(Host.config(dir).contains("included-entities:\n- TNT\n"));
        out = Host.run(dir, "ame include remove tnt", "ame include remove tnt", "ame include add arrow", "ame include reset");
        assertTrue(out.contains("TNT no longer primes automatically.\n" + PREFIX + "TNT was not explicitly included."));
        // After adding arrow, reset leaves nothing, and the empty list is written as [].
        assertTrue(Host.config(dir).contains("included-entities: []"));
    }

    @Test
    void reloadReadsTheFileAndWritesItBackSorted() throws Exception {
        Path config = dir.resolve("plugins/AllMobsExplode/config.yml");
        // This step runs while the server is up, so the file changes on disk but the plugin keeps
        // its old values until "ame reload".
        Host.Step edit = () -> Files.writeString(config, "fuse-ticks: 2\nexcluded-mobs: [cow, bee]\n");
        String out = Host.run(dir, "join Steve", edit, "summon ZOMBIE 2 64 0", "ame status", "ame reload", "tick 3", "ame status");
        // The first status still shows Excluded: 2, proving the edit was not picked up before the
        // reload.
        assertTrue(out.contains("Excluded: 2 |") && out.contains(PREFIX + "Configuration reloaded.\n"));
        // After the reload the two-tick fuse lets the zombie explode within three ticks, and cow
        // and bee plus the two permanent types give Excluded: 4.
        assertTrue(out.endsWith("death ZOMBIE killer Steve\n" + PREFIX + "Status: RUNNING | Primed: 0 | Excluded: 4 | Included: 0 | Runs: 0\n"));
        assertTrue(Host.config(dir).contains("excluded-mobs:\n- BEE\n- COW\n- CREEPER\n- ENDER_DRAGON\n"));
    }

    @Test
    void helpShowsOnlyWhatTheSenderMayUse() throws Exception {
        // The console sees the admin entries; Steve, not an operator, sees only the player
        // speedrun entries, and once speedrun mode is toggled off his help is just the header and
        // version line.
        String out = Host.run(dir, "join Steve", "ame help", "as Steve ame", "ame speedrun toggle", "as Steve ame help");
        assertTrue(out.contains(" /ame speedrun - Manage speedrun mode and commands\n/ame reload - Reload config.yml\n"));
        assertTrue(out.contains("[Steve] Optional speedrun\n[Steve]  /ame run <start / reset> - Control your run\n"));
        assertTrue(out.endsWith("[Steve] ---------- All-Mobs-Explode ----------\n"
                + "[Steve] Version 2.2.3 Paper/Purpur/Spigot - ExampleAuthor\n"));
        assertFalse(out.contains("[Steve]  /ame status"));
    }

    @Test
    void tabCompletionFollowsThePermissions() throws Exception {
        // A trailing space asks for the next argument and a partial word filters by prefix; Steve
        // is offered only player subcommands and nothing under exclude, and after the toggle only
        // help is left.
        String out = Host.run(dir, "join Steve", "tab console ame ", "tab console ame exclude add zom",
                "tab console ame include add ", "tab Steve ame ", "tab Steve ame run ", "tab Steve ame exclude ",
                "ame speedrun toggle", "tab Steve ame ", "tab Steve ame run ");
        assertTrue(out.contains("completions: start, stop, status, exclude, include, speedrun, reload, help\n"
                + "completions: zombie, zombie_villager\n"
                + "completions: arrow, end_crystal, item, minecart, tnt\n"
                + "completions: run, time, leaderboard, help\n"
                + "completions: start, reset\n"
                + "completions: none\n"));
        assertTrue(out.endsWith("completions: help\ncompletions: none\n"));
    }
}
