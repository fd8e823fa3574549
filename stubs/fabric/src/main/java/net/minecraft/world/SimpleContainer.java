// Stand-in for Minecraft: what AllMobsExplode and the host use.
package net.minecraft.world;

import java.util.*;

// An inventory; nothing in this host gives items, so it only ever gets emptied.
public final class SimpleContainer {
	private final List<String> items = new ArrayList<>();

	public void clearContent() { items.clear(); }

	// The game marks it for syncing to the client; no client here shows it.
	public void setChanged() {
	}
}
