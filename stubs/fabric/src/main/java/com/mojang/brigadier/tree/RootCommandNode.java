// Stand-in for Brigadier: only what the mod and its host call.
package com.mojang.brigadier.tree;

public final class RootCommandNode<S> extends CommandNode<S> {
	public RootCommandNode() { super("", null, source -> true); }
}
