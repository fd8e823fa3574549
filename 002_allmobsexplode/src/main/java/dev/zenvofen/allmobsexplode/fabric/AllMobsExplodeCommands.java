/*
 * Registers the mod's chat commands under two roots, allmobsexplode and ame, both built by
 * buildRoot, and routes each subcommand to a static handler that works on the shared
 * ExplosionManager, SpeedrunManager and ConfigStore. A handler that changes the enabled flag,
 * exclusions or inclusions saves manager.config() through configStore.save right after the change
 * succeeds, so the stored config tracks memory; reload goes the other way, loading and then
 * applying. Admin branches need moderator permission, while the player-only run, time and
 * leaderboard branches appear only when speedrun mode is on and the source is not an admin. All
 * replies go through send or sendRaw.
 */
package dev.zenvofen.allmobsexplode.fabric;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.permissions.Permissions;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobCategory;

final class AllMobsExplodeCommands {
	/**
	 * Put in front of every message sent through send; sendRaw leaves it off, which lets help
	 * screens draw their own header lines.
	 */
	private static final String PREFIX = "§4[§cAll-Mobs-Explode§4] §7";

	private AllMobsExplodeCommands() {
	}

	/**
	 * Both roots get the same manager instances, so /ame and /allmobsexplode act on one shared
	 * state.
	 */
	static void register(
			final CommandDispatcher<CommandSourceStack> dispatcher,
			final ExplosionManager manager,
			final SpeedrunManager speedrunManager,
			final ConfigStore configStore
	) {
		dispatcher.register(buildRoot("allmobsexplode", manager, speedrunManager, configStore));
		dispatcher.register(buildRoot("ame", manager, speedrunManager, configStore));
		// Brigadier calls this consumer with the result of every command this dispatcher runs, not
		// only this mod's. A handler's 1 or 0 return value is what SpeedrunManager.onCommandResult
		// sees.
		dispatcher.setConsumer(speedrunManager::onCommandResult);
	}

