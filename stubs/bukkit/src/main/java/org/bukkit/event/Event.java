// Stand-in for the Bukkit API: only the members AllMobsExplode calls.
package org.bukkit.event;

public abstract class Event {
}
