// Stand-in for the Bukkit API's World: a flat world (solid up to y 63), its entities and loaded chunks.
package org.bukkit;

import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Interaction;
import org.bukkit.entity.Player;
import org.bukkit.event.world.ChunkUnloadEvent;
import org.bukkit.event.world.EntitiesLoadEvent;
import org.bukkit.util.RayTraceResult;
import org.bukkit.util.Vector;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;

/**
 * Fakes a world of fixed flat terrain, keeping set blocks in a map; the height range -64 to 320
 * and the spawn point are fixed here, whatever the world.
 */
public class World {
    private final String name;
    private final Material surface;
    private final Map<Long, Material> placed = new HashMap<>();
    private final List<Entity> entities = new ArrayList<>();
    private final Set<Long> loadedChunks = new LinkedHashSet<>();

    public World(String name, Material surface) {
        this.name = name;
        this.surface = surface;
    }

    public String getName() {
        return name;
    }

    public int getMinHeight() {
        return -64;
    }

    public int getMaxHeight() {
        return 320;
    }

    public Location getSpawnLocation() {
        return new Location(this, 0.5, 64, 0.5);
    }

    public Block getBlockAt(int x, int y, int z) {
        return new Block(this, x, y, z);
    }

    /** Stand-in detail behind Block.getType: bedrock at the bottom, stone, the surface at y 63. */
    public Material getBlockType(int x, int y, int z) {
        Material m = placed.get(blockKey(x, y, z));
        if (m != null) return m;
        if (y < getMinHeight() || y > 63) return Material.AIR;
        return y == getMinHeight() ? Material.BEDROCK : y == 63 ? surface : Material.STONE;
    }

    /** Stand-in detail behind Block.setType. */
    public void setBlockType(int x, int y, int z, Material type) {
        placed.put(blockKey(x, y, z), type);
    }

    private static long blockKey(int x, int y, int z) {
        return ((long) x & 0x3FFFFFF) << 38 | ((long) z & 0x3FFFFFF) << 12 | (y & 0xFFF);
    }

    private static long chunkKey(int x, int z) {
        return (long) x << 32 | (z & 0xFFFFFFFFL);
    }

    public boolean isChunkLoaded(int x, int z) {
        return loadedChunks.contains(chunkKey(x, z));
    }

    /**
     * Only makes the Chunk object and loads nothing, unlike Bukkit, which loads or generates the
     * chunk.
     */
    public Chunk getChunkAt(int x, int z) {
        return new Chunk(this, x, z);
    }

    public Chunk[] getLoadedChunks() {
        return loadedChunks.stream().map(k -> new Chunk(this, (int) (k >> 32), (int) (long) k))
                .toArray(Chunk[]::new);
    }

    /** Loads the chunk; the persistent entities standing in it are announced by EntitiesLoadEvent. */
    public boolean loadChunk(int x, int z) {
        if (!loadedChunks.add(chunkKey(x, z))) return true;
        List<Entity> inChunk = entitiesIn(x, z);
        if (!inChunk.isEmpty()) Bukkit.getPluginManager().callEvent(new EntitiesLoadEvent(getChunkAt(x, z), inChunk));
        return true;
    }

    /** Fires ChunkUnloadEvent, then drops the non-persistent entities of the chunk as the game does. */
    public boolean unloadChunk(int x, int z) {
        if (!isChunkLoaded(x, z)) return false;
        Bukkit.getPluginManager().callEvent(new ChunkUnloadEvent(getChunkAt(x, z)));
        loadedChunks.remove(chunkKey(x, z));
        for (Entity e : entitiesIn(x, z)) if (!e.isPersistent()) e.remove();
        return true;
    }

    private List<Entity> entitiesIn(int cx, int cz) {
        List<Entity> list = new ArrayList<>();
        for (Entity e : entities) {
            Location l = e.getLocation();
            if (l.getBlockX() >> 4 == cx && l.getBlockZ() >> 4 == cz) list.add(e);
        }
        return list;
    }

    /** Players whose location is in this world. */
    public List<Player> getPlayers() {
        List<Player> list = new ArrayList<>();
        for (Player p : Bukkit.getOnlinePlayers()) if (p.getWorld() == this) list.add(p);
        return list;
    }

