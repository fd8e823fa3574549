/*
 * Runs solo ranked speedrun attempts. startRun checks eligibility, claims the world with a marker
 * file, resets the player and stores an ActiveRun snapshot of seed, difficulty, version and
 * explosion settings. tick advances a tick counter that drives elapsed time, checks each run
 * against its snapshot, and sends the timer to a client HUD payload or to a per-player scoreboard
 * sidebar. A dragon kill by a run that still passes its checks completes the run, and personal
 * bests per UUID are saved in order to the signed store. Joins, leaves, gameplay commands, config
 * reloads and stopping explosions end runs.
 */
package dev.zenvofen.allmobsexplode.fabric;

import com.mojang.brigadier.context.CommandContext;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.network.protocol.game.ClientboundResetScorePacket;
import net.minecraft.network.protocol.game.ClientboundSetDisplayObjectivePacket;
import net.minecraft.network.protocol.game.ClientboundSetObjectivePacket;
import net.minecraft.network.protocol.game.ClientboundSetScorePacket;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.permissions.Permissions;
import net.minecraft.world.Difficulty;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.storage.LevelData;
import net.minecraft.world.level.storage.LevelResource;
import net.minecraft.world.scores.DisplaySlot;
import net.minecraft.world.scores.Objective;
import net.minecraft.world.scores.Scoreboard;
import net.minecraft.world.scores.criteria.ObjectiveCriteria;

final class SpeedrunManager
{

    /**
     * Added in front of every message sent by send; the section-sign colour codes are turned into
     * components by LegacyText.parse.
     */
    private static final String PREFIX = "§4[§cAll-Mobs-Explode§4] §7";

    /**
     * Name of the file claimFreshWorld creates in the world root. While it exists,
     * startEligibilityFailure rejects the world, so a world hosts at most one ranked attempt, even
     * an abandoned one.
     */
    private static final String WORLD_MARKER = ".allmobsexplode-ranked-run";

    private static final Set<String> GAMEPLAY_COMMANDS = Set.of(
        "advancement", "attribute", "clear", "damage", "data", "difficulty",
        "effect", "enchant", "execute", "experience", "fill", "fillbiome",
        "forceload", "function", "gamemode", "gamerule", "give", "item",
        "kill", "locate", "loot", "op", "place", "recipe", "ride",
        "setblock", "setworldspawn", "spawnpoint", "spectate", "spreadplayers",
        "summon", "teleport", "time", "tp", "weather", "worldborder", "xp"
    );

    /**
     * Fastest time first; equal times fall back to the player name, ignoring case.
     */
    private static final Comparator<SpeedrunRecord> RECORD_ORDER =
        Comparator.comparingLong((SpeedrunRecord record) -> record.elapsedMillis)
                  .thenComparing(record -> record.playerName, String.CASE_INSENSITIVE_ORDER);

    private final ExplosionManager explosionManager;
    private final ConfigStore configStore;
    private final SignedLeaderboardStore store = new SignedLeaderboardStore();
    /**
     * Runs in progress, keyed by player UUID; a player has at most one entry, which startRun
     * enforces.
     */
    private final Map<UUID, ActiveRun> activeRuns = new HashMap<>();
    /**
     * Fastest record per player UUID, filled by loadRecords; both the leaderboard and the saved
     * file are built from it.
     */
    private final Map<UUID, SpeedrunRecord> personalBests = new HashMap<>();

    /**
     * Counts calls to tick and is never reset here; run times come from it rather than the wall
     * clock, so time when the server does not tick is not counted.
     */
    private long currentTick;

    SpeedrunManager(ExplosionManager explosionManager, ConfigStore configStore)
    {
        this.explosionManager = explosionManager;
        this.configStore = configStore;
        loadRecords();
    }

