// Stand-in for Fabric API: what AllMobsExplode and the host use.
package net.fabricmc.fabric.api.networking.v1;

import net.fabricmc.fabric.api.client.networking.v1.*;
import net.minecraft.client.*;
import net.minecraft.network.*;
import net.minecraft.network.codec.*;
import net.minecraft.network.protocol.common.custom.*;
import net.minecraft.server.level.*;

public final class ServerPlayNetworking {
	// A game with the mod takes every registered payload type; a vanilla one none.
	public static boolean canSend(ServerPlayer player, CustomPacketPayload.Type<?> type) {
		return player.connection.client.modded && PayloadTypeRegistry.clientboundPlay().codecs.containsKey(type);
	}

	// The payload crosses the wire as bytes, through its codec. Only the local game runs the mod's
	// client code, so only it gets the payload.
	@SuppressWarnings({"unchecked", "rawtypes"})
	public static void send(ServerPlayer player, CustomPacketPayload payload) {
		StreamCodec<RegistryFriendlyByteBuf, CustomPacketPayload> codec = (StreamCodec) PayloadTypeRegistry.clientboundPlay().codecs.get(payload.type());
		RegistryFriendlyByteBuf buffer = new RegistryFriendlyByteBuf();
		codec.encode(buffer, payload);
		CustomPacketPayload received = codec.decode(buffer);
		if (player.connection.client == Minecraft.getInstance().connection) ClientPlayNetworking.receive(received);
	}
}
