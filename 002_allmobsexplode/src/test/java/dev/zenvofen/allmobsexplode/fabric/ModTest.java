/*
 * Checks start-up and the core loop. A mob near a player primes, plays the creeper sound and
 * explodes after its fuse, with the kill credited to a player. Config entries that cannot apply
 * are dropped on the first tick. The last test checks LegacyText.parse, which turns section-sign
 * codes into styled Components.
 */
package dev.zenvofen.allmobsexplode.fabric;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ModTest {
    private static final String PREFIX = "[All-Mobs-Explode] ";

    @TempDir
    Path dir;

    @Test
    void initLoadsTheConfigAndRegistersBothRoots() throws Exception {
        // Both root commands answer: two Status lines split the text into three parts, so length
        // minus one is 2.
        String out = Game.run(dir, "ame status", "allmobsexplode status");
        assertTrue(out.startsWith("INFO allmobsexplode - AllMobsExplode 2.2.3 by Sample Studio initialized (feature started).\n"));
        assertEquals(2, out.split("Status: RUNNING").length - 1);
        assertTrue(Game.config(dir).contains("\"scanIntervalTicks\":5,\"maxDetonationsPerTick\":32"));
        // A hand-written config stays stopped, Zombie gains the minecraft: namespace, and the
        // permanent pair is added back.
        Files.writeString(dir.resolve("config/allmobsexplode.json"), "{\"enabled\": false, \"excludedMobs\": [\"Zombie\"]}");
        out = Game.run(dir, "ame exclude list");
        assertTrue(out.contains("(feature stopped).\n"));
        assertTrue(out.contains("Excluded mobs: minecraft:creeper, minecraft:ender_dragon, minecraft:zombie\n"));
    }

    @Test
    void aMobNearAPlayerPrimesAndExplodesAfterTheFuseCreditedToTheNearestPlayer() throws Exception {
        // Steve and Alex both stand at spawn, so at equal distance the credit goes to Steve; the
        // zombie is still primed after 30 ticks and explodes on the next.
        String out = Game.run(dir, "join Steve", "join Alex", "summon minecraft:zombie 3 64 0", "tick 30", "ame status", "tick 1");
        assertTrue(out.contains("sound minecraft:entity.creeper.primed hostile at 3.0 64.0 0.0 volume 1.0 pitch 1.0\n"
                + PREFIX + "Status: RUNNING | Primed: 1"));
        assertTrue(out.contains("| Runs: 0\nexplosion at 3.0 64.0 0.0 by minecraft:zombie power 2.8 fire false MOB\n"
                + "minecraft:zombie was killed by Steve\n"));
    }

    @Test
    void aMobOutOfTheFirstPlayersRangeStillPrimesForAnotherInRange() throws Exception {
        // The zombie at x=6 is out of range of spawn, as the range test below shows, but about 2.5
        // blocks from Alex.
        String out = Game.run(dir, "join Steve", "join Alex", "move Alex 8.5 64 0.5", "summon minecraft:zombie 6 64 0.5", "tick 40");
        assertTrue(out.contains("minecraft:zombie was killed by Alex\n"));
    }

    @Test
    void theFirstTickDropsRulesThatCanNeverMatchAndDetonationsAreCapped() throws Exception {
        Files.createDirectories(dir.resolve("config"));
        // tnt is not a mob, and cow and creeper are living, so the first tick drops them, leaving
        // only arrow in the saved file.
        Files.writeString(dir.resolve("config/allmobsexplode.json"), "{\"fuseTicks\": 3, \"scanIntervalTicks\": 1, "
                + "\"maxDetonationsPerTick\": 1, \"excludedMobs\": [\"minecraft:tnt\"], \"includedEntities\": [\"cow\", \"arrow\", \"creeper\"]}");
        String out = Game.run(dir, "join Steve", "tick 1", "summon minecraft:cow 1 64 0", "summon minecraft:tnt 1 64 1",
                "summon minecraft:arrow 2 64 0", "tick 4", "ame status", "tick 20");
        assertTrue(Game.config(dir).endsWith("\"excludedMobs\":[\"minecraft:creeper\",\"minecraft:ender_dragon\"],"
                + "\"includedEntities\":[\"minecraft:arrow\"]}"));
        // One detonation a tick: the cow and the arrow, primed together, explode on two ticks, once each.
        assertEquals(2, out.substring(0, out.indexOf("Status: RUNNING | Primed: 1 |")).split("explosion at ").length);
        assertTrue(out.contains("minecraft:cow was killed by Steve\n") && out.contains("by minecraft:arrow power"));
        // There are two explosions in all and two priming sounds, because the tnt is neither
        // excluded nor included and never primes.
        assertEquals(3, out.split("explosion at ").length);
        assertEquals(2, out.split("sound ").length - 1);
    }

    @Test
    void nothingPrimesWhileStoppedOrOutOfRange() throws Exception {
        String out = Game.run(dir, "join Steve", "summon minecraft:zombie 6 64 0", "tick 10", "ame stop",
                "summon minecraft:zombie 1 64 0", "tick 10");
        // The zombie at x=6 is out of reach, and once stopped even one at x=1 does not prime.
        assertFalse(out.contains("sound"));
    }

    @Test
    void legacyCodesBecomeStyledText() {
        // §r resets, a repeated §r is harmless and a trailing lone § stays literal; in this
        // expected tree c carries bold alone, not red.
        assertEquals(Component.empty().append(Component.literal("a")).append(Component.literal("b").withStyle(ChatFormatting.RED))
                .append(Component.literal("c").withStyle(ChatFormatting.BOLD)).append(Component.literal("d§")),
                LegacyText.parse("a§cb§lc§r§rd§"));
    }
}
