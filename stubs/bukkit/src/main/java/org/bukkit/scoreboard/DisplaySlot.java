// Stand-in for the Bukkit API: only the members AllMobsExplode calls.
package org.bukkit.scoreboard;

public enum DisplaySlot { SIDEBAR }
