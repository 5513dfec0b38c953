/*
 * Keeps a pool of invisible Interaction entities as hit targets inside registered regions. One
 * repeating task spawns them around players, and a second moves, expires and draws particles for
 * them. The targets list and byEntity map are shared state kept in step: spawn adds to both, and
 * remove drops from both and removes the entity. Every removal path goes through remove, whose
 * removed flag makes repeated calls harmless. start clears leftover marked entities before
 * scheduling both timers, and stop cancels the timers and removes every tracked target.
 */
package com.elmevik.dpisc.target;

import com.elmevik.dpisc.DPInsectCollection;
import com.elmevik.dpisc.functions.Lang;
import com.elmevik.dpisc.functions.Settings;
import com.elmevik.dpisc.region.RegionKey;
import com.elmevik.dpisc.region.RegionRegistry;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ThreadLocalRandom;

import org.bukkit.Bukkit;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Interaction;
import org.bukkit.entity.Player;
import org.bukkit.persistence.PersistentDataType;
import org.bukkit.scheduler.BukkitTask;
import org.bukkit.util.Vector;

public final class InsectSpawnManager {

    /**
     * Stored as a byte in each spawned entity's persistent data so that isMarked, and the sweep in
     * start, can recognise them even when they are not tracked.
     */
    public static final NamespacedKey MARKER = new NamespacedKey("dpisc", "target");

    /**
     * Entity UUID to target, for lookups from an entity such as getByEntity; it holds the same
     * targets as the list below.
     */
    private static final Map<UUID, InsectTarget> byEntity = new HashMap<>();
    private static final List<InsectTarget> targets = new ArrayList<>();

    private static BukkitTask spawnTask;
    private static BukkitTask updateTask;

    private InsectSpawnManager() {
    }

    public static void start() {
        // Cancelling first means calling start again replaces the timers instead of adding a
        // second pair.
        stop();
        for (World world : Bukkit.getWorlds()) {
            // Removes every marked Interaction in the worlds, including ones not in targets.
            for (Interaction e : world.getEntitiesByClass(Interaction.class)) {
                if (isMarked(e)) e.remove();
            }
        }
        // Seconds to ticks at 20 ticks per second, e.g. 5 s gives 100 ticks.
        long intervalTicks = Settings.checkIntervalSeconds * 20L;
        // The first spawn cycle runs after 40 ticks, and the update cycle starts after 1 tick and
        // repeats every updateIntervalTicks.
        spawnTask = Bukkit.getScheduler().runTaskTimer(DPInsectCollection.plugin,
                InsectSpawnManager::spawnCycle, 40L, intervalTicks);
        updateTask = Bukkit.getScheduler().runTaskTimer(DPInsectCollection.plugin,
                InsectSpawnManager::updateCycle, 1L, Settings.updateIntervalTicks);
    }

    public static void stop() {
        if (spawnTask != null) spawnTask.cancel();
        if (updateTask != null) updateTask.cancel();
        spawnTask = null;
        updateTask = null;
        removeAll();
    }

    public static void removeAll() {
        // Iterates a copy because remove takes entries out of targets.
        for (InsectTarget t : new ArrayList<>(targets)) remove(t);
    }

    /**
     * Reschedules both timers with the current intervals only when they were running, then drops
     * targets whose center no longer passes isPositionValid and applies the current hitbox size to
     * the rest.
     */
    public static void revalidateAll() {
        boolean wasRunning = spawnTask != null;
        if (wasRunning) {
            spawnTask.cancel();
            // Both tasks are set and cleared together, so updateTask is non-null whenever
            // spawnTask is.
            updateTask.cancel();
            long intervalTicks = Settings.checkIntervalSeconds * 20L;
            spawnTask = Bukkit.getScheduler().runTaskTimer(DPInsectCollection.plugin,
                    InsectSpawnManager::spawnCycle, 40L, intervalTicks);
            updateTask = Bukkit.getScheduler().runTaskTimer(DPInsectCollection.plugin,
                    InsectSpawnManager::updateCycle, 1L, Settings.updateIntervalTicks);
        }

        for (InsectTarget t : new ArrayList<>(targets)) {
            if (!isPositionValid(t.getRegion(), t.getWorld(), t.getCenter())) {
                remove(t);
                continue;
            }
            if (t.getEntity() != null && t.getEntity().isValid()) {
                t.getEntity().setInteractionWidth(Settings.hitboxWidth);
                t.getEntity().setInteractionHeight(Settings.hitboxHeight);
            }
        }
    }

