// Stand-in for the core library's DInventoryCloseEvent: a DInventory view was closed.
package com.elmevik.dppc.events.dinventory;

import com.elmevik.dppc.api.inventory.DInventory;

import org.bukkit.entity.HumanEntity;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;
import org.bukkit.event.inventory.InventoryCloseEvent;

public class DInventoryCloseEvent extends Event {
    private static final HandlerList handlers = new HandlerList();
    private final InventoryCloseEvent close;
    private final DInventory inventory;

    public DInventoryCloseEvent(InventoryCloseEvent close, DInventory inventory) {
        this.close = close;
        this.inventory = inventory;
    }

    public DInventory getDInventory() {
        return inventory;
    }

    public HumanEntity getPlayer() {
        return close.getPlayer();
    }

    @Override
    public HandlerList getHandlers() {
        return handlers;
    }

    public static HandlerList getHandlerList() {
        return handlers;
    }
}
