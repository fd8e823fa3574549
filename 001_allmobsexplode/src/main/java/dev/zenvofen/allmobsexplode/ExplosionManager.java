/*
 * Primes and detonates entities near players. A timer calls tick once per server tick. tick first
 * advances or drops entities that are already primed, then scans around each online player for new
 * eligible entities inside the activation sphere and, if required, in sight. Each primed entity is
 * stored by UUID with the absolute tick at which it fires. It fires only if a player is still in
 * range at that tick, and is then killed or removed. The exclusion and inclusion sets decide
 * eligibility, and edits that can shrink it prune the primed map at once.
 */
package dev.zenvofen.allmobsexplode;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitTask;

final class ExplosionManager {
    /**
     * Damage dealt in killForNormalDrops; if the mob is still alive afterwards, its health is set
     * to zero instead.
     */
    private static final double LETHAL_DAMAGE = 1_000_000.0D;

    /**
     * Each of the three overloads is looked up once, when the class loads, and is null when the
     * running World type lacks it. createAttributedExplosion tries them in this order and skips
     * the null ones.
     */
    private static final Method PAPER_SOURCE_EXPLOSION = findMethod(
            World.class, "createExplosion",
            Entity.class, Location.class, float.class, boolean.class, boolean.class, boolean.class);
    private static final Method BUKKIT_LOCATION_SOURCE_EXPLOSION = findMethod(
            World.class, "createExplosion",
            Location.class, float.class, boolean.class, boolean.class, Entity.class);
    private static final Method BUKKIT_COORDINATE_SOURCE_EXPLOSION = findMethod(
            World.class, "createExplosion",
            double.class, double.class, double.class, float.class,
            boolean.class, boolean.class, Entity.class);

    private final JavaPlugin plugin;
    /**
     * Keyed by entity UUID, so a mob found near several players in one scan is primed only once.
     */
    private final Map<UUID, PrimedMob> primedMobs = new HashMap<>();
    /**
     * Holds normalized upper-case type names and contains CREEPER and ENDER_DRAGON after every
     * replace or reset.
     */
    private final Set<String> excludedTypes = new HashSet<>();
    /**
     * Non-living type names that may prime; living types are governed by the exclusion set
     * instead.
     */
    private final Set<String> includedTypes = new HashSet<>();
    /**
     * Null when neither candidate sound field exists, in which case prime plays nothing.
     */
    private final Sound primeSound;
    private ExplosionSettings settings;
    private BukkitTask task;
    /**
     * Counts scheduler ticks since construction, including ticks while disabled; fuse deadlines
     * are absolute values of this counter.
     */
    private long currentTick;

    ExplosionManager(JavaPlugin plugin, ExplosionSettings settings, Iterable<String> exclusions,
            Iterable<String> inclusions) {
        this.plugin = plugin;
        this.settings = settings;
        this.primeSound = resolvePrimeSound();
        replaceExclusions(exclusions);
        replaceInclusions(inclusions);
    }

    /**
     * Does nothing if a timer already exists. The timer starts after one tick, repeats every tick
     * and runs tick on the server thread.
     */
    void startScheduler() {
        if (task != null) {
            return;
        }
        task = Bukkit.getScheduler().runTaskTimer(plugin, new Runnable() {
            @Override
            public void run() {
                tick();
            }
        }, 1L, 1L);
    }

    /**
     * Cancels the timer and forgets primed mobs; task is reset to null so startScheduler can start
     * a new timer later.
     */
    void shutdown() {
        if (task != null) {
            task.cancel();
            task = null;
        }
        primedMobs.clear();
    }

    /**
     * The counter advances before the enabled check, so time keeps passing while stopped. Updating
     * before scanning means a mob whose fuse fizzled this tick is only primed again once a player
     * is near it, with a fresh fuse.
     */
    void tick() {
        currentTick++;
        if (!settings.enabled) {
            return;
        }
        updatePrimedMobs();
        scanForNewMobs();
    }

    boolean isEnabled() {
        return settings.enabled;
    }

    /**
     * Settings are immutable, so a copy with the new flag replaces them. Turning off drops every
     * fuse because tick skips updates while disabled; otherwise all the stored deadlines would
     * pass and every primed mob would fire on the first tick after re-enabling.
     */
    void setEnabled(boolean enabled) {
        this.settings = settings.withEnabled(enabled);
        if (!enabled) {
            primedMobs.clear();
        }
    }