    /** The live entities other than players. */
    public List<Entity> getEntities() {
        // Players are left out here, while Bukkit's getEntities includes them.
        return new ArrayList<>(entities);
    }

    public <T extends Entity> Collection<T> getEntitiesByClass(Class<T> cls) {
        List<T> list = new ArrayList<>();
        for (Entity e : entities) if (cls.isInstance(e)) list.add(cls.cast(e));
        return list;
    }

    public <T extends Entity> T spawn(Location location, Class<T> cls) {
        // Only Interaction can be spawned in this stub; Bukkit spawns any spawnable entity class.
        if (cls != Interaction.class) throw new IllegalArgumentException("Cannot spawn " + cls.getSimpleName());
        Location at = location.clone();
        Interaction e = new Interaction(at);
        entities.add(e);
        return cls.cast(e);
    }

    /** Stand-in detail behind Entity.remove. */
    public void removeEntity(Entity e) {
        entities.remove(e);
    }

    /**
     * The first solid block or matching entity along the ray, whichever is nearer. Passable blocks
     * and fluids (the only mode is NEVER) never stop the ray here.
     */
    public RayTraceResult rayTrace(Location start, Vector direction, double maxDistance,
                                   FluidCollisionMode fluidCollisionMode, boolean ignorePassableBlocks,
                                   double raySize, Predicate<Entity> filter) {
        // The fluid mode and ignorePassableBlocks are ignored, so passable blocks never stop the
        // ray, whereas Bukkit stops at blocks such as grass when the flag is false.
        Vector o = start.toVector();
        Vector d = direction.clone().normalize();
        RayTraceResult best = null;
        double bestT = maxDistance;
        List<Entity> candidates = new ArrayList<>(entities);
        candidates.addAll(getPlayers());
        for (Entity e : candidates) {
            if (filter != null && !filter.test(e)) continue;
            Location l = e.getLocation();
            double hw = e.getWidth() / 2 + raySize;
            double t = slab(o, d, l.getX() - hw, l.getY() - raySize, l.getZ() - hw,
                    l.getX() + hw, l.getY() + e.getHeight() + raySize, l.getZ() + hw);
            if (t >= 0 && t <= bestT) {
                bestT = t;
                best = new RayTraceResult(o.clone().add(d.clone().multiply(t)), null, null, e);
            }
        }
        // Blocks are found by sampling every 0.02 along the ray, so the hit point lies up to 0.02
        // inside the block, not on its face as Bukkit reports it.
        for (double t = 0; t <= bestT; t += 0.02) {
            Vector p = o.clone().add(d.clone().multiply(t));
            Block b = getBlockAt(p.getBlockX(), p.getBlockY(), p.getBlockZ());
            if (b.getType().isSolid()) {
                Vector prev = o.clone().add(d.clone().multiply(Math.max(0, t - 0.02)));
                return new RayTraceResult(p, b, face(prev, b), null);
            }
        }
        return best;
    }

    private static BlockFace face(Vector from, Block b) {
        if (from.getBlockY() > b.getY()) return BlockFace.UP;
        if (from.getBlockY() < b.getY()) return BlockFace.DOWN;
        if (from.getBlockX() > b.getX()) return BlockFace.EAST;
        if (from.getBlockX() < b.getX()) return BlockFace.WEST;
        return from.getBlockZ() > b.getZ() ? BlockFace.SOUTH : BlockFace.NORTH;
    }

    /** Distance along the ray to the box, or -1 when it misses. */
    private static double slab(Vector o, Vector d, double x1, double y1, double z1,
                               double x2, double y2, double z2) {
        double[] lo = {x1, y1, z1}, hi = {x2, y2, z2};
        double[] os = {o.getX(), o.getY(), o.getZ()}, ds = {d.getX(), d.getY(), d.getZ()};
        double tMin = 0, tMax = Double.MAX_VALUE;
        for (int i = 0; i < 3; i++) {
            if (Math.abs(ds[i]) < 1e-9) {
                if (os[i] < lo[i] || os[i] > hi[i]) return -1;
                continue;
            }
            double a = (lo[i] - os[i]) / ds[i], b = (hi[i] - os[i]) / ds[i];
            tMin = Math.max(tMin, Math.min(a, b));
            tMax = Math.min(tMax, Math.max(a, b));
            if (tMin > tMax) return -1;
        }
        return tMin;
    }
}
