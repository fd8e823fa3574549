/*
 * Handles the allmobsexplode command and its tab completion for senders with the admin permission.
 * onCommand sends the first argument to start/stop, status, the exclude family or reload.
 * Exclusion edits go to the plugin's ExplosionManager and are saved through the plugin when they
 * change anything. Mob names typed by users are normalized and checked against EntityType, and
 * only living non-player types are accepted.
 */
package dev.zenvofen.allmobsexplode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.EntityType;

final class AllMobsExplodeCommand implements CommandExecutor, TabCompleter {
    /**
     * Placed before every reply; the trailing GRAY sets the default colour of the message text
     * that follows.
     */
    private static final String PREFIX = ChatColor.DARK_RED + "[" + ChatColor.RED + "AllMobsExplode"
            + ChatColor.DARK_RED + "] " + ChatColor.GRAY;

    private final AllMobsExplodePlugin plugin;

    AllMobsExplodeCommand(AllMobsExplodePlugin plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // Checked before anything else, so senders without permission get neither help nor
        // subcommands.
        if (!sender.hasPermission("allmobsexplode.admin")) {
            sender.sendMessage(PREFIX + ChatColor.RED + "You do not have permission to do that.");
            return true;
        }

        // No arguments, or 'help' in any letter case, shows the command list.
        if (args.length == 0 || "help".equalsIgnoreCase(args[0])) {
            sendHelp(sender, label);
            return true;
        }

        // Lower-cased with a fixed locale so matching does not depend on the server's default
        // locale.
        String subcommand = args[0].toLowerCase(Locale.ENGLISH);
        if ("start".equals(subcommand)) {
            setEnabled(sender, true);
        } else if ("stop".equals(subcommand)) {
            setEnabled(sender, false);
        } else if ("status".equals(subcommand)) {
            sendStatus(sender);
        } else if ("exclude".equals(subcommand)) {
            handleExclude(sender, label, args);
        } else if ("reload".equals(subcommand)) {
            plugin.reloadPluginSettings();
            sender.sendMessage(PREFIX + ChatColor.GREEN + "Configuration reloaded.");
        } else {
            sender.sendMessage(PREFIX + ChatColor.RED + "Unknown subcommand. Use /" + label + " help.");
        }
        // Always true, so Bukkit never prints the plugin.yml usage text; every error path here
        // sends its own message.
        return true;
    }

    /**
     * Reports without changing anything when the state already matches; otherwise the plugin
     * switches the manager and saves the flag.
     */
    private void setEnabled(CommandSender sender, boolean enabled) {
        if (plugin.getExplosionManager().isEnabled() == enabled) {
            sender.sendMessage(PREFIX + "Explosions are already "
                    + (enabled ? ChatColor.GREEN + "running" : ChatColor.RED + "stopped") + ChatColor.GRAY + ".");
            return;
        }
        plugin.setFeatureEnabled(enabled);
        sender.sendMessage(PREFIX + "Explosions are now "
                + (enabled ? ChatColor.GREEN + "running" : ChatColor.RED + "stopped") + ChatColor.GRAY + ".");
    }

    private void sendStatus(CommandSender sender) {
        ExplosionManager explosionManager = plugin.getExplosionManager();
        // The excluded count includes the two permanent entries, so it is never below two.
        sender.sendMessage(PREFIX + "Status: "
                + (explosionManager.isEnabled() ? ChatColor.GREEN + "RUNNING" : ChatColor.RED + "STOPPED")
                + ChatColor.GRAY + " | Primed: " + ChatColor.WHITE + explosionManager.getPrimedCount()
                + ChatColor.GRAY + " | Excluded: " + ChatColor.WHITE + explosionManager.getSortedExclusions().size());
    }

    /**
     * A bare exclude or 'exclude list' prints the set. The keywords reset, add and remove are
     * tested in that order, and any other second argument is treated as a mob to exclude, so
     * 'exclude zombie' acts like 'exclude add zombie'.
     */
    private void handleExclude(CommandSender sender, String label, String[] args) {
        ExplosionManager explosionManager = plugin.getExplosionManager();
        if (args.length == 1 || "list".equalsIgnoreCase(args[1])) {
            sender.sendMessage(PREFIX + "Excluded mobs: " + ChatColor.WHITE
                    + join(explosionManager.getSortedExclusions()));
            return;
        }

        if ("reset".equalsIgnoreCase(args[1])) {
            // The manager adds the permanent entries back, so the saved list ends up holding
            // exactly those two.
            explosionManager.resetExclusions();
            plugin.saveExclusions();
            sender.sendMessage(PREFIX + ChatColor.GREEN
                    + "Exclusions reset. CREEPER and ENDER_DRAGON remain excluded.");
            return;
        }

        if ("add".equalsIgnoreCase(args[1])) {
            if (args.length < 3) {
                sender.sendMessage(PREFIX + "Usage: /" + label + " exclude add <mob>");
                return;
            }
            addExclusion(sender, args[2]);
            return;
        }

        if ("remove".equalsIgnoreCase(args[1])) {
            if (args.length < 3) {
                sender.sendMessage(PREFIX + "Usage: /" + label + " exclude remove <mob>");
                return;
            }
            removeExclusion(sender, args[2]);
            return;
        }

        addExclusion(sender, args[1]);
    }

