// Stand-in for Minecraft: what AllMobsExplode and the host use.
package net.minecraft.client;

import net.minecraft.client.gui.*;
import net.minecraft.client.multiplayer.*;
import net.minecraft.world.level.*;

// The local player's game: the host sets level and connection while that player is connected.
public final class Minecraft {
	private static final Minecraft INSTANCE = new Minecraft();

	public final Font font = new Font();
	public Level level;
	public ClientPacketListener connection;
	public boolean paused;

	public static Minecraft getInstance() { return INSTANCE; }

	public boolean isPaused() { return paused; }

	// The host's one thread is also the client's, so the task runs now.
	public void execute(Runnable task) { task.run(); }
}
