// Stand-in for the Bukkit API: only the members AllMobsExplode calls.
package org.bukkit.entity;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.StandInServer;
import org.bukkit.event.entity.EntityDeathEvent;

public class LivingEntity extends Entity {
    private final double maxHealth;
    private double health;
    // The last player who damaged this entity; credited with its death.
    private Player killer;

    public LivingEntity(EntityType type, Location location) {
        super(type, location);
        // Cows and pigs (10) and spiders (16) also get 20 here.
        maxHealth = type == EntityType.ENDER_DRAGON ? 200 : 20;
        health = maxHealth;
    }

    public double getMaxHealth() {
        return maxHealth;
    }

    public Player getKiller() {
        return killer;
    }

    public void damage(double amount, Entity source) {
        if (dead) {
            return;
        }
        if (source instanceof Player player) {
            killer = player;
        }
        setHealth(Math.max(0, health - amount));
    }

    public void setHealth(double health) {
        this.health = health;
        if (health <= 0 && !dead) {
            dead = true;
            StandInServer.out.println("death " + getType() + " killer " + (killer == null ? "none" : killer.getName()));
            Bukkit.getPluginManager().callEvent(new EntityDeathEvent(this));
        }
    }

    // There are no blocks, so nothing ever blocks the view.
    public boolean hasLineOfSight(Entity other) {
        return true;
    }
}