    /**
     * Must run once per server tick. It drops runs whose player is gone, invalidates runs that
     * fail the ongoing checks, and refreshes the visible timer.
     */
    void tick(MinecraftServer server)
    {
        currentTick++;

        Iterator<Map.Entry<UUID, ActiveRun>> iterator = activeRuns.entrySet().iterator();

        while (iterator.hasNext())
        {
            Map.Entry<UUID, ActiveRun> entry = iterator.next();
            ServerPlayer player = server.getPlayerList().getPlayer(entry.getKey());
            ActiveRun run = entry.getValue();

            // Offline or removed players lose their run without a message, since nothing can be
            // sent to them.
            if (player == null || player.isRemoved())
            {
                iterator.remove();
                continue;
            }

            // Keeps the stored reference on the current object for this UUID; invalidateAll and
            // onConfigReload use run.player because they cannot look the player up.
            run.player = player;

            String invalid = ongoingEligibilityFailure(server, player, run);

            if (invalid != null)
            {
                iterator.remove();
                hideTimer(player, run);
                send(player, "§cRun invalidated: " + invalid);
                continue;
            }

            // Display switched off in config: the timer is hidden once, then skipped, while the
            // run itself keeps counting.
            if (!timerDisplayEnabled())
            {
                if (run.timerShown)
                {
                    hideTimer(player, run);
                    run.timerShown = false;
                }
                continue;
            }

            // Refreshes only on even ticks, i.e. once per 100 ms of run time.
            if (currentTick % 2L == 0L)
            {
                if (run.clientHud)
                    sendTimer(player, SpeedrunTimerPayload.ACTIVE, elapsedMillis(run));
                else
                    updateFallbackTimer(player, run, elapsedMillis(run));

                run.timerShown = true;
            }
        }
    }

    void clear()
    {
        activeRuns.clear();
    }

    /**
     * Only invalidates when a run exists and the join makes more than one player online.
     */
    void onPlayerJoin(MinecraftServer server, ServerPlayer player)
    {
        if (!activeRuns.isEmpty() && server.getPlayerList().getPlayers().size() > 1)
            invalidateAll("another player joined; ranked runs are solo");
    }

    /**
     * Checks run in order: mode enabled, no run already active, eligibility, then the world claim.
     * The player is reset only after the marker file is written, so a failed claim leaves their
     * inventory untouched.
     */
    boolean startRun(MinecraftServer server, ServerPlayer player)
    {
        if (!speedrunEnabled())
        {
            send(player, "§cThe optional speedrun mode is disabled in this world.");
            return false;
        }

        if (activeRuns.containsKey(player.getUUID()))
        {
            send(player, "You already have an active run.");
            return false;
        }

        String invalid = startEligibilityFailure(server, player);

        if (invalid != null)
        {
            send(player, "§c" + invalid);
            return false;
        }

        if (!claimFreshWorld(server))
        {
            send(player, "§cThis world could not be reserved as a fresh ranked world. Create a new world and try again.");
            return false;
        }

        resetPlayerForRun(server, player);

        ActiveRun run = new ActiveRun();
        run.playerUuid = player.getUUID();
        run.playerName = player.getName().getString();
        run.player = player;
        // Starting at the current tick makes elapsedMillis return 0 until the next tick.
        run.startTick = currentTick;
        // Seed, difficulty, version and settings recorded here are what ongoingEligibilityFailure
        // compares against on every tick and again at the dragon kill.
        run.worldSeed = player.level().getSeed();
        run.difficulty = server.getWorldData().getDifficulty().name();
        run.gameVersion = server.getServerVersion();
        run.explosionSettings = SpeedrunSettingsSnapshot.from(explosionManager.config());
        activeRuns.put(run.playerUuid, run);

        if (timerDisplayEnabled())
        {
            showTimer(server, player, run, 0L);
            run.timerShown = true;
        }

        send(player, "§aSpeedrun started! Inventory, Ender Chest, XP and effects were reset.");
        send(player, "Changing difficulty/settings, using gameplay commands or leaving Survival will invalidate the run.");

        return true;
    }

