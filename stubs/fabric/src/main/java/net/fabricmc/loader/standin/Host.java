// Stand-in for Fabric Loader and the game's console: starts the mod in the stand-in game and reads
// console lines. The Mixin class loader loads it, so the game it runs is the transformed one.
package net.fabricmc.loader.standin;

import java.io.*;
import java.nio.file.*;
import java.util.*;
import java.util.stream.*;
import com.mojang.brigadier.suggestion.*;
import net.fabricmc.api.*;
import net.fabricmc.fabric.api.client.networking.v1.*;
import net.fabricmc.fabric.api.client.rendering.v1.hud.*;
import net.fabricmc.fabric.api.entity.event.v1.*;
import net.fabricmc.fabric.api.networking.v1.*;
import net.fabricmc.loader.api.*;
import net.minecraft.*;
import net.minecraft.client.*;
import net.minecraft.client.gui.*;
import net.minecraft.client.multiplayer.*;
import net.minecraft.commands.*;
import net.minecraft.core.*;
import net.minecraft.core.registries.*;
import net.minecraft.network.protocol.game.*;
import net.minecraft.resources.*;
import net.minecraft.server.*;
import net.minecraft.server.level.*;
import net.minecraft.world.entity.*;

public final class Host {
	private static MinecraftServer server;
	// The first player who joined with the mod: that player's game is the local one.
	private static String localName;

	public static void run(Path workDir, String modId, List<String> main, List<String> client, BufferedReader in) throws Exception {
		new FabricLoader(modId, Files.createDirectories(workDir.resolve("config")));
		for (String name : main) ((ModInitializer) create(name)).onInitialize();
		for (String name : client) ((ClientModInitializer) create(name)).onInitializeClient();
		server = new MinecraftServer(workDir);
		for (String line; (line = in.readLine()) != null && !line.strip().equals("stop"); ) {
			try {
				if (!line.isBlank()) handle(line, line.split(" "));
			} catch (IllegalArgumentException e) {
				System.out.println(e.getMessage());
			} catch (IndexOutOfBoundsException e) {
				System.out.println("incomplete line: " + line);
			}
		}
		server.stopServer();
	}

	private static Object create(String name) throws ReflectiveOperationException {
		return Class.forName(name, true, Host.class.getClassLoader()).getDeclaredConstructor().newInstance();
	}

