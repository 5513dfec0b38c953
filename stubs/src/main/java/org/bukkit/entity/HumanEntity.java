// Stand-in for the Bukkit API's HumanEntity: the player-shaped entity that clicks inventories.
package org.bukkit.entity;

import org.bukkit.Location;
import org.bukkit.inventory.InventoryHolder;

import java.util.UUID;

public abstract class HumanEntity extends Entity implements InventoryHolder {
    protected HumanEntity(UUID uniqueId, Location location) {
        super(uniqueId, location);
    }

    public abstract String getName();
}
