// Stand-in for Fabric API: what AllMobsExplode and the host use.
package net.fabricmc.fabric.api.command.v2;

import com.mojang.brigadier.*;
import net.fabricmc.fabric.api.event.*;
import net.minecraft.commands.*;

public interface CommandRegistrationCallback {
	Event<CommandRegistrationCallback> EVENT = new Event<>(listeners -> (dispatcher, registryAccess, environment) ->
			listeners.forEach(l -> l.register(dispatcher, registryAccess, environment)));

	// registryAccess and environment stand for the game's CommandBuildContext and CommandSelection.
	void register(CommandDispatcher<CommandSourceStack> dispatcher, Object registryAccess, Object environment);
}
