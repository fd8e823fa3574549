/*
 * Builds the explosion and speedrun managers from config.yml on enable, connects the command
 * handler, and keeps the config file in step with runtime changes. The command class calls the
 * setters here, and each one writes its value to the config and saves it. The later methods assume
 * onEnable has already created both managers.
 */
package dev.zenvofen.allmobsexplode;

import org.bukkit.command.PluginCommand;
import org.bukkit.plugin.java.JavaPlugin;

public final class AllMobsExplodePlugin extends JavaPlugin {
    private ExplosionManager explosionManager;
    private SpeedrunManager speedrunManager;

    @Override
    public void onEnable() {
        // The bundled default config is written only if no file exists, so the reads below find
        // values.
        saveDefaultConfig();

        explosionManager = new ExplosionManager(
                this,
                ExplosionSettings.from(getConfig()),
                getConfig().getStringList("excluded-mobs"),
                getConfig().getStringList("included-entities")
        );
        explosionManager.startScheduler();
        speedrunManager = new SpeedrunManager(this);
        speedrunManager.start();

        AllMobsExplodeCommand commandHandler = new AllMobsExplodeCommand(this);
        PluginCommand command = getCommand("allmobsexplode");
        // getCommand returns null when the command is not declared in plugin.yml; the plugin still
        // runs, but without command handling.
        if (command == null) {
            getLogger().severe("Command registration is missing from plugin.yml; disabling controls.");
        } else {
            command.setExecutor(commandHandler);
            command.setTabCompleter(commandHandler);
        }

        // Writes the rule lists back in the sorted form the manager returns.
        saveEntityRules();
        getLogger().info("AllMobsExplode 2.2.3 by ExampleAuthor enabled (feature "
                + (explosionManager.isEnabled() ? "started" : "stopped") + ").");
    }

    @Override
    public void onDisable() {
        // The null checks let onDisable run safely even if onEnable stopped before creating the
        // managers.
        if (explosionManager != null) {
            explosionManager.shutdown();
        }
        if (speedrunManager != null) {
            speedrunManager.shutdown();
        }
    }

    ExplosionManager getExplosionManager() {
        return explosionManager;
    }

    SpeedrunManager getSpeedrunManager() {
        return speedrunManager;
    }

    void setFeatureEnabled(boolean enabled) {
        explosionManager.setEnabled(enabled);
        getConfig().set("enabled", enabled);
        saveConfig();
        // Only stopping explosions notifies the speedrun manager; starting them does not.
        if (!enabled && speedrunManager != null) {
            speedrunManager.onExplosionsDisabled();
        }
    }

    void setSpeedrunEnabled(boolean enabled) {
        getConfig().set("speedrun.enabled", enabled);
        saveConfig();
        speedrunManager.setEnabled(enabled);
    }

    void reloadPluginSettings() {
        // Rereads the file, dropping in-memory config values, then reapplies settings and rewrites
        // the rule lists.
        reloadConfig();
        explosionManager.applySettings(
                ExplosionSettings.from(getConfig()),
                getConfig().getStringList("excluded-mobs"),
                getConfig().getStringList("included-entities")
        );
        speedrunManager.reloadOptions();
        saveEntityRules();
    }

    void saveEntityRules() {
        getConfig().set("excluded-mobs", explosionManager.getSortedExclusions());
        getConfig().set("included-entities", explosionManager.getSortedInclusions());
        saveConfig();
    }
}
