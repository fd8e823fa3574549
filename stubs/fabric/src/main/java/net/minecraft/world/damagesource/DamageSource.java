// Stand-in for Minecraft: what AllMobsExplode and the host use.
package net.minecraft.world.damagesource;

import net.minecraft.world.entity.*;

public final class DamageSource {
	private final Entity entity;

	// entity is credited with the damage, if not null.
	public DamageSource(Entity entity) { this.entity = entity; }

	public Entity getEntity() { return entity; }
}
