// Stand-in for the Bukkit API: only the members AllMobsExplode calls.
package org.bukkit;

public enum GameMode { SURVIVAL, CREATIVE, ADVENTURE, SPECTATOR }
