// Stand-in for Minecraft: what AllMobsExplode and the host use.
package net.minecraft.server.level;

import java.util.*;
import java.util.function.*;
import net.minecraft.core.*;
import net.minecraft.core.registries.*;
import net.minecraft.server.*;
import net.minecraft.sounds.*;
import net.minecraft.world.damagesource.*;
import net.minecraft.world.entity.*;
import net.minecraft.world.level.*;
import net.minecraft.world.level.storage.*;
import net.minecraft.world.phys.*;

public final class ServerLevel extends Level {
	private final MinecraftServer server;
	private final long seed;
	private final List<Entity> entities = new ArrayList<>();
	private final DamageSources damageSources = new DamageSources();
	private final LevelData.RespawnData respawnData = new LevelData.RespawnData(new BlockPos(0, 64, 0), 0, 0);
	private long gameTime;

	public ServerLevel(MinecraftServer server, long seed) {
		this.server = server;
		this.seed = seed;
	}

	public MinecraftServer getServer() { return server; }
	public long getSeed() { return seed; }
	public long getGameTime() { return gameTime; }
	public LevelData.RespawnData getRespawnData() { return respawnData; }
	public DamageSources damageSources() { return damageSources; }
	public void addFreshEntity(Entity entity) { entities.add(entity); }

	/**
	 * Unlike the game's tick, which also runs entities, weather and chunks, this one only advances
	 * the clock and drops removed entities.
	 */
	public void tick() {
		gameTime++;
		entities.removeIf(Entity::isRemoved);
	}

	public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB area, Predicate<? super T> predicate) {
		return entities.stream().filter(entity -> !entity.isRemoved() && type.isInstance(entity) && area.intersects(entity.getBoundingBox()))
				.map(type::cast).filter(predicate).toList();
	}

	public List<ServerPlayer> players() {
		return entities.stream().filter(entity -> entity instanceof ServerPlayer && !entity.isRemoved()).map(ServerPlayer.class::cast).toList();
	}

	// One line stands for the blast: blocks and damage are not modelled. damageCalculator stands
	// for the game's ExplosionDamageCalculator.
	public void explode(Entity source, DamageSource damageSource, Object damageCalculator, double x, double y, double z,
			float radius, boolean fire, Level.ExplosionInteraction interaction) {
		System.out.println("explosion at " + x + " " + y + " " + z + " by " + BuiltInRegistries.ENTITY_TYPE.getKey(source.getType())
				+ " power " + radius + " fire " + fire + " " + interaction);
	}

	/**
	 * Only prints; the game sends the sound to nearby players' clients.
	 */
	public void playSound(Entity source, double x, double y, double z, SoundEvent sound, SoundSource category, float volume, float pitch) {
		System.out.println("sound " + sound.location() + " " + category.name().toLowerCase(Locale.ROOT) + " at " + x + " " + y + " " + z
				+ " volume " + volume + " pitch " + pitch);
	}
}
