// Stand-in for Minecraft: what AllMobsExplode and the host use.
package net.minecraft.world.level;

public abstract class Level {
	public enum ExplosionInteraction {
		/**
		 * The game also has BLOCK and TNT interactions.
		 */
		NONE, MOB
	}
}
