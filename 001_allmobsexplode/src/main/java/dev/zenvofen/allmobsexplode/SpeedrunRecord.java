/*
 * Holds one finished run as plain fields, and canonical() joins them with "|", escaping the text
 * fields through the store and appending the settings' own canonical text. The signature field is
 * left out of that text.
 */
package dev.zenvofen.allmobsexplode;

final class SpeedrunRecord {
    String playerUuid;
    String playerName;
    long elapsedMillis;
    long completedAtEpochMillis;
    String platform;
    String gameVersion;
    long worldSeed;
    String difficulty;
    SpeedrunSettingsSnapshot explosionSettings;
    String signature;

    String canonical() {
        return SignedLeaderboardStore.escape(playerUuid) + "|"
                + SignedLeaderboardStore.escape(playerName) + "|"
                + elapsedMillis + "|"
                + completedAtEpochMillis + "|"
                + SignedLeaderboardStore.escape(platform) + "|"
                + SignedLeaderboardStore.escape(gameVersion) + "|"
                + worldSeed + "|"
                + SignedLeaderboardStore.escape(difficulty) + "|"
                + (explosionSettings == null ? "" : explosionSettings.canonical());
    }
}
