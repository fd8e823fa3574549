// Stand-in for the Bukkit API: only the members AllMobsExplode calls.
package org.bukkit.potion;

// Only a key for removing an effect; the plugin names no effect type.
public final class PotionEffectType {
}
