// Stand-in for Minecraft: what AllMobsExplode and the host use.
package net.minecraft.world.level.storage;

import net.minecraft.world.*;

public final class WorldData {
	private Difficulty difficulty;

	public WorldData(Difficulty difficulty) { this.difficulty = difficulty; }

	public Difficulty getDifficulty() { return difficulty; }
	public void setDifficulty(Difficulty difficulty) { this.difficulty = difficulty; }
}
