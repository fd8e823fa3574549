// Stand-in for the Bukkit API: only the members AllMobsExplode calls.
package org.bukkit;

import java.util.Collection;
import java.util.List;
import java.util.UUID;

import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginManager;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scoreboard.ScoreboardManager;

// Every answer comes from the running StandInServer.
public final class Bukkit {
    private Bukkit() {
    }

    public static BukkitScheduler getScheduler() {
        return StandInServer.scheduler;
    }

    public static PluginManager getPluginManager() {
        return StandInServer.pluginManager;
    }

    public static ScoreboardManager getScoreboardManager() {
        return StandInServer.scoreboardManager;
    }

    public static Collection<? extends Player> getOnlinePlayers() {
        return List.copyOf(StandInServer.players.values());
    }

    public static Player getPlayer(UUID id) {
        for (Player player : StandInServer.players.values()) {
            if (player.getUniqueId().equals(id)) {
                return player;
            }
        }
        return null;
    }

    public static World getWorld(String name) {
        for (World world : StandInServer.worlds) {
            if (world.getName().equals(name)) {
                return world;
            }
        }
        return null;
    }

    // Neutral on purpose: the stand-in is none of the real server forks.
    public static String getName() {
        return "Bukkit Stand-in";
    }

    public static String getVersion() {
        // Fixed text; a real server reports its own build and Minecraft version here.
        return "stand-in (MC: 1.21.4)";
    }

    public static String getBukkitVersion() {
        return "1.21.4-R0.1-SNAPSHOT";
    }
}
