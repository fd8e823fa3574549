// Stand-in for Minecraft: what AllMobsExplode and the host use.
package net.minecraft.world.scores;

import net.minecraft.network.chat.*;
import net.minecraft.world.scores.criteria.*;

public class Scoreboard {
	// numberFormat stands for the game's number format; no client here draws one.
	public Objective addObjective(String name, ObjectiveCriteria criteria, Component displayName,
			ObjectiveCriteria.RenderType renderType, boolean displayAutoUpdate, Object numberFormat) {
		// Nothing is stored and a duplicate name never fails; the game throws.
		return new Objective(name, displayName);
	}

	// This host has no scoreboard commands, so no slot of the server's scoreboard shows anything.
	public Objective getDisplayObjective(DisplaySlot slot) { return null; }
}