    /**
     * Replaces the settings and both rule lists together, then drops primed mobs that are no
     * longer eligible.
     */
    void applySettings(ExplosionSettings newSettings, Iterable<String> newExclusions,
            Iterable<String> newInclusions) {
        // Pruning runs after both lists are replaced, so entities are judged against the new
        // rules. A disabled result then empties the map for the same reason as in setEnabled.
        this.settings = newSettings;
        replaceExclusions(newExclusions);
        replaceInclusions(newInclusions);
        removeIneligiblePrimedMobs();
        if (!settings.enabled) {
            primedMobs.clear();
        }
    }

    int getPrimedCount() {
        return primedMobs.size();
    }

    /**
     * Returns false for a name already present. Only a real addition prunes, since that is the
     * only case here that can make a primed mob ineligible.
     */
    boolean addExclusion(String typeName) {
        String normalized = normalizeType(typeName);
        boolean added = excludedTypes.add(normalized);
        if (added) {
            removeIneligiblePrimedMobs();
        }
        return added;
    }

    /**
     * CREEPER and ENDER_DRAGON always answer false. No pruning follows because removing an
     * exclusion can only widen eligibility.
     */
    boolean removeExclusion(String typeName) {
        String normalized = normalizeType(typeName);
        if (isPermanentExclusion(normalized)) {
            return false;
        }
        return excludedTypes.remove(normalized);
    }

    /**
     * Afterwards only CREEPER and ENDER_DRAGON remain excluded; the prune still drops primed
     * entities that died or became invalid.
     */
    void resetExclusions() {
        excludedTypes.clear();
        addPermanentExclusions();
        removeIneligiblePrimedMobs();
    }

    /**
     * Returns a new sorted copy, so callers can change the list without touching the set.
     */
    List<String> getSortedExclusions() {
        List<String> values = new ArrayList<>(excludedTypes);
        Collections.sort(values);
        return values;
    }

    /**
     * Input is normalized first, so 'cave spider' matches CAVE_SPIDER.
     */
    boolean isExcluded(String typeName) {
        return excludedTypes.contains(normalizeType(typeName));
    }

    /**
     * Inclusions name non-living types that prime too; a permanent exclusion is refused.
     */
    boolean addInclusion(String typeName) {
        // The permanent check short-circuits, so a refused name never reaches the set; false also
        // means the name was already included.
        String normalized = normalizeType(typeName);
        return !isPermanentExclusion(normalized) && includedTypes.add(normalized);
    }

    /**
     * Only an actual removal prunes, since dropping an inclusion can make a primed non-living
     * entity ineligible.
     */
    boolean removeInclusion(String typeName) {
        boolean removed = includedTypes.remove(normalizeType(typeName));
        if (removed) {
            removeIneligiblePrimedMobs();
        }
        return removed;
    }

    /**
     * With no inclusions left, every primed non-living entity becomes ineligible, so the prune
     * removes all of them.
     */
    void resetInclusions() {
        includedTypes.clear();
        removeIneligiblePrimedMobs();
    }

    List<String> getSortedInclusions() {
        List<String> values = new ArrayList<>(includedTypes);
        Collections.sort(values);
        return values;
    }

    /**
     * What a ranked run is compared against: the live settings and both rule lists.
     */
    SpeedrunSettingsSnapshot getSpeedrunSettingsSnapshot() {
        return SpeedrunSettingsSnapshot.from(settings, getSortedExclusions(), getSortedInclusions());
    }

    /**
     * Uses the entry iterator so entries can be removed during the loop without a
     * ConcurrentModificationException. Entities that died, despawned or lost eligibility are
     * dropped without exploding.
     */
    private void updatePrimedMobs() {
        Iterator<Map.Entry<UUID, PrimedMob>> iterator = primedMobs.entrySet().iterator();
        while (iterator.hasNext()) {
            PrimedMob state = iterator.next().getValue();
            Entity mob = state.entity;
            if (!isEligible(mob)) {
                iterator.remove();
                continue;
            }
            // Example: a mob primed at tick 100 with a 26-tick fuse gets deadline 126, so ticks
            // 101 to 125 skip it and tick 126 fires it.
            if (currentTick < state.detonateAtTick) {
                continue;
            }
            // The entry is removed before the player check, so an entity with no player nearby
            // loses its fuse rather than waiting, and can be primed again later.
            iterator.remove();
            // Only detonate when a player is still in range (and in sight, if required).
            Player target = findClosestVisiblePlayer(mob);
            if (target != null) {
                detonate(mob, target);
            }
        }
    }

