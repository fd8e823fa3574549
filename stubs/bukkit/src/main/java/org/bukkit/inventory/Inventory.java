// Stand-in for the Bukkit API: only the members AllMobsExplode calls.
package org.bukkit.inventory;

public final class Inventory {
    // The stand-in has no items, so an inventory is always empty and clearing it has nothing to do.
    public void clear() {
    }
}
