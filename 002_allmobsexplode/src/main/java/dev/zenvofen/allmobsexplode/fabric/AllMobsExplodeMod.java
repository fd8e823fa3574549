/*
 * Builds the explosion and speedrun managers from the loaded configuration at startup and hooks
 * them into Fabric's server events. At the end of each server tick the explosion manager runs
 * before the speedrun manager. Deaths, joins and leaves go to the speedrun manager, and server
 * stopping clears both managers. Commands get the same manager instances and config store, so
 * command edits act on the live state.
 */
package dev.zenvofen.allmobsexplode.fabric;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.entity.event.v1.ServerLivingEntityEvents;
import net.fabricmc.fabric.api.entity.event.v1.ServerPlayerEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Fabric initializer that wires the shared mechanic into command and event systems.
 */
public final class AllMobsExplodeMod implements ModInitializer {
    public static final String MOD_ID = "allmobsexplode";
    public static final String VERSION = "2.2.3";
    public static final Logger LOGGER = LoggerFactory.getLogger(MOD_ID);

    /**
     * One store is shared by both managers and the commands, so every load and save goes through
     * the same object.
     */
    private final ConfigStore configStore = new ConfigStore();
    private ExplosionManager explosionManager;
    private SpeedrunManager speedrunManager;

    @Override
    public void onInitialize() {
        ModConfig config = configStore.load();
        explosionManager = new ExplosionManager(config, configStore);
        // The speedrun manager takes the explosion manager as a dependency, so it has to be built
        // second.
        speedrunManager = new SpeedrunManager(explosionManager, configStore);
        // The timer payload type must be registered for server-to-client play packets before any
        // timer payload can be sent to a player.
        PayloadTypeRegistry.clientboundPlay().register(SpeedrunTimerPayload.TYPE, SpeedrunTimerPayload.CODEC);

        ServerTickEvents.END_SERVER_TICK.register(server -> {
            explosionManager.tick(server);
            speedrunManager.tick(server);
        });
        ServerLivingEntityEvents.AFTER_DEATH.register(speedrunManager::afterDeath);
        ServerPlayConnectionEvents.JOIN.register((handler, sender, server) ->
                speedrunManager.onPlayerJoin(server, handler.getPlayer()));
        ServerPlayerEvents.LEAVE.register(speedrunManager::onPlayerLeave);
        ServerLifecycleEvents.SERVER_STOPPING.register(server -> {
            explosionManager.clear();
            speedrunManager.clear();
        });
        CommandRegistrationCallback.EVENT.register((dispatcher, registryAccess, environment) ->
                AllMobsExplodeCommands.register(dispatcher, explosionManager, speedrunManager, configStore));

        // Reports whether the feature starts on or off, read from the loaded config's enabled
        // flag.
        LOGGER.info("AllMobsExplode {} by Sample Studio initialized (feature {}).",
                VERSION, config.enabled ? "started" : "stopped");
    }
}
