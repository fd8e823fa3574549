// Stand-in for Minecraft: what AllMobsExplode and the host use.
package net.minecraft.client.gui;

public final class Font {
	// Widths in pixels of the default font's glyphs, with their one pixel of spacing.
	public int width(String text) {
		int width = 0;
		for (char c : text.toCharArray())
			width += ".,:;!|i'".indexOf(c) >= 0 ? 2 : "l`".indexOf(c) >= 0 ? 3 : " It[]".indexOf(c) >= 0 ? 4 : "\"()*<>fk{}".indexOf(c) >= 0 ? 5 : 6;
		return width;
	}
}