	private static LiteralArgumentBuilder<CommandSourceStack> buildRoot(
			final String label,
			final ExplosionManager manager,
			final SpeedrunManager speedrun,
			final ConfigStore configStore
	) {
		// A requires predicate hides the whole branch under it, both from the client's command
		// tree and at execution. The speedrun-player predicates read speedrunEnabled(), so clients
		// keep a stale tree until toggleSpeedrun resends it. greedyString takes the rest of the
		// input, spaces included. Add suggestions come from the entity registry, and remove
		// suggestions come from the current lists.
		return Commands.literal(label)
				.executes(context -> help(context, label, speedrun))
				.then(Commands.literal("help")
						.executes(context -> help(context, label, speedrun)))
				.then(Commands.literal("start")
						.requires(AllMobsExplodeCommands::isAdmin)
						.executes(context -> setEnabled(context, manager, speedrun, configStore, true)))
				.then(Commands.literal("stop")
						.requires(AllMobsExplodeCommands::isAdmin)
						.executes(context -> setEnabled(context, manager, speedrun, configStore, false)))
				.then(Commands.literal("status")
						.requires(AllMobsExplodeCommands::isAdmin)
						.executes(context -> status(context, manager, speedrun)))
				.then(Commands.literal("exclude")
						.requires(AllMobsExplodeCommands::isAdmin)
						.then(Commands.literal("list")
								.executes(context -> listExclusions(context, manager)))
						.then(Commands.literal("reset")
								.executes(context -> resetExclusions(context, manager, configStore)))
						.then(Commands.literal("add")
								.then(Commands.argument("mob", StringArgumentType.greedyString())
										.suggests((context, builder) -> SharedSuggestionProvider.suggest(
												BuiltInRegistries.ENTITY_TYPE.keySet().stream()
														.filter(id -> isSuggestedMob(id.toString()))
														.map(Identifier::toString),
												builder
										))
										.executes(context -> addExclusion(
												context,
												manager,
												configStore,
												StringArgumentType.getString(context, "mob")
										))))
						.then(Commands.literal("remove")
								.then(Commands.argument("mob", StringArgumentType.greedyString())
										.suggests((context, builder) -> SharedSuggestionProvider.suggest(
												manager.getSortedExclusions(),
												builder
										))
										.executes(context -> removeExclusion(
												context,
												manager,
												configStore,
												StringArgumentType.getString(context, "mob")
										)))))
				.then(Commands.literal("include")
						.requires(AllMobsExplodeCommands::isAdmin)
						.then(Commands.literal("list")
								.executes(context -> listInclusions(context, manager)))
						.then(Commands.literal("reset")
								.executes(context -> resetInclusions(context, manager, configStore)))
						.then(Commands.literal("add")
								.then(Commands.argument("entity", StringArgumentType.greedyString())
										.suggests((context, builder) -> SharedSuggestionProvider.suggest(
												BuiltInRegistries.ENTITY_TYPE.keySet().stream()
														.filter(id -> canBeIncluded(id.toString()))
														.map(Identifier::toString),
												builder
										))
										.executes(context -> addInclusion(
												context,
												manager,
												configStore,
												StringArgumentType.getString(context, "entity")
										))))
						.then(Commands.literal("remove")
								.then(Commands.argument("entity", StringArgumentType.greedyString())
										.suggests((context, builder) -> SharedSuggestionProvider.suggest(
												manager.getSortedInclusions(),
												builder
										))
										.executes(context -> removeInclusion(
												context,
												manager,
												configStore,
												StringArgumentType.getString(context, "entity")
										)))))
				.then(Commands.literal("speedrun")
						.requires(AllMobsExplodeCommands::isAdmin)
						.executes(context -> speedrunHelp(context, label, speedrun))
						.then(Commands.literal("status")
								.executes(context -> speedrunStatus(context, speedrun)))
						.then(Commands.literal("toggle")
								.executes(context -> toggleSpeedrun(context, speedrun)))
						.then(Commands.literal("start")
								.executes(context -> startRun(context, speedrun)))
						.then(Commands.literal("reset")
								.executes(context -> resetRun(context, speedrun)))
						.then(Commands.literal("time")
								.executes(context -> time(context, speedrun)))
						.then(Commands.literal("leaderboard")
								.executes(context -> leaderboard(context, speedrun))))
				.then(Commands.literal("run")
						.requires(source -> speedrun.speedrunEnabled() && !isAdmin(source))
						.then(Commands.literal("start")
								.executes(context -> startRun(context, speedrun)))
						.then(Commands.literal("reset")
								.executes(context -> resetRun(context, speedrun))))
				.then(Commands.literal("time")
						.requires(source -> speedrun.speedrunEnabled() && !isAdmin(source))
						.executes(context -> time(context, speedrun)))
				.then(Commands.literal("leaderboard")
						.requires(source -> speedrun.speedrunEnabled() && !isAdmin(source))
						.executes(context -> leaderboard(context, speedrun)))
				.then(Commands.literal("reload")
						.requires(AllMobsExplodeCommands::isAdmin)
						.executes(context -> reload(context, manager, speedrun, configStore)));
	}

	/**
	 * Admins and the player-only branches never overlap, because those branches require !isAdmin.
	 * This is why admins reach run control through the speedrun subtree instead.
	 */
	private static boolean isAdmin(final CommandSourceStack source) {
		return source.permissions().hasPermission(Permissions.COMMANDS_MODERATOR);
	}

	/**
	 * Console and command-block sources have no player, so they get an error and 0. Otherwise the
	 * result is 1 or 0 depending on SpeedrunManager.startRun's boolean.
	 */
	private static int startRun(final CommandContext<CommandSourceStack> context, final SpeedrunManager speedrun) {
		final ServerPlayer player = context.getSource().getPlayer();
		if (player == null) {
			send(context, "§cOnly a player can start a run.");
			return 0;
		}
		return speedrun.startRun(context.getSource().getServer(), player) ? 1 : 0;
	}

