/*
 * Runs the optional solo speedrun mode: it starts a timed run for one player in a fresh Overworld,
 * checks every server tick that the run still meets the rules, and records a completion when that
 * player kills the Ender Dragon. Active runs live in a map keyed by player UUID, and a repeating
 * task advances a tick counter from which all elapsed times are computed. Commands, joins, quits,
 * option reloads and explosion shutdowns can all end runs through the shared invalidation paths.
 * Each player's fastest finish is kept in memory and written through the signed leaderboard store.
 */
package dev.zenvofen.allmobsexplode;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.GameMode;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDeathEvent;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.event.server.ServerCommandEvent;
import org.bukkit.potion.PotionEffect;
import org.bukkit.scheduler.BukkitTask;
import org.bukkit.scoreboard.DisplaySlot;
import org.bukkit.scoreboard.Objective;
import org.bukkit.scoreboard.Scoreboard;

final class SpeedrunManager implements Listener {

    private static final String PREFIX = ChatColor.DARK_RED + "["
            + ChatColor.RED + "All-Mobs-Explode"
            + ChatColor.DARK_RED + "] " + ChatColor.GRAY;

    // File placed in the world folder once a ranked run has been started there.
    private static final String WORLD_MARKER = ".allmobsexplode-ranked-run";

    /**
     * Command roots that invalidate every active run when typed by a player or the console;
     * entries are compared in lower case after any namespace prefix has been removed.
     */
    private static final Set<String> GAMEPLAY_COMMANDS = new HashSet<String>(Arrays.asList(
            "advancement", "attribute", "clear", "damage", "data", "difficulty",
            "effect", "enchant", "execute", "experience", "fill", "fillbiome",
            "forceload", "function", "gamemode", "gamerule", "give", "item",
            "kill", "locate", "loot", "op", "place", "recipe", "ride",
            "setblock", "setworldspawn", "spawnpoint", "spectate", "spreadplayers",
            "summon", "teleport", "time", "tp", "weather", "worldborder", "xp"));

    /**
     * Sorts fastest time first; equal times fall back to a case-insensitive name order so the
     * leaderboard order is stable.
     */
    private static final Comparator<SpeedrunRecord> RECORD_ORDER = new Comparator<SpeedrunRecord>() {
        @Override
        public int compare(SpeedrunRecord left, SpeedrunRecord right) {
            int time = Long.compare(left.elapsedMillis, right.elapsedMillis);
            if (time != 0) {
                return time;
            }
            return left.playerName.compareToIgnoreCase(right.playerName);
        }
    };

    private final AllMobsExplodePlugin plugin;
    private final SignedLeaderboardStore store;
    /**
     * Runs in progress, at most one per player; removing an entry is how a run ends, whether it
     * completes, is abandoned or is invalidated.
     */
    private final Map<UUID, ActiveRun> activeRuns = new HashMap<UUID, ActiveRun>();
    /**
     * Only the single fastest record per player is held here, and this map is what gets saved and
     * shown as the leaderboard.
     */
    private final Map<UUID, SpeedrunRecord> personalBests = new HashMap<UUID, SpeedrunRecord>();

    private BukkitTask task;
    /**
     * Counts ticks of the repeating task since start(); run times are derived from it, so they
     * follow server ticks rather than wall-clock time.
     */
    private long currentTick;
    private boolean enabled;
    private boolean timerDisplay;
    private int leaderboardSize;
    private int freshWorldMaxTicks;

    SpeedrunManager(final AllMobsExplodePlugin plugin) {
        this.plugin = plugin;
        this.store = new SignedLeaderboardStore(plugin.getDataFolder(), plugin.getLogger());
        // Options are read before records load; no runs exist yet, so the invalidation and
        // scoreboard branches in reloadOptions have nothing to act on here.
        reloadOptions();
        loadRecords();
    }

