// Stand-in for Minecraft: what AllMobsExplode and the host use.
package net.minecraft.server.network;

import net.minecraft.client.multiplayer.*;
import net.minecraft.network.protocol.*;
import net.minecraft.server.level.*;

// The server's end of a player's connection; a packet reaches the client's end at once.
public final class ServerGamePacketListenerImpl {
	private final ServerPlayer player;
	public final ClientPacketListener client;

	public ServerGamePacketListenerImpl(ServerPlayer player, ClientPacketListener client) {
		this.player = player;
		this.client = client;
	}

	public ServerPlayer getPlayer() { return player; }
	public void send(Packet packet) { client.handle(packet); }
}