	private static int resetRun(final CommandContext<CommandSourceStack> context, final SpeedrunManager speedrun) {
		final ServerPlayer player = context.getSource().getPlayer();
		if (player == null) {
			send(context, "§cOnly a player can reset a run.");
			return 0;
		}
		// As with startRun, the returned count mirrors whether SpeedrunManager accepted the reset.
		return speedrun.resetRun(player) ? 1 : 0;
	}

	/**
	 * Needs a player because the time shown is that player's own. It returns 1 whatever sendTime
	 * reports.
	 */
	private static int time(final CommandContext<CommandSourceStack> context, final SpeedrunManager speedrun) {
		final ServerPlayer player = context.getSource().getPlayer();
		if (player == null) {
			send(context, "§cOnly a player can view their run time.");
			return 0;
		}
		speedrun.sendTime(player);
		return 1;
	}

	/**
	 * Takes the source instead of a player, so the console can also view the leaderboard.
	 */
	private static int leaderboard(final CommandContext<CommandSourceStack> context, final SpeedrunManager speedrun) {
		speedrun.sendLeaderboard(context.getSource());
		return 1;
	}

	private static int setEnabled(
			final CommandContext<CommandSourceStack> context,
			final ExplosionManager manager,
			final SpeedrunManager speedrun,
			final ConfigStore configStore,
			final boolean enabled
	) {
		// Asking for the state already in effect only reports it: nothing is saved, the speedrun
		// is not notified, and the command still counts as a success.
		if (manager.isEnabled() == enabled) {
			send(context, "Explosions are already " + (enabled ? "§arunning" : "§cstopped") + "§7.");
			return 1;
		}

		manager.setEnabled(enabled);
		// Saved before the speedrun hook runs, so the stored flag is already updated when
		// onExplosionsDisabled acts.
		configStore.save(manager.config());
		// Only turning explosions off notifies SpeedrunManager. Turning them on makes no speedrun
		// call.
		if (!enabled) {
			speedrun.onExplosionsDisabled();
		}
		send(context, "Explosions are now " + (enabled ? "§arunning" : "§cstopped") + "§7.");
		return 1;
	}

	private static int speedrunStatus(final CommandContext<CommandSourceStack> context, final SpeedrunManager speedrun) {
		send(
				context,
				"Speedrun mode: "
						+ (speedrun.speedrunEnabled() ? "§aENABLED" : "§cDISABLED")
						+ "§7 | Active runs: §f"
						+ speedrun.getActiveRunCount()
		);
		return 1;
	}

	private static int toggleSpeedrun(final CommandContext<CommandSourceStack> context, final SpeedrunManager speedrun) {
		// The new mode is the negation of the current one, so repeated toggles alternate between
		// on and off.
		final boolean enabled = !speedrun.speedrunEnabled();
		speedrun.setSpeedrunEnabled(enabled);
		// Resend the command tree so the player-only speedrun commands appear or disappear.
		for (final ServerPlayer player : context.getSource().getServer().getPlayerList().getPlayers()) {
			context.getSource().getServer().getCommands().sendCommands(player);
		}
		send(context, "Speedrun mode is now " + (enabled ? "§aENABLED" : "§cDISABLED") + "§7.");
		return 1;
	}

	private static int status(
			final CommandContext<CommandSourceStack> context,
			final ExplosionManager manager,
			final SpeedrunManager speedrun
	) {
		// The excluded and included counts are the sizes of the sorted lists, the same lists that
		// list and suggestions use.
		send(
				context,
				"Status: "
						+ (manager.isEnabled() ? "§aRUNNING" : "§cSTOPPED")
						+ "§7"
						+ " | Primed: §f"
						+ manager.getPrimedCount()
						+ "§7"
						+ " | Excluded: §f"
						+ manager.getSortedExclusions().size()
						+ "§7"
						+ " | Included: §f"
						+ manager.getSortedInclusions().size()
						+ "§7"
						+ " | Runs: §f"
						+ speedrun.getActiveRunCount()
		);
		return 1;
	}

