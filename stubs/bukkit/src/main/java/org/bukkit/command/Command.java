// Stand-in for the Bukkit API: only the members AllMobsExplode calls.
package org.bukkit.command;

// Handed to executors and completers; the plugin reads nothing from it.
public abstract class Command {
}