    void start() {
        Bukkit.getPluginManager().registerEvents(this, plugin);
        // The timer starts after one tick and then fires every tick, so each tick adds 50 ms to
        // every run.
        task = Bukkit.getScheduler().runTaskTimer(plugin, new Runnable() {
            @Override
            public void run() {
                tick();
            }
        }, 1L, 1L);
    }

    void shutdown() {
        if (task != null) {
            task.cancel();
            task = null;
        }
        // Players get their own scoreboard back before the runs are dropped, so no timer sidebar
        // is left behind.
        for (ActiveRun run : activeRuns.values()) {
            restoreScoreboard(run);
        }
        activeRuns.clear();
    }

    void reloadOptions() {
        boolean previousTimerDisplay = timerDisplay;
        enabled = plugin.getConfig().getBoolean("speedrun.enabled", true);
        timerDisplay = plugin.getConfig().getBoolean("speedrun.timer-display", true);
        // Config values are clamped: leaderboard size to 1..100, fresh-world age to 200..72000
        // ticks, so a configured 100000 becomes 72000.
        leaderboardSize = Math.max(1,
                Math.min(100, plugin.getConfig().getInt("speedrun.leaderboard-size", 10)));
        freshWorldMaxTicks = Math.max(200, Math.min(72000,
                plugin.getConfig().getInt("speedrun.fresh-world-max-ticks", 12000)));
        if (!enabled) {
            invalidateAll("speedrun mode was disabled by an operator");
        } else if (previousTimerDisplay && !timerDisplay) {
            for (ActiveRun run : activeRuns.values()) {
                restoreScoreboard(run);
                run.timerScoreboard = null;
                run.timerObjective = null;
                run.lastTimerLine = null;
            }
        } else if (!previousTimerDisplay && timerDisplay) {
            for (ActiveRun run : activeRuns.values()) {
                Player player = Bukkit.getPlayer(run.playerUuid);
                if (player != null && player.isOnline()) {
                    // The player's current scoreboard is saved only if none was saved yet, so the
                    // board they had before the run is what gets restored.
                    if (run.previousScoreboard == null) {
                        run.previousScoreboard = player.getScoreboard();
                    }
                    createScoreboard(run, player);
                }
            }
        }
    }

    /**
     * Disabling from code ends every active run at once, matching the config path.
     */
    void setEnabled(boolean enabled) { this.enabled = enabled; if (!enabled) invalidateAll("speedrun mode was disabled by an operator"); }

    void onExplosionsDisabled() {
        invalidateAll("mob explosions were stopped");
    }

    boolean startRun(Player player) {
        if (!enabled) {
            player.sendMessage(PREFIX + ChatColor.RED + "The optional speedrun mode is disabled on this server.");
            return false;
        }
        if (activeRuns.containsKey(player.getUniqueId())) {
            player.sendMessage(PREFIX + "You already have an active run.");
            return false;
        }
        String invalid = startEligibilityFailure(player);
        if (invalid != null) {
            player.sendMessage(PREFIX + ChatColor.RED + invalid);
            return false;
        }
        // The world is claimed only after all checks pass, and the player is reset only once the
        // claim succeeds; a failed claim leaves the player untouched.
        if (!claimFreshWorld(player.getWorld())) {
            player.sendMessage(PREFIX + ChatColor.RED + "This world could not be reserved as a fresh ranked world. Create a new world and try again.");
            return false;
        }

        resetPlayerForRun(player);

        World world = player.getWorld();
        ActiveRun run = new ActiveRun();
        run.playerUuid = player.getUniqueId();
        run.playerName = player.getName();
        run.startTick = currentTick;
        run.worldSeed = world.getSeed();
        run.worldFamily = worldFamily(world);
        run.difficulty = world.getDifficulty().name();
        run.gameVersion = minecraftVersion();
        // Explosion settings, seed, world family and difficulty are captured now so every later
        // tick can compare against them.
        run.explosionSettings = plugin.getExplosionManager().getSpeedrunSettingsSnapshot();

        if (timerDisplay) {
            run.previousScoreboard = player.getScoreboard();
            createScoreboard(run, player);
        }
        activeRuns.put(run.playerUuid, run);

        player.sendMessage(PREFIX + ChatColor.GREEN + "Speedrun started! Inventory, Ender Chest, XP and effects were reset.");
        player.sendMessage(PREFIX + "Changing difficulty/settings, using gameplay commands or leaving Survival will invalidate the run.");
        return true;
    }

