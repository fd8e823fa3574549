// Stand-in for Minecraft: what AllMobsExplode and the host use.
package net.minecraft.network.protocol;

public interface Packet {
}
