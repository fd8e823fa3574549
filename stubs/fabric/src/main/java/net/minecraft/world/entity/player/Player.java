// Stand-in for Minecraft: what AllMobsExplode and the host use.
package net.minecraft.world.entity.player;

import net.minecraft.world.entity.*;
import net.minecraft.world.level.*;

public abstract class Player extends LivingEntity {
	protected Player(EntityType<?> type, Level level) { super(type, level); }
}
