// Stand-in for the Bukkit API: only the members AllMobsExplode calls.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.bukkit.StandInServer;
import org.bukkit.command.PluginCommand;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.plugin.Plugin;

// Created by the host, which has just read plugin.yml into StandInServer.description.
public abstract class JavaPlugin implements Plugin {
    private final File dataFolder = StandInServer.workDir.resolve("plugins")
            .resolve(String.valueOf(StandInServer.description.get("name"))).toFile();
    private final Logger logger = Logger.getAnonymousLogger();
    // Keyed by lower-case command name and alias.
    private final Map<String, PluginCommand> commands = new HashMap<>();
    private FileConfiguration config;

    protected JavaPlugin() {
        // A log line is the message alone; above INFO its level comes first.
        logger.setUseParentHandlers(false);
        logger.addHandler(new Handler() {
            @Override
            public void publish(LogRecord record) {
                // Bukkit's plugin logger puts the plugin's name in brackets before each message;
                // no such prefix is added here.
                StandInServer.out.println((record.getLevel().intValue() > Level.INFO.intValue()
                        ? record.getLevel() + ": " : "") + record.getMessage());
            }

            @Override
            public void flush() {
            }

            @Override
            public void close() {
            }
        });
        Object declared = StandInServer.description.get("commands");
        if (declared instanceof Map<?, ?> map) {
            map.forEach((name, entry) -> {
                PluginCommand command = new PluginCommand();
                commands.put(name.toString().toLowerCase(Locale.ROOT), command);
                Object aliases = entry instanceof Map<?, ?> options ? options.get("aliases") : null;
                for (Object alias : aliases instanceof List<?> list ? list : aliases == null ? List.of() : List.of(aliases)) {
                    commands.put(alias.toString().toLowerCase(Locale.ROOT), command);
                }
            });
        }
    }

    public void onEnable() {
    }

    public void onDisable() {
    }

    public File getDataFolder() {
        return dataFolder;
    }

    public Logger getLogger() {
        return logger;
    }

    // Found by command name or alias, as a server's command map would.
    public PluginCommand getCommand(String name) {
        return commands.get(name.toLowerCase(Locale.ROOT));
    }

    public FileConfiguration getConfig() {
        if (config == null) {
            reloadConfig();
        }
        return config;
    }

    public void reloadConfig() {
        // Unlike Bukkit, no defaults are taken from the plugin's own config.yml, so a key missing
        // from the data folder's file gives the caller's default value.
        config = new FileConfiguration();
        File file = new File(dataFolder, "config.yml");
        try {
            if (file.exists()) {
                config.load(file);
            }
        } catch (IOException e) {
            logger.severe("Cannot load " + file + ": " + e);
        }
    }

    public void saveConfig() {
        try {
            getConfig().save(new File(dataFolder, "config.yml"));
        } catch (IOException e) {
            logger.severe("Could not save config.yml: " + e);
        }
    }

    // Copies the plugin's own config.yml, only when the data folder has none yet.
    public void saveDefaultConfig() {
        File file = new File(dataFolder, "config.yml");
        if (file.exists()) {
            return;
        }
        dataFolder.mkdirs();
        try (InputStream in = StandInServer.loader.findResource("config.yml").openStream()) {
            Files.copy(in, file.toPath());
        } catch (IOException e) {
            logger.severe("Could not save config.yml: " + e);
        }
    }
}
