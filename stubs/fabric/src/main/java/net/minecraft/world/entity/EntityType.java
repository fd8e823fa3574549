// Stand-in for Minecraft: what AllMobsExplode and the host use.
package net.minecraft.world.entity;

import java.util.function.*;
import net.minecraft.server.level.*;
import net.minecraft.world.level.*;

public final class EntityType<T extends Entity> {
	// Players join; they are never made from their type, so create gives null.
	public static final EntityType<ServerPlayer> PLAYER = new EntityType<>(MobCategory.MISC, null);

	private final MobCategory category;
	private final BiFunction<EntityType<T>, Level, T> factory;

	public EntityType(MobCategory category, BiFunction<EntityType<T>, Level, T> factory) {
		this.category = category;
		this.factory = factory;
	}

	public MobCategory getCategory() { return category; }

	// The entity is not added to the level yet.
	public T create(Level level, EntitySpawnReason reason) { return factory == null ? null : factory.apply(this, level); }
}
