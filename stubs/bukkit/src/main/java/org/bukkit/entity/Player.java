// Stand-in for the Bukkit API: only the members AllMobsExplode calls.
package org.bukkit.entity;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.StandInServer;
import org.bukkit.command.CommandSender;
import org.bukkit.inventory.Inventory;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.scoreboard.Scoreboard;

public final class Player extends LivingEntity implements CommandSender {
    private final String name;
    private final Inventory inventory = new Inventory();
    private final Inventory enderChest = new Inventory();
    private final Map<PotionEffectType, PotionEffect> effects = new HashMap<>();
    private Scoreboard scoreboard = Bukkit.getScoreboardManager().getMainScoreboard();
    private GameMode gameMode = GameMode.SURVIVAL;
    private boolean op;
    // Kept only so the run reset has somewhere to write.
    private float exp;
    private int level;
    private int totalExperience;
    private int foodLevel = 20;
    private float saturation = 5;
    private float exhaustion;
    private int fireTicks;
    private float fallDistance;

    public Player(String name, Location location) {
        super(EntityType.PLAYER, location);
        this.name = name;
        // An offline-mode server derives the id from the name, so it survives restarts.
        uuid = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
    }

    public String getName() {
        return name;
    }

    @Override
    public void sendMessage(String message) {
        StandInServer.out.println("[" + name + "] " + ChatColor.stripColor(message));
    }

    // Ops have all; others have the permissions whose plugin.yml default is true or "not op".
    @Override
    public boolean hasPermission(String permission) {
        String value = String.valueOf(StandInServer.permissions.get(permission));
        // Here an op gets true for every permission, even one whose default is "false" or "not
        // op", whereas Bukkit denies ops both of those.
        return op || value.equals("true") || value.equals("not op");
    }

    public boolean isOp() {
        return op;
    }

    public void setOp(boolean op) {
        this.op = op;
    }

    public boolean isOnline() {
        return Bukkit.getPlayer(uuid) == this;
    }

    public GameMode getGameMode() {
        return gameMode;
    }

    public void setGameMode(GameMode gameMode) {
        this.gameMode = gameMode;
    }

    public Scoreboard getScoreboard() {
        return scoreboard;
    }

    public void setScoreboard(Scoreboard scoreboard) {
        this.scoreboard = scoreboard;
    }

    public Inventory getInventory() {
        return inventory;
    }

    public Inventory getEnderChest() {
        return enderChest;
    }

    // No client to resend the inventory to.
    public void updateInventory() {
    }

    /**
     * Always empty in this stub, since nothing here ever adds an effect to the map.
     */
    public Collection<PotionEffect> getActivePotionEffects() {
        return new ArrayList<>(effects.values());
    }

    public void removePotionEffect(PotionEffectType type) {
        effects.remove(type);
    }

    public void setExp(float exp) {
        this.exp = exp;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void setTotalExperience(int totalExperience) {
        this.totalExperience = totalExperience;
    }

    public void setFoodLevel(int foodLevel) {
        this.foodLevel = foodLevel;
    }

    public void setSaturation(float saturation) {
        this.saturation = saturation;
    }

    public void setExhaustion(float exhaustion) {
        this.exhaustion = exhaustion;
    }

    public void setFireTicks(int fireTicks) {
        this.fireTicks = fireTicks;
    }

    public void setFallDistance(float fallDistance) {
        this.fallDistance = fallDistance;
    }
}
