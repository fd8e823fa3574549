// Stand-in for Minecraft: what AllMobsExplode and the host use.
package net.minecraft.network.protocol.game;

import java.util.*;
import net.minecraft.network.chat.*;
import net.minecraft.network.protocol.*;

// A display text is shown instead of the owner; numberFormat stands for the game's NumberFormat.
public record ClientboundSetScorePacket(String owner, String objectiveName, int score, Optional<Component> display,
		Optional<?> numberFormat) implements Packet {
}
