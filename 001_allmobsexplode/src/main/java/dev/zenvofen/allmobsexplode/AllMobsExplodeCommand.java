/*
 * Routes the allmobsexplode command's subcommands to the plugin's explosion and speedrun managers,
 * and offers tab completion for them. onCommand matches the first argument case-insensitively. It
 * handles speedrun, run, leaderboard and time before the general admin gate, so holders of only
 * the speedrun permission can reach the last three, while every other subcommand needs the admin
 * permission. Entity-rule edits check the name against Bukkit's EntityType, change the
 * ExplosionManager sets, then call saveEntityRules so the config lists follow each successful
 * change. Completion offers root words by permission, and shows the player speedrun words only
 * while the mode is enabled.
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
import org.bukkit.entity.Player;

final class AllMobsExplodeCommand implements CommandExecutor, TabCompleter {
    /**
     * Every reply starts with this tag, and the tag ends on gray, so message text appended without
     * its own colour code shows gray.
     */
    private static final String PREFIX = ChatColor.DARK_RED + "[" + ChatColor.RED + "All-Mobs-Explode" + ChatColor.DARK_RED + "] " + ChatColor.GRAY;

    private final AllMobsExplodePlugin plugin;

    AllMobsExplodeCommand(AllMobsExplodePlugin plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // An empty argument array is caught here, before args[0] is read below, so it never causes
        // an index error.
        if (args.length == 0 || "help".equalsIgnoreCase(args[0])) {
            sendHelp(sender, label);
            return true;
        }

        // A fixed locale keeps matching independent of the server's default locale, where a
        // locale-specific lowercasing of "TIME" might not equal "time".
        String subcommand = args[0].toLowerCase(Locale.ENGLISH);

        // This is the admin path for speedrun control; it does not call speedrunsEnabled, so
        // toggle still works while the mode is off.
        if ("speedrun".equals(subcommand)) {
            if (!sender.hasPermission("allmobsexplode.admin")) {
                deny(sender);
                return true;
            }
            handleSpeedrunAdmin(sender, label, args);
            return true;
        }

        // The permission, mode and player checks for run all happen inside handleRun.
        if ("run".equals(subcommand)) {
            handleRun(sender, label, args);
            return true;
        }

        if ("leaderboard".equals(subcommand)) {
            if (!hasSpeedrunPermission(sender)) {
                deny(sender);
                return true;
            }
            // speedrunsEnabled already sent the reason to the sender, so a false result just ends
            // the command.
            if (!speedrunsEnabled(sender)) {
                return true;
            }
            plugin.getSpeedrunManager().sendLeaderboard(sender);
            return true;
        }

        if ("time".equals(subcommand)) {
            // Lacking the permission and not being a player share one message; the pattern
            // variable player is only bound when both checks pass.
            if (!hasSpeedrunPermission(sender) || !(sender instanceof Player player)) {
                sender.sendMessage(PREFIX + ChatColor.RED + "Only an eligible player can view their run time.");
                return true;
            }
            if (!speedrunsEnabled(sender)) {
                return true;
            }
            plugin.getSpeedrunManager().sendTime(player);
            return true;
        }

        // Every branch below this gate is admin-only, and any unmatched word also needs admin
        // before the "Unknown subcommand" reply is shown.
        if (!sender.hasPermission("allmobsexplode.admin")) {
            deny(sender);
            return true;
        }

        if ("start".equals(subcommand)) {
            setEnabled(sender, true);
        } else if ("stop".equals(subcommand)) {
            setEnabled(sender, false);
        } else if ("status".equals(subcommand)) {
            sendStatus(sender);
        } else if ("exclude".equals(subcommand)) {
            handleExclude(sender, label, args);
        } else if ("include".equals(subcommand)) {
            handleInclude(sender, label, args);
        } else if ("reload".equals(subcommand)) {
            plugin.reloadPluginSettings();
            sender.sendMessage(PREFIX + ChatColor.GREEN + "Configuration reloaded.");
        } else {
            sender.sendMessage(PREFIX + ChatColor.RED + "Unknown subcommand. Use /" + label + " help.");
        }
        return true;
    }

    private void handleSpeedrunAdmin(CommandSender sender, String label, String[] args) {
        // A bare "speedrun" or "speedrun help" shows the speedrun help page, which includes the
        // current mode state.
        if (args.length < 2 || "help".equalsIgnoreCase(args[1])) {
            sendSpeedrunHelp(sender, label);
            return;
        }
        String action = args[1].toLowerCase(Locale.ENGLISH);
        if ("status".equals(action)) {
            sendSpeedrunStatus(sender);
        } else if ("toggle".equals(action)) {
            // The new state is the inverse of the manager's current one; setSpeedrunEnabled writes
            // it to the config before telling the manager.
            boolean enabled = !plugin.getSpeedrunManager().isEnabled();
            plugin.setSpeedrunEnabled(enabled);
            sender.sendMessage(PREFIX + "Speedrun mode is now " + (enabled ? ChatColor.GREEN + "ENABLED" : ChatColor.RED + "DISABLED") + ChatColor.GRAY + '.');
        } else if ("leaderboard".equals(action)) {
            plugin.getSpeedrunManager().sendLeaderboard(sender);
        } else if ("time".equals(action)) {
            if (!(sender instanceof Player player)) {
                sender.sendMessage(PREFIX + ChatColor.RED + "Only a player can view their run time.");
            } else {
                plugin.getSpeedrunManager().sendTime(player);
            }
        } else if ("start".equals(action) || "reset".equals(action)) {
            if (!(sender instanceof Player player)) {
                sender.sendMessage(PREFIX + ChatColor.RED + "Only a player can start or reset a run.");
            } else if ("start".equals(action)) {
                plugin.getSpeedrunManager().startRun(player);
            } else {
                plugin.getSpeedrunManager().resetRun(player);
            }
        } else {
            sender.sendMessage(PREFIX + "Usage: /" + label + " speedrun <status / toggle / start / reset / time / leaderboard>");
        }
    }

    /**
     * The checks run in a fixed order, permission, then mode, then player, so each sender gets
     * only the first reason that applies.
     */
    private void handleRun(CommandSender sender, String label, String[] args) {
        if (!hasSpeedrunPermission(sender)) {
            deny(sender);
            return;
        }
        if (!speedrunsEnabled(sender)) {
            return;
        }
        if (!(sender instanceof Player player)) {
            sender.sendMessage(PREFIX + ChatColor.RED + "Only a player can start or reset a run.");
            return;
        }
        // A bare "run" means start, and "stop" is accepted as an alias for reset.
        if (args.length < 2 || "start".equalsIgnoreCase(args[1])) {
            plugin.getSpeedrunManager().startRun(player);
        } else if ("reset".equalsIgnoreCase(args[1]) || "stop".equalsIgnoreCase(args[1])) {
            plugin.getSpeedrunManager().resetRun(player);
        } else {
            sender.sendMessage(PREFIX + "Usage: /" + label + " run <start / reset>");
        }
    }

    private static boolean hasSpeedrunPermission(CommandSender sender) {
        return sender.hasPermission("allmobsexplode.speedrun");
    }

    private static void deny(CommandSender sender) {
        sender.sendMessage(PREFIX + ChatColor.RED + "You do not have permission to do that.");
    }

    /**
     * Returns the mode state and tells the sender when the mode is off, so callers only need to
     * return on false.
     */
    private boolean speedrunsEnabled(CommandSender sender) {
        if (plugin.getSpeedrunManager().isEnabled()) {
            return true;
        }
        sender.sendMessage(PREFIX + ChatColor.RED + "The optional speedrun mode is disabled by an operator.");
        return false;
    }

    private void setEnabled(CommandSender sender, boolean enabled) {
        ExplosionManager manager = plugin.getExplosionManager();
        // Comparing first means a repeated start or stop neither rewrites the config nor, for
        // stop, calls speedrunManager.onExplosionsDisabled again.
        if (manager.isEnabled() == enabled) {
            sender.sendMessage(PREFIX + "Explosions are already " + (enabled ? ChatColor.GREEN + "running" : ChatColor.RED + "stopped") + ChatColor.GRAY + '.');
            return;
        }
        plugin.setFeatureEnabled(enabled);
        sender.sendMessage(PREFIX + "Explosions are now " + (enabled ? ChatColor.GREEN + "running" : ChatColor.RED + "stopped") + ChatColor.GRAY + '.');
    }

    private void sendStatus(CommandSender sender) {
        ExplosionManager manager = plugin.getExplosionManager();
        // The Excluded and Included counts are the sizes of the sorted lists the manager returns.
        sender.sendMessage(PREFIX + "Status: " + (manager.isEnabled() ? ChatColor.GREEN + "RUNNING" : ChatColor.RED + "STOPPED") + ChatColor.GRAY
                + " | Primed: " + ChatColor.WHITE + manager.getPrimedCount()
                + ChatColor.GRAY + " | Excluded: " + ChatColor.WHITE + manager.getSortedExclusions().size()
                + ChatColor.GRAY + " | Included: " + ChatColor.WHITE + manager.getSortedInclusions().size()
                + ChatColor.GRAY + " | Runs: " + ChatColor.WHITE + plugin.getSpeedrunManager().getActiveRunCount());
    }

    private void handleExclude(CommandSender sender, String label, String[] args) {
        ExplosionManager manager = plugin.getExplosionManager();
        // A bare "exclude" lists the exclusions, just as "exclude list" does.
        if (args.length == 1 || "list".equalsIgnoreCase(args[1])) {
            sender.sendMessage(PREFIX + "Excluded mobs: " + ChatColor.WHITE + join(manager.getSortedExclusions()));
            return;
        }

        if ("reset".equalsIgnoreCase(args[1])) {
            manager.resetExclusions();
            // The reset is written to config.yml right away, so it survives a reload or restart.
            plugin.saveEntityRules();
            sender.sendMessage(PREFIX + ChatColor.GREEN + "Exclusions reset. CREEPER and ENDER_DRAGON remain excluded.");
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

        // Any other second word is taken as a mob name, so "exclude zombie" acts like "exclude add
        // zombie".
        addExclusion(sender, args[1]);
    }

    /**
     * validateType has already messaged the sender when it returns null. The manager returns false
     * when the type is already present, and then nothing is saved.
     */
    private void addExclusion(CommandSender sender, String input) {
        String type = validateType(sender, input);
        if (type == null) {
            return;
        }
        if (plugin.getExplosionManager().addExclusion(type)) {
            plugin.saveEntityRules();
            sender.sendMessage(PREFIX + ChatColor.GREEN + type + " is now excluded.");
        } else {
            sender.sendMessage(PREFIX + type + " is already excluded.");
        }
    }

    private void removeExclusion(CommandSender sender, String input) {
        String type = validateType(sender, input);
        if (type == null) {
            return;
        }
        // The permanent check runs before removal, so those types get their own message and
        // removeExclusion is never called for them.
        if (ExplosionManager.isPermanentExclusion(type)) {
            sender.sendMessage(PREFIX + ChatColor.RED + type + " is permanently excluded.");
        } else if (plugin.getExplosionManager().removeExclusion(type)) {
            plugin.saveEntityRules();
            sender.sendMessage(PREFIX + ChatColor.GREEN + type + " is no longer excluded.");
        } else {
            sender.sendMessage(PREFIX + type + " was not excluded.");
        }
    }

    /**
     * List and reset need no entity; add and remove need a third argument.
     */
    private void handleInclude(CommandSender sender, String label, String[] args) {
        ExplosionManager manager = plugin.getExplosionManager();
        if (args.length == 1 || "list".equalsIgnoreCase(args[1])) {
            sender.sendMessage(PREFIX + "Extra exploding entities: " + ChatColor.WHITE + join(manager.getSortedInclusions()));
            return;
        }
        if ("reset".equalsIgnoreCase(args[1])) {
            manager.resetInclusions();
            plugin.saveEntityRules();
            sender.sendMessage(PREFIX + ChatColor.GREEN + "Extra exploding entities reset.");
            return;
        }
        if (args.length < 3) {
            sender.sendMessage(PREFIX + "Usage: /" + label + " include <add|remove> <entity>");
            return;
        }
        // The entity name is checked before the action word, so a bad name is reported even when
        // the action word is also wrong.
        String type = validateNonLivingType(sender, args[2]);
        if (type == null) {
            return;
        }
        if ("add".equalsIgnoreCase(args[1])) {
            if (manager.addInclusion(type)) {
                plugin.saveEntityRules();
                sender.sendMessage(PREFIX + ChatColor.GREEN + type + " will now prime and explode.");
            } else {
                sender.sendMessage(PREFIX + type + " is already included.");
            }
        } else if ("remove".equalsIgnoreCase(args[1])) {
            if (manager.removeInclusion(type)) {
                plugin.saveEntityRules();
                sender.sendMessage(PREFIX + ChatColor.GREEN + type + " no longer primes automatically.");
            } else {
                sender.sendMessage(PREFIX + type + " was not explicitly included.");
            }
        } else {
            sender.sendMessage(PREFIX + "Usage: /" + label + " include <add|remove|list|reset> [entity]");
        }
    }

    /**
     * Accepts only non-living entity types and returns the normalized name, or null after
     * messaging the sender. PLAYER is tested first so it gets its own message rather than the
     * living-mob one.
     */
    private String validateNonLivingType(CommandSender sender, String input) {
        String normalized = ExplosionManager.normalizeType(input);
        try {
            EntityType type = EntityType.valueOf(normalized);
            if (type == EntityType.PLAYER) {
                sender.sendMessage(PREFIX + ChatColor.RED + "Players cannot be added as exploding entities.");
                return null;
            }
            if (type.isAlive()) {
                sender.sendMessage(PREFIX + ChatColor.RED + normalized + " is already an exploding mob. Use /ame exclude for living mobs.");
                return null;
            }
            return normalized;
        } catch (IllegalArgumentException ex) {
            sender.sendMessage(PREFIX + ChatColor.RED + "Unknown entity type '" + input + "'.");
            return null;
        }
    }

    /**
     * Accepts only living types other than PLAYER and returns the normalized name used as the set
     * key, or null after messaging the sender.
     */
    private String validateType(CommandSender sender, String input) {
        String normalized = ExplosionManager.normalizeType(input);
        try {
            EntityType type = EntityType.valueOf(normalized);
            if (!type.isAlive() || type == EntityType.PLAYER) {
                sender.sendMessage(PREFIX + ChatColor.RED + normalized + " is not a mob type.");
                return null;
            }
            return normalized;
        } catch (IllegalArgumentException ex) {
            sender.sendMessage(PREFIX + ChatColor.RED + "Unknown mob type '" + input + "'. Use tab completion or a Bukkit EntityType name.");
            return null;
        }
    }

    /**
     * Everyone sees the header and footer. Admins see the admin section, and non-admins see the
     * player speedrun lines only with the speedrun permission while the mode is enabled.
     */
    private void sendHelp(CommandSender sender, String label) {
        sender.sendMessage(ChatColor.DARK_GRAY + "---------- " + ChatColor.RED + "All-Mobs-Explode " + ChatColor.DARK_GRAY + "----------");
        if (sender.hasPermission("allmobsexplode.admin")) {
            sender.sendMessage(ChatColor.RED + "Explosion controls");
            sender.sendMessage(ChatColor.WHITE + " /" + label + " start" + ChatColor.DARK_GRAY + " - " + ChatColor.GRAY + "Enable explosions");
            sender.sendMessage(ChatColor.WHITE + " /" + label + " stop" + ChatColor.DARK_GRAY + " - " + ChatColor.GRAY + "Disable explosions");
            sender.sendMessage(ChatColor.WHITE + " /" + label + " status" + ChatColor.DARK_GRAY + " - " + ChatColor.GRAY + "Show current status");
            sender.sendMessage(ChatColor.WHITE + " /" + label + " exclude <add|remove|list|reset> [mob]");
            sender.sendMessage(ChatColor.WHITE + " /" + label + " include <add|remove|list|reset> [entity]");
            sender.sendMessage(ChatColor.GREEN + "Optional speedrun");
            sender.sendMessage(ChatColor.WHITE + " /" + label + " speedrun" + ChatColor.DARK_GRAY + " - " + ChatColor.GRAY + "Manage speedrun mode and commands");
        } else if (sender.hasPermission("allmobsexplode.speedrun") && plugin.getSpeedrunManager().isEnabled()) {
            sender.sendMessage(ChatColor.GREEN + "Optional speedrun");
            sender.sendMessage(ChatColor.WHITE + " /" + label + " run <start / reset>" + ChatColor.DARK_GRAY + " - " + ChatColor.GRAY + "Control your run");
            sender.sendMessage(ChatColor.WHITE + " /" + label + " time" + ChatColor.DARK_GRAY + " - " + ChatColor.GRAY + "Current time or personal best");
            sender.sendMessage(ChatColor.WHITE + " /" + label + " leaderboard" + ChatColor.DARK_GRAY + " - " + ChatColor.GRAY + "Fastest completions");
        }
        if (sender.hasPermission("allmobsexplode.admin")) {
            sender.sendMessage(ChatColor.DARK_GRAY + "/" + label + " reload - Reload config.yml");
        }
        sender.sendMessage(ChatColor.DARK_GRAY + "Version 2.2.3 Paper/Purpur/Spigot - ExampleAuthor");
    }

    private void sendSpeedrunHelp(CommandSender sender, String label) {
        sender.sendMessage(ChatColor.DARK_GRAY + "---------- " + ChatColor.GREEN + "Speedrun controls " + ChatColor.DARK_GRAY + "----------");
        sender.sendMessage(ChatColor.GRAY + " Mode: " + (plugin.getSpeedrunManager().isEnabled() ? ChatColor.GREEN + "ENABLED" : ChatColor.RED + "DISABLED"));
        sender.sendMessage(ChatColor.WHITE + " /" + label + " speedrun toggle" + ChatColor.DARK_GRAY + " - " + ChatColor.GRAY + "Enable or disable speedruns");
        sender.sendMessage(ChatColor.WHITE + " /" + label + " speedrun status" + ChatColor.DARK_GRAY + " - " + ChatColor.GRAY + "Show speedrun status");
        sender.sendMessage(ChatColor.WHITE + " /" + label + " speedrun start / reset" + ChatColor.DARK_GRAY + " - " + ChatColor.GRAY + "Control your run");
        sender.sendMessage(ChatColor.WHITE + " /" + label + " speedrun time" + ChatColor.DARK_GRAY + " - " + ChatColor.GRAY + "Current time or personal best");
        sender.sendMessage(ChatColor.WHITE + " /" + label + " speedrun leaderboard" + ChatColor.DARK_GRAY + " - " + ChatColor.GRAY + "Fastest completions");
        sender.sendMessage(ChatColor.DARK_GRAY + " Operators cannot begin ranked runs; de-op first.");
    }

    private void sendSpeedrunStatus(CommandSender sender) {
        sender.sendMessage(PREFIX + "Speedrun mode: " + (plugin.getSpeedrunManager().isEnabled() ? ChatColor.GREEN + "ENABLED" : ChatColor.RED + "DISABLED")
                + ChatColor.GRAY + " | Active runs: " + ChatColor.WHITE + plugin.getSpeedrunManager().getActiveRunCount());
    }

    /**
     * args.length counts the word being typed, so 1 means the root word is being completed.
     * Returning an empty list rather than null stops Bukkit from suggesting player names.
     */
    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        if (args.length == 1) {
            List<String> roots = new ArrayList<>();
            if (sender.hasPermission("allmobsexplode.admin")) {
                roots.addAll(Arrays.asList("start", "stop", "status", "exclude", "include", "speedrun", "reload"));
            } else if (sender.hasPermission("allmobsexplode.speedrun") && plugin.getSpeedrunManager().isEnabled()) {
                roots.addAll(Arrays.asList("run", "time", "leaderboard"));
            }
            // help is offered to every sender because onCommand handles it before any permission
            // check.
            roots.add("help");
            return matches(args[0], roots);
        }
        if (args.length == 2 && "run".equalsIgnoreCase(args[0]) && sender.hasPermission("allmobsexplode.speedrun") && plugin.getSpeedrunManager().isEnabled()) {
            return matches(args[1], Arrays.asList("start", "reset"));
        }
        if (args.length == 2 && "speedrun".equalsIgnoreCase(args[0]) && sender.hasPermission("allmobsexplode.admin")) {
            return matches(args[1], Arrays.asList("status", "toggle", "start", "reset", "time", "leaderboard"));
        }
        if (args.length == 2 && "exclude".equalsIgnoreCase(args[0]) && sender.hasPermission("allmobsexplode.admin")) {
            return matches(args[1], Arrays.asList("add", "remove", "list", "reset"));
        }
        if (args.length == 3 && "exclude".equalsIgnoreCase(args[0]) && sender.hasPermission("allmobsexplode.admin")) {
            if ("add".equalsIgnoreCase(args[1])) {
                return matches(args[2], entityTypeNames());
            }
            if ("remove".equalsIgnoreCase(args[1])) {
                // Remove suggests only what is currently excluded, taken live from the manager.
                return matches(args[2], plugin.getExplosionManager().getSortedExclusions());
            }
        }
        if (args.length == 2 && "include".equalsIgnoreCase(args[0]) && sender.hasPermission("allmobsexplode.admin")) {
            return matches(args[1], Arrays.asList("add", "remove", "list", "reset"));
        }
        if (args.length == 3 && "include".equalsIgnoreCase(args[0]) && sender.hasPermission("allmobsexplode.admin")) {
            if ("add".equalsIgnoreCase(args[1])) {
                // Add suggests the same kind of names that validateNonLivingType accepts, minus
                // permanent exclusions.
                return matches(args[2], nonLivingEntityTypeNames());
            }
            if ("remove".equalsIgnoreCase(args[1])) {
                return matches(args[2], plugin.getExplosionManager().getSortedInclusions());
            }
        }
        return Collections.emptyList();
    }

    /**
     * Builds lowercase, sorted names of living non-player types, the same rule validateType
     * applies. The list is rebuilt on every call.
     */
    private static List<String> entityTypeNames() {
        List<String> names = new ArrayList<>();
        for (EntityType type : EntityType.values()) {
            if (type.isAlive() && type != EntityType.PLAYER) {
                names.add(type.name().toLowerCase(Locale.ENGLISH));
            }
        }
        Collections.sort(names);
        return names;
    }


    private static List<String> nonLivingEntityTypeNames() {
        List<String> names = new ArrayList<>();
        for (EntityType type : EntityType.values()) {
            // isPermanentExclusion is given the uppercase enum name, while the suggestions
            // themselves are lowercased.
            if (!type.isAlive() && type != EntityType.PLAYER && !ExplosionManager.isPermanentExclusion(type.name())) {
                names.add(type.name().toLowerCase(Locale.ENGLISH));
            }
        }
        Collections.sort(names);
        return names;
    }

    /**
     * Does a case-insensitive prefix match and keeps each choice's own casing. An empty input
     * matches everything, since every string starts with "". For example, "St" becomes "st" and
     * matches start, status and stop.
     */
    private static List<String> matches(String input, Iterable<String> choices) {
        String prefix = input.toLowerCase(Locale.ENGLISH);
        List<String> result = new ArrayList<>();
        for (String choice : choices) {
            if (choice.toLowerCase(Locale.ENGLISH).startsWith(prefix)) {
                result.add(choice);
            }
        }
        return result;
    }

    /**
     * An empty list reads as "none". Otherwise the values are joined with commas, so [A, B]
     * becomes "A, B".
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
