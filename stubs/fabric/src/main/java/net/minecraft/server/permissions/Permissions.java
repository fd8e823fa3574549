// Stand-in for Minecraft: what AllMobsExplode and the host use.
package net.minecraft.server.permissions;

public interface Permissions {
	Permission COMMANDS_MODERATOR = new Permission(2);
}
