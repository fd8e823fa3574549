// Stand-in for the Bukkit API: only the members AllMobsExplode calls.
package org.bukkit;

public enum Sound { ENTITY_CREEPER_PRIMED }
