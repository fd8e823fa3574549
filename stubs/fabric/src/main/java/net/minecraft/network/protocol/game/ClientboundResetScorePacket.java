// Stand-in for Minecraft: what AllMobsExplode and the host use.
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.*;

// A null objective removes the owner's entries from every objective.
public record ClientboundResetScorePacket(String owner, String objectiveName) implements Packet {
}
