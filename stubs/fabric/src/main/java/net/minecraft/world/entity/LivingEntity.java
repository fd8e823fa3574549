// Stand-in for Minecraft: what AllMobsExplode and the host use.
package net.minecraft.world.entity;

import net.fabricmc.fabric.api.entity.event.v1.*;
import net.minecraft.core.registries.*;
import net.minecraft.server.level.*;
import net.minecraft.world.damagesource.*;
import net.minecraft.world.entity.player.*;
import net.minecraft.world.level.*;

// Every mob is a plain LivingEntity here, with a player's 20 health.
public class LivingEntity extends Entity {
	private float health = getMaxHealth();

	public LivingEntity(EntityType<?> type, Level level) { super(type, level); }

	public boolean isAlive() { return super.isAlive() && health > 0; }

	public float getMaxHealth() { return 20; }
	public void setHealth(float health) { this.health = Math.max(0, Math.min(health, getMaxHealth())); }

	// The world has no blocks, so nothing stands between two entities.
	public boolean hasLineOfSight(Entity other) { return true; }

	public boolean hurtServer(ServerLevel level, DamageSource source, float amount) {
		// Every hit lands here; the game briefly ignores weaker hits after one.
		if (!isAlive() || isInvulnerable()) return false;
		health = Math.max(0, health - amount);
		if (health == 0) die(source);
		return true;
	}

	// As in the game, a kill ignores invulnerability.
	public void kill(ServerLevel level) {
		if (!isAlive()) return;
		health = 0;
		die(new DamageSource(null));
	}

	private void die(DamageSource source) {
		System.out.println(BuiltInRegistries.ENTITY_TYPE.getKey(getType())
				+ (source.getEntity() instanceof ServerPlayer player ? " was killed by " + player.getName().getString() : " died"));
		ServerLivingEntityEvents.AFTER_DEATH.invoker().afterDeath(this, source);
		// A dead mob leaves the world; a player stays (this host has no respawn).
		if (!(this instanceof Player)) discard();
	}
}
