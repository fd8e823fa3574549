// Stand-in for Minecraft: what AllMobsExplode and the host use.
package net.minecraft.server.permissions;

// What a source may do: its operator level, 0 for a player who is not an operator.
public record PermissionSet(int level) {
	public boolean hasPermission(Permission permission) { return level >= permission.level(); }
}
