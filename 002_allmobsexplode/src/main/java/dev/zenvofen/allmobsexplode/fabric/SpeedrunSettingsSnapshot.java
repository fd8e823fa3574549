/*
 * Copies the run-relevant settings out of a ModConfig into a flat object and turns them into one
 * canonical string. Configs with equal values and the same list entries give the same text
 * whatever order the lists were in. List entries pass through SignedLeaderboardStore.escape, so
 * the string depends on that method.
 */
package dev.zenvofen.allmobsexplode.fabric;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

final class SpeedrunSettingsSnapshot {
    boolean explosionsEnabled;
    double activationRadius;
    int fuseTicks;
    int scanIntervalTicks;
    int maxDetonationsPerTick;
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
     * Copies each field one by one and flattens the nested primeSound and explosion groups. The
     * two lists are copied into new ArrayLists before sorting, so the config's own lists keep
     * their order.
     */
    static SpeedrunSettingsSnapshot from(ModConfig config) {
        SpeedrunSettingsSnapshot snapshot = new SpeedrunSettingsSnapshot();
        snapshot.explosionsEnabled = config.enabled;
        snapshot.activationRadius = config.activationRadius;
        snapshot.fuseTicks = config.fuseTicks;
        snapshot.scanIntervalTicks = config.scanIntervalTicks;
        snapshot.maxDetonationsPerTick = config.maxDetonationsPerTick;
        snapshot.requireLineOfSight = config.requireLineOfSight;
        snapshot.primeSoundEnabled = config.primeSound.enabled;
        snapshot.soundVolume = config.primeSound.volume;
        snapshot.soundPitch = config.primeSound.pitch;
        snapshot.explosionPower = config.explosion.power;
        snapshot.setFire = config.explosion.setFire;
        snapshot.breakBlocks = config.explosion.breakBlocks;
        snapshot.excludedMobs = new ArrayList<>(config.excludedMobs);
        Collections.sort(snapshot.excludedMobs);
        snapshot.includedEntities = new ArrayList<>(config.includedEntities);
        Collections.sort(snapshot.includedEntities);
        return snapshot;
    }

    /**
     * Appends the scalar fields in a fixed order, each followed by '|', then the excluded entries,
     * then the included entries. Reordering fields or separators changes the text for identical
     * settings.
     */
    String canonical() {
        StringBuilder value = new StringBuilder();
        value.append(explosionsEnabled).append('|')
                .append(Double.toString(activationRadius)).append('|')
                .append(fuseTicks).append('|')
                .append(scanIntervalTicks).append('|')
                .append(maxDetonationsPerTick).append('|')
                .append(requireLineOfSight).append('|')
                .append(primeSoundEnabled).append('|')
                .append(Float.toString(soundVolume)).append('|')
                .append(Float.toString(soundPitch)).append('|')
                .append(Float.toString(explosionPower)).append('|')
                .append(setFire).append('|')
                .append(breakBlocks).append('|');
        // Every entry is followed by a comma, so two entries end in two commas and an empty list
        // adds nothing. A null includedEntities adds no '|', which gives different text from an
        // empty list.
        if (excludedMobs != null) {
            for (String exclusion : excludedMobs) {
                value.append(SignedLeaderboardStore.escape(exclusion)).append(',');
            }
        }
        if (includedEntities != null) {
            value.append('|');
            for (String inclusion : includedEntities) {
                value.append(SignedLeaderboardStore.escape(inclusion)).append(',');
            }
        }
        return value.toString();
    }
}