    /**
     * Removes the run without recording anything; the marker file stays, so startRun will refuse
     * this world afterwards.
     */
    boolean resetRun(ServerPlayer player)
    {
        ActiveRun run = activeRuns.remove(player.getUUID());

        if (run == null)
        {
            send(player, "You do not have an active run.");
            return false;
        }

        hideTimer(player, run);
        send(player, "Your active run was abandoned. This world cannot be reused for another ranked attempt.");

        return true;
    }

    void sendTime(ServerPlayer player)
    {
        ActiveRun run = activeRuns.get(player.getUUID());

        if (run != null)
        {
            send(player, "Current time: §a" + formatTime(elapsedMillis(run)));
            return;
        }

        SpeedrunRecord best = personalBests.get(player.getUUID());

        if (best == null)
            send(player, "No active run or personal best yet.");
        else
            send(player, "Personal best: §a" + formatTime(best.elapsedMillis));
    }

    /**
     * Prints a header, then at most leaderboardSize entries in RECORD_ORDER.
     */
    void sendLeaderboard(CommandSourceStack source)
    {
        List<SpeedrunRecord> records = sortedRecords();

        sendRaw(source, "§2━━ §aAll-Mobs-Explode Fastest Completions §2━━");

        if (records.isEmpty())
        {
            sendRaw(source, "§7No completed runs yet.");
            return;
        }

        // With a leaderboardSize of 10 and 3 records, three lines are printed.
        int count = Math.min(explosionManager.config().speedrun.leaderboardSize, records.size());

        for (int index = 0; index < count; index++)
        {
            SpeedrunRecord record = records.get(index);

            sendRaw(source, "§7" + (index + 1) + ". §f" + record.playerName + "§7 — §a"
                          + formatTime(record.elapsedMillis)
                          + "§8 | " + record.difficulty + " | seed " + record.worldSeed
                          + " | " + platformAndVersion(record));
        }
    }

    /**
     * Only a dragon death whose killing entity is a ServerPlayer with an active run counts. The
     * eligibility checks run once more so that changes since the last tick cannot produce a
     * record.
     */
    void afterDeath(LivingEntity entity, DamageSource source)
    {
        if (!"minecraft:ender_dragon".equals(ExplosionManager.typeId(entity)))
            return;

        if (!(source.getEntity() instanceof ServerPlayer player))
            return;

        ActiveRun run = activeRuns.get(player.getUUID());

        if (run == null)
            return;

        MinecraftServer server = player.level().getServer();

        if (server == null)
            return;

        String invalid = ongoingEligibilityFailure(server, player, run);

        if (invalid == null)
            completeRun(player, run);
        else
        {
            activeRuns.remove(player.getUUID());
            hideTimer(player, run);
            send(player, "§cRun invalidated: " + invalid);
        }
    }

    void onPlayerLeave(ServerPlayer player)
    {
        ActiveRun removed = activeRuns.remove(player.getUUID());

        if (removed != null)
            hideTimer(player, removed);
    }

    /**
     * Looks only at successful commands and only while runs exist. For the input "
     * /Minecraft:Gamemode creative" the name becomes "minecraft:gamemode", then "gamemode", which
     * invalidates every run, not just the caller's.
     */
    void onCommandResult(CommandContext<CommandSourceStack> context, boolean success, int result)
    {
        if (!success || activeRuns.isEmpty())
            return;

        String input = context.getInput().trim();

        if (input.startsWith("/"))
            input = input.substring(1);

        int separator = input.indexOf(' ');
        String command = separator < 0 ? input : input.substring(0, separator);
        command = command.toLowerCase(Locale.ROOT);

        int namespace = command.indexOf(':');

        if (namespace >= 0)
            command = command.substring(namespace + 1);

        if (GAMEPLAY_COMMANDS.contains(command))
            invalidateAll("a gameplay-changing command was used: /" + command);
    }

    int getActiveRunCount()
    {
        return activeRuns.size();
    }

