// Stand-in for Minecraft: what AllMobsExplode and the host use.
package net.minecraft.commands;

import java.util.function.*;
import net.minecraft.*;
import net.minecraft.network.chat.*;
import net.minecraft.server.*;
import net.minecraft.server.level.*;
import net.minecraft.server.permissions.*;

// Who runs a command: a player, or the console when player is null.
public final class CommandSourceStack {
	private final MinecraftServer server;
	private final ServerPlayer player;

	public CommandSourceStack(MinecraftServer server, ServerPlayer player) {
		this.server = server;
		this.player = player;
	}

	public ServerPlayer getPlayer() { return player; }
	public MinecraftServer getServer() { return server; }

	// The console has every right, as in the game.
	public PermissionSet permissions() { return player == null ? new PermissionSet(4) : player.permissions(); }

	/**
	 * broadcastToAdmins is ignored; the game also echoes the message to operators.
	 */
	public void sendSuccess(Supplier<Component> message, boolean broadcastToAdmins) { send(message.get()); }
	public void sendFailure(Component message) { send(message); }

	private void send(Component message) {
		if (player != null) player.sendSystemMessage(message);
		else System.out.println(ChatFormatting.stripFormatting(message.getString()));
	}
}
