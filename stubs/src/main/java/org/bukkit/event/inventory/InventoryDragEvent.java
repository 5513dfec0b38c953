// Stand-in for the Bukkit API's InventoryDragEvent: a stack spread over several raw slots.
package org.bukkit.event.inventory;

import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;

import java.util.Map;
import java.util.Set;

public class InventoryDragEvent extends Event implements Cancellable {
    private static final HandlerList handlers = new HandlerList();
    private final InventoryView view;
    private final Map<Integer, ItemStack> newItems;
    private boolean cancelled;

    public InventoryDragEvent(InventoryView view, Map<Integer, ItemStack> newItems) {
        this.view = view;
        this.newItems = newItems;
    }

    public InventoryView getView() {
        return view;
    }

    public Map<Integer, ItemStack> getNewItems() {
        return newItems;
    }

    public Set<Integer> getRawSlots() {
        return newItems.keySet();
    }

    @Override
    public boolean isCancelled() {
        return cancelled;
    }

    @Override
    public void setCancelled(boolean cancel) {
        cancelled = cancel;
    }

    @Override
    public HandlerList getHandlers() {
        return handlers;
    }

    public static HandlerList getHandlerList() {
        return handlers;
    }
}
