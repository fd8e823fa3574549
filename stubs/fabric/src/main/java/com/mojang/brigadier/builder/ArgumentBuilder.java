// Stand-in for Brigadier: only what the mod and its host call.
package com.mojang.brigadier.builder;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.tree.CommandNode;

@SuppressWarnings("unchecked")
public abstract class ArgumentBuilder<S, T extends ArgumentBuilder<S, T>> {
	private final List<CommandNode<S>> children = new ArrayList<>();
	Command<S> command;
	Predicate<S> requirement = source -> true;

	// A child is built when added: callers finish a branch before passing it in.
	public T then(ArgumentBuilder<S, ?> argument) { children.add(argument.build()); return (T) this; }
	public T executes(Command<S> command) { this.command = command; return (T) this; }
	public T requires(Predicate<S> requirement) { this.requirement = requirement; return (T) this; }
	public abstract CommandNode<S> build();

	<N extends CommandNode<S>> N withChildren(N node) {
		children.forEach(node::addChild);
		return node;
	}
}
