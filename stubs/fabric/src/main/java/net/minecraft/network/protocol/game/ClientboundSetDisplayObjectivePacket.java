// Stand-in for Minecraft: what AllMobsExplode and the host use.
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.*;
import net.minecraft.world.scores.*;

// No objective (an empty name) clears the slot.
public record ClientboundSetDisplayObjectivePacket(DisplaySlot slot, String objectiveName) implements Packet {
	public ClientboundSetDisplayObjectivePacket(DisplaySlot slot, Objective objective) { this(slot, objective == null ? "" : objective.getName()); }
}
