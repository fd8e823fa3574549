// Stand-in for Minecraft: what AllMobsExplode and the host use.
package net.minecraft.sounds;

import net.minecraft.resources.*;

public final class SoundEvents {
	public static final SoundEvent CREEPER_PRIMED = new SoundEvent(Identifier.fromNamespaceAndPath("minecraft", "entity.creeper.primed"));
}
