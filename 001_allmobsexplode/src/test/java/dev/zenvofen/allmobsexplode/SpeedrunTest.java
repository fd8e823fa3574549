/*
 * Exercises speedrun mode: admin and player commands, run timing shown in the sidebar, the checks
 * a player must pass before a ranked run starts, the events that invalidate a run, and the signed
 * leaderboard surviving a restart. RUN and FINISH are reusable console sequences, one joining
 * Steve and starting his run, the other summoning the dragon beside him and having him attack it,
 * which completes the run; run() joins such sequences into one Host.run call.
 */
package dev.zenvofen.allmobsexplode;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SpeedrunTest {
    /**
     * Prefix of a plugin message delivered to Steve rather than to the console.
     */
    private static final String STEVE = "[Steve] [All-Mobs-Explode] ";
    private static final String[] RUN = {"join Steve", "as Steve ame run start"};
    private static final String[] FINISH = {"summon ENDER_DRAGON 2 64 0", "attack Steve ENDER_DRAGON"};

    @TempDir
    Path dir;

    private String run(String[]... parts) throws Exception {
        // Flattens the arrays in the order given, so the parts run back to back within a single
        // server session.
        return Host.run(dir, java.util.Arrays.stream(parts).flatMap(java.util.Arrays::stream).toArray(String[]::new));
    }

    @Test
    void adminsManageSpeedrunMode() throws Exception {
        // Steve lacks permission, the console's bare "ame speedrun" prints the control panel,
        // start and time refuse the console, an unknown subcommand prints usage, and toggle turns
        // the mode off and saves it under speedrun.enabled.
        String out = Host.run(dir, "join Steve", "as Steve ame speedrun", "ame speedrun", "ame speedrun status",
                "ame speedrun start", "ame speedrun time", "ame speedrun leaderboard", "ame speedrun jump", "ame speedrun toggle");
        assertTrue(out.contains(STEVE + "You do not have permission to do that.\n---------- Speedrun controls ----------\n"
                + " Mode: ENABLED\n"));
        assertTrue(out.contains("[All-Mobs-Explode] Speedrun mode: ENABLED | Active runs: 0\n"
                + "[All-Mobs-Explode] Only a player can start or reset a run.\n"
                + "[All-Mobs-Explode] Only a player can view their run time.\n"
                + "━━ All-Mobs-Explode Fastest Completions ━━\nNo completed runs yet.\n"
                + "[All-Mobs-Explode] Usage: /ame speedrun <status / toggle / start / reset / time / leaderboard>\n"
                + "[All-Mobs-Explode] Speedrun mode is now DISABLED.\n"));
        assertTrue(Host.config(dir).contains("speedrun:\n  enabled: false"));
    }

    @Test
    void playersUseRunTimeAndLeaderboardWhileTheModeIsOn() throws Exception {
        // Player commands work for Steve without a run, the console is refused for run and time, a
        // bare "run" starts a run, and once the mode is toggled off Steve's time command names the
        // operator's change.
        String out = Host.run(dir, "join Steve", "as Steve ame time", "as Steve ame leaderboard", "as Steve ame run jump",
                "ame run", "ame time", "as Steve ame run", "as Steve ame run stop", "ame speedrun toggle", "as Steve ame time");
        assertTrue(out.contains(STEVE + "No active run or personal best yet.\n[Steve] ━━ All-Mobs-Explode Fastest Completions ━━\n"
                + "[Steve] No completed runs yet.\n" + STEVE + "Usage: /ame run <start / reset>\n"
                + "[All-Mobs-Explode] Only a player can start or reset a run.\n"
                + "[All-Mobs-Explode] Only an eligible player can view their run time.\n"
                + STEVE + "Speedrun started!"));
        assertTrue(out.contains(STEVE + "Your active run was abandoned."));
        assertTrue(out.endsWith(STEVE + "The optional speedrun mode is disabled by an operator.\n"));
    }

    @Test
    void aRankedRunIsTimedInTheSidebarAndCompletesWhenTheRunnerKillsTheDragon() throws Exception {
        String out = run(RUN, new String[] {"tick 20", "sidebar Steve", "as Steve ame time"}, FINISH, new String[] {"sidebar Steve"});
        // Twenty ticks read as 0:01.000, shown both as a sidebar entry under the "Speedrun" title
        // and by the time command.
        assertTrue(out.contains("Speedrun\n0:01.000 = 1\n" + STEVE + "Current time: 0:01.000\n"));
        // After the dragon dies the run completes, the first result is a personal best, and the
        // sidebar is removed.
        assertTrue(out.endsWith(STEVE + "Run complete: 0:01.000 — new personal best! [Bukkit Stand-in 1.21.4]\nno sidebar\n"));
        // A ranked run marks the world with this file; deleting it lets the same directory host a
        // second run.
        Files.delete(dir.resolve("world/.allmobsexplode-ranked-run"));
        out = run(RUN, new String[] {"tick 40"}, FINISH, new String[] {"as Steve ame time"});
        // Forty ticks give 0:02.000, slower than the stored 0:01.000, so there is no new-best note
        // and the time command shows the older best.
        assertTrue(out.endsWith(STEVE + "Run complete: 0:02.000 [Bukkit Stand-in 1.21.4]\n" + STEVE + "Personal best: 0:01.000\n"));
    }

    @Test
    void aRunStartsOnlyForASoloSurvivalPlayerInAFreshUnusedWorld() throws Exception {
        // Each requirement is broken and then restored in turn: operator status, another player
        // online, Creative mode, Peaceful difficulty, stopped explosions, and finally a world
        // older than the 12000-tick freshness limit.
        String out = Host.run(dir, "join Steve", "op Steve", "as Steve ame run", "deop Steve", "join Alex", "as Steve ame run",
                "quit Alex", "gamemode creative Steve", "as Steve ame run", "gamemode survival Steve", "difficulty peaceful",
                "as Steve ame run", "difficulty easy", "ame stop", "as Steve ame run", "ame start", "tick 12001", "as Steve ame run");
        assertTrue(out.contains(STEVE + "Ranked runs require cheats/admin powers to be off (de-op first).\n"
                + STEVE + "Ranked runs are solo. No other players can be online.\n"
                + STEVE + "You must be in Survival mode.\n"
                + STEVE + "Peaceful difficulty is not eligible for ranked runs.\n"));
        assertTrue(out.contains(STEVE + "Mob explosions must be running.\n"));
        assertTrue(out.endsWith(STEVE + "This world is not fresh enough for a ranked run. Create a new world; reusing the same seed is okay.\n"));
        // Starting and resetting a run marks the world as used even though no run was completed.
        out = run(RUN, new String[] {"as Steve ame run reset", "as Steve ame run"});
        assertTrue(out.endsWith(STEVE + "This world has already been used for a ranked run. Create a fresh world; reusing the same seed is okay.\n"));
    }

    @Test
    void aRunIsInvalidatedByAnythingThatBendsItsRules() throws Exception {
        // Each key is a console line that breaks the run's rules, and each value is the reason the
        // plugin must print.
        Map<String, String> cases = Map.of(
                "time set 0", "a gameplay-changing command was used: /time",
                "as Steve minecraft:give Steve diamond", "a gameplay-changing command was used: /give",
                "join Alex", "another player joined; ranked runs are solo",
                "gamemode creative Steve", "the player left Survival mode",
                "op Steve", "cheats/admin powers were enabled",
                "ame stop", "mob explosions were stopped",
                "ame exclude add cow", "the explosion settings changed",
                "difficulty hard", "the difficulty changed",
                "ame speedrun toggle", "speedrun mode was disabled by an operator");
        for (Map.Entry<String, String> entry : cases.entrySet()) {
            // Each case runs in a new nested directory, so no config, world marker or leaderboard
            // carries over from the case before.
            dir = dir.resolve("x");
            // One tick lets the plugin act on the change; the time command then shows no running
            // time.
            String out = run(RUN, new String[] {entry.getKey(), "tick 1", "as Steve ame time"});
            assertTrue(out.contains(STEVE + "Run invalidated: " + entry.getValue() + "\n"), entry.getKey());
            assertFalse(out.contains("Current time"), entry.getKey());
        }
    }

    @Test
    void theSignedLeaderboardSurvivesARestartAndDropsAnEditedRecord() throws Exception {
        run(RUN, new String[] {"tick 20"}, FINISH);
        String out = Host.run(dir, "join Steve", "ame speedrun leaderboard", "as Steve ame time");
        // After a restart the completed run is read back from the signed file with its difficulty,
        // seed and server details, and still counts as Steve's best.
        assertTrue(out.contains("1. Steve — 0:01.000 | EASY | seed 1234567890 | Bukkit Stand-in 1.21.4\n"
                + STEVE + "Personal best: 0:01.000\n"));
        Path board = dir.resolve("plugins/AllMobsExplode/leaderboard.json");
        // Changing elapsedMillis by hand leaves the stored HMAC signature unmatched, so the next
        // load drops the record with a warning and the board is empty.
        Files.writeString(board, Files.readString(board).replace("\"elapsedMillis\": 1000", "\"elapsedMillis\": 900"));
        out = Host.run(dir, "ame speedrun leaderboard");
        assertTrue(out.contains("WARNING: Dropped a speedrun record whose signature does not verify (Steve).\n"));
        assertTrue(out.contains("No completed runs yet."));
    }
}
