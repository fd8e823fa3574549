// Stand-in for Minecraft: what AllMobsExplode and the host use.
package net.minecraft.world.damagesource;

import net.minecraft.world.entity.player.*;

public final class DamageSources {
	public DamageSource playerAttack(Player player) { return new DamageSource(player); }
}
