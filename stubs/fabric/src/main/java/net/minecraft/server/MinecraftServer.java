// Stand-in for Minecraft: what AllMobsExplode and the host use.
package net.minecraft.server;

import java.io.*;
import java.nio.file.*;
import java.util.*;
import net.fabricmc.fabric.api.event.lifecycle.v1.*;
import net.minecraft.commands.*;
import net.minecraft.server.level.*;
import net.minecraft.server.players.*;
import net.minecraft.world.*;
import net.minecraft.world.level.storage.*;
import net.minecraft.world.scores.*;

public final class MinecraftServer {
	private final Path worldFolder;
	private final ServerLevel overworld;
	private final WorldData worldData;
	private final PlayerList playerList = new PlayerList();
	private final Scoreboard scoreboard = new Scoreboard();
	private final Commands commands;

	// The world folder is workDir/world; seed and difficulty come from the level-seed and
	// difficulty settings.
	public MinecraftServer(Path workDir) throws IOException {
		worldFolder = Files.createDirectories(workDir.resolve("world"));
		String seed = System.getProperty("level-seed", "20240612");
		// As in the game, a seed that is not a number is hashed.
		overworld = new ServerLevel(this, seed.matches("-?\\d{1,18}") ? Long.parseLong(seed) : seed.hashCode());
		worldData = new WorldData(Difficulty.valueOf(System.getProperty("difficulty", "easy").toUpperCase(Locale.ROOT)));
		commands = new Commands();
	}

	public ServerLevel overworld() { return overworld; }
	public WorldData getWorldData() { return worldData; }
	public PlayerList getPlayerList() { return playerList; }
	public Scoreboard getScoreboard() { return scoreboard; }
	public Commands getCommands() { return commands; }
	public String getServerVersion() { return "26.1"; }
	public Path getWorldPath(LevelResource resource) { return worldFolder.resolve(resource.id()).normalize(); }

	public void tickServer() {
		overworld.tick();
		ServerTickEvents.END_SERVER_TICK.invoker().onEndTick(this);
	}

	public void stopServer() {
		System.out.println("Stopping server");
		ServerLifecycleEvents.SERVER_STOPPING.invoker().onServerStopping(this);
	}
}
