// Stand-in for Minecraft: what AllMobsExplode and the host use.
package net.minecraft.network.protocol.game;

import java.util.*;
import net.minecraft.network.protocol.*;

// The command tree as one player may use it when sent.
public record ClientboundCommandsPacket(Entry root) implements Packet {
	public record Entry(String name, boolean argument, List<Entry> children) {
	}
}
