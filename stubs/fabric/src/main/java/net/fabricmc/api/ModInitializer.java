// Stand-in for Fabric Loader: what AllMobsExplode and the host use.
package net.fabricmc.api;

public interface ModInitializer {
	void onInitialize();
}