    /**
     * Returns how many targets in that region were removed.
     */
    public static int removeByRegion(RegionKey key) {
        int count = 0;
        for (InsectTarget t : new ArrayList<>(targets)) {
            if (t.getRegion().equals(key)) {
                remove(t);
                count++;
            }
        }
        return count;
    }

    public static void removeInChunk(World world, int cx, int cz) {
        long key = InsectTarget.chunkKey(cx, cz);
        for (InsectTarget t : new ArrayList<>(targets)) {
            // Matches on the chunk of the target's current center, not its spawn point.
            if (t.getWorld().equals(world) && t.chunkKey() == key) remove(t);
        }
    }

    public static void remove(InsectTarget t) {
        // Checking and setting the flag first lets a second call return at once.
        if (t.isRemoved()) return;
        t.markRemoved();
        targets.remove(t);
        Interaction e = t.getEntity();
        if (e != null) {
            byEntity.remove(e.getUniqueId());
            e.remove();
        }
    }

    public static boolean isMarked(Entity e) {
        return e instanceof Interaction
                && e.getPersistentDataContainer().has(MARKER, PersistentDataType.BYTE);
    }

    public static InsectTarget getByEntity(Entity e) {
        return e == null ? null : byEntity.get(e.getUniqueId());
    }

    public static int getActiveCount() {
        return targets.size();
    }

    /**
     * Returns true only to the first caller for a live target, because later calls see isRemoved
     * and get false.
     */
    public static boolean claim(InsectTarget t) {
        if (t == null || t.isRemoved()) return false;
        remove(t);
        return true;
    }

    /**
     * Gives each online player in a region a chance to get new targets nearby, while respecting
     * the global, per-zone, per-chunk and near-player caps.
     */
    private static void spawnCycle() {
        if (!Settings.spawnEnabled || !RegionRegistry.hasAnyZone()) return;
        if (targets.size() >= Settings.maxTargetsGlobal) return;

        // Counts are built once per cycle and bumped on each successful spawn, so the caps hold
        // within the cycle without recounting; chunk counts are grouped by world name.
        Map<RegionKey, Integer> perRegion = new HashMap<>();
        Map<String, Map<Long, Integer>> perChunk = new HashMap<>();
        for (InsectTarget t : targets) {
            perRegion.merge(t.getRegion(), 1, Integer::sum);
            perChunk.computeIfAbsent(t.getWorld().getName(), k -> new HashMap<>())
                    .merge(t.chunkKey(), 1, Integer::sum);
        }

        List<Player> players = new ArrayList<>(Bukkit.getOnlinePlayers());
        // Shuffling varies which players are served first when the global cap is reached
        // mid-cycle.
        Collections.shuffle(players);

        for (Player p : players) {
            if (targets.size() >= Settings.maxTargetsGlobal) return;
            if (p.getGameMode() == GameMode.SPECTATOR || p.isDead()) continue;

            List<RegionKey> regions = RegionRegistry.regionsAt(p.getLocation());
            if (regions.isEmpty()) continue;

            int near = countNear(p.getLocation(), Settings.nearbyPlayerRadius);
            // With spawnPerCheck 2, maxTargetsNearPlayer 5 and 4 targets near, this gives 1; it is
            // zero or negative when enough targets are already near.
            int toSpawn = Math.min(Settings.spawnPerCheck, Settings.maxTargetsNearPlayer - near);
            // Six attempts per wanted target; a non-positive toSpawn gives no attempts, so the
            // loop is skipped.
            int attempts = toSpawn * 6;

            while (toSpawn > 0 && attempts-- > 0 && targets.size() < Settings.maxTargetsGlobal) {
                RegionKey region = regions.get(ThreadLocalRandom.current().nextInt(regions.size()));

                // Whole-world zones use the per-world cap, and others the per-region cap.
                int zoneCap = region.isWholeWorld() ? Settings.maxTargetsPerWorld
                        : Settings.maxTargetsPerRegion;
                // Skipping still uses up an attempt, since attempts is decremented in the loop
                // condition.
                if (perRegion.getOrDefault(region, 0) >= zoneCap) continue;

                Vector pos = findSpawnPoint(p, region, Settings.minDistanceFromPlayer,
                        Settings.nearbyPlayerRadius);
                if (pos == null) continue;

                Map<Long, Integer> chunks = perChunk
                        .computeIfAbsent(p.getWorld().getName(), k -> new HashMap<>());
                // Block to chunk coordinate by shifting out 16 blocks, e.g. x = -1 gives chunk -1.
                long ck = InsectTarget.chunkKey(pos.getBlockX() >> 4, pos.getBlockZ() >> 4);
                if (chunks.getOrDefault(ck, 0) >= Settings.maxTargetsPerChunk) continue;

                InsectTarget spawned = spawn(region, p.getWorld(), pos);
                if (spawned != null) {
                    perRegion.merge(region, 1, Integer::sum);
                    chunks.merge(ck, 1, Integer::sum);
                    toSpawn--;
                }
            }
        }
    }

