// Stand-in for Minecraft: what AllMobsExplode and the host use.
package net.minecraft.world.scores;

public enum DisplaySlot {
	/**
	 * The game also has LIST and BELOW_NAME slots.
	 */
	SIDEBAR
}
