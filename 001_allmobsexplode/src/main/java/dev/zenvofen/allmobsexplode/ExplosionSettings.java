/*
 * Immutable explosion settings built from the plugin config. from supplies a default for each
 * missing key, and the constructor clamps every numeric value into a fixed range, so
 * ExplosionManager can use the fields without further checks. withEnabled returns a copy with only
 * the flag changed.
 */
package dev.zenvofen.allmobsexplode;

import org.bukkit.configuration.file.FileConfiguration;

final class ExplosionSettings {
    final boolean enabled;
    final double activationRadius;
    final int fuseTicks;
    final boolean requireLineOfSight;
    final boolean primeSoundEnabled;
    final float soundVolume;
    final float soundPitch;
    final float explosionPower;
    final boolean setFire;
    final boolean breakBlocks;

    ExplosionSettings(boolean enabled, double activationRadius, int fuseTicks,
            boolean requireLineOfSight, boolean primeSoundEnabled,
            float soundVolume, float soundPitch, float explosionPower,
            boolean setFire, boolean breakBlocks) {
        this.enabled = enabled;
        // Out-of-range values are pulled to the nearest bound: an activation radius of 100 becomes
        // 64, and 0.1 becomes 0.5.
        this.activationRadius = clamp(activationRadius, 0.5D, 64.0D);
        this.fuseTicks = clamp(fuseTicks, 1, 1200);
        this.requireLineOfSight = requireLineOfSight;
        this.primeSoundEnabled = primeSoundEnabled;
        // Float inputs widen to double for the shared clamp and are narrowed back; a pitch of 3.0
        // becomes 2.0.
        this.soundVolume = (float) clamp(soundVolume, 0.0D, 10.0D);
        this.soundPitch = (float) clamp(soundPitch, 0.5D, 2.0D);
        this.explosionPower = (float) clamp(explosionPower, 0.0D, 100.0D);
        this.setFire = setFire;
        this.breakBlocks = breakBlocks;
    }

    /**
     * Each value falls back to the default shown when its key is missing, and the results still
     * pass through the constructor's clamps.
     */
    static ExplosionSettings from(FileConfiguration config) {
        return new ExplosionSettings(
                config.getBoolean("enabled", true),
                config.getDouble("activation-radius", 5.0D),
                config.getInt("fuse-ticks", 26),
                config.getBoolean("require-line-of-sight", true),
                config.getBoolean("prime-sound.enabled", true),
                (float) config.getDouble("prime-sound.volume", 1.0D),
                (float) config.getDouble("prime-sound.pitch", 1.0D),
                (float) config.getDouble("explosion.power", 2.8D),
                config.getBoolean("explosion.set-fire", false),
                config.getBoolean("explosion.break-blocks", true));
    }

    /**
     * Running the clamps again on values that are already clamped leaves them unchanged.
     */
    ExplosionSettings withEnabled(boolean enabled) {
        return new ExplosionSettings(enabled, activationRadius, fuseTicks, requireLineOfSight,
                primeSoundEnabled, soundVolume, soundPitch, explosionPower, setFire, breakBlocks);
    }

    /**
     * With min below max, a value under min returns min and a value over max returns max; anything
     * between is returned as is.
     */
    private static double clamp(double value, double min, double max) {
        return Math.max(min, Math.min(max, value));
    }

    private static int clamp(int value, int min, int max) {
        return Math.max(min, Math.min(max, value));
    }
}
