// Stand-in for the Bukkit API: only the members AllMobsExplode calls.
package org.bukkit.potion;

public final class PotionEffect {
    private final PotionEffectType type;

    public PotionEffect(PotionEffectType type) {
        this.type = type;
    }

    public PotionEffectType getType() {
        return type;
    }
}
