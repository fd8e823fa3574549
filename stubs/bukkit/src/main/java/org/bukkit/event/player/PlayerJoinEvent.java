// Stand-in for the Bukkit API: only the members AllMobsExplode calls.
package org.bukkit.event.player;

import org.bukkit.event.Event;

// The plugin reads nothing from it, so it carries nothing.
public final class PlayerJoinEvent extends Event {
}
