// Stand-in for Fabric API: what AllMobsExplode and the host use.
package net.fabricmc.fabric.api.entity.event.v1;

import net.fabricmc.fabric.api.event.*;
import net.minecraft.server.level.*;

public final class ServerPlayerEvents {
	public static final Event<Leave> LEAVE = new Event<>(listeners -> player -> listeners.forEach(l -> l.onLeave(player)));

	public interface Leave {
		void onLeave(ServerPlayer player);
	}
}
