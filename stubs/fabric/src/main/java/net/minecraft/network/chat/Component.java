// Stand-in for Minecraft: what AllMobsExplode and the host use.
package net.minecraft.network.chat;

public interface Component {
	String getString();

	static MutableComponent empty() { return new MutableComponent(""); }
	static MutableComponent literal(String text) { return new MutableComponent(text); }
}
