// Stand-in for Brigadier: only what the mod and its host call.
package com.mojang.brigadier;

public final class StringReader {
	private final String string;
	private int cursor;

	public StringReader(String string) { this.string = string; }
	public int getCursor() { return cursor; }
	public void setCursor(int cursor) { this.cursor = cursor; }
	public boolean canRead(int length) { return cursor + length <= string.length(); }
	public boolean canRead() { return canRead(1); }
	public char peek() { return string.charAt(cursor); }
	public void skip() { cursor++; }
	public String getRemaining() { return string.substring(cursor); }

	// Reads up to the next space or the end; any other character is taken.
	public String readUnquotedString() {
		// Brigadier stops at characters outside 0-9A-Za-z_-.+.
		int start = cursor;
		while (canRead() && peek() != ' ') cursor++;
		return string.substring(start, cursor);
	}
}
