// Stand-in for Minecraft: what AllMobsExplode and the host use.
package net.minecraft.core.registries;

import java.util.*;
import net.minecraft.core.*;
import net.minecraft.world.entity.*;

public final class BuiltInRegistries {
	public static final Registry<EntityType<?>> ENTITY_TYPE = new Registry<>();

	// A few of the game's types, living and not, under their real ids and categories.
	static {
		ENTITY_TYPE.register("player", EntityType.PLAYER);
		for (String monster : List.of("zombie", "skeleton", "creeper", "ender_dragon"))
			ENTITY_TYPE.register(monster, new EntityType<>(MobCategory.MONSTER, LivingEntity::new));
		ENTITY_TYPE.register("cow", new EntityType<>(MobCategory.CREATURE, LivingEntity::new));
		for (String thing : List.of("tnt", "minecart", "item", "arrow", "end_crystal"))
			ENTITY_TYPE.register(thing, new EntityType<>(MobCategory.MISC, Entity::new));
	}
}
