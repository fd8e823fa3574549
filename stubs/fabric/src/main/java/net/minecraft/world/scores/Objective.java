// Stand-in for Minecraft: what AllMobsExplode and the host use.
package net.minecraft.world.scores;

import net.minecraft.network.chat.*;

public final class Objective {
	private final String name;
	private final Component displayName;

	Objective(String name, Component displayName) {
		this.name = name;
		this.displayName = displayName;
	}

	public String getName() { return name; }
	public Component getDisplayName() { return displayName; }
}
