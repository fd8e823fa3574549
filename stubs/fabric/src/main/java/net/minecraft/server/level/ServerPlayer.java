// Stand-in for Minecraft: what AllMobsExplode and the host use.
package net.minecraft.server.level;

import java.nio.charset.*;
import java.util.*;
import net.minecraft.*;
import net.minecraft.client.multiplayer.*;
import net.minecraft.commands.*;
import net.minecraft.network.chat.*;
import net.minecraft.server.network.*;
import net.minecraft.server.permissions.*;
import net.minecraft.world.*;
import net.minecraft.world.entity.*;
import net.minecraft.world.entity.player.*;
import net.minecraft.world.food.*;

public final class ServerPlayer extends Player {
	public final ServerGamePacketListenerImpl connection;
	public final ServerPlayerGameMode gameMode = new ServerPlayerGameMode();
	private final String name;
	private final SimpleContainer inventory = new SimpleContainer(), enderChest = new SimpleContainer();
	private final FoodData foodData = new FoodData();
	private final Set<String> effects = new HashSet<>();
	private int experienceLevel, experiencePoints;

	public ServerPlayer(ServerLevel level, String name, ClientPacketListener client) {
		super(EntityType.PLAYER, level);
		this.name = name;
		// An offline-mode UUID, the same on every start.
		uuid = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
		connection = new ServerGamePacketListenerImpl(this, client);
	}

	public ServerLevel level() { return (ServerLevel) level; }

	public Component getName() { return Component.literal(name); }

	// Operators have level 4, as by default in the game.
	public PermissionSet permissions() { return new PermissionSet(level().getServer().getPlayerList().ops.contains(name) ? 4 : 0); }

	public CommandSourceStack createCommandSourceStack() { return new CommandSourceStack(level().getServer(), this); }

	/**
	 * Prints to the console rather than sending a chat packet to the player's client.
	 */
	public void sendSystemMessage(Component message) {
		System.out.println("[" + name + "] " + ChatFormatting.stripFormatting(message.getString()));
	}

	public SimpleContainer getInventory() { return inventory; }
	public SimpleContainer getEnderChestInventory() { return enderChest; }
	public FoodData getFoodData() { return foodData; }
	public void setExperienceLevels(int levels) { experienceLevel = levels; }
	public void setExperiencePoints(int points) { experiencePoints = points; }

	public boolean removeAllEffects() { return effects.removeIf(effect -> true); }

	// The game rebuilds the open inventory screen; a console host has none.
	public void initInventoryMenu() {}

	// relatives stands for the game's relative coordinates; all are absolute here.
	public boolean teleportTo(ServerLevel level, double x, double y, double z, Set<?> relatives, float yaw, float pitch, boolean resetCamera) {
		// Unlike the game, it neither moves the player between the levels' entity lists nor tells
		// the client.
		this.level = level;
		setPos(x, y, z);
		yRot = yaw; xRot = pitch;
		return true;
	}
}