	private static int reload(
			final CommandContext<CommandSourceStack> context,
			final ExplosionManager manager,
			final SpeedrunManager speedrun,
			final ConfigStore configStore
	) {
		// The file is loaded and applied to the explosion manager before the speedrun manager
		// reloads, with the server passed along.
		manager.applyConfig(configStore.load());
		speedrun.onConfigReload(context.getSource().getServer());
		send(context, "§aConfiguration reloaded.");
		return 1;
	}

	private static int listExclusions(final CommandContext<CommandSourceStack> context, final ExplosionManager manager) {
		// Joins the sorted ids with commas. An empty list leaves nothing after the label, whereas
		// listInclusions prints "none" in that case.
		send(context, "Excluded mobs: §f" + String.join(", ", manager.getSortedExclusions()));
		return 1;
	}

	private static int resetExclusions(
			final CommandContext<CommandSourceStack> context,
			final ExplosionManager manager,
			final ConfigStore configStore
	) {
		// The result of resetExclusions is not checked. The config is saved and success returned
		// every time.
		manager.resetExclusions();
		configStore.save(manager.config());
		send(context, "§aExclusions reset. Creepers and Ender Dragons remain excluded.");
		return 1;
	}

	private static int listInclusions(final CommandContext<CommandSourceStack> context, final ExplosionManager manager) {
		final String inclusions = manager.getSortedInclusions().isEmpty()
				? "none"
				: String.join(", ", manager.getSortedInclusions());
		send(context, "Extra exploding entities: §f" + inclusions);
		return 1;
	}

	private static int resetInclusions(
			final CommandContext<CommandSourceStack> context,
			final ExplosionManager manager,
			final ConfigStore configStore
	) {
		manager.resetInclusions();
		configStore.save(manager.config());
		send(context, "§aExtra exploding entities reset.");
		return 1;
	}

	private static int addExclusion(
			final CommandContext<CommandSourceStack> context,
			final ExplosionManager manager,
			final ConfigStore configStore,
			final String input
	) {
		// validateMobType has already told the sender why the input was rejected, so this only has
		// to return 0.
		final String typeId = validateMobType(context, input);
		if (typeId == null) {
			return 0;
		}

		// A false result means the id was already present. Nothing is saved then, but the command
		// still returns 1.
		if (manager.addExclusion(typeId)) {
			configStore.save(manager.config());
			send(context, "§a" + typeId + " is now excluded.");
		} else {
			send(context, typeId + " is already excluded.");
		}
		return 1;
	}

	private static int removeExclusion(
			final CommandContext<CommandSourceStack> context,
			final ExplosionManager manager,
			final ConfigStore configStore,
			final String input
	) {
		// Only normalized, not checked against the registry, so an id that no longer exists as a
		// type can still be removed from the list.
		final String typeId = ExplosionManager.normalizeTypeId(input);
		// Permanent exclusions are refused before the manager is touched, and this is the one
		// failure case here that returns 0.
		if (ExplosionManager.isPermanentExclusion(typeId)) {
			send(context, "§c" + typeId + " is permanently excluded.");
			return 0;
		}

		if (manager.removeExclusion(typeId)) {
			configStore.save(manager.config());
			send(context, "§a" + typeId + " is no longer excluded.");
		} else {
			send(context, typeId + " was not excluded.");
		}
		return 1;
	}

	private static int addInclusion(
			final CommandContext<CommandSourceStack> context,
			final ExplosionManager manager,
			final ConfigStore configStore,
			final String input
	) {
		// Unknown ids, the player type and living types have already been rejected, each with its
		// own message.
		final String typeId = validateEntityType(context, input);
		if (typeId == null) {
			return 0;
		}

		// A non-living type can still be a permanent exclusion, and such a type is refused here
		// instead of being added.
		if (ExplosionManager.isPermanentExclusion(typeId)) {
			send(context, "§c" + typeId + " cannot be made explosive.");
			return 0;
		}

		if (manager.addInclusion(typeId)) {
			configStore.save(manager.config());
			send(context, "§a" + typeId + " will now prime and explode.");
		} else {
			send(context, typeId + " is already included.");
		}
		return 1;
	}

