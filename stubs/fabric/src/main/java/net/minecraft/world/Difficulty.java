// Stand-in for Minecraft: what AllMobsExplode and the host use.
package net.minecraft.world;

public enum Difficulty {
	PEACEFUL, EASY, NORMAL, HARD
}
