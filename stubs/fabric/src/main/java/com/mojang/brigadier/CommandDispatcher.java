// Stand-in for Brigadier: only what the mod and its host call.
package com.mojang.brigadier;

import java.util.*;
import java.util.concurrent.CompletableFuture;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.*;
import com.mojang.brigadier.tree.*;

public class CommandDispatcher<S> {
	private final RootCommandNode<S> root = new RootCommandNode<>();
	private ResultConsumer<S> consumer = (context, success, result) -> {};

	public LiteralCommandNode<S> register(LiteralArgumentBuilder<S> command) {
		LiteralCommandNode<S> node = command.build();
		root.addChild(node);
		return node;
	}

	public void setConsumer(ResultConsumer<S> consumer) { this.consumer = consumer; }
	public RootCommandNode<S> getRoot() { return root; }

	public int execute(String input, S source) throws CommandSyntaxException {
		StringReader reader = new StringReader(input);
		Map<String, Object> arguments = new HashMap<>();
		CommandNode<S> node = root, next;
		// A further word needs a space and something after it, so trailing whitespace stays unread.
		while ((next = child(node, reader, source, arguments)) != null) {
			node = next;
			if (!reader.canRead(2)) break;
			reader.skip();
		}
		if (reader.canRead() || node.getCommand() == null)
			throw new CommandSyntaxException((node == root ? "Unknown command: " : "Unknown or incomplete command: ")
					+ input.substring(0, reader.getCursor()) + "<--[HERE]");
		CommandContext<S> context = new CommandContext<>(source, input, arguments);
		try {
			int result = node.getCommand().run(context);
			consumer.onCommandComplete(context, true, result);
			return result;
		} catch (CommandSyntaxException e) {
			consumer.onCommandComplete(context, false, 0);
			throw e;
		}
	}

	public CompletableFuture<Suggestions> getCompletionSuggestions(String input, S source) {
		StringReader reader = new StringReader(input);
		Map<String, Object> arguments = new HashMap<>();
		CommandNode<S> node = root, next;
		int start = 0;
		// Descend while a whole word and a space follow; from start on is the word being typed.
		while ((next = child(node, reader, source, arguments)) != null && reader.canRead()) {
			node = next;
			reader.skip();
			start = reader.getCursor();
		}
		String typed = input.substring(start);
		SuggestionsBuilder builder = new SuggestionsBuilder(input, start);
		CommandContext<S> context = new CommandContext<>(source, input, arguments);
		for (CommandNode<S> child : node.getChildren()) {
			if (!child.canUse(source)) continue;
			try {
				if (child instanceof ArgumentCommandNode<S, ?> argument && argument.getCustomSuggestions() != null)
					argument.getCustomSuggestions().getSuggestions(context, new SuggestionsBuilder(input, start)).join()
							.getList().forEach(suggestion -> builder.suggest(suggestion.getText()));
				else if (child instanceof LiteralCommandNode && child.getName().regionMatches(true, 0, typed, 0, typed.length()))
					builder.suggest(child.getName());
			} catch (CommandSyntaxException e) {
				// A failing provider offers nothing, as for a client.
			}
		}
		return builder.buildFuture();
	}

	// The first usable child, literals before arguments, that takes the text at the cursor up to a
	// space or the end; null, with the cursor back in place, when none does.
	private CommandNode<S> child(CommandNode<S> node, StringReader reader, S source, Map<String, Object> arguments) {
		int start = reader.getCursor();
		// Unlike Brigadier, there is no backtracking: if a later word fails, no other child that
		// also matched here is tried.
		for (CommandNode<S> child : node.getChildren().stream().sorted(Comparator.comparing(c -> c instanceof ArgumentCommandNode)).toList()) {
			if (!child.canUse(source)) continue;
			try {
				boolean argument = child instanceof ArgumentCommandNode;
				Object value = argument ? ((ArgumentCommandNode<S, ?>) child).getType().parse(reader) : reader.readUnquotedString();
				if ((argument || value.equals(child.getName())) && (!reader.canRead() || reader.peek() == ' ')) {
					if (argument) arguments.put(child.getName(), value);
					return child;
				}
			} catch (CommandSyntaxException e) {
				// Not this child: try the next one from the same place.
			}
			reader.setCursor(start);
		}
		return null;
	}
}