    /**
     * Ignores spawnEnabled and every cap, and tries up to 40 times at 2 to 6 blocks from the
     * player, cycling through the regions in order. It returns null if no spot is found.
     */
    public static InsectTarget spawnTest(Player p) {
        List<RegionKey> regions = RegionRegistry.regionsAt(p.getLocation());
        if (regions.isEmpty()) return null;
        for (int i = 0; i < 40; i++) {
            RegionKey region = regions.get(i % regions.size());
            Vector pos = findSpawnPoint(p, region, 2.0, 6.0);
            if (pos != null) return spawn(region, p.getWorld(), pos);
        }
        return null;
    }

    /**
     * Counts targets in the same world within radius, comparing squared distances.
     */
    private static int countNear(Location loc, double radius) {
        double r2 = radius * radius;
        int count = 0;
        for (InsectTarget t : targets) {
            if (t.getWorld().equals(loc.getWorld())
                    && t.getCenter().distanceSquared(loc.toVector()) <= r2) {
                count++;
            }
        }
        return count;
    }

    /**
     * Picks a random column at minDist to maxDist from the player and scans down from 4 blocks
     * above the player to 8 below for ground with two open blocks over it.
     */
    private static Vector findSpawnPoint(Player p, RegionKey region,
                                         double minDist, double maxDist) {
        ThreadLocalRandom rnd = ThreadLocalRandom.current();
        Location pl = p.getLocation();
        World world = pl.getWorld();

        double angle = rnd.nextDouble(2 * Math.PI);
        // Math.max keeps the bound positive when maxDist is not above minDist, because
        // nextDouble(bound) requires a positive bound; with 2 and 6, dist falls in [2, 6).
        double dist = minDist + rnd.nextDouble(Math.max(0.01, maxDist - minDist));
        int x = (int) Math.floor(pl.getX() + Math.cos(angle) * dist);
        int z = (int) Math.floor(pl.getZ() + Math.sin(angle) * dist);
        // An unloaded chunk fails this attempt rather than being loaded.
        if (!world.isChunkLoaded(x >> 4, z >> 4)) return null;

        // Capping at maxHeight - 3 keeps ground + 2 inside the world.
        int top = Math.min(world.getMaxHeight() - 3, pl.getBlockY() + 4);
        int bottom = Math.max(world.getMinHeight(), pl.getBlockY() - 8);
        // Only the first ground found from the top is used; a later failed check returns null
        // instead of trying lower.
        for (int y = top; y >= bottom; y--) {
            Block ground = world.getBlockAt(x, y, z);
            if (!isValidGround(ground)) continue;
            Block above1 = ground.getRelative(0, 1, 0);
            Block above2 = ground.getRelative(0, 2, 0);
            if (!isOpen(above1) || !isOpen(above2)) continue;

            // Hover height lies in [heightMin, heightMax), so ground at y 64 with height 0.5 gives
            // a center at 65.5.
            double height = Settings.heightMin
                    + rnd.nextDouble() * (Settings.heightMax - Settings.heightMin);
            Vector center = new Vector(x + 0.5, y + 1 + height, z + 0.5);

            // When the hover height reaches 2 or more, the center is above the two blocks checked,
            // so its own block is checked here.
            Block centerBlock = world.getBlockAt(center.getBlockX(), center.getBlockY(), center.getBlockZ());
            if (!isOpen(centerBlock)) return null;

            if (!isPositionValid(region, world, center)) return null;
            return center;
        }
        return null;
    }

    /**
     * Water and lava count as ground unless their exclude flag is set; any other block must be
     * solid.
     */
    private static boolean isValidGround(Block b) {
        Material type = b.getType();
        if (type == Material.WATER) return !Settings.excludeWater;
        if (type == Material.LAVA) return !Settings.excludeLava;
        return type.isSolid();
    }

    private static boolean isOpen(Block b) {
        return b.isPassable() && !b.isLiquid();
    }

