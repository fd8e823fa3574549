// Stand-in for Minecraft: what AllMobsExplode and the host use.
package net.minecraft.server.permissions;

// A right that needs at least this operator level.
public record Permission(int level) {
}
