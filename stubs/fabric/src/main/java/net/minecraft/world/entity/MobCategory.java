// Stand-in for Minecraft: what AllMobsExplode and the host use.
package net.minecraft.world.entity;

public enum MobCategory {
	/**
	 * The game has more categories, such as AMBIENT, than these three.
	 */
	MONSTER, CREATURE, MISC
}
