// Stand-in for Brigadier: only what the mod and its host call.
package com.mojang.brigadier.suggestion;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;

public final class SuggestionsBuilder {
	private final String input;
	private final int start;
	private final List<String> texts = new ArrayList<>();

	// start is where the word being completed begins in the input.
	public SuggestionsBuilder(String input, int start) {
		this.input = input;
		this.start = start;
	}

	public String getRemaining() { return input.substring(start); }

	public SuggestionsBuilder suggest(String text) { texts.add(text); return this; }

	// Sorted and without repeats, as a client lists them.
	public Suggestions build() {
		return new Suggestions(texts.stream().distinct().sorted(String.CASE_INSENSITIVE_ORDER).map(Suggestion::new).toList());
	}

	public CompletableFuture<Suggestions> buildFuture() { return CompletableFuture.completedFuture(build()); }
}