    /**
     * When validation returns null it has already told the sender why. The config is saved only
     * when the set actually changed.
     */
    private void addExclusion(CommandSender sender, String input) {
        String typeName = validateType(sender, input);
        if (typeName == null) {
            return;
        }
        if (plugin.getExplosionManager().addExclusion(typeName)) {
            plugin.saveExclusions();
            sender.sendMessage(PREFIX + ChatColor.GREEN + typeName + " is now excluded.");
        } else {
            sender.sendMessage(PREFIX + typeName + " is already excluded.");
        }
    }

    private void removeExclusion(CommandSender sender, String input) {
        String typeName = validateType(sender, input);
        if (typeName == null) {
            return;
        }
        // Checked here so the sender gets a specific reason; the manager alone would only answer
        // false.
        if (ExplosionManager.isPermanentExclusion(typeName)) {
            sender.sendMessage(PREFIX + ChatColor.RED + typeName + " is permanently excluded.");
            return;
        }
        if (plugin.getExplosionManager().removeExclusion(typeName)) {
            plugin.saveExclusions();
            sender.sendMessage(PREFIX + ChatColor.GREEN + typeName + " is no longer excluded.");
        } else {
            sender.sendMessage(PREFIX + typeName + " was not excluded.");
        }
    }

    /**
     * Returns the normalized name, or null after messaging the sender. Example: 'zombie-villager'
     * becomes ZOMBIE_VILLAGER and passes. An unknown name makes valueOf throw
     * IllegalArgumentException, and a known non-living type or PLAYER is rejected.
     */
    private String validateType(CommandSender sender, String input) {
        String typeName = ExplosionManager.normalizeType(input);
        try {
            EntityType type = EntityType.valueOf(typeName);
            if (!type.isAlive() || type == EntityType.PLAYER) {
                sender.sendMessage(PREFIX + ChatColor.RED + typeName + " is not a mob type.");
                return null;
            }
            return typeName;
        } catch (IllegalArgumentException ex) {
            sender.sendMessage(PREFIX + ChatColor.RED + "Unknown mob type '" + input
                    + "'. Use tab completion or a Bukkit EntityType name.");
            return null;
        }
    }

    private void sendHelp(CommandSender sender, String label) {
        sender.sendMessage(ChatColor.RED + "AllMobsExplode 2.0.2" + ChatColor.GRAY + " by SampleDev");
        sender.sendMessage(ChatColor.GRAY + "/" + label + " start" + ChatColor.DARK_GRAY
                + " - Start mob explosions");
        sender.sendMessage(ChatColor.GRAY + "/" + label + " stop" + ChatColor.DARK_GRAY
                + " - Stop mob explosions");
        sender.sendMessage(ChatColor.GRAY + "/" + label + " status" + ChatColor.DARK_GRAY
                + " - Show current status");
        sender.sendMessage(ChatColor.GRAY + "/" + label + " exclude <mob>" + ChatColor.DARK_GRAY
                + " - Exclude a mob");
        sender.sendMessage(ChatColor.GRAY + "/" + label + " exclude remove <mob>" + ChatColor.DARK_GRAY
                + " - Remove an exclusion");
        sender.sendMessage(ChatColor.GRAY + "/" + label + " exclude list|reset" + ChatColor.DARK_GRAY
                + " - Manage exclusions");
        sender.sendMessage(ChatColor.GRAY + "/" + label + " reload" + ChatColor.DARK_GRAY
                + " - Reload config.yml");
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String label, String[] args) {
        if (!sender.hasPermission("allmobsexplode.admin")) {
            return Collections.emptyList();
        }
        if (args.length == 1) {
            return matches(args[0], Arrays.asList("start", "stop", "status", "exclude", "reload", "help"));
        }
        if (args.length == 2 && "exclude".equalsIgnoreCase(args[0])) {
            // Copied into an ArrayList because the list from Arrays.asList cannot grow.
            List<String> suggestions = new ArrayList<String>(Arrays.asList("add", "remove", "list", "reset"));
            suggestions.addAll(entityTypeNames());
            return matches(args[1], suggestions);
        }
        if (args.length == 3 && "exclude".equalsIgnoreCase(args[0])) {
            if ("add".equalsIgnoreCase(args[1])) {
                return matches(args[2], entityTypeNames());
            }
            if ("remove".equalsIgnoreCase(args[1])) {
                return matches(args[2], plugin.getExplosionManager().getSortedExclusions());
            }
        }
        return Collections.emptyList();
    }

    /**
     * Lists living non-player types in lower case, which validateType accepts after normalizing.
     */
    private static List<String> entityTypeNames() {
        List<String> names = new ArrayList<String>();
        for (EntityType type : EntityType.values()) {
            if (type.isAlive() && type != EntityType.PLAYER) {
                names.add(type.name().toLowerCase(Locale.ENGLISH));
            }
        }
        Collections.sort(names);
        return names;
    }

    /**
     * Case-insensitive prefix filter with a sorted result; an empty prefix returns every value.
     */
    private static List<String> matches(String prefix, Iterable<String> values) {
        String lowerPrefix = prefix.toLowerCase(Locale.ENGLISH);
        List<String> matches = new ArrayList<String>();
        for (String value : values) {
            if (value.toLowerCase(Locale.ENGLISH).startsWith(lowerPrefix)) {
                matches.add(value);
            }
        }
        Collections.sort(matches);
        return matches;
    }

    /**
     * Returns 'none' for an empty list; otherwise the values are separated by commas.
     */
    private static String join(List<String> values) {
        if (values.isEmpty()) {
            return "none";
        }
        StringBuilder builder = new StringBuilder();
        for (String value : values) {
            if (builder.length() > 0) {
                builder.append(", ");
            }
            builder.append(value);
        }
        return builder.toString();
    }
}