    /**
     * getNearbyEntities searches a box with half-width radius, so isWithinRadius then trims the
     * corners to a sphere. An entity that is already primed keeps its original deadline.
     */
    private void scanForNewMobs() {
        double radius = settings.activationRadius;
        for (Player player : Bukkit.getOnlinePlayers()) {
            for (Entity mob : player.getNearbyEntities(radius, radius, radius)) {
                if (!isEligible(mob) || primedMobs.containsKey(mob.getUniqueId())) {
                    continue;
                }
                if (!isWithinRadius(player, mob) || !hasRequiredLineOfSight(player, mob)) {
                    continue;
                }
                prime(mob);
            }
        }
    }

    private void prime(Entity mob) {
        // The deadline is the current tick plus the fuse length in force at priming time, so later
        // fuse changes do not move existing deadlines.
        primedMobs.put(mob.getUniqueId(), new PrimedMob(mob, currentTick + settings.fuseTicks));
        if (settings.primeSoundEnabled && primeSound != null) {
            Location location = mob.getLocation();
            World world = location.getWorld();
            if (world != null) {
                world.playSound(location, primeSound, settings.soundVolume, settings.soundPitch);
            }
        }
    }

    /**
     * Tries a source-credited explosion first and falls back to the plain overload, which takes no
     * source entity, only when no reflective call succeeds. The entity is killed afterwards even
     * if its world was null and nothing exploded.
     */
    private void detonate(Entity mob, Player attributedPlayer) {
        Location location = mob.getLocation();
        World world = location.getWorld();
        if (world != null && !createAttributedExplosion(world, location, mob)) {
            world.createExplosion(location, settings.explosionPower,
                    settings.setFire, settings.breakBlocks);
        }
        killForNormalDrops(mob, attributedPlayer);
    }

    /**
     * Skips entities that are already gone, so a mob the blast itself killed is not hit again.
     */
    private void killForNormalDrops(Entity entity, Player attributedPlayer) {
        if (!entity.isValid() || entity.isDead()) {
            return;
        }
        // An included non-living entity cannot die, so it is removed instead.
        if (!(entity instanceof LivingEntity mob)) {
            entity.remove();
            return;
        }
        // Passing the player as the damage source credits the kill to that player.
        mob.damage(LETHAL_DAMAGE, attributedPlayer);
        if (mob.isValid() && !mob.isDead()) {
            mob.setHealth(0.0D);
        }
    }

    /**
     * Returns true as soon as one overload runs. An access or invocation failure moves on to the
     * next overload; the last overload returns false directly, which makes detonate use the plain
     * explosion.
     */
    private boolean createAttributedExplosion(World world, Location location, Entity mob) {
        if (PAPER_SOURCE_EXPLOSION != null) {
            try {
                PAPER_SOURCE_EXPLOSION.invoke(world, mob, location, settings.explosionPower,
                        settings.setFire, settings.breakBlocks, true);
                return true;
            } catch (IllegalAccessException | InvocationTargetException ignored) {
                // Fall through to the Bukkit overloads.
            }
        }
        if (BUKKIT_LOCATION_SOURCE_EXPLOSION != null) {
            try {
                BUKKIT_LOCATION_SOURCE_EXPLOSION.invoke(world, location, settings.explosionPower,
                        settings.setFire, settings.breakBlocks, mob);
                return true;
            } catch (IllegalAccessException | InvocationTargetException ignored) {
                // Fall through.
            }
        }
        if (BUKKIT_COORDINATE_SOURCE_EXPLOSION != null) {
            try {
                BUKKIT_COORDINATE_SOURCE_EXPLOSION.invoke(world, location.getX(), location.getY(),
                        location.getZ(), settings.explosionPower, settings.setFire,
                        settings.breakBlocks, mob);
                return true;
            } catch (IllegalAccessException | InvocationTargetException ignored) {
                return false;
            }
        }
        return false;
    }

    /**
     * Players never qualify. Living entities qualify unless their type is excluded; any other
     * entity qualifies only when its type is included. Types are compared by EntityType constant
     * name, which matches the normalized set entries.
     */
    private boolean isEligible(Entity entity) {
        return entity != null
                && !(entity instanceof Player)
                && entity.isValid()
                && !entity.isDead()
                && (entity instanceof LivingEntity
                        ? !excludedTypes.contains(entity.getType().name())
                        : includedTypes.contains(entity.getType().name()));
    }

    /**
     * Squared distances rank players the same as real distances without a square root. On a tie,
     * the first player found wins because the comparison is a strict less-than.
     */
    private Player findClosestVisiblePlayer(Entity mob) {
        Player closest = null;
        double closestDistance = Double.MAX_VALUE;
        for (Player player : Bukkit.getOnlinePlayers()) {
            if (!isWithinRadius(player, mob) || !hasRequiredLineOfSight(player, mob)) {
                continue;
            }
            double distance = player.getLocation().distanceSquared(mob.getLocation());
            if (distance < closestDistance) {
                closest = player;
                closestDistance = distance;
            }
        }
        return closest;
    }

