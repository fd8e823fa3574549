// Stand-in for Brigadier: only what the mod and its host call.
package com.mojang.brigadier.suggestion;

public final class Suggestion {
	private final String text;

	Suggestion(String text) { this.text = text; }
	public String getText() { return text; }
}
