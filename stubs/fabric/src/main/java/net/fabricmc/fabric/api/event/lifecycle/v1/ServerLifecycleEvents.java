// Stand-in for Fabric API: what AllMobsExplode and the host use.
package net.fabricmc.fabric.api.event.lifecycle.v1;

import net.fabricmc.fabric.api.event.*;
import net.minecraft.server.*;

public final class ServerLifecycleEvents {
	public static final Event<ServerStopping> SERVER_STOPPING =
			new Event<>(listeners -> server -> listeners.forEach(l -> l.onServerStopping(server)));

	public interface ServerStopping {
		void onServerStopping(MinecraftServer server);
	}
}
