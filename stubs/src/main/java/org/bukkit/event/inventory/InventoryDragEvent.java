// Stand-in for the Bukkit API's InventoryDragEvent: a stack spread over several raw slots.
package org.bukkit.event.inventory;

import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;

import java.util.Map;

/** The server puts the new items in place only when no listener cancelled the drag. */
public class InventoryDragEvent extends Event implements Cancellable {
    private static final HandlerList handlers = new HandlerList();
    private final InventoryView view;
    private boolean cancelled;

    /**
     * newItems is not kept, so there is no getNewItems or getRawSlots as in Bukkit.
     */
    public InventoryDragEvent(InventoryView view, Map<Integer, ItemStack> newItems) {
        this.view = view;
    }

    public InventoryView getView() {
        return view;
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
