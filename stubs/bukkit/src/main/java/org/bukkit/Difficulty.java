// Stand-in for the Bukkit API: only the members AllMobsExplode calls.
package org.bukkit;

public enum Difficulty { PEACEFUL, EASY, NORMAL, HARD }
