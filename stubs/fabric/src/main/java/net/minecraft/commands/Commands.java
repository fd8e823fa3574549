// Stand-in for Minecraft: what AllMobsExplode and the host use.
package net.minecraft.commands;

import java.util.*;
import com.mojang.brigadier.*;
import com.mojang.brigadier.arguments.*;
import com.mojang.brigadier.builder.*;
import com.mojang.brigadier.context.*;
import com.mojang.brigadier.exceptions.*;
import com.mojang.brigadier.tree.*;
import net.fabricmc.fabric.api.command.v2.*;
import net.minecraft.*;
import net.minecraft.network.chat.*;
import net.minecraft.network.protocol.game.*;
import net.minecraft.server.level.*;
import net.minecraft.server.permissions.*;
import net.minecraft.world.*;
import net.minecraft.world.level.*;
import net.minecraft.world.level.storage.*;

/**
 * Unlike the game's Commands, which registers the full vanilla command set, this one builds only
 * op, deop, gamemode and difficulty, all behind the one moderator check, and a syntax error shows
 * only its message, without the game's marked copy of the input.
 */
public final class Commands {
	private final CommandDispatcher<CommandSourceStack> dispatcher = new CommandDispatcher<>();

	// The game's commands that this host has, for moderators as in the game; then the mod's.
	public Commands() {
		// Targets are single words matched by exact player name, where the game takes profile or
		// entity selectors.
		for (boolean op : new boolean[] {true, false})
			dispatcher.register(literal(op ? "op" : "deop").requires(Commands::moderator)
					.then(argument("targets", StringArgumentType.word()).executes(context -> op(context, op))));
		LiteralArgumentBuilder<CommandSourceStack> gamemode = literal("gamemode").requires(Commands::moderator);
		// The target is required here, while the game's gamemode falls back to the player who runs
		// it.
		for (GameType type : GameType.values())
			gamemode.then(literal(lower(type)).then(argument("target", StringArgumentType.word()).executes(context -> gamemode(context, type))));
		dispatcher.register(gamemode);
		LiteralArgumentBuilder<CommandSourceStack> difficulty = literal("difficulty").requires(Commands::moderator);
		// The game also answers a bare difficulty with the current level; here a level must be
		// given.
		for (Difficulty level : Difficulty.values())
			difficulty.then(literal(lower(level)).executes(context -> difficulty(context, level)));
		dispatcher.register(difficulty);
		// Nothing in this host reads the registry access or the environment.
		CommandRegistrationCallback.EVENT.invoker().register(dispatcher, null, null);
	}

	public static LiteralArgumentBuilder<CommandSourceStack> literal(String name) { return LiteralArgumentBuilder.literal(name); }

	public static <T> RequiredArgumentBuilder<CommandSourceStack, T> argument(String name, ArgumentType<T> type) {
		return RequiredArgumentBuilder.argument(name, type);
	}

	public CommandDispatcher<CommandSourceStack> getDispatcher() { return dispatcher; }

	// One leading slash is ignored; a syntax error goes back to the source in red.
	public void performPrefixedCommand(CommandSourceStack source, String command) {
		try {
			dispatcher.execute(command.startsWith("/") ? command.substring(1) : command, source);
		} catch (CommandSyntaxException e) {
			source.sendFailure(Component.literal(e.getMessage()).withStyle(ChatFormatting.RED));
		}
	}

	// Tells the client which commands the player may use now; requires are checked here, once.
	public void sendCommands(ServerPlayer player) {
		player.connection.send(new ClientboundCommandsPacket(usable(dispatcher.getRoot(), player.createCommandSourceStack())));
	}

	private static ClientboundCommandsPacket.Entry usable(CommandNode<CommandSourceStack> node, CommandSourceStack source) {
		return new ClientboundCommandsPacket.Entry(node.getName(), node instanceof ArgumentCommandNode,
				node.getChildren().stream().filter(child -> child.canUse(source)).map(child -> usable(child, source)).toList());
	}

	private static boolean moderator(CommandSourceStack source) { return source.permissions().hasPermission(Permissions.COMMANDS_MODERATOR); }

	private static String lower(Enum<?> value) { return value.name().toLowerCase(Locale.ROOT); }

	private static void say(CommandContext<CommandSourceStack> context, String message) {
		context.getSource().sendSuccess(() -> Component.literal(message), true);
	}

	private static int op(CommandContext<CommandSourceStack> context, boolean op) throws CommandSyntaxException {
		String name = StringArgumentType.getString(context, "targets");
		Set<String> ops = context.getSource().getServer().getPlayerList().ops;
		if (op ? !ops.add(name) : !ops.remove(name))
			throw new CommandSyntaxException("Nothing changed. The player " + (op ? "already is" : "is not") + " an operator");
		ServerPlayer player = context.getSource().getServer().getPlayerList().getPlayerByName(name);
		if (player != null) context.getSource().getServer().getCommands().sendCommands(player);
		say(context, "Made " + name + (op ? " a server operator" : " no longer a server operator"));
		return 1;
	}

	// Gives the number of players whose mode changed, as the game does.
	private static int gamemode(CommandContext<CommandSourceStack> context, GameType type) throws CommandSyntaxException {
		String name = StringArgumentType.getString(context, "target");
		ServerPlayer player = context.getSource().getServer().getPlayerList().getPlayerByName(name);
		if (player == null) throw new CommandSyntaxException("No player was found");
		if (!player.gameMode.changeGameModeForPlayer(type)) return 0;
		context.getSource().getServer().getCommands().sendCommands(player);
		say(context, "Set " + name + "'s game mode to " + lower(type));
		return 1;
	}

	private static int difficulty(CommandContext<CommandSourceStack> context, Difficulty level) throws CommandSyntaxException {
		WorldData data = context.getSource().getServer().getWorldData();
		if (data.getDifficulty() == level) throw new CommandSyntaxException("The difficulty did not change; it is already set to " + lower(level));
		data.setDifficulty(level);
		say(context, "The difficulty has been set to " + lower(level));
		return level.ordinal();
	}
}