	private static int removeInclusion(
			final CommandContext<CommandSourceStack> context,
			final ExplosionManager manager,
			final ConfigStore configStore,
			final String input
	) {
		// Skips registry validation for the same reason as removeExclusion: stored ids must stay
		// removable even if the type can't be resolved.
		final String typeId = ExplosionManager.normalizeTypeId(input);
		if (manager.removeInclusion(typeId)) {
			configStore.save(manager.config());
			send(context, "§a" + typeId + " no longer primes automatically.");
		} else {
			send(context, typeId + " was not explicitly included.");
		}
		return 1;
	}

	/**
	 * Returns the normalized id, or null after sending an error. The unknown-type message echoes
	 * the raw input, while the later one shows the normalized form.
	 */
	private static String validateMobType(final CommandContext<CommandSourceStack> context, final String input) {
		final String normalized = ExplosionManager.normalizeTypeId(input);
		// tryParse yields null rather than throwing for text that is not a valid identifier, and
		// that null is reported as an unknown mob.
		final Identifier id = Identifier.tryParse(normalized);
		if (id == null || !BuiltInRegistries.ENTITY_TYPE.containsKey(id)) {
			send(context, "§cUnknown mob type '" + input + "'.");
			return null;
		}

		// Whether a type is a mob is decided by creating an instance and testing it, not by its
		// MobCategory.
		final EntityType<?> type = BuiltInRegistries.ENTITY_TYPE.getValue(id);
		// A throwaway instance tells whether the type is a living entity.
		final Entity sample = type == null
				? null
				: type.create(context.getSource().getServer().overworld(), EntitySpawnReason.COMMAND);
		// If create returns null, the instanceof test is false and the type is treated as not
		// living.
		final boolean living = sample instanceof LivingEntity;
		if (sample != null) {
			// The sample serves only this check, so it is discarded right away rather than kept.
			sample.discard();
		}

		if (!living) {
			send(context, "§c" + normalized + " is not a mob type.");
			return null;
		}

		return normalized;
	}

	/**
	 * Mirrors validateMobType but with the opposite outcome: only non-living types pass, since
	 * inclusion is meant for entities that don't explode as mobs already.
	 */
	private static String validateEntityType(final CommandContext<CommandSourceStack> context, final String input) {
		final String normalized = ExplosionManager.normalizeTypeId(input);
		final Identifier id = Identifier.tryParse(normalized);
		if (id == null || !BuiltInRegistries.ENTITY_TYPE.containsKey(id)) {
			send(context, "§cUnknown entity type '" + input + "'.");
			return null;
		}

		final EntityType<?> type = BuiltInRegistries.ENTITY_TYPE.getValue(id);
		// The player type is rejected by its normalized id before any sample is built, so create
		// is never called for it.
		if ("minecraft:player".equals(normalized)) {
			send(context, "§cPlayers cannot be added as exploding entities.");
			return null;
		}

		final Entity sample = type == null
				? null
				: type.create(context.getSource().getServer().overworld(), EntitySpawnReason.COMMAND);
		final boolean living = sample instanceof LivingEntity;
		if (sample != null) {
			sample.discard();
		}
		// Living types are sent back to the exclude commands, because they are handled by the
		// exclusion list instead of this one.
		if (living) {
			send(context, "§c" + normalized + " is already an exploding mob. Use /ame exclude to control living mobs.");
			return null;
		}
		return normalized;
	}

	/**
	 * Used only to filter suggestions, by category and not by a living test. A typed id goes
	 * through validateMobType instead, so a suggestion and the validation result can differ.
	 */
	private static boolean isSuggestedMob(final String id) {
		final Identifier identifier = Identifier.tryParse(id);
		final EntityType<?> type = identifier == null ? null : BuiltInRegistries.ENTITY_TYPE.getValue(identifier);
		return type != null && !"minecraft:player".equals(id) && type.getCategory() != MobCategory.MISC;
	}

