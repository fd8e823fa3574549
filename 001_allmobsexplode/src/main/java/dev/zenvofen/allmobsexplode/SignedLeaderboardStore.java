package dev.zenvofen.allmobsexplode;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.logging.Logger;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;

/**
 * Keeps the personal bests in the data folder, each signed with HMAC-SHA256 over its canonical()
 * text, so a record edited by hand no longer verifies and is dropped when loaded.
 */
final class SignedLeaderboardStore {
    /**
     * Pretty printing gives one field per line in leaderboard.json.
     */
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    private final File file;
    private final File keyFile;
    private final Logger logger;
    private byte[] key;

    SignedLeaderboardStore(File dataFolder, Logger logger) {
        this.file = new File(dataFolder, "leaderboard.json");
        this.keyFile = new File(dataFolder, "leaderboard.key");
        this.logger = logger;
    }

    /**
     * Returns only the records whose signature verifies; no file yet is an empty board.
     */
    List<SpeedrunRecord> load() {
        List<SpeedrunRecord> records = new ArrayList<>();
        if (!file.exists()) {
            return records;
        }
        try {
            // Gson gives null for an empty file, which is read here as no records.
            SpeedrunRecord[] stored = GSON.fromJson(Files.readString(file.toPath()), SpeedrunRecord[].class);
            for (SpeedrunRecord record : stored == null ? new SpeedrunRecord[0] : stored) {
                // A record with no signature is dropped. MessageDigest.isEqual compares both
                // arrays in full, without stopping at the first byte that differs.
                if (record.signature != null && MessageDigest.isEqual(
                        record.signature.getBytes(StandardCharsets.UTF_8),
                        sign(record).getBytes(StandardCharsets.UTF_8))) {
                    records.add(record);
                } else {
                    logger.warning("Dropped a speedrun record whose signature does not verify ("
                            + record.playerName + ").");
                }
            }
        } catch (IOException | JsonParseException | GeneralSecurityException ex) {
            // If reading fails partway, the records already verified are still returned.
            logger.warning("Could not read the speedrun leaderboard: " + ex.getMessage());
        }
        return records;
    }

    /**
     * Signs and writes every record given, replacing the file.
     */
    void save(List<SpeedrunRecord> records) {
        try {
            for (SpeedrunRecord record : records) {
                // Stores the new signature on each record object the caller passed in.
                record.signature = sign(record);
            }
            // Every record is signed before anything is written. If signing fails, the old file
            // stays as it was.
            Files.writeString(file.toPath(), GSON.toJson(records));
        } catch (IOException | GeneralSecurityException ex) {
            logger.warning("Could not save the speedrun leaderboard: " + ex.getMessage());
        }
    }

    /**
     * Backslash-escapes the separators, so a '|' or ',' inside a value never reads as one.
     */
    static String escape(String value) {
        if (value == null) {
            // A null value and an empty value give the same canonical text.
            return "";
        }
        return value.replace("\\", "\\\\").replace("|", "\\|").replace(",", "\\,");
    }

    private String sign(SpeedrunRecord record) throws IOException, GeneralSecurityException {
        // A new Mac for each call, so no MAC state is carried from one record to the next.
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(key(), "HmacSHA256"));
        return Base64.getEncoder().encodeToString(mac.doFinal(record.canonical().getBytes(StandardCharsets.UTF_8)));
    }

    /**
     * The key is made on first use and kept beside the board; without it no record verifies.
     */
    private byte[] key() throws IOException {
        if (key == null) {
            if (keyFile.exists()) {
                // Read once and then cached. The trim drops a trailing newline that a hand-saved
                // file may have.
                key = Base64.getDecoder().decode(Files.readString(keyFile.toPath()).trim());
            } else {
                // 32 random bytes, written as Base64 so the file is plain text.
                key = new byte[32];
                new SecureRandom().nextBytes(key);
                // The data folder may not exist yet on the first save.
                Files.createDirectories(keyFile.toPath().getParent());
                Files.writeString(keyFile.toPath(), Base64.getEncoder().encodeToString(key));
            }
        }
        return key;
    }
}
