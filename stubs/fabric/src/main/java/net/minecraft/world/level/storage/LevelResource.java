// Stand-in for Minecraft: what AllMobsExplode and the host use.
package net.minecraft.world.level.storage;

// A place inside the world folder; ROOT is the folder itself.
public record LevelResource(String id) {
	public static final LevelResource ROOT = new LevelResource(".");
}
