// Stand-in for Minecraft: what AllMobsExplode and the host use.
package net.minecraft.network.protocol.game;

import net.minecraft.network.chat.*;
import net.minecraft.network.protocol.*;
import net.minecraft.world.scores.*;

// Method 0 adds the objective on the client, 1 removes it.
public record ClientboundSetObjectivePacket(String objectiveName, Component displayName, int method) implements Packet {
	public ClientboundSetObjectivePacket(Objective objective, int method) { this(objective.getName(), objective.getDisplayName(), method); }
}
