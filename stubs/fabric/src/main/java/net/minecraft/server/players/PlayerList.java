// Stand-in for Minecraft: what AllMobsExplode and the host use.
package net.minecraft.server.players;

import java.util.*;
import net.minecraft.server.level.*;

public final class PlayerList {
	private final List<ServerPlayer> players = new ArrayList<>();
	// Operators by name, kept for this start only.
	public final Set<String> ops = new HashSet<>();

	public List<ServerPlayer> getPlayers() { return players; }

	public ServerPlayer getPlayer(UUID id) {
		return players.stream().filter(player -> player.getUUID().equals(id)).findFirst().orElse(null);
	}

	public ServerPlayer getPlayerByName(String name) {
		// This lookup is case-sensitive; the game ignores case.
		return players.stream().filter(player -> player.getName().getString().equals(name)).findFirst().orElse(null);
	}
}