    boolean resetRun(Player player) {
        // Removing the run first means later ticks and events no longer see it; the world marker
        // stays, so this world cannot start another ranked run.
        ActiveRun run = activeRuns.remove(player.getUniqueId());
        if (run == null) {
            player.sendMessage(PREFIX + "You do not have an active run.");
            return false;
        }
        restoreScoreboard(run);
        player.sendMessage(PREFIX + "Your active run was abandoned. This world cannot be reused for another ranked attempt.");
        return true;
    }

    void sendTime(Player player) {
        ActiveRun run = activeRuns.get(player.getUniqueId());
        if (run == null) {
            // With no active run, the stored personal best is shown instead.
            SpeedrunRecord best = personalBests.get(player.getUniqueId());
            if (best == null) {
                player.sendMessage(PREFIX + "No active run or personal best yet.");
            } else {
            player.sendMessage(PREFIX + "Personal best: " + ChatColor.GREEN + formatTime(best.elapsedMillis));
            }
            return;
        }
        player.sendMessage(PREFIX + "Current time: " + ChatColor.GREEN + formatTime(elapsedMillis(run)));
    }

    void sendLeaderboard(CommandSender sender) {
        List<SpeedrunRecord> records = sortedRecords();
        sender.sendMessage(ChatColor.DARK_GREEN + "━━ " + ChatColor.GREEN
                + "All-Mobs-Explode Fastest Completions " + ChatColor.DARK_GREEN + "━━");
        if (records.isEmpty()) {
            sender.sendMessage(ChatColor.GRAY + "No completed runs yet.");
            return;
        }
        // At most leaderboardSize entries are printed, taken from the time-sorted list.
        int count = Math.min(leaderboardSize, records.size());
        for (int i = 0; i < count; i++) {
            SpeedrunRecord record = records.get(i);
            sender.sendMessage(ChatColor.GRAY + Integer.toString(i + 1) + ". "
                    + ChatColor.WHITE + record.playerName
                    + ChatColor.GRAY + " — " + ChatColor.GREEN + formatTime(record.elapsedMillis)
                    + ChatColor.DARK_GRAY + " | " + record.difficulty
                    + " | seed " + record.worldSeed
                    + " | " + platformAndVersion(record));
        }
    }

    boolean isEnabled() { return enabled; }
    int getActiveRunCount() { return activeRuns.size(); }

    @EventHandler
    public void onDragonDeath(EntityDeathEvent event) {
        if (event.getEntityType() != EntityType.ENDER_DRAGON) {
            return;
        }
        // Only a dragon kill credited to a player with an active run counts; the rules are checked
        // once more before the completion is recorded.
        Player killer = event.getEntity().getKiller();
        if (killer == null) {
            return;
        }
        ActiveRun run = activeRuns.get(killer.getUniqueId());
        if (run == null) {
            return;
        }
        String invalid = ongoingEligibilityFailure(killer, run);
        if (invalid == null) {
            completeRun(killer, run);
        } else {
            invalidate(killer, run, invalid);
        }
    }

    @EventHandler
    public void onQuit(PlayerQuitEvent event) {
        // Quitting ends the run silently; the scoreboard is handed back without a message.
        ActiveRun run = activeRuns.remove(event.getPlayer().getUniqueId());
        if (run != null) {
            restoreScoreboard(run);
        }
    }

    @EventHandler
    public void onJoin(PlayerJoinEvent event) {
        // Checked after the join, so any second online player ends every active run.
        if (!activeRuns.isEmpty() && Bukkit.getOnlinePlayers().size() > 1) {
            invalidateAll("another player joined; ranked runs are solo");
        }
    }