    boolean speedrunEnabled()
    {
        return explosionManager.config().speedrun.enabled;
    }

    /**
     * The config is saved before the runs are invalidated, so the change survives a restart even
     * though players are told afterwards.
     */
    void setSpeedrunEnabled(boolean enabled)
    {
        explosionManager.config().speedrun.enabled = enabled;
        configStore.save(explosionManager.config());

        if (!enabled)
            invalidateAll("speedrun mode was disabled by an operator");
    }

    /**
     * Handles three cases after a reload: mode off ends every run, timer display off hides the
     * timers, and display on shows the timers that are not visible.
     */
    void onConfigReload(MinecraftServer server)
    {
        if (!speedrunEnabled())
        {
            invalidateAll("speedrun mode was disabled by an operator");
            return;
        }

        if (!timerDisplayEnabled())
        {
            for (ActiveRun run : activeRuns.values())
            {
                if (run.player != null && !run.player.isRemoved())
                    hideTimer(run.player, run);

                run.timerShown = false;
            }

            return;
        }

        for (ActiveRun run : activeRuns.values())
        {
            // Covers runs started while the display was off. The timer is created with the current
            // elapsed time, and clientHud is decided at this point.
            if (!run.timerShown && run.player != null && !run.player.isRemoved())
            {
                showTimer(server, run.player, run, elapsedMillis(run));
                run.timerShown = true;
            }
        }
    }

    void onExplosionsDisabled()
    {
        invalidateAll("mob explosions were stopped");
    }

    private boolean timerDisplayEnabled()
    {
        return speedrunEnabled() && explosionManager.config().speedrun.timerDisplay;
    }

    /**
     * Returns the first failing reason as a player message, or null when every check passes.
     * Freshness compares the overworld game time with freshWorldMaxTicks; the marker check rejects
     * worlds that were already claimed.
     */
    private String startEligibilityFailure(MinecraftServer server, ServerPlayer player)
    {
        if (player.level() != server.overworld())
            return "Ranked runs must begin in the Overworld.";

        if (server.getPlayerList().getPlayers().size() != 1)
            return "Ranked runs are solo. No other players can be online.";

        if (player.gameMode.getGameModeForPlayer() != GameType.SURVIVAL)
            return "You must be in Survival mode.";

        if (hasCheatPowers(player))
            return "Ranked runs require cheats/operator powers to be off.";

        if (server.getWorldData().getDifficulty() == Difficulty.PEACEFUL)
            return "Peaceful difficulty is not eligible for ranked runs.";

        if (!explosionManager.isEnabled())
            return "Mob explosions must be running.";

        if (server.overworld().getGameTime() > explosionManager.config().speedrun.freshWorldMaxTicks)
            return "This world is not fresh enough for a ranked run. Create a new world; reusing the same seed is okay.";

        if (Files.exists(worldMarker(server)))
            return "This world has already been used for a ranked run. Create a fresh world; reusing the same seed is okay.";

        return null;
    }

    /**
     * Same idea as the start checks, but compared with the run's snapshot. The settings are
     * compared as canonical strings, so any difference in a captured explosion setting fails the
     * run.
     */
    private String ongoingEligibilityFailure(MinecraftServer server, ServerPlayer player, ActiveRun run)
    {
        if (!speedrunEnabled())
            return "speedrun mode was disabled";

        if (server.getPlayerList().getPlayers().size() != 1)
            return "another player is online; ranked runs are solo";

        if (player.gameMode.getGameModeForPlayer() != GameType.SURVIVAL)
            return "the player left Survival mode";

        if (hasCheatPowers(player))
            return "cheats/operator powers were enabled";

        if (!explosionManager.isEnabled())
            return "mob explosions were stopped";

        if (player.level().getSeed() != run.worldSeed)
            return "the player changed to a different seed";

        if (!server.getWorldData().getDifficulty().name().equals(run.difficulty))
            return "the difficulty changed";

        String currentSettings = SpeedrunSettingsSnapshot.from(explosionManager.config()).canonical();

        if (!currentSettings.equals(run.explosionSettings.canonical()))
            return "the explosion settings changed";

        return null;
    }

