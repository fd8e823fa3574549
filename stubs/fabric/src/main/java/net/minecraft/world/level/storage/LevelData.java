// Stand-in for Minecraft: what AllMobsExplode and the host use.
package net.minecraft.world.level.storage;

import net.minecraft.core.*;

public interface LevelData {
	record RespawnData(BlockPos pos, float yaw, float pitch) {
	}
}
