/*
 * Holds one target's state: its fixed region, world, anchor and spawn time, plus the moving base,
 * heading, phase and shown center that the spawn manager updates each cycle, and the entity that
 * stands for it. The constructor clones the spawn vector so that anchor, base and center can
 * change independently. The removed flag only moves from false to true.
 */
package com.elmevik.dpisc.target;

import com.elmevik.dpisc.region.RegionKey;

import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.entity.Interaction;
import org.bukkit.util.Vector;

public class InsectTarget {

    private final UUID id = UUID.randomUUID();
    private final RegionKey region;
    private final World world;
    /**
     * Anchor is the fixed spawn point that limits wandering; base is the drifting position, and
     * center is base plus bob and sway.
     */
    private final Vector anchor;
    private Vector base;
    private Vector direction;
    private double phase;
    /**
     * Set at construction and compared with the lifetime setting in each update.
     */
    private final long spawnedAt = System.currentTimeMillis();
    private Interaction entity;
    private Vector center;
    private boolean removed;

    public InsectTarget(RegionKey region, World world, Vector spawn, Vector direction, double phase) {
        this.region = region;
        this.world = world;
        this.anchor = spawn.clone();
        this.base = spawn.clone();
        this.center = spawn.clone();
        this.direction = direction;
        this.phase = phase;
    }

    public UUID getId() {
        return id;
    }

    public RegionKey getRegion() {
        return region;
    }

    public World getWorld() {
        return world;
    }

    public Vector getAnchor() {
        return anchor;
    }

    public Vector getBase() {
        return base;
    }

    public void setBase(Vector base) {
        this.base = base;
    }

    public Vector getDirection() {
        return direction;
    }

    public void setDirection(Vector direction) {
        this.direction = direction;
    }

    public double getPhase() {
        return phase;
    }

    public void setPhase(double phase) {
        this.phase = phase;
    }

    public long getSpawnedAt() {
        return spawnedAt;
    }

    public Interaction getEntity() {
        return entity;
    }

    public void setEntity(Interaction entity) {
        this.entity = entity;
    }

    public Vector getCenter() {
        return center;
    }

    public void setCenter(Vector center) {
        this.center = center;
    }

    public Location getCenterLocation() {
        return center.toLocation(world);
    }

    public boolean isRemoved() {
        return removed;
    }

    /**
     * Package-private, so only code in this package can retire a target.
     */
    void markRemoved() {
        this.removed = true;
    }

    /**
     * Uses the current center, so the key changes as the target drifts across chunks.
     */
    public long chunkKey() {
        return chunkKey(center.getBlockX() >> 4, center.getBlockZ() >> 4);
    }

    /**
     * Puts cx in the high 32 bits and cz in the low 32, masked against sign extension; cx 1 and cz
     * -1 give 0x1FFFFFFFF.
     */
    public static long chunkKey(int cx, int cz) {
        return (((long) cx) << 32) ^ (cz & 0xFFFFFFFFL);
    }
}