    /**
     * Moderator-level command permission counts as cheats in both the start and the ongoing
     * checks.
     */
    private static boolean hasCheatPowers(ServerPlayer player)
    {
        return player.permissions().hasPermission(Permissions.COMMANDS_MODERATOR);
    }

    /**
     * Removes the run and builds a record from the snapshot. The record is kept only when no best
     * exists or the new time is strictly lower; an equal time keeps the old record.
     */
    private void completeRun(ServerPlayer player, ActiveRun run)
    {
        activeRuns.remove(player.getUUID());

        SpeedrunRecord record = new SpeedrunRecord();
        record.playerUuid = player.getUUID().toString();
        record.playerName = player.getName().getString();
        record.elapsedMillis = elapsedMillis(run);
        record.completedAtEpochMillis = System.currentTimeMillis();
        record.platform = detectPlatform();
        record.gameVersion = run.gameVersion;
        record.worldSeed = run.worldSeed;
        record.difficulty = run.difficulty;
        record.explosionSettings = run.explosionSettings;

        SpeedrunRecord old = personalBests.get(player.getUUID());
        boolean personalBest = old == null || record.elapsedMillis < old.elapsedMillis;

        if (personalBest)
        {
            personalBests.put(player.getUUID(), record);
            // The whole sorted list is rewritten on each new personal best; slower completions
            // never touch the store.
            store.save(sortedRecords());
        }

        // COMPLETED leaves the final time on the client HUD. The scoreboard fallback is removed
        // instead.
        if (timerDisplayEnabled() && run.clientHud)
            sendTimer(player, SpeedrunTimerPayload.COMPLETED, record.elapsedMillis);
        else
            hideTimer(player, run);

        send(player, "§aRun complete: " + formatTime(record.elapsedMillis)
                   + (personalBest ? " — new personal best!" : "")
                   + " §8[" + platformAndVersion(record) + "]");
    }

    /**
     * Keeps the fastest loaded record per UUID, so duplicates in the store collapse to one entry.
     * Records whose UUID string does not parse are skipped with a warning.
     */
    private void loadRecords()
    {
        for (SpeedrunRecord record : store.load())
        {
            try
            {
                UUID uuid = UUID.fromString(record.playerUuid);
                SpeedrunRecord existing = personalBests.get(uuid);

                if (existing == null || record.elapsedMillis < existing.elapsedMillis)
                    personalBests.put(uuid, record);
            }
            catch (IllegalArgumentException exception)
            {
                AllMobsExplodeMod.LOGGER.warn("Ignored a signed speedrun record with an invalid UUID.");
            }
        }
    }

    private List<SpeedrunRecord> sortedRecords()
    {
        List<SpeedrunRecord> records = new ArrayList<>(personalBests.values());
        records.sort(RECORD_ORDER);
        return records;
    }

    /**
     * Reports Quilt when the quilt_loader mod is present, and Fabric otherwise.
     */
    private static String detectPlatform()
    {
        return FabricLoader.getInstance().isModLoaded("quilt_loader") ? "Quilt" : "Fabric";
    }

    /**
     * A missing or blank platform is shown as Fabric, and a missing version is left out, so older
     * records still print cleanly.
     */
    private static String platformAndVersion(SpeedrunRecord record)
    {
        String platform = record.platform == null || record.platform.isBlank() ? "Fabric" : record.platform;
        String gameVersion = record.gameVersion == null ? "" : record.gameVersion.trim();

        return gameVersion.isEmpty() ? platform : platform + " " + gameVersion;
    }

    /**
     * For example, 1200 ticks give 60000 ms, which formatTime shows as "1:00.000". Math.max keeps
     * the result from going below zero.
     */
    private long elapsedMillis(ActiveRun run)
    {
        // One server tick is 50 ms
        return Math.max(0L, currentTick - run.startTick) * 50L;
    }

