/*
 * Holds the settings as plain fields with defaults, plus nested groups for the prime sound, the
 * explosion and speedrun. normalize clamps each number into a fixed range and replaces null groups
 * and null lists. It also rewrites the two type-id lists into normalized, deduplicated, sorted
 * mutable lists. ExplosionManager.applyConfig calls normalize before it uses a config.
 */
package dev.zenvofen.allmobsexplode.fabric;

import java.util.ArrayList;
import java.util.List;

/**
 * Runtime and persisted configuration.
 */
final class ModConfig {
    boolean enabled = true;
    double activationRadius = 5.0D;
    int fuseTicks = 26;
    int scanIntervalTicks = 5;
    int maxDetonationsPerTick = 32;
    boolean requireLineOfSight = true;
    PrimeSound primeSound = new PrimeSound();
    Explosion explosion = new Explosion();
    Speedrun speedrun = new Speedrun();

    List<String> excludedMobs = new ArrayList<>(List.of(
            "minecraft:creeper",
            "minecraft:ender_dragon"));
    List<String> includedEntities = new ArrayList<>();

    void normalize() {
        // Out-of-range values snap to the nearest bound: a radius of 100 becomes 64, and a fuse of
        // 0 becomes 1.
        activationRadius = clamp(activationRadius, 0.5D, 64.0D);
        fuseTicks = clamp(fuseTicks, 1, 1200);
        scanIntervalTicks = clamp(scanIntervalTicks, 1, 1200);
        maxDetonationsPerTick = clamp(maxDetonationsPerTick, 1, 1000);

        if (primeSound == null) primeSound = new PrimeSound();
        // The float fields are clamped as doubles and cast back, so a pitch of 3 becomes 2.0.
        primeSound.volume = (float) clamp(primeSound.volume, 0.0D, 10.0D);
        primeSound.pitch = (float) clamp(primeSound.pitch, 0.5D, 2.0D);

        if (explosion == null) explosion = new Explosion();
        explosion.power = (float) clamp(explosion.power, 0.0D, 100.0D);

        if (speedrun == null) speedrun = new Speedrun();
        speedrun.leaderboardSize = clamp(speedrun.leaderboardSize, 1, 100);
        speedrun.freshWorldMaxTicks = clamp(speedrun.freshWorldMaxTicks, 200, 72000);

        // A list that came from loading is copied, so later edits never touch it. The exclusion
        // list always ends up containing the creeper and the ender dragon.
        if (excludedMobs == null) excludedMobs = new ArrayList<>();
        else excludedMobs = new ArrayList<>(excludedMobs);
        excludedMobs.removeIf(value -> value == null || value.isBlank());
        excludedMobs.replaceAll(ExplosionManager::normalizeTypeId);
        if (!excludedMobs.contains("minecraft:creeper")) {
            excludedMobs.add("minecraft:creeper");
        }
        if (!excludedMobs.contains("minecraft:ender_dragon")) {
            excludedMobs.add("minecraft:ender_dragon");
        }
        // toList returns an unmodifiable list, so the result is wrapped again to keep the field
        // mutable, like the default.
        excludedMobs = excludedMobs.stream().distinct().sorted().toList();
        excludedMobs = new ArrayList<>(excludedMobs);

        if (includedEntities == null) includedEntities = new ArrayList<>();
        else includedEntities = new ArrayList<>(includedEntities);
        includedEntities.removeIf(value -> value == null || value.isBlank());
        includedEntities.replaceAll(ExplosionManager::normalizeTypeId);
        // Permanently excluded ids can never be included; this check runs after normalizing, so
        // "Creeper" is caught too.
        includedEntities.removeIf(ExplosionManager::isPermanentExclusion);
        includedEntities = includedEntities.stream().distinct().sorted().toList();
        includedEntities = new ArrayList<>(includedEntities);
    }

    /**
     * Pulls the value into the closed range; for example, clamp(0.2, 0.5, 64) gives 0.5.
     */
    private static double clamp(double value, double minimum, double maximum) {
        return Math.max(minimum, Math.min(maximum, value));
    }

    private static int clamp(int value, int minimum, int maximum) {
        return Math.max(minimum, Math.min(maximum, value));
    }

    static final class PrimeSound {
        boolean enabled = true;
        float volume = 1.0F;
        float pitch = 1.0F;
    }

    static final class Explosion {
        float power = 2.8F;
        boolean setFire = false;
        boolean breakBlocks = true;
    }

    static final class Speedrun {
        boolean enabled = true;
        int leaderboardSize = 10;
        boolean timerDisplay = true;
        /** Maximum age in ticks for a world to count as fresh (12 000 ticks is ten minutes). */
        int freshWorldMaxTicks = 12_000;
    }
}