    @EventHandler
    public void onServerCommand(ServerCommandEvent event) {
        checkGameplayCommand(event.getCommand());
    }

    @EventHandler
    public void onPlayerCommand(PlayerCommandPreprocessEvent event) {
        checkGameplayCommand(event.getMessage());
    }

    private void tick() {
        currentTick++;
        // An explicit iterator is used so runs can be removed while looping without a
        // ConcurrentModificationException; invalidate() would remove from the map inside the loop.
        Iterator<Map.Entry<UUID, ActiveRun>> iterator = activeRuns.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<UUID, ActiveRun> entry = iterator.next();
            Player player = Bukkit.getPlayer(entry.getKey());
            ActiveRun run = entry.getValue();
            // A player who is gone is dropped quietly with their scoreboard restored.
            if (player == null || !player.isOnline()) {
                restoreScoreboard(run);
                iterator.remove();
                continue;
            }

            String invalid = ongoingEligibilityFailure(player, run);
            if (invalid != null) {
                iterator.remove();
                restoreScoreboard(run);
                player.sendMessage(PREFIX + ChatColor.RED + "Run invalidated: " + invalid);
                continue;
            }
            if (timerDisplay) {
                updateScoreboard(run);
            }
        }
    }

    /**
     * Returns the first failed rule as a message for the player, or null when a run may start; the
     * checks run in this fixed order.
     */
    private String startEligibilityFailure(Player player) {
        if (!player.getWorld().getEnvironment().name().equals("NORMAL")) {
            return "Ranked runs must begin in the Overworld.";
        }
        if (Bukkit.getOnlinePlayers().size() != 1) {
            return "Ranked runs are solo. No other players can be online.";
        }
        if (player.getGameMode() != GameMode.SURVIVAL) {
            return "You must be in Survival mode.";
        }
        if (player.isOp() || player.hasPermission("allmobsexplode.admin")) {
            return "Ranked runs require cheats/admin powers to be off (de-op first).";
        }
        if (player.getWorld().getDifficulty().name().equals("PEACEFUL")) {
            return "Peaceful difficulty is not eligible for ranked runs.";
        }
        if (!plugin.getExplosionManager().isEnabled()) {
            return "Mob explosions must be running.";
        }

        // Freshness is judged on the family's Overworld, so a start in a nether world is rejected
        // here by the earlier Overworld check anyway; with the default 12000 a world older than
        // 12000 ticks is refused.
        World world = rootWorld(player.getWorld());
        if (world == null || world.getFullTime() > freshWorldMaxTicks) {
            return "This world is not fresh enough for a ranked run. Create a new world; reusing the same seed is okay.";
        }
        if (worldMarker(world).exists()) {
            return "This world has already been used for a ranked run. Create a fresh world; reusing the same seed is okay.";
        }
        return null;
    }

    /**
     * Returns null while the run still qualifies, otherwise the reason text; tick() and the dragon
     * handler both rely on it.
     */
    private String ongoingEligibilityFailure(Player player, ActiveRun run) {
        if (!enabled) return "speedrun mode was disabled";
        if (Bukkit.getOnlinePlayers().size() != 1) return "another player is online; ranked runs are solo";
        if (player.getGameMode() != GameMode.SURVIVAL) return "the player left Survival mode";
        if (player.isOp() || player.hasPermission("allmobsexplode.admin")) return "cheats/admin powers were enabled";
        if (!plugin.getExplosionManager().isEnabled()) return "mob explosions were stopped";
        // A changed seed or a move to a different world family both count as leaving the run's
        // world; the nether and end of the same family are allowed.
        if (player.getWorld().getSeed() != run.worldSeed
                || !worldFamily(player.getWorld()).equals(run.worldFamily)) {
            return "the player changed to a different world/seed";
        }
        if (!player.getWorld().getDifficulty().name().equals(run.difficulty)) {
            return "the difficulty changed";
        }
        // Settings are compared through their canonical text, so any difference in that text
        // invalidates the run.
        String currentSettings = plugin.getExplosionManager().getSpeedrunSettingsSnapshot().canonical();
        if (!currentSettings.equals(run.explosionSettings.canonical())) {
            return "the explosion settings changed";
        }
        return null;
    }

    private void completeRun(Player player, ActiveRun run) {
        // The run is removed before the record is built so no later tick can invalidate it.
        activeRuns.remove(player.getUniqueId());
        restoreScoreboard(run);
        SpeedrunRecord record = new SpeedrunRecord();
        record.playerUuid = player.getUniqueId().toString();
        record.playerName = player.getName();
        record.elapsedMillis = elapsedMillis(run);
        record.completedAtEpochMillis = System.currentTimeMillis();
        record.platform = detectPlatform();
        record.gameVersion = run.gameVersion;
        record.worldSeed = run.worldSeed;
        record.difficulty = run.difficulty;
        record.explosionSettings = run.explosionSettings;

        SpeedrunRecord old = personalBests.get(player.getUniqueId());
        // Only a strictly faster time replaces the old best, and only then is the whole sorted
        // list saved; an equal or slower finish is reported but not stored.
        boolean personalBest = old == null || record.elapsedMillis < old.elapsedMillis;
        if (personalBest) {
            personalBests.put(player.getUniqueId(), record);
            store.save(sortedRecords());
        }

        player.sendMessage(PREFIX + ChatColor.GREEN + "Run complete: "
                + formatTime(record.elapsedMillis)
                + (personalBest ? " — new personal best!" : "")
                + ChatColor.DARK_GRAY + " [" + platformAndVersion(record) + "]");
    }

    private void invalidate(Player player, ActiveRun run, String reason) {
        activeRuns.remove(player.getUniqueId());
        restoreScoreboard(run);
        player.sendMessage(PREFIX + ChatColor.RED + "Run invalidated: " + reason);
    }

    private void checkGameplayCommand(String commandLine) {
        if (activeRuns.isEmpty() || commandLine == null) return;
        String input = commandLine.trim();
        if (input.startsWith("/")) {
            input = input.substring(1);
        }
        int separator = input.indexOf(' ');
        String root = (separator < 0 ? input : input.substring(0, separator)).toLowerCase(Locale.ENGLISH);
        int namespace = root.indexOf(':');
        if (namespace >= 0) {
            root = root.substring(namespace + 1);
        }
        if (!GAMEPLAY_COMMANDS.contains(root)) {
            return;
        }
        invalidateAll("a gameplay-changing command was used: /" + root);
    }

    private void invalidateAll(String reason) {
        // The runs are copied and the map cleared first, so the loop works on a snapshot and the
        // map is already empty while players are notified.
        List<ActiveRun> runs = new ArrayList<ActiveRun>(activeRuns.values());
        activeRuns.clear();
        for (ActiveRun run : runs) {
            Player player = Bukkit.getPlayer(run.playerUuid);
            restoreScoreboard(run);
            if (player != null && player.isOnline()) {
                player.sendMessage(PREFIX + ChatColor.RED + "Run invalidated: " + reason);
            }
        }
    }

    private boolean claimFreshWorld(World world) {
        World root = rootWorld(world);
        if (root == null) {
            return false;
        }
        File marker = worldMarker(root);
        try {
            // createNewFile fails when the marker already exists, so each world can be claimed
            // only once; any I/O error also refuses the start.
            if (!marker.createNewFile()) {
                return false;
            }
            FileWriter writer = new FileWriter(marker);
            try {
                writer.write("All-Mobs-Explode ranked world\n");
                writer.write("seed=" + root.getSeed() + "\n");
                writer.write("created=" + System.currentTimeMillis() + "\n");
            } finally {
                writer.close();
            }
            return true;
        } catch (IOException ex) {
            plugin.getLogger().warning("Could not mark the world as used for a ranked run: " + ex.getMessage());
            return false;
        }
    }

    private static File worldMarker(World world) {
        return new File(world.getWorldFolder(), WORLD_MARKER);
    }

    /**
     * Resolves a world to its Overworld by family name, falling back to the world itself if it is
     * an Overworld; may return null for a nether or end world whose family world is not loaded.
     */
    private static World rootWorld(World world) {
        String family = worldFamily(world);
        World root = Bukkit.getWorld(family);
        if (root == null && world.getEnvironment().name().equals("NORMAL")) {
            root = world;
        }
        return root;
    }

    /**
     * Clears inventory, Ender Chest, effects and experience, restores health and hunger, and sends
     * the player to the world spawn so every run starts from the same state.
     */
    private static void resetPlayerForRun(Player player) {
        player.getInventory().clear();
        player.getEnderChest().clear();
        for (PotionEffect effect : player.getActivePotionEffects()) {
            player.removePotionEffect(effect.getType());
        }
        player.setExp(0.0F);
        player.setLevel(0);
        player.setTotalExperience(0);
        player.setHealth(player.getMaxHealth());
        player.setFoodLevel(20);
        player.setSaturation(5.0F);
        player.setExhaustion(0.0F);
        player.setFireTicks(0);
        player.setFallDistance(0.0F);
        player.teleport(player.getWorld().getSpawnLocation());
        player.updateInventory();
    }

    private void loadRecords() {
        // Loaded records are reduced to one fastest entry per UUID; a record whose UUID does not
        // parse is skipped with a warning.
        for (SpeedrunRecord record : store.load()) {
            try {
                UUID uuid = UUID.fromString(record.playerUuid);
                SpeedrunRecord existing = personalBests.get(uuid);
                if (existing == null || record.elapsedMillis < existing.elapsedMillis) {
                    personalBests.put(uuid, record);
                }
            } catch (IllegalArgumentException ex) {
                plugin.getLogger().warning("Ignored a signed speedrun record with an invalid UUID.");
            }
        }
    }

    /**
     * Builds a new sorted list each call, so callers may keep or pass it on without touching the
     * map.
     */
    private List<SpeedrunRecord> sortedRecords() {
        List<SpeedrunRecord> records = new ArrayList<SpeedrunRecord>(personalBests.values());
        Collections.sort(records, RECORD_ORDER);
        return records;
    }

    /**
     * The first match wins in this order, so a name and version string containing both "purpur"
     * and "paper" reports Purpur; with no match the server name is used, or "Bukkit" if it is
     * blank.
     */
    private static String detectPlatform() {
        String name = Bukkit.getName();
        String version = Bukkit.getVersion();
        String combined = ((name == null ? "" : name) + " "
                + (version == null ? "" : version)).toLowerCase(Locale.ENGLISH);
        if (combined.contains("purpur")) {
            return "Purpur";
        }
        if (combined.contains("paper")) {
            return "Paper";
        }
        if (combined.contains("spigot")) {
            return "Spigot";
        }
        return name == null || name.trim().isEmpty() ? "Bukkit" : name;
    }

    /**
     * A blank platform shows as "Bukkit", and the version is appended only when it is not empty.
     */
    private static String platformAndVersion(SpeedrunRecord record) {
        String platform = record.platform == null || record.platform.trim().isEmpty()
                ? "Bukkit" : record.platform;
        String version = record.gameVersion == null ? "" : record.gameVersion.trim();
        return version.isEmpty() ? platform : platform + " " + version;
    }

    private long elapsedMillis(ActiveRun run) {
        // Ticks are converted at 50 ms each: 1200 ticks give 60000 ms, shown as 1:00.000; the max
        // guards against a negative difference.
        return Math.max(0L, currentTick - run.startTick) * 50L;
    }

    /**
     * Each run gets its own new scoreboard with a sidebar objective; the first timer line is drawn
     * before the board is shown to the player.
     */
    private void createScoreboard(ActiveRun run, Player player) {
        if (Bukkit.getScoreboardManager() == null) return;
        Scoreboard scoreboard = Bukkit.getScoreboardManager().getNewScoreboard();
        Objective objective = scoreboard.registerNewObjective("ame_run", "dummy");
        objective.setDisplayName(ChatColor.GREEN + "Speedrun");
        objective.setDisplaySlot(DisplaySlot.SIDEBAR);
        run.timerScoreboard = scoreboard;
        run.timerObjective = objective;
        updateScoreboard(run);
        player.setScoreboard(scoreboard);
    }

    private void updateScoreboard(ActiveRun run) {
        if (run.timerObjective == null || run.timerScoreboard == null) return;
        // Sidebar lines are keyed by their text, so the previous time line must be reset or old
        // times would pile up under the new one.
        if (run.lastTimerLine != null) {
            run.timerScoreboard.resetScores(run.lastTimerLine);
        }
        run.lastTimerLine = ChatColor.GREEN + formatTime(elapsedMillis(run));
        run.timerObjective.getScore(run.lastTimerLine).setScore(1);
    }

    private void restoreScoreboard(ActiveRun run) {
        Player player = Bukkit.getPlayer(run.playerUuid);
        // Hands the player's earlier scoreboard back when it was saved, then removes the timer
        // objective.
        if (player != null && run.previousScoreboard != null) {
            player.setScoreboard(run.previousScoreboard);
        }
        if (run.timerObjective != null) {
            try {
                run.timerObjective.unregister();
            } catch (IllegalStateException ignored) {
                // The objective may already be unregistered.
            }
        }
    }

    /**
     * Strips a trailing "_nether" or "_the_end" from the lowercased name, so "World_Nether" and
     * "world" both give the family "world".
     */
    private static String worldFamily(World world) {
        String name = world.getName().toLowerCase(Locale.ENGLISH);
        if (name.endsWith("_nether")) {
            return name.substring(0, name.length() - "_nether".length());
        }
        if (name.endsWith("_the_end")) {
            return name.substring(0, name.length() - "_the_end".length());
        }
        return name;
    }

    private static String minecraftVersion() {
        try {
            // getMinecraftVersion is looked up by reflection and used when present; otherwise the
            // Bukkit version text before its first hyphen is taken.
            Method method = Bukkit.class.getMethod("getMinecraftVersion");
            Object value = method.invoke(null);
            if (value != null) {
                return value.toString();
            }
        } catch (ReflectiveOperationException ignored) {
            // Without Bukkit.getMinecraftVersion(), fall back to the Bukkit version.
        }
        String bukkitVersion = Bukkit.getBukkitVersion();
        int separator = bukkitVersion.indexOf('-');
        return separator < 0 ? bukkitVersion : bukkitVersion.substring(0, separator);
    }

    /**
     * Splits milliseconds into parts: 3723456 gives 1 hour, 2 minutes, 3 seconds and 456 ms,
     * "1:02:03.456"; under an hour the hours are left out, so 65250 gives "1:05.250".
     */
    static String formatTime(long milliseconds) {
        long totalSeconds = milliseconds / 1000L;
        long hours = totalSeconds / 3600L;
        long minutes = (totalSeconds % 3600L) / 60L;
        long seconds = totalSeconds % 60L;
        long millis = milliseconds % 1000L;
        if (hours > 0L) {
            return String.format(Locale.ENGLISH, "%d:%02d:%02d.%03d",
                    hours, minutes, seconds, millis);
        }
        return String.format(Locale.ENGLISH, "%d:%02d.%03d", minutes, seconds, millis);
    }

    /**
     * Mutable per-run state; the scoreboard fields stay null when the timer display is off.
     */
    private static final class ActiveRun {
        UUID playerUuid;
        String playerName;
        long startTick;
        long worldSeed;
        String worldFamily;
        String difficulty;
        String gameVersion;
        SpeedrunSettingsSnapshot explosionSettings;
        /**
         * The board the player had before the run, restored when the run ends.
         */
        Scoreboard previousScoreboard;
        Scoreboard timerScoreboard;
        Objective timerObjective;
        /**
         * The exact text of the current sidebar line, needed to reset that entry on the next
         * update.
         */
        String lastTimerLine;
    }
}