    /**
     * Does nothing when the client has not registered the payload type.
     */
    private static void sendTimer(ServerPlayer player, int state, long elapsedMillis)
    {
        if (ServerPlayNetworking.canSend(player, SpeedrunTimerPayload.TYPE))
            ServerPlayNetworking.send(player, new SpeedrunTimerPayload(state, elapsedMillis));
    }

    /**
     * Picks the display path once. clientHud set here routes later refreshes, hideTimer and
     * completeRun to the payload; otherwise a scoreboard sidebar is used.
     */
    private void showTimer(MinecraftServer server, ServerPlayer player, ActiveRun run, long elapsedMillis)
    {
        if (ServerPlayNetworking.canSend(player, SpeedrunTimerPayload.TYPE))
        {
            run.clientHud = true;
            sendTimer(player, SpeedrunTimerPayload.ACTIVE, elapsedMillis);
            return;
        }

        createFallbackTimer(player, run);
        updateFallbackTimer(player, run, elapsedMillis);
    }

    /**
     * For the HUD, sends HIDDEN. For the sidebar, removes the score, gives the sidebar slot back
     * to the server scoreboard's own objective (or clears it), then sends packet method 1, which
     * removes the objective.
     */
    private void hideTimer(ServerPlayer player, ActiveRun run)
    {
        if (run.clientHud)
        {
            sendTimer(player, SpeedrunTimerPayload.HIDDEN, 0L);
            return;
        }

        if (run.timerObjective == null)
            return;

        player.connection.send(new ClientboundResetScorePacket("ame_time", run.timerObjective.getName()));

        // Restore whatever the server itself shows in the sidebar
        MinecraftServer server = player.level().getServer();
        Objective previous = server == null ? null : server.getScoreboard().getDisplayObjective(DisplaySlot.SIDEBAR);

        player.connection.send(new ClientboundSetDisplayObjectivePacket(DisplaySlot.SIDEBAR, previous));
        player.connection.send(new ClientboundSetObjectivePacket(run.timerObjective, 1));
        run.timerObjective = null;
    }

    /**
     * Uses a new, separate Scoreboard, so the objective exists only in packets to this player and
     * never in the server's scoreboard. The name is "ame" plus the first 12 hex digits of the
     * dashless UUID: 123e4567-e89b-12d3-… gives "ame123e4567e89b".
     */
    private static void createFallbackTimer(ServerPlayer player, ActiveRun run)
    {
        Scoreboard scoreboard = new Scoreboard();
        String name = "ame" + player.getUUID().toString().replace("-", "").substring(0, 12);

        Objective objective = scoreboard.addObjective(name, ObjectiveCriteria.DUMMY,
                                                      LegacyText.parse("§aSpeedrun"),
                                                      ObjectiveCriteria.RenderType.INTEGER, false, null);
        run.timerObjective = objective;

        player.connection.send(new ClientboundSetObjectivePacket(objective, 0));
        player.connection.send(new ClientboundSetDisplayObjectivePacket(DisplaySlot.SIDEBAR, objective));
    }

    /**
     * Updates a single score holder, "ame_time", with score 1, and shows the formatted time as its
     * display text instead of the number. Nothing is sent if the objective was never created.
     */
    private static void updateFallbackTimer(ServerPlayer player, ActiveRun run, long elapsedMillis)
    {
        if (run.timerObjective == null)
            return;

        player.connection.send(new ClientboundSetScorePacket("ame_time", run.timerObjective.getName(), 1,
                                                             Optional.of(LegacyText.parse("§a" + formatTime(elapsedMillis))),
                                                             Optional.empty()));
    }

