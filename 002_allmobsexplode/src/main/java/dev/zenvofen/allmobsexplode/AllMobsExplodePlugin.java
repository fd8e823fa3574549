/*
 * Plugin entry point that wires the config, the ExplosionManager and the command together.
 * onEnable builds the manager from config.yml, starts its timer and registers the command.
 * setFeatureEnabled, reloadPluginSettings and saveExclusions keep config.yml in step with the
 * manager's state.
 */
package dev.zenvofen.allmobsexplode;

import java.util.List;

import org.bukkit.command.PluginCommand;
import org.bukkit.plugin.java.JavaPlugin;

public final class AllMobsExplodePlugin extends JavaPlugin {
    private ExplosionManager explosionManager;

    @Override
    public void onEnable() {
        // Writes the bundled config.yml only when none exists, so getConfig below sees the
        // defaults on first run.
        saveDefaultConfig();

        explosionManager = new ExplosionManager(
                this,
                ExplosionSettings.from(getConfig()),
                getConfig().getStringList("excluded-mobs"));
        explosionManager.startScheduler();

        AllMobsExplodeCommand command = new AllMobsExplodeCommand(this);
        PluginCommand pluginCommand = getCommand("allmobsexplode");
        // Null means plugin.yml does not declare the command; the timer keeps running but the
        // command is not set up.
        if (pluginCommand == null) {
            getLogger().severe("Command registration is missing from plugin.yml; disabling controls.");
        } else {
            pluginCommand.setExecutor(command);
            pluginCommand.setTabCompleter(command);
        }

        // Writes back the normalized exclusion list, which includes the permanent entries.
        saveExclusions();
        getLogger().info("AllMobsExplode 2.0.2 by SampleDev enabled (feature "
                + (explosionManager.isEnabled() ? "started" : "stopped") + ").");
    }

    @Override
    public void onDisable() {
        // Null when onEnable stopped before creating the manager.
        if (explosionManager != null) {
            explosionManager.shutdown();
        }
    }

    ExplosionManager getExplosionManager() {
        return explosionManager;
    }

    /**
     * Saves the flag so the next start or reload keeps it.
     */
    void setFeatureEnabled(boolean enabled) {
        explosionManager.setEnabled(enabled);
        getConfig().set("enabled", enabled);
        saveConfig();
    }

    void reloadPluginSettings() {
        // Rereads config.yml from disk before building new settings; the exclusions are then saved
        // back in normalized form.
        reloadConfig();
        explosionManager.applySettings(
                ExplosionSettings.from(getConfig()),
                getConfig().getStringList("excluded-mobs"));
        saveExclusions();
    }

    void saveExclusions() {
        List<String> exclusions = explosionManager.getSortedExclusions();
        // Overwrites the key with the sorted list and writes the whole config file.
        getConfig().set("excluded-mobs", exclusions);
        saveConfig();
    }
}
