/*
 * Gives entities near players a fuse and blows them up when it runs out. Each server tick advances
 * a counter. On the first tick after a config is applied, the type rules are checked against the
 * entity registry. Then, if enabled, fuses are updated, and every scanIntervalTicks ticks the area
 * around each player is scanned for new entities. A living entity explodes unless its type is
 * excluded; a non-living entity explodes only if its type is included. The two sets are the live
 * rules, and after each change they are copied as sorted lists into the config, so saving the
 * config keeps them.
 */
package dev.zenvofen.allmobsexplode.fabric;

import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;

/**
 * Owns runtime state for approaching, priming and detonating eligible entities.
 */
final class ExplosionManager {
    /**
     * These ids stay excluded: resetExclusions puts them back, removeExclusion and addInclusion
     * refuse them, and sanitizing keeps them excluded and drops them from the inclusions.
     */
    private static final Set<String> PERMANENT_EXCLUSIONS = Set.of(
            "minecraft:creeper",
            "minecraft:ender_dragon");

    /**
     * Keyed by UUID, so an entity can be primed at most once. Because this is a HashMap, entities
     * held back by the per-tick cap are retried in no fixed order.
     */
    private final Map<UUID, PrimedEntity> primedEntities = new HashMap<>();
    private final Set<String> excludedTypes = new HashSet<>();
    private final Set<String> includedTypes = new HashSet<>();
    private final ConfigStore configStore;

    private ModConfig config;
    /**
     * Counts ticks since construction; fuse deadlines are stored as absolute values of this
     * counter.
     */
    private long currentTick;
    /**
     * Reset by every applyConfig so that the next tick, when a server is available, can check the
     * type ids against the registry.
     */
    private boolean entityRulesSanitized;

    ExplosionManager(ModConfig config, ConfigStore configStore) {
        this.configStore = configStore;
        applyConfig(config);
    }

    /**
     * The counter is raised first so the scan test uses the new value. With scanIntervalTicks 5,
     * scans run on ticks 5, 10, 15 and so on. Sanitizing runs even while the feature is disabled.
     */
    void tick(MinecraftServer server) {
        currentTick++;
        if (!entityRulesSanitized) {
            sanitizeEntityRules(server);
        }
        if (!config.enabled) return;

        updatePrimedMobs();
        if (currentTick % config.scanIntervalTicks == 0L) {
            scanForNewMobs(server);
        }
    }

    void clear() {
        primedEntities.clear();
    }

    /**
     * normalize runs first, so the sets are filled with normalized ids. Pruning the primed
     * entities happens only after both sets have been rebuilt, so eligibility is judged by the new
     * rules.
     */
    void applyConfig(ModConfig newConfig) {
        newConfig.normalize();
        this.config = newConfig;
        excludedTypes.clear();
        excludedTypes.addAll(config.excludedMobs);
        excludedTypes.addAll(PERMANENT_EXCLUSIONS);
        includedTypes.clear();
        includedTypes.addAll(config.includedEntities);
        // Writing the sets back keeps the config lists in step with them, including the permanent
        // exclusions.
        config.excludedMobs = getSortedExclusions();
        config.includedEntities = getSortedInclusions();
        entityRulesSanitized = false;
        removeIneligiblePrimedEntities();
        if (!config.enabled) primedEntities.clear();
    }

    ModConfig config() { return config; }

    boolean isEnabled() { return config.enabled; }

    void setEnabled(boolean enabled) {
        config.enabled = enabled;
        if (!enabled) primedEntities.clear();
    }

    int getPrimedCount() { return primedEntities.size(); }

    /**
     * A primed entity whose type becomes excluded is dropped here so it does not explode on its
     * next fuse check.
     */
    boolean addExclusion(String typeId) {
        String normalized = normalizeTypeId(typeId);
        boolean changed = excludedTypes.add(normalized);
        if (changed) {
            config.excludedMobs = getSortedExclusions();
            removeIneligiblePrimedEntities();
        }
        return changed;
    }

    boolean removeExclusion(String typeId) {
        String normalized = normalizeTypeId(typeId);
        // A permanent id returns false, the same result as an id that was not in the set.
        if (isPermanentExclusion(normalized)) return false;
        boolean changed = excludedTypes.remove(normalized);
        if (changed) config.excludedMobs = getSortedExclusions();
        return changed;
    }

    void resetExclusions() {
        excludedTypes.clear();
        excludedTypes.addAll(PERMANENT_EXCLUSIONS);
        config.excludedMobs = getSortedExclusions();
        removeIneligiblePrimedEntities();
    }

    List<String> getSortedExclusions() {
        return excludedTypes.stream().sorted().toList();
    }

    boolean addInclusion(String typeId) {
        String normalized = normalizeTypeId(typeId);
        // Inclusions only affect non-living entities in isEligible. Adding one can only widen
        // eligibility, so nothing needs pruning.
        if (isPermanentExclusion(normalized)) return false;
        boolean changed = includedTypes.add(normalized);
        if (changed) config.includedEntities = getSortedInclusions();
        return changed;
    }

