// Stand-in for Minecraft: what AllMobsExplode and the host use.
package net.minecraft.client.multiplayer;

import java.util.*;
import net.minecraft.network.chat.*;
import net.minecraft.network.protocol.*;
import net.minecraft.network.protocol.game.*;
import net.minecraft.world.scores.*;

// A player's game at the client end of the connection: what it keeps from the packets, as a
// vanilla client does. modded tells whether it has the mod.
public final class ClientPacketListener {
	public final boolean modded;
	public ClientboundCommandsPacket.Entry commands;
	private final Map<String, Component> objectives = new HashMap<>();
	private final Map<String, Map<String, ClientboundSetScorePacket>> scores = new HashMap<>();
	private String sidebarObjective;

	public ClientPacketListener(boolean modded) { this.modded = modded; }

	public void handle(Packet packet) {
		// Method 2, which vanilla uses to change an objective's title, is ignored, so a retitled
		// objective keeps its old title.
		if (packet instanceof ClientboundCommandsPacket tree) commands = tree.root();
		else if (packet instanceof ClientboundSetObjectivePacket objective && objective.method() == 0)
			objectives.put(objective.objectiveName(), objective.displayName());
		else if (packet instanceof ClientboundSetObjectivePacket objective && objective.method() == 1) {
			objectives.remove(objective.objectiveName());
			scores.remove(objective.objectiveName());
			if (objective.objectiveName().equals(sidebarObjective)) sidebarObjective = null;
		} else if (packet instanceof ClientboundSetDisplayObjectivePacket display) {
			// An unknown objective, or none, leaves the slot empty.
			if (display.slot() == DisplaySlot.SIDEBAR)
				sidebarObjective = objectives.containsKey(display.objectiveName()) ? display.objectiveName() : null;
		} else if (packet instanceof ClientboundSetScorePacket score && objectives.containsKey(score.objectiveName())) {
			scores.computeIfAbsent(score.objectiveName(), name -> new HashMap<>()).put(score.owner(), score);
		} else if (packet instanceof ClientboundResetScorePacket reset) {
			scores.forEach((name, entries) -> {
				if (reset.objectiveName() == null || reset.objectiveName().equals(name)) entries.remove(reset.owner());
			});
		}
	}

	// The title, then each entry (display text, else owner) and score, highest first.
	public String sidebar() {
		if (sidebarObjective == null) return "no sidebar";
		StringBuilder shown = new StringBuilder("sidebar: " + objectives.get(sidebarObjective).getString());
		// Every entry is listed; vanilla shows at most 15.
		scores.getOrDefault(sidebarObjective, Map.of()).values().stream()
				.sorted(Comparator.comparingInt(ClientboundSetScorePacket::score).reversed().thenComparing(ClientboundSetScorePacket::owner))
				.forEach(entry -> shown.append("\n  ").append(entry.display().map(Component::getString).orElse(entry.owner())).append(' ').append(entry.score()));
		return shown.toString();
	}
}
