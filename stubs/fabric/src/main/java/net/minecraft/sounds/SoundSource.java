// Stand-in for Minecraft: what AllMobsExplode and the host use.
package net.minecraft.sounds;

public enum SoundSource {
	HOSTILE
}
