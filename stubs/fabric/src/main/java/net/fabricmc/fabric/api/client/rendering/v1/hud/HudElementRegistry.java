// Stand-in for Fabric API: what AllMobsExplode and the host use.
package net.fabricmc.fabric.api.client.rendering.v1.hud;

import java.util.*;
import net.minecraft.client.gui.*;
import net.minecraft.resources.*;

public final class HudElementRegistry {
	private static final Map<Identifier, HudElement> ELEMENTS = new LinkedHashMap<>();

	public static void addLast(Identifier id, HudElement element) { ELEMENTS.put(id, element); }

	// Host side: one frame of every element, in order.
	public static void render(GuiGraphicsExtractor graphics) { ELEMENTS.values().forEach(element -> element.render(graphics, null)); }

	// deltaTracker stands for the game's frame timing, which nothing here reads.
	public interface HudElement {
		void render(GuiGraphicsExtractor graphics, Object deltaTracker);
	}
}