    private boolean hasRequiredLineOfSight(Player player, Entity mob) {
        // Only living entities have eyes; other entities are checked from the player.
        return !settings.requireLineOfSight || (mob instanceof LivingEntity living
                ? living.hasLineOfSight(player) : player.hasLineOfSight(mob));
    }

    /**
     * The world check comes first because distanceSquared throws for locations in different
     * worlds. Example: radius 5 compares against 25, so an offset of (3, 4, 0), with squared
     * distance 25, is still in range.
     */
    private boolean isWithinRadius(Player player, Entity mob) {
        Location playerLocation = player.getLocation();
        Location mobLocation = mob.getLocation();
        if (playerLocation.getWorld() == null
                || playerLocation.getWorld() != mobLocation.getWorld()) {
            return false;
        }
        double radius = settings.activationRadius;
        return playerLocation.distanceSquared(mobLocation) <= radius * radius;
    }

    /**
     * Null lists and blank entries are skipped, since normalizing a blank name would store an
     * empty type. The permanent names are added afterwards, so no config can remove them.
     */
    private void replaceExclusions(Iterable<String> typeNames) {
        excludedTypes.clear();
        if (typeNames != null) {
            for (String typeName : typeNames) {
                if (typeName != null && !typeName.trim().isEmpty()) {
                    excludedTypes.add(normalizeType(typeName));
                }
            }
        }
        addPermanentExclusions();
    }

    /**
     * Entries go through addInclusion, so permanent exclusions listed here are refused without
     * notice.
     */
    private void replaceInclusions(Iterable<String> typeNames) {
        includedTypes.clear();
        if (typeNames != null) {
            for (String typeName : typeNames) {
                if (typeName != null && !typeName.trim().isEmpty()) {
                    addInclusion(typeName);
                }
            }
        }
    }

    private void addPermanentExclusions() {
        excludedTypes.add("CREEPER");
        excludedTypes.add("ENDER_DRAGON");
    }

    /**
     * Static so the command can check a name before calling the manager. It normalizes its own
     * input, so 'ender-dragon' also matches.
     */
    static boolean isPermanentExclusion(String typeName) {
        String normalized = normalizeType(typeName);
        return "CREEPER".equals(normalized) || "ENDER_DRAGON".equals(normalized);
    }

    /**
     * Also drops entities that died or became invalid, because isEligible checks both.
     */
    private void removeIneligiblePrimedMobs() {
        Iterator<Map.Entry<UUID, PrimedMob>> iterator = primedMobs.entrySet().iterator();
        while (iterator.hasNext()) {
            if (!isEligible(iterator.next().getValue().entity)) {
                iterator.remove();
            }
        }
    }

    /**
     * Example: ' cave-spider ' becomes CAVE_SPIDER. A null name throws NullPointerException at
     * trim.
     */
    static String normalizeType(String typeName) {
        return typeName.trim()
                .replace('-', '_')
                .replace(' ', '_')
                .toUpperCase(Locale.ENGLISH);
    }

    /**
     * Reads each candidate public static Sound field by name and returns the first that holds a
     * Sound. A missing field moves on to the next name, a SecurityException stops the search, and
     * null means no prime sound.
     */
    private static Sound resolvePrimeSound() {
        String[] candidates = new String[] {"ENTITY_CREEPER_PRIMED", "CREEPER_HISS"};
        for (String candidate : candidates) {
            try {
                Object value = Sound.class.getField(candidate).get(null);
                if (value instanceof Sound sound) {
                    return sound;
                }
            } catch (ReflectiveOperationException ignored) {
                // Try the next runtime Sound API name.
            } catch (SecurityException ignored) {
                return null;
            }
        }
        return null;
    }

    /**
     * Returns null instead of throwing when the overload is absent or the lookup is denied; this
     * null is how the static fields mark an unavailable overload.
     */
    private static Method findMethod(Class<?> owner, String name, Class<?>... parameterTypes) {
        try {
            return owner.getMethod(name, parameterTypes);
        } catch (NoSuchMethodException ignored) {
            return null;
        } catch (SecurityException ignored) {
            return null;
        }
    }

    /**
     * Pairs the entity reference with the absolute tick at which its fuse ends.
     */
    private static final class PrimedMob {
        private final Entity entity;
        private final long detonateAtTick;

        private PrimedMob(Entity entity, long detonateAtTick) {
            this.entity = entity;
            this.detonateAtTick = detonateAtTick;
        }
    }
}
