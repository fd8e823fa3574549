// Stand-in for Minecraft: what AllMobsExplode and the host use.
package net.minecraft.server.level;

import net.minecraft.world.level.*;

public final class ServerPlayerGameMode {
	private GameType gameType = GameType.SURVIVAL;

	public GameType getGameModeForPlayer() { return gameType; }

	// False when the player already had that mode.
	public boolean changeGameModeForPlayer(GameType gameType) {
		if (this.gameType == gameType) return false;
		this.gameType = gameType;
		return true;
	}
}
