/*
 * Holds one completed run as stored by the signed leaderboard store. canonical joins every field
 * except signature in a fixed order with "|", passes strings through the store's escape, and
 * leaves the settings part empty when there are none.
 */
package dev.zenvofen.allmobsexplode.fabric;

final class SpeedrunRecord
{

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

    String canonical()
    {
        return SignedLeaderboardStore.escape(playerUuid) + '|'
               + SignedLeaderboardStore.escape(playerName) + '|'
               + elapsedMillis + '|'
               + completedAtEpochMillis + '|'
               + SignedLeaderboardStore.escape(platform) + '|'
               + SignedLeaderboardStore.escape(gameVersion) + '|'
               + worldSeed + '|'
               + SignedLeaderboardStore.escape(difficulty) + '|'
               + (explosionSettings == null ? "" : explosionSettings.canonical());
    }
}