    /**
     * Requires a registered region and a loaded chunk. For regions other than whole-world ones,
     * the center and points half a hitbox height below and above it must all lie inside, e.g. ±0.3
     * for height 0.6.
     */
    private static boolean isPositionValid(RegionKey region, World world, Vector center) {
        if (!RegionRegistry.isRegistered(region)) return false;
        double half = Settings.hitboxHeight / 2.0;
        Location c = center.toLocation(world);
        if (!world.isChunkLoaded(c.getBlockX() >> 4, c.getBlockZ() >> 4)) return false;

        if (region.isWholeWorld()) {
            return RegionRegistry.contains(region, c);
        }
        return RegionRegistry.contains(region, c)
                && RegionRegistry.contains(region, c.clone().add(0, -half, 0))
                && RegionRegistry.contains(region, c.clone().add(0, half, 0));
    }

    /**
     * Gives the target a random horizontal unit heading and a random starting phase.
     */
    private static InsectTarget spawn(RegionKey region, World world, Vector center) {
        ThreadLocalRandom rnd = ThreadLocalRandom.current();
        double a = rnd.nextDouble(2 * Math.PI);
        InsectTarget t = new InsectTarget(region, world, center,
                new Vector(Math.cos(a), 0, Math.sin(a)),
                rnd.nextDouble(2 * Math.PI));

        // The entity is placed half a hitbox height below the center, so its box spans the center.
        Location loc = center.toLocation(world).subtract(0, Settings.hitboxHeight / 2.0, 0);
        Interaction e;
        // Any exception while spawning or configuring logs a warning and returns null, and nothing
        // is registered.
        try {
            e = world.spawn(loc, Interaction.class);
            e.setInteractionWidth(Settings.hitboxWidth);
            e.setInteractionHeight(Settings.hitboxHeight);
            e.setResponsive(false);
            e.setPersistent(false);
            e.setInvulnerable(true);
            e.setSilent(true);
            e.setGravity(false);
            e.getPersistentDataContainer().set(MARKER, PersistentDataType.BYTE, (byte) 1);
        } catch (Exception ex) {
            DPInsectCollection.plugin.getLogger().warning(
                    Lang.get("log_target_spawn_failed", ex.getMessage()));
            return null;
        }

        // Registered only after the entity is fully set up.
        t.setEntity(e);
        targets.add(t);
        byEntity.put(e.getUniqueId(), t);
        return t;
    }

    /**
     * Removes expired, invalid or abandoned targets, moves the others, and shows particles to
     * players within view distance.
     */
    private static void updateCycle() {
        if (targets.isEmpty()) return;
        long now = System.currentTimeMillis();

        // Keeps targets alive up to 1.5 times the spawn radius, e.g. 16 gives 24, so one does not
        // vanish as soon as a player steps past spawn range.
        double keepRadius = Settings.nearbyPlayerRadius * 1.5;
        double keep2 = keepRadius * keepRadius;
        double view2 = Settings.viewDistance * Settings.viewDistance;

        for (InsectTarget t : new ArrayList<>(targets)) {
            Interaction e = t.getEntity();
            if (e == null || !e.isValid()
                    || now - t.getSpawnedAt() > Settings.targetLifetimeMs) {
                remove(t);
                continue;
            }

            List<Player> viewers = new ArrayList<>();
            boolean anyNear = false;
            // Only players in the target's world count toward keeping it or seeing it.
            for (Player p : t.getWorld().getPlayers()) {
                double d2 = p.getLocation().toVector().distanceSquared(t.getCenter());
                if (d2 <= keep2) anyNear = true;
                if (d2 <= view2) viewers.add(p);
            }
            if (!anyNear) {
                remove(t);
                continue;
            }

            if (!move(t)) {
                remove(t);
                continue;
            }

            if (!viewers.isEmpty()) drawParticles(t, viewers);
        }
    }

