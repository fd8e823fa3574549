// Stand-in for a Bukkit server: loads one plugin and drives it from console lines.
package org.bukkit;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.event.server.ServerCommandEvent;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scoreboard.ScoreboardManager;
import org.yaml.snakeyaml.Yaml;

public final class StandInServer {
    // The state of the running server, all replaced by each run. Public where other packages of
    // the stand-in read it.
    public static PrintStream out;
    public static Path workDir;
    public static Map<String, Object> description;
    public static URLClassLoader loader;
    public static Map<String, Object> permissions;
    public static List<Entity> entities;
    static List<World> worlds;
    static Map<String, Player> players;
    static BukkitScheduler scheduler;
    static PluginManager pluginManager;
    static ScoreboardManager scoreboardManager;
    private static JavaPlugin plugin;

    // The console has every permission; its messages print without colour codes.
    private static final CommandSender CONSOLE = new CommandSender() {
        @Override
        public void sendMessage(String message) {
            out.println(ChatColor.stripColor(message));
        }

        @Override
        public boolean hasPermission(String permission) {
            // Every check passes here, whereas a real console, though an operator, still fails a
            // permission whose default is false.
            return true;
        }
    };

    private StandInServer() {
    }

    public static void main(String[] args) throws Exception {
        run(Paths.get(""), Paths.get(args[0]),
                new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8)), System.out);
    }

    // Runs one server in workDir for the plugin jar or class directory until "stop" or the end of in.
    public static void run(Path workDir, Path pluginPath, BufferedReader in, PrintStream out) throws Exception {
        StandInServer.out = out;
        StandInServer.workDir = workDir;
        entities = new ArrayList<>();
        players = new LinkedHashMap<>();
        scheduler = new BukkitScheduler();
        pluginManager = new PluginManager();
        scoreboardManager = new ScoreboardManager();
        worlds = new ArrayList<>();
        // An unset level-seed gives this fixed seed, where a real server with an empty level-seed
        // picks a random one.
        long seed = Long.getLong("level-seed", 1234567890L);
        Difficulty difficulty = Difficulty.valueOf(System.getProperty("difficulty", "EASY").toUpperCase(Locale.ROOT));
        String[] names = {"world", "world_nether", "world_the_end"};
        for (World.Environment environment : World.Environment.values()) {
            String name = names[environment.ordinal()];
            worlds.add(new World(name, environment, workDir.resolve(name).toFile(), seed, difficulty));
            workDir.resolve(name).toFile().mkdirs();
        }
        loader = new URLClassLoader(new URL[] {pluginPath.toUri().toURL()}, StandInServer.class.getClassLoader());
        try (InputStream yml = loader.findResource("plugin.yml").openStream()) {
            description = new Yaml().load(yml);
        }
        // A permission without a default is an op permission, as on a server.
        permissions = new HashMap<>();
        Object declared = description.get("permissions");
        if (declared instanceof Map<?, ?> map) {
            map.forEach((name, entry) -> permissions.put(name.toString(),
                    entry instanceof Map<?, ?> options && options.get("default") != null ? options.get("default") : "op"));
        }
        out.println("Loading " + description.get("name") + " " + description.get("version"));
        plugin = (JavaPlugin) loader.loadClass(description.get("main").toString()).getDeclaredConstructor().newInstance();
        // Only onEnable runs; a real server calls onLoad first.
        plugin.onEnable();
        out.println("Done");
        for (String line = in.readLine(); line != null && !line.equals("stop"); line = in.readLine()) {
            try {
                if (!line.isBlank()) {
                    handle(line);
                }
            } catch (IllegalArgumentException e) {
                // A mistyped host line: unknown player, type, number or level.
                out.println("Error: " + e.getMessage());
            } catch (RuntimeException e) {
                e.printStackTrace(out);
            }
        }
        plugin.onDisable();
        loader.close();
    }

    private static void handle(String line) {
        String[] words = line.split(" ");
        // The rest of the line after two words, trailing spaces kept, for "as" and "tab".
        String rest = line.split(" ", 3).length > 2 ? line.split(" ", 3)[2] : "";
        switch (words[0]) {
            case "join" -> {
                Player player = new Player(words[1], worlds.get(0).getSpawnLocation());
                players.put(words[1].toLowerCase(Locale.ROOT), player);
                entities.add(player);
                pluginManager.callEvent(new PlayerJoinEvent());
            }
            case "quit" -> {
                Player player = player(words[1]);
                pluginManager.callEvent(new PlayerQuitEvent(player));
                players.remove(words[1].toLowerCase(Locale.ROOT));
                entities.remove(player);
            }
            case "op", "deop" -> player(words[1]).setOp(words[0].equals("op"));
            case "gamemode" -> player(words[2]).setGameMode(GameMode.valueOf(words[1].toUpperCase(Locale.ROOT)));
            case "difficulty" -> {
                for (World world : worlds) {
                    world.difficulty = Difficulty.valueOf(words[1].toUpperCase(Locale.ROOT));
                }
            }
            case "summon" -> {
                EntityType type = EntityType.valueOf(words[1].toUpperCase(Locale.ROOT));
                World world = words.length > 5 ? Bukkit.getWorld(words[5]) : worlds.get(0);
                if (world == null) {
                    throw new IllegalArgumentException("No world " + words[5]);
                }
                Location at = new Location(world, Double.parseDouble(words[2]), Double.parseDouble(words[3]),
                        Double.parseDouble(words[4]));
                entities.add(type.isAlive() ? new LivingEntity(type, at) : new Entity(type, at));
            }
            case "tick" -> {
                for (int i = Integer.parseInt(words[1]); i > 0; i--) {
                    for (World world : worlds) {
                        world.fullTime++;
                    }
                    scheduler.tick();
                }
            }
            case "as" -> {
                Player player = player(words[1]);
                String command = rest.startsWith("/") ? rest.substring(1) : rest;
                pluginManager.callEvent(new PlayerCommandPreprocessEvent("/" + command));
                dispatch(player, command);
            }
            case "attack" -> attack(player(words[1]), EntityType.valueOf(words[2].toUpperCase(Locale.ROOT)));
            case "tab" -> {
                CommandSender sender = words[1].equals("console") ? CONSOLE : player(words[1]);
                String[] parts = (rest.startsWith("/") ? rest.substring(1) : rest).split(" ", -1);
                PluginCommand command = plugin.getCommand(parts[0]);
                List<String> found = command == null ? List.of()
                        : command.tabComplete(sender, parts[0], Arrays.copyOfRange(parts, 1, parts.length));
                out.println("completions: " + (found.isEmpty() ? "none" : String.join(", ", found)));
            }
            case "sidebar" -> {
                List<String> lines = player(words[1]).getScoreboard().sidebarLines();
                if (lines.isEmpty()) {
                    out.println("no sidebar");
                }
                lines.forEach(text -> out.println(ChatColor.stripColor(text)));
            }
            default -> {
                pluginManager.callEvent(new ServerCommandEvent(line));
                dispatch(CONSOLE, line);
            }
        }
    }

    // Splits as a server does: on single spaces, so a trailing space gives an empty last argument.
    private static void dispatch(CommandSender sender, String line) {
        String[] parts = line.split(" ", -1);
        PluginCommand command = plugin.getCommand(parts[0]);
        if (command == null) {
            sender.sendMessage("Unknown command. Type \"/help\" for help.");
        } else {
            command.execute(sender, parts[0], Arrays.copyOfRange(parts, 1, parts.length));
        }
    }

    // A melee kill of the nearest entity of the type in the player's world.
    private static void attack(Player player, EntityType type) {
        Entity target = entities.stream()
                .filter(e -> e.getType() == type && e.isValid() && e.getWorld() == player.getWorld())
                .min(Comparator.comparingDouble(e -> e.getLocation().distanceSquared(player.getLocation())))
                .orElseThrow(() -> new IllegalArgumentException("No " + type + " in " + player.getWorld().getName()));
        if (target instanceof LivingEntity living) {
            living.damage(Double.MAX_VALUE, player);
        } else {
            target.remove();
        }
    }

    private static Player player(String name) {
        Player player = players.get(name.toLowerCase(Locale.ROOT));
        if (player == null) {
            throw new IllegalArgumentException("No player " + name);
        }
        return player;
    }
}
