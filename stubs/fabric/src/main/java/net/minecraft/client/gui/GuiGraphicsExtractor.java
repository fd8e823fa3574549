// Stand-in for Minecraft: what AllMobsExplode and the host use.
package net.minecraft.client.gui;

import java.util.*;

// Records the drawing calls as the lines that the host's "hud" prints.
public final class GuiGraphicsExtractor {
	public final List<String> drawn = new ArrayList<>();

	public void fill(int x1, int y1, int x2, int y2, int color) {
		drawn.add("fill " + x1 + " " + y1 + " " + x2 + " " + y2 + " " + hex(color));
	}

	public void text(Font font, String text, int x, int y, int color, boolean dropShadow) {
		// Font and dropShadow are not recorded.
		drawn.add("text \"" + text + "\" " + x + " " + y + " " + hex(color));
	}

	private static String hex(int color) { return String.format("#%08X", color); }
}
