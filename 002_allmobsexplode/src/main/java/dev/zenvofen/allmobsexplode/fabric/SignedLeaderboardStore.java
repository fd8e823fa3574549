package dev.zenvofen.allmobsexplode.fabric;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;

import net.fabricmc.loader.api.FabricLoader;

/**
 * Keeps the personal bests in the loader's config folder, each signed with HMAC-SHA256 over its
 * canonical() text, so a record edited by hand no longer verifies and is dropped when loaded.
 */
final class SignedLeaderboardStore {
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    private final Path file = FabricLoader.getInstance().getConfigDir().resolve("allmobsexplode-leaderboard.json");
    private final Path keyFile = FabricLoader.getInstance().getConfigDir().resolve("allmobsexplode-leaderboard.key");
    /**
     * Loaded or made on first use by key(), then kept for the life of this store.
     */
    private byte[] key;

    /**
     * Returns only the records whose signature verifies; no file yet is an empty board.
     */
    List<SpeedrunRecord> load() {
        List<SpeedrunRecord> records = new ArrayList<>();
        if (!Files.exists(file)) return records;
        try {
            SpeedrunRecord[] stored = GSON.fromJson(Files.readString(file), SpeedrunRecord[].class);
            // A file holding only "null" reads as an empty board.
            for (SpeedrunRecord record : stored == null ? new SpeedrunRecord[0] : stored) {
                // A record with no signature is dropped like one that fails. MessageDigest.isEqual
                // does not stop at the first byte that differs.
                if (record.signature != null && MessageDigest.isEqual(
                        record.signature.getBytes(StandardCharsets.UTF_8),
                        sign(record).getBytes(StandardCharsets.UTF_8))) {
                    records.add(record);
                } else {
                    AllMobsExplodeMod.LOGGER.warn("Dropped a speedrun record whose signature does not verify ({}).",
                            record.playerName);
                }
            }
        } catch (IOException | JsonParseException | GeneralSecurityException exception) {
            AllMobsExplodeMod.LOGGER.warn("Could not read the speedrun leaderboard.", exception);
        }
        return records;
    }

    /**
     * Signs and writes every record given, replacing the file.
     */
    void save(List<SpeedrunRecord> records) {
        try {
            for (SpeedrunRecord record : records) {
                // Every record is signed again on each save, so a record changed in memory is
                // stored with a signature over its new content.
                record.signature = sign(record);
            }
            // sign runs before this write, and key() creates the folder when it first makes the
            // key, so the folder exists here.
            Files.writeString(file, GSON.toJson(records));
        } catch (IOException | GeneralSecurityException exception) {
            AllMobsExplodeMod.LOGGER.warn("Could not save the speedrun leaderboard.", exception);
        }
    }

    /**
     * Backslash-escapes the separators, so a '|' or ',' inside a value never reads as one.
     */
    static String escape(String value) {
        if (value == null) return "";
        return value.replace("\\", "\\\\").replace("|", "\\|").replace(",", "\\,");
    }

    private String sign(SpeedrunRecord record) throws IOException, GeneralSecurityException {
        // The 32-byte HMAC-SHA256 tag over the UTF-8 canonical text is returned as 44 Base64
        // characters.
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(key(), "HmacSHA256"));
        return Base64.getEncoder().encodeToString(mac.doFinal(record.canonical().getBytes(StandardCharsets.UTF_8)));
    }

    /**
     * The key is made on first use and kept beside the board; without it no record verifies.
     */
    private byte[] key() throws IOException {
        if (key == null) {
            if (Files.exists(keyFile)) {
                // trim drops a trailing newline an editor may add, which would otherwise break the
                // Base64 decoding.
                key = Base64.getDecoder().decode(Files.readString(keyFile).trim());
            } else {
                // 32 random bytes give a 256-bit key.
                key = new byte[32];
                new SecureRandom().nextBytes(key);
                Files.createDirectories(keyFile.getParent());
                Files.writeString(keyFile, Base64.getEncoder().encodeToString(key));
            }
        }
        return key;
    }
}