	private static void handle(String line, String[] words) {
		// What follows the first two words, as typed, trailing spaces kept.
		String rest = words.length > 2 ? line.split(" ", 3)[2] : "";
		ServerLevel level = server.overworld();
		Minecraft minecraft = Minecraft.getInstance();
		switch (words[0]) {
			case "join" -> {
				if (server.getPlayerList().getPlayerByName(words[1]) != null) throw new IllegalArgumentException(words[1] + " is already online");
				boolean modded = !rest.equals("vanilla");
				ServerPlayer player = new ServerPlayer(level, words[1], new ClientPacketListener(modded));
				BlockPos spawn = level.getRespawnData().pos();
				player.setPos(spawn.getX() + 0.5, spawn.getY(), spawn.getZ() + 0.5);
				if (modded && (localName == null || localName.equals(words[1]))) {
					localName = words[1];
					minecraft.connection = player.connection.client;
					minecraft.level = level;
				}
				server.getPlayerList().getPlayers().add(player);
				level.addFreshEntity(player);
				System.out.println(words[1] + " joined the game");
				server.getCommands().sendCommands(player);
				// Nothing here sends through Fabric's packet sender.
				ServerPlayConnectionEvents.JOIN.invoker().onPlayReady(player.connection, null, server);
			}
			case "quit" -> {
				ServerPlayer player = player(words[1]);
				ServerPlayerEvents.LEAVE.invoker().onLeave(player);
				player.discard();
				server.getPlayerList().getPlayers().remove(player);
				System.out.println(words[1] + " left the game");
				if (player.connection.client == minecraft.connection) {
					ClientPlayConnectionEvents.DISCONNECT.invoker().onPlayDisconnect(minecraft.connection, minecraft);
					minecraft.connection = null;
					minecraft.level = null;
				}
			}
			case "summon" -> {
				Identifier id = Identifier.tryParse(words[1]);
				EntityType<?> type = id == null ? null : BuiltInRegistries.ENTITY_TYPE.getValue(id);
				Entity entity = type == null ? null : type.create(level, EntitySpawnReason.COMMAND);
				if (entity == null) throw new IllegalArgumentException("cannot summon " + words[1]);
				entity.setPos(Double.parseDouble(words[2]), Double.parseDouble(words[3]), Double.parseDouble(words[4]));
				level.addFreshEntity(entity);
				System.out.println("summoned " + id + " at " + entity.getX() + " " + entity.getY() + " " + entity.getZ());
			}
			case "move" -> {
				ServerPlayer player = player(words[1]);
				player.setPos(Double.parseDouble(words[2]), Double.parseDouble(words[3]), Double.parseDouble(words[4]));
				System.out.println(words[1] + " moved to " + player.getX() + " " + player.getY() + " " + player.getZ());
			}
			case "tick" -> IntStream.range(0, Integer.parseInt(words[1])).forEach(i -> server.tickServer());
			case "as" -> server.getCommands().performPrefixedCommand(player(words[1]).createCommandSourceStack(), "/" + rest);
			case "attack" -> {
				// The nearest living entity of that type anywhere in the world, hit hard enough to die.
				ServerPlayer player = player(words[1]);
				Identifier id = Identifier.tryParse(words[2]);
				level.getEntitiesOfClass(LivingEntity.class, player.getBoundingBox().inflate(3e7),
								entity -> entity != player && BuiltInRegistries.ENTITY_TYPE.getKey(entity.getType()).equals(id))
						.stream().min(Comparator.comparingDouble(player::distanceToSqr))
						.orElseThrow(() -> new IllegalArgumentException("no " + words[2] + " to attack"))
						.hurtServer(level, level.damageSources().playerAttack(player), Float.MAX_VALUE);
			}
			case "tab" -> {
				String typed = rest.startsWith("/") ? rest.substring(1) : rest;
				List<String> found = words[1].equals("console") ? suggest(typed, new CommandSourceStack(server, null)) : complete(player(words[1]), typed);
				System.out.println("completions: " + (found.isEmpty() ? "none" : String.join(", ", found)));
			}
			case "sidebar" -> System.out.println(ChatFormatting.stripFormatting(player(words[1]).connection.client.sidebar()));
			case "hud" -> {
				GuiGraphicsExtractor graphics = new GuiGraphicsExtractor();
				HudElementRegistry.render(graphics);
				if (graphics.drawn.isEmpty()) System.out.println("hud: nothing drawn");
				graphics.drawn.forEach(System.out::println);
			}
			case "pause" -> minecraft.paused = words[1].equals("on");
			// op, deop, gamemode, difficulty and the mod's commands are the dispatcher's.
			default -> server.getCommands().performPrefixedCommand(new CommandSourceStack(server, null), line);
		}
	}

	private static ServerPlayer player(String name) {
		ServerPlayer player = server.getPlayerList().getPlayerByName(name);
		if (player == null) throw new IllegalArgumentException("no player " + name);
		return player;
	}

	private static List<String> suggest(String typed, CommandSourceStack source) {
		return server.getCommands().getDispatcher().getCompletionSuggestions(typed, source).join().getList().stream().map(Suggestion::getText).toList();
	}

	// As a client does: literals come from the command tree the player was last sent; at an argument
	// the server is asked.
	private static List<String> complete(ServerPlayer player, String typed) {
		String[] words = typed.split(" ", -1);
		ClientboundCommandsPacket.Entry node = player.connection.client.commands;
		for (int i = 0; node != null; i++) {
			// A real client asks the server only at nodes whose suggestions are marked to ask it;
			// this stub asks at any argument.
			if (node.children().stream().anyMatch(ClientboundCommandsPacket.Entry::argument)) return suggest(typed, player.createCommandSourceStack());
			String word = words[i];
			if (i == words.length - 1) return node.children().stream().map(ClientboundCommandsPacket.Entry::name)
					.filter(name -> name.regionMatches(true, 0, word, 0, word.length())).sorted(String.CASE_INSENSITIVE_ORDER).toList();
			node = node.children().stream().filter(child -> child.name().equals(word)).findFirst().orElse(null);
		}
		return List.of();
	}
}
