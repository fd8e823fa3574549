// Stand-in for Fabric Loader: what AllMobsExplode and the host use.
package net.fabricmc.loader.api;

import java.nio.file.*;

public final class FabricLoader {
	private static FabricLoader instance;
	private final String modId;
	private final Path configDir;

	// Made by the host once per start, for the one mod it loads.
	public FabricLoader(String modId, Path configDir) {
		this.modId = modId;
		this.configDir = configDir;
		instance = this;
	}

	public static FabricLoader getInstance() { return instance; }
	/**
	 * Unlike Fabric, "minecraft" reads as unloaded.
	 */
	public boolean isModLoaded(String id) { return id.equals(modId) || id.equals("fabricloader"); }
	public Path getConfigDir() { return configDir; }
}
