// Stand-in for Brigadier: only what the mod and its host call.
package com.mojang.brigadier.tree;

import java.util.function.Predicate;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.suggestion.SuggestionProvider;

public final class ArgumentCommandNode<S, T> extends CommandNode<S> {
	private final ArgumentType<T> type;
	private final SuggestionProvider<S> suggestions;

	/**
	 * Brigadier's constructor also takes redirect, modifier and fork; this stub omits them.
	 */
	public ArgumentCommandNode(String name, Command<S> command, Predicate<S> requirement, ArgumentType<T> type, SuggestionProvider<S> suggestions) {
		super(name, command, requirement);
		this.type = type;
		this.suggestions = suggestions;
	}

	public ArgumentType<T> getType() { return type; }
	public SuggestionProvider<S> getCustomSuggestions() { return suggestions; }
}
