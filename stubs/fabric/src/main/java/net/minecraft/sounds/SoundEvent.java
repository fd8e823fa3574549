// Stand-in for Minecraft: what AllMobsExplode and the host use.
package net.minecraft.sounds;

import net.minecraft.resources.*;

public record SoundEvent(Identifier location) {
}
