// Stand-in for the Bukkit API: only the members AllMobsExplode calls.
package org.bukkit.entity;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.StandInServer;
import org.bukkit.World;

public class Entity {
    UUID uuid = UUID.randomUUID();
    private final EntityType type;
    private Location location;
    // Set by death or removal; the entity then no longer counts as in the world.
    boolean dead;

    public Entity(EntityType type, Location location) {
        this.type = type;
        this.location = location;
    }

    public UUID getUniqueId() {
        return uuid;
    }

    public EntityType getType() {
        return type;
    }

    public Location getLocation() {
        return location;
    }

    public World getWorld() {
        return location.getWorld();
    }

    public boolean isValid() {
        return !dead;
    }

    public boolean isDead() {
        return dead;
    }

    public void remove() {
        dead = true;
        StandInServer.out.println("removed " + type);
    }

    public boolean teleport(Location to) {
        location = to;
        return true;
    }

    // Entities in the same world inside the box of half-sizes x, y, z around this one.
    public List<Entity> getNearbyEntities(double x, double y, double z) {
        List<Entity> found = new ArrayList<>();
        for (Entity other : StandInServer.entities) {
            Location at = other.location;
            if (other != this && other.isValid() && at.getWorld() == location.getWorld()
                    && Math.abs(at.getX() - location.getX()) <= x
                    && Math.abs(at.getY() - location.getY()) <= y
                    && Math.abs(at.getZ() - location.getZ()) <= z) {
                found.add(other);
            }
        }
        return found;
    }
}