    /**
     * CREATE_NEW makes the write fail when the file already exists, so only one start can claim a
     * world; any IO error rejects the start.
     */
    private boolean claimFreshWorld(MinecraftServer server)
    {
        Path marker = worldMarker(server);

        try
        {
            Files.writeString(marker, "All-Mobs-Explode ranked world\nseed=" + server.overworld().getSeed()
                                      + "\ncreated=" + System.currentTimeMillis() + "\n",
                              StandardCharsets.UTF_8, StandardOpenOption.CREATE_NEW, StandardOpenOption.WRITE);
            return true;
        }
        catch (IOException exception)
        {
            AllMobsExplodeMod.LOGGER.error("Could not mark the world as used for a ranked run.", exception);
            return false;
        }
    }

    private static Path worldMarker(MinecraftServer server)
    {
        return server.getWorldPath(LevelResource.ROOT).resolve(WORLD_MARKER);
    }

    /**
     * Clears inventory, ender chest, effects and XP, and restores health, food, air, fire and fall
     * state. It then teleports the player to the overworld respawn point with its stored yaw and
     * pitch.
     */
    private static void resetPlayerForRun(MinecraftServer server, ServerPlayer player)
    {
        player.getInventory().clearContent();
        player.getEnderChestInventory().clearContent();
        player.removeAllEffects();
        player.setExperienceLevels(0);
        player.setExperiencePoints(0);
        player.setHealth(player.getMaxHealth());
        player.getFoodData().setFoodLevel(20);
        player.getFoodData().setSaturation(5.0F);
        player.setRemainingFireTicks(0);
        player.setAirSupply(player.getMaxAirSupply());
        player.resetFallDistance();
        player.getInventory().setChanged();
        player.initInventoryMenu();

        LevelData.RespawnData spawn = server.overworld().getRespawnData();
        BlockPos position = spawn.pos();

        // Adding 0.5 to X and Z centres the player on the spawn block.
        player.teleportTo(server.overworld(), position.getX() + 0.5D, position.getY(), position.getZ() + 0.5D,
                          Set.of(), spawn.yaw(), spawn.pitch(), false);
    }

    /**
     * The map is emptied first, so offline players' runs are dropped too; only players still
     * present get the timer hidden and a message.
     */
    private void invalidateAll(String reason)
    {
        List<ActiveRun> runs = new ArrayList<>(activeRuns.values());
        activeRuns.clear();

        for (ActiveRun run : runs)
        {
            ServerPlayer player = run.player;

            if (player == null || player.isRemoved())
                continue;

            hideTimer(player, run);
            send(player, "§cRun invalidated: " + reason);
        }
    }

    private static void send(ServerPlayer player, String message)
    {
        player.sendSystemMessage(LegacyText.parse(PREFIX + message));
    }

    private static void sendRaw(CommandSourceStack source, String message)
    {
        source.sendSuccess(() -> LegacyText.parse(message), false);
    }

    /**
     * Splits the time into parts and shows hours only when there is at least one. For example,
     * 3723456 ms gives "1:02:03.456" and 65432 ms gives "1:05.432".
     */
    static String formatTime(long milliseconds)
    {
        long totalSeconds = milliseconds / 1000L;
        long hours = totalSeconds / 3600L;
        long minutes = (totalSeconds % 3600L) / 60L;
        long seconds = totalSeconds % 60L;
        long millis = milliseconds % 1000L;

        if (hours > 0L)
            return String.format(Locale.ROOT, "%d:%02d:%02d.%03d", hours, minutes, seconds, millis);

        return String.format(Locale.ROOT, "%d:%02d.%03d", minutes, seconds, millis);
    }

    /**
     * Mutable state for one run. The snapshot fields are set once in startRun; timerShown,
     * clientHud and timerObjective track which timer display the player currently has.
     */
    private static final class ActiveRun
    {
        UUID playerUuid;
        String playerName;
        ServerPlayer player;
        long startTick;
        long worldSeed;
        String difficulty;
        String gameVersion;
        SpeedrunSettingsSnapshot explosionSettings;
        boolean timerShown;
        boolean clientHud;
        Objective timerObjective;
    }
}
