// Stand-in for Minecraft: what AllMobsExplode and the host use.
package net.minecraft.resources;

public final class Identifier {
	private final String id;

	private Identifier(String id) { this.id = id; }

	public static Identifier fromNamespaceAndPath(String namespace, String path) { return new Identifier(namespace + ":" + path); }

	// The namespace defaults to minecraft; characters the game refuses give null.
	public static Identifier tryParse(String text) {
		// ":x" gives null here; the game reads minecraft:x.
		if (!text.matches("([a-z0-9_.-]+:)?[a-z0-9_./-]+")) return null;
		return new Identifier(text.contains(":") ? text : "minecraft:" + text);
	}

	public boolean equals(Object other) { return other instanceof Identifier identifier && identifier.id.equals(id); }

	public int hashCode() { return id.hashCode(); }

	public String toString() { return id; }
}
