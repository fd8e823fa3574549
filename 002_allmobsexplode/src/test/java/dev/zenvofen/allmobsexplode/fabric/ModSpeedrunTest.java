/*
 * Checks ranked speedruns: who may start one, how it is timed, what ends or voids it, how results
 * persist, and how the timer is shown. Time follows game ticks at 50 ms each, so tick 20 reads
 * 0:01.000 and tick 1 reads 0:00.050. Several tests call Game.run twice on one directory. The
 * second call acts as a restart and must see the world marker file, personal best and leaderboard
 * left by the first.
 */
package dev.zenvofen.allmobsexplode.fabric;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ModSpeedrunTest {
    private static final String STEVE = "[Steve] [All-Mobs-Explode] ";
    /**
     * Picks the time text and the colour token out of each drawn HUD line.
     */
    private static final Pattern HUD_TEXT = Pattern.compile("text \"([0-9:.]+)\" 8 8 (#\\w+)");

    @TempDir
    Path dir;

    /**
     * Real waits, for HUD checks that depend on wall-clock time rather than ticks.
     */
    private static void sleep(long millis) throws InterruptedException {
        Thread.sleep(millis);
    }

    @Test
    void aRankedRunIsTimedOnTheClientAndCompletesWhenTheRunnerKillsTheDragon() throws Exception {
        String out = Game.run(dir, "join Steve", "as Steve ame run start", "tick 20", "as Steve ame time",
                "summon minecraft:ender_dragon 2 64 0", "attack Steve minecraft:ender_dragon", "hud");
        assertTrue(out.contains(STEVE + "Current time: 0:01.000\n"));
        assertTrue(out.contains(STEVE + "Run complete: 0:01.000 — new personal best! [Fabric 26.1]\n"));
        assertTrue(out.endsWith("text \"0:01.000\" 8 8 #FF55FF55\nStopping server\n"));
        // Deleting the world's ranked-run marker is what lets the same world host a second ranked
        // run.
        Files.delete(dir.resolve("world/.allmobsexplode-ranked-run"));
        out = Game.run(dir, "join Steve", "as Steve ame run start", "tick 40", "summon minecraft:ender_dragon 2 64 0",
                "attack Steve minecraft:ender_dragon", "as Steve ame time");
        // The 40-tick run reads 0:02.000, slower than the stored 0:01.000, so there is no new-best
        // note and the old best is shown.
        assertTrue(out.contains(STEVE + "Run complete: 0:02.000 [Fabric 26.1]\n" + STEVE + "Personal best: 0:01.000\n"));
    }

    @Test
    void aVanillaClientSeesTheTimerInItsSidebar() throws Exception {
        // Alex joins as a vanilla client, so the timer goes to the scoreboard sidebar: 4 ticks
        // read 0:00.200, and reset removes the sidebar.
        String out = Game.run(dir, "join Alex vanilla", "as Alex ame run start", "tick 4", "sidebar Alex", "as Alex ame run reset",
                "sidebar Alex");
        assertTrue(out.contains("sidebar: Speedrun\n  0:00.200 1\n"));
        assertTrue(out.endsWith("This world cannot be reused for another ranked attempt.\nno sidebar\nStopping server\n"));
    }

    @Test
    void aRunStartsOnlyForASoloSurvivalPlayerInAFreshUnusedWorld() throws Exception {
        // Each refusal follows from the line just before it: operator powers, a second player,
        // creative mode, peaceful, stopped explosions, and finally 12001 ticks of world age.
        String out = Game.run(dir, "join Steve", "op Steve", "as Steve ame speedrun start", "deop Steve", "join Alex",
                "as Steve ame run start", "quit Alex", "gamemode creative Steve", "as Steve ame run start", "gamemode survival Steve",
                "difficulty peaceful", "as Steve ame run start", "difficulty easy", "ame stop", "as Steve ame run start", "ame start",
                "tick 12001", "as Steve ame run start");
        assertTrue(out.contains(STEVE + "Ranked runs require cheats/operator powers to be off.\n"));
        assertTrue(out.contains(STEVE + "Ranked runs are solo. No other players can be online.\n"));
        assertTrue(out.contains(STEVE + "You must be in Survival mode.\n"));
        assertTrue(out.contains(STEVE + "Peaceful difficulty is not eligible for ranked runs.\n"));
        assertTrue(out.contains(STEVE + "Mob explosions must be running.\n"));
        assertTrue(out.contains(STEVE + "This world is not fresh enough for a ranked run."));
        // A fresh directory passes every check, yet after one reset the world cannot start another
        // run.
        out = Game.run(dir.resolve("fresh"), "join Steve", "as Steve ame run start", "as Steve ame run reset", "as Steve ame run start");
        assertTrue(out.contains(STEVE + "This world has already been used for a ranked run."));
    }

    @Test
    void aRunIsInvalidatedByAnythingThatBendsItsRules() throws Exception {
        Map<String, String> cases = Map.of(
                "gamemode creative Steve", "a gameplay-changing command was used: /gamemode",
                "join Alex", "another player joined; ranked runs are solo",
                "ame stop", "mob explosions were stopped",
                "ame exclude add cow", "the explosion settings changed",
                "ame speedrun toggle", "speedrun mode was disabled by an operator");
        // Map.of gives no set order, so each case gets a new, deeper directory and therefore a
        // fresh world.
        for (Map.Entry<String, String> entry : cases.entrySet()) {
            dir = dir.resolve("x");
            // One tick after the rule is bent, the run is already void, and ame time shows no
            // current time.
            String out = Game.run(dir, "join Steve", "as Steve ame run start", entry.getKey(), "tick 1", "as Steve ame time");
            assertTrue(out.contains(STEVE + "Run invalidated: " + entry.getValue() + "\n"), entry.getKey());
            assertFalse(out.contains("Current time"), entry.getKey());
        }
        // A command that fails changes nothing, so the run goes on.
        String out = Game.run(dir.resolve("x"), "join Steve", "as Steve ame run start", "difficulty easy", "tick 1", "as Steve ame time");
        assertTrue(out.contains(STEVE + "Current time: 0:00.050\n"));
    }

    @Test
    void theSignedLeaderboardSurvivesARestartAndDropsAnEditedRecord() throws Exception {
        // The completed run is stored in the leaderboard file, and the next Game.run reads it back
        // after a restart.
        Game.run(dir, "join Steve", "as Steve ame run start", "tick 20", "summon minecraft:ender_dragon 2 64 0",
                "attack Steve minecraft:ender_dragon");
        String out = Game.run(dir, "ame speedrun leaderboard");
        assertTrue(out.contains("1. Steve — 0:01.000 | EASY | seed 20240612 | Fabric 26.1\n"));
        Path board = dir.resolve("config/allmobsexplode-leaderboard.json");
        // Changing only the name breaks the record's signature, so the next load logs a warning
        // and drops it.
        Files.writeString(board, Files.readString(board).replace("\"playerName\": \"Steve\"", "\"playerName\": \"Alex\""));
        out = Game.run(dir, "ame speedrun leaderboard");
        assertTrue(out.contains("WARN allmobsexplode - Dropped a speedrun record whose signature does not verify (Alex).\n"));
        assertTrue(out.contains("No completed runs yet."));
    }

    @Test
    void theHudTimerRunsFreezesWhilePausedShowsTheFinalTimeForTenSecondsAndHidesOnDisconnect() throws Exception {
        // HUD frames: running after 2 ticks, again 30 ms later, twice while paused, once after the
        // dragon kill, and a last one after 10,050 ms, when nothing is drawn.
        String out = Game.run(dir, "join Steve", "as Steve ame run start", "tick 2", "hud", (Game.Step) () -> sleep(30), "hud",
                "pause on", "hud", (Game.Step) () -> sleep(30), "hud", "pause off", "summon minecraft:ender_dragon 2 64 0",
                "attack Steve minecraft:ender_dragon", "hud", (Game.Step) () -> sleep(10_050), "hud");
        Matcher frames = HUD_TEXT.matcher(out);
        String[] shown = new String[5];
        for (int frame = 0; frame < 5 && frames.find(); frame++) {
            shown[frame] = frames.group(1) + " " + frames.group(2);
        }
        // The client advances the shown time between frames and freezes it while paused, with its
        // own colour token. After the kill it shows the 2-tick final time, 0:00.100.
        assertNotEquals(shown[0], shown[1]);
        assertTrue(shown[2].endsWith("#FF55AAFF") && shown[2].equals(shown[3]));
        assertEquals("0:00.100 #FF55FF55", shown[4]);
        // Only five frames exist, so the final time is gone ten seconds later.
        assertFalse(frames.find());
        assertTrue(out.endsWith("hud: nothing drawn\nStopping server\n"));
        // Quitting mid-run also clears the HUD.
        out = Game.run(dir.resolve("next"), "join Steve", "as Steve ame run start", "tick 2", "hud", "quit Steve", "hud");
        assertTrue(out.endsWith("#FF55FF55\nSteve left the game\nhud: nothing drawn\nStopping server\n"));
    }
}
