// Stand-in for Minecraft: what AllMobsExplode and the host use.
package net.minecraft.commands;

import java.util.*;
import java.util.concurrent.*;
import java.util.stream.*;
import com.mojang.brigadier.suggestion.*;

public interface SharedSuggestionProvider {
	// Keeps the values that start with what is typed, ignoring case.
	static CompletableFuture<Suggestions> suggest(Iterable<String> values, SuggestionsBuilder builder) {
		String typed = builder.getRemaining().toLowerCase(Locale.ROOT);
		for (String value : values)
			if (value.toLowerCase(Locale.ROOT).startsWith(typed)) builder.suggest(value);
		return builder.buildFuture();
	}

	static CompletableFuture<Suggestions> suggest(Stream<String> values, SuggestionsBuilder builder) { return suggest(values::iterator, builder); }
}
