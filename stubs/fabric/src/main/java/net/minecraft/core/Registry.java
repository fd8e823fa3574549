// Stand-in for Minecraft: what AllMobsExplode and the host use.
package net.minecraft.core;

import java.util.*;
import net.minecraft.resources.*;

public final class Registry<T> {
	private final Map<Identifier, T> entries = new LinkedHashMap<>();

	public void register(String path, T value) { entries.put(Identifier.fromNamespaceAndPath("minecraft", path), value); }

	// An unknown id gives null.
	public T getValue(Identifier id) { return entries.get(id); }
	public boolean containsKey(Identifier id) { return entries.containsKey(id); }
	public Set<Identifier> keySet() { return entries.keySet(); }

	public Identifier getKey(T value) {
		for (Map.Entry<Identifier, T> entry : entries.entrySet())
			if (entry.getValue() == value) return entry.getKey();
		return null;
	}
}
