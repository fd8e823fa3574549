// Stand-in for Brigadier: only what the mod and its host call.
package com.mojang.brigadier;

import com.mojang.brigadier.context.CommandContext;

public interface ResultConsumer<S> {
	void onCommandComplete(CommandContext<S> context, boolean success, int result);
}
