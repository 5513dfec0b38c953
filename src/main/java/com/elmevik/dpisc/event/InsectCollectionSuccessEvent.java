/*
 * A Bukkit player event carrying the item, rank name and size of a successful insect collection.
 */
package com.elmevik.dpisc.event;

import org.bukkit.entity.Player;
import org.bukkit.event.HandlerList;
import org.bukkit.event.player.PlayerEvent;
import org.bukkit.inventory.ItemStack;

public class InsectCollectionSuccessEvent extends PlayerEvent {
    /**
     * Bukkit needs the static handler list and the static getHandlerList to register listeners for
     * a custom event.
     */
    private static final HandlerList handlers = new HandlerList();
    private final ItemStack item;
    private final String rank;
    private final int size;

    public InsectCollectionSuccessEvent(Player who, ItemStack item, String rank, int size) {
        super(who);
        this.item = item;
        this.rank = rank;
        this.size = size;
    }

    public ItemStack getItem() {
        return item;
    }

    public String getRank() {
        return rank;
    }

    public int getSize() {
        return size;
    }

    @Override
    public HandlerList getHandlers() {
        return handlers;
    }

    public static HandlerList getHandlerList() {
        return handlers;
    }
}
