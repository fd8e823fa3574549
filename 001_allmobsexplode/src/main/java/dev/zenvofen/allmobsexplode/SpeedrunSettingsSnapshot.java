package dev.zenvofen.allmobsexplode;

import java.util.ArrayList;
import java.util.List;

/**
 * Copy of the run-affecting settings and rule lists, taken when a run starts so that later changes
 * can be detected by comparing canonical strings.
 */
final class SpeedrunSettingsSnapshot {
    boolean explosionsEnabled;
    double activationRadius;
    int fuseTicks;
    boolean requireLineOfSight;
    boolean primeSoundEnabled;
    float soundVolume;
    float soundPitch;
    float explosionPower;
    boolean setFire;
    boolean breakBlocks;
    List<String> excludedMobs;
    List<String> includedEntities;

    /**
     * The lists are expected sorted, so the same entries always give the same canonical string.
     */
    static SpeedrunSettingsSnapshot from(ExplosionSettings settings, List<String> exclusions,
            List<String> inclusions) {
        SpeedrunSettingsSnapshot snapshot = new SpeedrunSettingsSnapshot();
        snapshot.explosionsEnabled = settings.enabled;
        snapshot.activationRadius = settings.activationRadius;
        snapshot.fuseTicks = settings.fuseTicks;
        snapshot.requireLineOfSight = settings.requireLineOfSight;
        snapshot.primeSoundEnabled = settings.primeSoundEnabled;
        snapshot.soundVolume = settings.soundVolume;
        snapshot.soundPitch = settings.soundPitch;
        snapshot.explosionPower = settings.explosionPower;
        snapshot.setFire = settings.setFire;
        snapshot.breakBlocks = settings.breakBlocks;
        // Copied, so later changes to the lists passed in do not alter this snapshot.
        snapshot.excludedMobs = new ArrayList<>(exclusions);
        snapshot.includedEntities = new ArrayList<>(inclusions);
        return snapshot;
    }

    /**
     * Fixed field order, each value followed by '|', then the escaped list entries each followed
     * by ','; changing the order changes the string for every stored record.
     */
    String canonical() {
        StringBuilder value = new StringBuilder();
        // Booleans print as true or false, and Double.toString turns a radius of 16 into "16.0".
        value.append(explosionsEnabled).append('|')
                .append(Double.toString(activationRadius)).append('|')
                .append(fuseTicks).append('|')
                .append(requireLineOfSight).append('|')
                .append(primeSoundEnabled).append('|')
                .append(Float.toString(soundVolume)).append('|')
                .append(Float.toString(soundPitch)).append('|')
                .append(Float.toString(explosionPower)).append('|')
                .append(setFire).append('|')
                .append(breakBlocks).append('|');
        // A null list adds nothing, the same as an empty one.
        if (excludedMobs != null) {
            for (String exclusion : excludedMobs) {
                value.append(SignedLeaderboardStore.escape(exclusion)).append(',');
            }
        }
        if (includedEntities != null) {
            // This '|' is written only when includedEntities is not null, so null and empty
            // inclusions give different strings. For example, exclusions CREEPER and ENDER_DRAGON
            // with no inclusions end in "CREEPER,ENDER_DRAGON,|".
            value.append('|');
            for (String inclusion : includedEntities) {
                value.append(SignedLeaderboardStore.escape(inclusion)).append(',');
            }
        }
        return value.toString();
    }
}
