/*
 * Checks mob explosions end to end: how startup treats an existing config, priming near a player,
 * fuse length, who is credited with the kill, which types may prime, and that disabling leaves
 * nothing running. Tests use console lines such as "join", "summon TYPE x y z" and "tick n", then
 * read the sound, explosion and death events the server prints.
 */
package dev.zenvofen.allmobsexplode;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;

import org.bukkit.Bukkit;
import org.bukkit.StandInServer;
import org.bukkit.entity.Player;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ExplosionTest {
    @TempDir
    Path dir;

    @Test
    void enableKeepsAnExistingConfigAndWritesTheRulesBackSorted() throws Exception {
        // The first start writes a full default config, including fresh-world-max-ticks.
        assertTrue(Host.run(dir, "ame status").contains("AllMobsExplode 2.2.3 by ExampleAuthor enabled (feature started)."));
        assertTrue(Host.config(dir).contains("fresh-world-max-ticks: 12000"));
        // A hand-written config replaces it; on the next start the names are read
        // case-insensitively, merged with the permanent exclusions, sorted, and the file is
        // rewritten without the key it lacked.
        Files.writeString(dir.resolve("plugins/AllMobsExplode/config.yml"), "enabled: false\nexcluded-mobs: [zombie, cow]\n");
        String out = Host.run(dir, "ame status");
        assertTrue(out.contains("enabled (feature stopped)."));
        assertTrue(out.contains("Status: STOPPED | Primed: 0 | Excluded: 4 | Included: 0"));
        assertTrue(Host.config(dir).contains("excluded-mobs:\n- COW\n- CREEPER\n- ENDER_DRAGON\n- ZOMBIE\n"));
        assertFalse(Host.config(dir).contains("fresh-world-max-ticks"));
    }

    @Test
    void disableStopsTheTasksAndPutsTheScoreboardBack() throws Exception {
        // Host.run returns only after the plugin is disabled, so everything checked next is its
        // state after shutdown.
        Host.run(dir, "join Steve", "as Steve ame run start", "summon ZOMBIE 3 64 0");
        Player steve = Bukkit.getOnlinePlayers().iterator().next();
        // The run had given Steve a sidebar; disabling puts him back on the main scoreboard.
        assertEquals(Bukkit.getScoreboardManager().getMainScoreboard(), steve.getScoreboard());
        ByteArrayOutputStream after = new ByteArrayOutputStream();
        StandInServer.out = new PrintStream(after, true);
        // Forty more scheduler ticks print nothing, so no repeating task survived the disable.
        for (int tick = 0; tick < 40; tick++) {
            Bukkit.getScheduler().tick();
        }
        assertEquals(0, after.size());
    }

    @Test
    void aMobNearAPlayerPrimesAndExplodesAfterTheFuseCreditedToThePlayer() throws Exception {
        // The prime sound comes on the first tick, the mob is still primed after 26 ticks, and the
        // explosion and kill come on the following tick, credited to Steve.
        String out = Host.run(dir, "join Steve", "summon ZOMBIE 3 64 0", "tick 26", "ame status", "tick 1");
        assertTrue(out.contains("sound ENTITY_CREEPER_PRIMED at world 3.0 64.0 0.0 volume 1.0 pitch 1.0\n[All-Mobs-Explode] Status: RUNNING | Primed: 1"));
        assertTrue(out.endsWith("explosion at world 3.0 64.0 0.0 power 2.8 fire false break true source ZOMBIE\n"
                + "death ZOMBIE killer Steve\n"));
    }

    @Test
    void theNearestPlayerInRangeIsCredited() throws Exception {
        // The cow one block away dies credited to Steve, while the zombie at x 40 never appears,
        // being outside the activation radius.
        String out = Host.run(dir, "join Steve", "join Alex", "summon COW 1 64 0", "summon ZOMBIE 40 64 0", "tick 40");
        assertTrue(out.contains("death COW killer Steve"));
        assertFalse(out.contains("ZOMBIE"));
    }

    @Test
    void onlyEligibleTypesPrime() throws Exception {
        // Of the five summons, the excluded zombie, the permanently excluded creeper and the
        // minecart that was never included stay quiet; only the TNT, included after it was
        // summoned, primes, so there is exactly one sound line, and it is removed instead of
        // killed.
        String out = Host.run(dir, "join Steve", "ame exclude add zombie", "summon ZOMBIE 1 64 0", "summon CREEPER 2 64 0",
                "summon TNT 1 64 1", "summon MINECART 2 64 1", "ame include add tnt", "tick 40");
        assertTrue(out.endsWith("source TNT\nremoved TNT\n"));
        assertEquals(1, out.split("sound ").length - 1);
    }

    @Test
    void nothingPrimesWhileStopped() throws Exception {
        String out = Host.run(dir, "join Steve", "ame stop", "summon ZOMBIE 1 64 0", "tick 40");
        assertFalse(out.contains("sound"));
    }
}