    boolean removeInclusion(String typeId) {
        // Removing an inclusion can make primed non-living entities ineligible, so they are
        // pruned.
        boolean changed = includedTypes.remove(normalizeTypeId(typeId));
        if (changed) {
            config.includedEntities = getSortedInclusions();
            removeIneligiblePrimedEntities();
        }
        return changed;
    }

    void resetInclusions() {
        includedTypes.clear();
        config.includedEntities = getSortedInclusions();
        removeIneligiblePrimedEntities();
    }

    List<String> getSortedInclusions() {
        return includedTypes.stream().sorted().toList();
    }

    /**
     * Due entities are removed from the map whether or not they explode. One with no player in
     * range and in sight is simply unprimed, and a later scan can prime it again. Example: with a
     * cap of 32 and 40 due, 32 explode and 8 stay for the next tick.
     */
    private void updatePrimedMobs() {
        int detonations = 0;
        Iterator<Map.Entry<UUID, PrimedEntity>> iterator = primedEntities.entrySet().iterator();

        while (iterator.hasNext()) {
            PrimedEntity primed = iterator.next().getValue();
            Entity entity = primed.entity();
            if (!isEligible(entity)) {
                iterator.remove();
                continue;
            }
            if (currentTick < primed.detonateAtTick() || detonations >= config.maxDetonationsPerTick) {
                continue;
            }

            // This uses the same range and sight tests as the scan, so the player who credits the
            // kill is the nearest one who still qualifies.
            ServerPlayer triggeringPlayer = findClosestVisiblePlayer(entity);
            iterator.remove();
            if (triggeringPlayer != null) {
                detonate(entity, triggeringPlayer);
                detonations++;
            }
        }
    }

    /**
     * Already-primed entities are skipped. An eligible entity that fails range or sight for one
     * player is not marked, so another player's check can still prime it.
     */
    private void scanForNewMobs(MinecraftServer server) {
        // Players with overlapping areas can see the same entity; the set makes sure an ineligible
        // entity is checked once per scan, while range and sight are checked for every player.
        Set<UUID> scanned = new HashSet<>();
        double radius = config.activationRadius;

        for (ServerPlayer player : server.getPlayerList().getPlayers()) {
            ServerLevel level = player.level();
            // The inflated box is a cube around the player; isWithinRadius below applies the exact
            // spherical distance.
            AABB area = player.getBoundingBox().inflate(radius);
            for (Entity entity : level.getEntitiesOfClass(Entity.class, area,
                    candidate -> !(candidate instanceof Player))) {
                UUID id = entity.getUUID();
                if (scanned.contains(id) || primedEntities.containsKey(id)) continue;
                if (!isEligible(entity)) { scanned.add(id); continue; }
                if (isWithinRadius(player, entity) && hasRequiredLineOfSight(player, entity)) {
                    prime(entity);
                }
            }
        }
    }

    private void prime(Entity entity) {
        // Example: a prime on tick 100 with fuseTicks 26 makes the entity due on tick 126.
        primedEntities.put(entity.getUUID(), new PrimedEntity(entity, currentTick + config.fuseTicks));
        if (!config.primeSound.enabled) return;
        if (!(entity.level() instanceof ServerLevel level)) return;
        level.playSound(null, entity.getX(), entity.getY(), entity.getZ(),
                SoundEvents.CREEPER_PRIMED, SoundSource.HOSTILE,
                config.primeSound.volume, config.primeSound.pitch);
    }

    private void detonate(Entity entity, ServerPlayer triggeringPlayer) {
        if (!(entity.level() instanceof ServerLevel level)) return;

        // MOB lets the blast break blocks; NONE keeps terrain intact.
        Level.ExplosionInteraction interaction = config.explosion.breakBlocks
                ? Level.ExplosionInteraction.MOB
                : Level.ExplosionInteraction.NONE;

        // Shield the entity from its own blast; it is killed separately below.
        boolean wasInvulnerable = entity.isInvulnerable();
        entity.setInvulnerable(true);
        try {
            level.explode(entity, null, null, entity.getX(), entity.getY(), entity.getZ(),
                    config.explosion.power, config.explosion.setFire, interaction);
        } finally {
            entity.setInvulnerable(wasInvulnerable);
        }

        // The blast may already have killed the entity through other means, so the kill step runs
        // only if it is still alive.
        if (entity instanceof LivingEntity mob && mob.isAlive()) {
            // A player attack lets the death logic credit the triggering player.
            if (wasInvulnerable) mob.setInvulnerable(false);
            // Maximum damage is lethal unless cancelled. kill is the fallback when the hurt call
            // leaves the entity alive.
            mob.hurtServer(level, level.damageSources().playerAttack(triggeringPlayer), Float.MAX_VALUE);
            if (mob.isAlive()) mob.kill(level);
            // Damage can be cancelled, so preserve the originally protected state.
            if (mob.isAlive() && wasInvulnerable) mob.setInvulnerable(true);
        } else if (!entity.isRemoved()) {
            // A non-living entity has no death logic and is just removed.
            entity.discard();
        }
    }

