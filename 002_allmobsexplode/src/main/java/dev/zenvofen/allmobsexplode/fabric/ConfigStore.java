package dev.zenvofen.allmobsexplode.fabric;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;

import net.fabricmc.loader.api.FabricLoader;

/**
 * Reads and writes allmobsexplode.json in the loader's config folder. Keys are ModConfig's field
 * names; keys missing from the file keep ModConfig's defaults, and ExplosionManager.applyConfig
 * normalizes what is loaded.
 */
final class ConfigStore {
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    private final Path file = FabricLoader.getInstance().getConfigDir().resolve("allmobsexplode.json");

    /**
     * Writes the defaults when there is no file yet, so there is always one to edit.
     */
    ModConfig load() {
        if (!Files.exists(file)) {
            ModConfig defaults = new ModConfig();
            save(defaults);
            return defaults;
        }
        try {
            ModConfig config = GSON.fromJson(Files.readString(file), ModConfig.class);
            // Gson yields null for an empty file, which falls back to the defaults.
            return config == null ? new ModConfig() : config;
        } catch (IOException | JsonParseException exception) {
            AllMobsExplodeMod.LOGGER.error("Could not read {}; using the defaults.", file, exception);
            return new ModConfig();
        }
    }

    void save(ModConfig config) {
        try {
            // Creates the config folder if it is missing, so the first save does not fail.
            Files.createDirectories(file.getParent());
            Files.writeString(file, GSON.toJson(config));
        } catch (IOException exception) {
            // A failed save is only logged, and the caller keeps using the config it holds in
            // memory.
            AllMobsExplodeMod.LOGGER.error("Could not save {}.", file, exception);
        }
    }
}
