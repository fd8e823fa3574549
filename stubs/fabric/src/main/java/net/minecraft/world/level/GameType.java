// Stand-in for Minecraft: what AllMobsExplode and the host use.
package net.minecraft.world.level;

public enum GameType {
	SURVIVAL, CREATIVE, ADVENTURE, SPECTATOR
}
