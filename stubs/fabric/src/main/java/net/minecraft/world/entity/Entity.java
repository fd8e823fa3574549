// Stand-in for Minecraft: what AllMobsExplode and the host use.
package net.minecraft.world.entity;

import java.util.*;
import net.minecraft.world.level.*;
import net.minecraft.world.phys.*;

// A non-living entity is a plain Entity here.
public class Entity {
	private final EntityType<?> type;
	protected Level level;
	protected UUID uuid = UUID.randomUUID();
	private double x, y, z;
	protected float yRot, xRot;
	private boolean removed, invulnerable;
	private int remainingFireTicks;
	private int airSupply = getMaxAirSupply();
	private double fallDistance;

	public Entity(EntityType<?> type, Level level) {
		this.type = type;
		this.level = level;
	}

	public UUID getUUID() { return uuid; }
	public EntityType<?> getType() { return type; }
	public Level level() { return level; }
	public double getX() { return x; }
	public double getY() { return y; }
	public double getZ() { return z; }

	public void setPos(double x, double y, double z) {
		this.x = x; this.y = y; this.z = z;
	}

	// One size, about a zombie's, for every type.
	public AABB getBoundingBox() { return new AABB(x - 0.3, y, z - 0.3, x + 0.3, y + 1.8, z + 0.3); }

	public double distanceToSqr(Entity other) {
		double dx = x - other.x, dy = y - other.y, dz = z - other.z;
		return dx * dx + dy * dy + dz * dz;
	}

	public boolean isAlive() { return !removed; }
	public boolean isRemoved() { return removed; }
	/**
	 * Only sets the flag; the entity stays in the level's list until the next ServerLevel.tick.
	 */
	public void discard() { removed = true; }
	public boolean isInvulnerable() { return invulnerable; }
	public void setInvulnerable(boolean invulnerable) { this.invulnerable = invulnerable; }
	public void setRemainingFireTicks(int ticks) { remainingFireTicks = ticks; }
	public int getMaxAirSupply() { return 300; }
	public void setAirSupply(int air) { airSupply = air; }
	public void resetFallDistance() { fallDistance = 0; }
}
