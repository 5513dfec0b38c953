// Stand-in for the Bukkit API's Entity: a live entity with a position, flags and persistent data.
package org.bukkit.entity;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.persistence.PersistentDataContainer;

import java.util.UUID;

public abstract class Entity {
    private final UUID uniqueId;
    private final PersistentDataContainer data = new PersistentDataContainer();
    protected Location location;
    private boolean removed;
    private boolean persistent = true;
    private boolean invulnerable;
    private boolean silent;
    private boolean gravity = true;

    protected Entity(UUID uniqueId, Location location) {
        this.uniqueId = uniqueId;
        this.location = location;
    }

    public UUID getUniqueId() {
        return uniqueId;
    }

    public Location getLocation() {
        return location.clone();
    }

    public World getWorld() {
        return location.getWorld();
    }

    public boolean teleport(Location to) {
        location = to.clone();
        return true;
    }

    /**
     * Fixed at 0.6 wide and 1.8 high here (Interaction overrides both), whereas Bukkit reports the
     * bounding box of each entity's own type.
     */
    public double getWidth() {
        return 0.6;
    }

    public double getHeight() {
        return 1.8;
    }

    public void remove() {
        removed = true;
        location.getWorld().removeEntity(this);
    }

    public boolean isValid() {
        return !removed;
    }

    public PersistentDataContainer getPersistentDataContainer() {
        return data;
    }

    public boolean isPersistent() {
        return persistent;
    }

    public void setPersistent(boolean persistent) {
        this.persistent = persistent;
    }

    public void setInvulnerable(boolean invulnerable) {
        this.invulnerable = invulnerable;
    }

    public void setSilent(boolean silent) {
        this.silent = silent;
    }

    public void setGravity(boolean gravity) {
        this.gravity = gravity;
    }
}