    /**
     * Players, dead entities and removed entities are never eligible. The exclusion set is
     * consulted only for living entities, and the inclusion set only for others.
     */
    private boolean isEligible(Entity entity) {
        if (entity == null || entity instanceof Player || !entity.isAlive() || entity.isRemoved()) {
            return false;
        }
        String type = typeId(entity);
        if (entity instanceof LivingEntity) {
            return !excludedTypes.contains(type);
        }
        return includedTypes.contains(type);
    }

    /**
     * Returns the nearest player, by squared distance, in the entity's own level who passes both
     * the radius and sight tests. Returns null when no such player exists.
     */
    private ServerPlayer findClosestVisiblePlayer(Entity entity) {
        if (!(entity.level() instanceof ServerLevel level)) return null;
        return level.players().stream()
                .filter(player -> isWithinRadius(player, entity))
                .filter(player -> hasRequiredLineOfSight(player, entity))
                .min(Comparator.comparingDouble(player -> player.distanceToSqr(entity)))
                .orElse(null);
    }

    private boolean isWithinRadius(ServerPlayer player, Entity entity) {
        // Squared distances avoid a square root; radius 5 compares against 25. Players in another
        // dimension never match.
        return player.level() == entity.level()
                && player.distanceToSqr(entity) <= config.activationRadius * config.activationRadius;
    }

    private boolean hasRequiredLineOfSight(ServerPlayer player, Entity entity) {
        if (!config.requireLineOfSight) return true;
        // Living entities check sight from their own eyes; other entities are checked from the player.
        if (entity instanceof LivingEntity living) return living.hasLineOfSight(player);
        return player.hasLineOfSight(entity);
    }

    private void removeIneligiblePrimedEntities() {
        // removeIf on the values view removes the matching map entries.
        primedEntities.values().removeIf(primed -> !isEligible(primed.entity()));
    }

    /**
     * Exclusions are kept only for living types, since only living entities consult them.
     * Inclusions are kept only for non-living types that are not permanent. Unknown or unparsable
     * ids count as not living, so they are dropped from exclusions but kept in inclusions. The
     * config is saved only when something was removed.
     */
    private void sanitizeEntityRules(MinecraftServer server) {
        boolean changed = false;
        for (Iterator<String> iterator = excludedTypes.iterator(); iterator.hasNext(); ) {
            String id = iterator.next();
            if (isPermanentExclusion(id) || isLivingType(server, id)) continue;
            iterator.remove();
            changed = true;
        }
        for (Iterator<String> iterator = includedTypes.iterator(); iterator.hasNext(); ) {
            String id = iterator.next();
            if (!isLivingType(server, id) && !isPermanentExclusion(id)) continue;
            iterator.remove();
            changed = true;
        }
        config.excludedMobs = getSortedExclusions();
        config.includedEntities = getSortedInclusions();
        entityRulesSanitized = true;
        if (changed) configStore.save(config);
    }

    /**
     * Creates a throwaway instance in the overworld to test its class, then discards it. Unknown
     * or unparsable ids yield false.
     */
    private static boolean isLivingType(MinecraftServer server, String typeId) {
        Identifier id = Identifier.tryParse(typeId);
        EntityType<?> type = id == null ? null : BuiltInRegistries.ENTITY_TYPE.getValue(id);
        Entity sample = type == null ? null : type.create(server.overworld(), EntitySpawnReason.COMMAND);
        boolean living = sample instanceof LivingEntity;
        if (sample != null) sample.discard();
        return living;
    }

    static boolean isPermanentExclusion(String typeId) {
        return PERMANENT_EXCLUSIONS.contains(normalizeTypeId(typeId));
    }

    /**
     * Example: " Zombie Villager " becomes "minecraft:zombie_villager", and an id that already has
     * a colon keeps its namespace. A null value throws on trim.
     */
    static String normalizeTypeId(String value) {
        String normalized = value.trim().replace(' ', '_').toLowerCase(Locale.ROOT);
        return normalized.contains(":") ? normalized : "minecraft:" + normalized;
    }

    static String typeId(Entity entity) {
        Identifier id = BuiltInRegistries.ENTITY_TYPE.getKey(entity.getType());
        // Types without a registry key map to a fixed placeholder id, which no rule is likely to
        // match.
        return id == null ? "minecraft:unknown" : id.toString();
    }

    /**
     * Pairs the live entity with the absolute tick at which its fuse runs out.
     */
    record PrimedEntity(Entity entity, long detonateAtTick) {
    }
}
