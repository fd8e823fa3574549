// Stand-in for the Bukkit API: only the members AllMobsExplode calls.
package org.bukkit;

import java.io.File;

import org.bukkit.entity.Entity;

public final class World {
    public enum Environment { NORMAL, NETHER, THE_END }

    private final String name;
    private final Environment environment;
    private final File folder;
    private final long seed;
    // Changed by the host's difficulty and tick lines.
    Difficulty difficulty;
    long fullTime;

    World(String name, Environment environment, File folder, long seed, Difficulty difficulty) {
        this.name = name;
        this.environment = environment;
        this.folder = folder;
        this.seed = seed;
        this.difficulty = difficulty;
    }

    public String getName() {
        return name;
    }

    public Environment getEnvironment() {
        return environment;
    }

    public File getWorldFolder() {
        return folder;
    }

    public long getSeed() {
        return seed;
    }

    public Difficulty getDifficulty() {
        return difficulty;
    }

    public long getFullTime() {
        return fullTime;
    }

    /**
     * Always gives the fixed point 0.5, 64, 0.5 in this stub, unlike Bukkit, which gives the
     * world's stored spawn point.
     */
    public Location getSpawnLocation() {
        return new Location(this, 0.5, 64, 0.5);
    }

    /**
     * Only prints a line here, whereas Bukkit plays the sound to nearby players.
     */
    public void playSound(Location location, Sound sound, float volume, float pitch) {
        StandInServer.out.println("sound " + sound + " at " + location + " volume " + volume + " pitch " + pitch);
    }

    public boolean createExplosion(Location location, float power, boolean setFire, boolean breakBlocks) {
        return createExplosion(location, power, setFire, breakBlocks, null);
    }

    // There are no blocks and explosions deal no damage here, so an explosion is only reported.
    public boolean createExplosion(Location location, float power, boolean setFire, boolean breakBlocks, Entity source) {
        StandInServer.out.println("explosion at " + location + " power " + power + " fire " + setFire
                + " break " + breakBlocks + (source == null ? "" : " source " + source.getType()));
        return true;
    }
}