    /**
     * Drifts the base within the wander area, then adds bob and sway to get the shown center. It
     * returns false only when the base is no longer valid.
     */
    private static boolean move(InsectTarget t) {
        if (!isPositionValid(t.getRegion(), t.getWorld(), t.getBase())) return false;
        ThreadLocalRandom rnd = ThreadLocalRandom.current();
        int ticks = Settings.updateIntervalTicks;
        // Per-tick speed times ticks per update, e.g. 0.05 × 4 = 0.2 blocks.
        double step = Settings.driftSpeed * ticks;

        if (step > 0) {
            // Turns the heading by up to ±0.35 radians each update.
            Vector dir = t.getDirection().clone().rotateAroundY(rnd.nextDouble(-0.35, 0.35));
            Vector next = null;
            // Up to three tries; each failure reverses the heading and turns it by up to ±1
            // radian.
            for (int i = 0; i < 3 && next == null; i++) {
                Vector candidate = t.getBase().clone().add(dir.clone().multiply(step));
                // Vertical jitter of up to ±0.02 blocks per tick, checked against the anchor in
                // canMoveTo.
                candidate.setY(t.getBase().getY() + rnd.nextDouble(-0.02, 0.02) * ticks);
                if (canMoveTo(t, candidate)) {
                    next = candidate;
                } else {
                    dir = dir.multiply(-1).rotateAroundY(rnd.nextDouble(-1.0, 1.0));
                }
            }
            // The turned heading is kept even when no move was found, so the next update starts
            // from it.
            t.setDirection(dir.normalize());
            if (next != null) t.setBase(next);
        }

        // Phase advances 0.09 radians per tick.
        t.setPhase(t.getPhase() + 0.09 * ticks);
        Vector center = t.getBase().clone();
        if (Settings.floatEnabled) {
            // Side is perpendicular to the heading in the horizontal plane, swaying 0.12 blocks at
            // 1.7 times the bob rate.
            Vector side = new Vector(-t.getDirection().getZ(), 0, t.getDirection().getX())
                    .multiply(0.12 * Math.sin(t.getPhase() * 1.7));
            center.add(side).add(new Vector(0, Settings.floatAmplitude * Math.sin(t.getPhase()), 0));

            // If the bobbed point leaves the region or is blocked, the plain base is shown
            // instead.
            if (!isPositionValid(t.getRegion(), t.getWorld(), center)
                    || !isOpenAt(t.getWorld(), center)) {
                center = t.getBase().clone();
            }
        }

        t.setCenter(center);
        Location loc = center.toLocation(t.getWorld())
                .subtract(0, Settings.hitboxHeight / 2.0, 0);
        t.getEntity().teleport(loc);
        return true;
    }

    /**
     * A step is allowed only within wanderRadius of the anchor horizontally and 1 block
     * vertically, into an open block inside the region.
     */
    private static boolean canMoveTo(InsectTarget t, Vector candidate) {
        Vector flat = candidate.clone().setY(0);
        Vector anchorFlat = t.getAnchor().clone().setY(0);
        if (flat.distanceSquared(anchorFlat) > Settings.wanderRadius * Settings.wanderRadius) {
            return false;
        }
        if (Math.abs(candidate.getY() - t.getAnchor().getY()) > 1.0) return false;
        return isOpenAt(t.getWorld(), candidate) && isPositionValid(t.getRegion(), t.getWorld(), candidate);
    }

    private static boolean isOpenAt(World world, Vector v) {
        // An unloaded chunk counts as not open.
        if (!world.isChunkLoaded(v.getBlockX() >> 4, v.getBlockZ() >> 4)) return false;
        return isOpen(world.getBlockAt(v.getBlockX(), v.getBlockY(), v.getBlockZ()));
    }

    /**
     * Sparkle and glow are rolled once per call, so all viewers see the same effects. Sparkle
     * needs a dust particle and adds 2 to 4 extra particles.
     */
    private static void drawParticles(InsectTarget t, List<Player> viewers) {
        ThreadLocalRandom rnd = ThreadLocalRandom.current();
        Location c = t.getCenterLocation();
        boolean dust = Settings.isDust(Settings.particle);
        boolean sparkle = Settings.sparkleEnabled && rnd.nextDouble() < Settings.sparkleChance;
        int sparkleCount = 2 + rnd.nextInt(3);
        boolean glow = Settings.glowEnabled && rnd.nextDouble() < Settings.glowChance;
        for (Player p : viewers) {
            if (dust) {
                p.spawnParticle(Settings.particle, c, Settings.particleCount,
                        0.06, 0.06, 0.06, 0, Settings.dustOptions);
                if (sparkle) {
                    p.spawnParticle(Settings.particle, c, sparkleCount,
                            0.25, 0.20, 0.25, 0, Settings.sparkleOptions);
                }
            } else {
                p.spawnParticle(Settings.particle, c, Settings.particleCount,
                        0.06, 0.06, 0.06, 0);
            }
            if (glow) {
                p.spawnParticle(Settings.glowParticle, c, 1, 0.1, 0.1, 0.1, 0);
            }
        }
    }
}
