// Stand-in for the Bukkit API: only the members AllMobsExplode calls.
package org.bukkit.entity;

public enum EntityType {
    PLAYER(true), ZOMBIE(true), ZOMBIE_VILLAGER(true), SKELETON(true), SPIDER(true), COW(true), PIG(true),
    CREEPER(true), ENDER_DRAGON(true), ARMOR_STAND(true),
    MINECART(false), TNT(false), ARROW(false), ITEM(false), END_CRYSTAL(false);

    private final boolean alive;

    EntityType(boolean alive) {
        this.alive = alive;
    }

    public boolean isAlive() {
        return alive;
    }
}
