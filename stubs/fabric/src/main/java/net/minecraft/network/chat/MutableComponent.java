// Stand-in for Minecraft: what AllMobsExplode and the host use.
package net.minecraft.network.chat;

import java.util.*;
import net.minecraft.*;

public final class MutableComponent implements Component {
	private final String text;
	private final List<Component> siblings = new ArrayList<>();
	// Kept, though the host prints plain text; equals compares it.
	private ChatFormatting style;

	MutableComponent(String text) { this.text = text; }

	public MutableComponent append(Component sibling) {
		siblings.add(sibling);
		return this;
	}

	public MutableComponent withStyle(ChatFormatting formatting) {
		// This replaces the style; the game merges the format into it.
		style = formatting;
		return this;
	}

	// Equal when text, style and siblings are, as the game's components are.
	public boolean equals(Object other) {
		return other instanceof MutableComponent that && text.equals(that.text) && style == that.style && siblings.equals(that.siblings);
	}

	public int hashCode() {
		return Objects.hash(text, style, siblings);
	}

	public String getString() {
		StringBuilder plain = new StringBuilder(text);
		siblings.forEach(sibling -> plain.append(sibling.getString()));
		return plain.toString();
	}
}