	/**
	 * The suggestion filter for include add: registry types other than the player, in category
	 * MISC, that are not permanent exclusions. As above, the actual check on a typed id is
	 * validateEntityType.
	 */
	private static boolean canBeIncluded(final String id) {
		final Identifier identifier = Identifier.tryParse(id);
		final EntityType<?> type = identifier == null ? null : BuiltInRegistries.ENTITY_TYPE.getValue(identifier);
		return type != null
				&& !"minecraft:player".equals(id)
				&& type.getCategory() == MobCategory.MISC
				&& !ExplosionManager.isPermanentExclusion(id);
	}

	private static int help(
			final CommandContext<CommandSourceStack> context,
			final String label,
			final SpeedrunManager speedrun
	) {
		sendRaw(context, "§8──────── §cAll-Mobs-Explode §8────────");
		// Admins see the full control list. Other players see the speedrun commands only while
		// speedrun mode is on, and otherwise get just the header and the footer line.
		if (isAdmin(context.getSource())) {
			sendRaw(context, "§cExplosion controls");
			// Each line repeats the label the sender typed, so help reached through /ame lists
			// /ame commands.
			sendRaw(context, " §f/" + label + " start §8— §7Enable explosions");
			sendRaw(context, " §f/" + label + " stop §8— §7Disable explosions");
			sendRaw(context, " §f/" + label + " status §8— §7Show current status");
			sendRaw(context, " §f/" + label + " exclude <add|remove|list|reset> [mob]");
			sendRaw(context, " §f/" + label + " include <add|remove|list|reset> [entity]");
			sendRaw(context, "§aOptional speedrun");
			sendRaw(context, " §f/" + label + " speedrun §8— §7Manage speedrun mode and commands");
			sendRaw(context, "§8/" + label + " reload — Reload the JSON config");
		} else if (speedrun.speedrunEnabled()) {
			sendRaw(context, "§aOptional speedrun");
			sendRaw(context, " §f/" + label + " run <start / reset> §8— §7Control your run");
			sendRaw(context, " §f/" + label + " time §8— §7Current time or personal best");
			sendRaw(context, " §f/" + label + " leaderboard §8— §7Fastest completions");
		}
		sendRaw(context, "§8Version 2.2.3 Fabric/Quilt • Example Studio");
		return 1;
	}

	private static int speedrunHelp(
			final CommandContext<CommandSourceStack> context,
			final String label,
			final SpeedrunManager speedrun
	) {
		// Reachable only from the admin-gated speedrun literal, so these lines are never shown to
		// ordinary players.
		sendRaw(context, "§8──────── §aSpeedrun controls §8────────");
		sendRaw(context, " §7Mode: " + (speedrun.speedrunEnabled() ? "§aENABLED" : "§cDISABLED"));
		sendRaw(context, " §f/" + label + " speedrun toggle §8— §7Enable or disable speedruns");
		sendRaw(context, " §f/" + label + " speedrun status §8— §7Show speedrun status");
		sendRaw(context, " §f/" + label + " speedrun start / reset §8— §7Control your run");
		sendRaw(context, " §f/" + label + " speedrun time §8— §7Current time or personal best");
		sendRaw(context, " §f/" + label + " speedrun leaderboard §8— §7Fastest completions");
		sendRaw(context, " §8Operators cannot begin ranked runs; de-op first.");
		return 1;
	}

	/**
	 * Adds the red-tagged prefix, and the message itself supplies any colour codes after it.
	 */
	private static void send(final CommandContext<CommandSourceStack> context, final String message) {
		sendRaw(context, PREFIX + message);
	}

	private static void sendRaw(final CommandContext<CommandSourceStack> context, final String message) {
		// The second argument, false, keeps this feedback from being relayed to other operators.
		// Only the command's own source receives it.
		context.getSource().sendSuccess(() -> LegacyText.parse(message), false);
	}
}
