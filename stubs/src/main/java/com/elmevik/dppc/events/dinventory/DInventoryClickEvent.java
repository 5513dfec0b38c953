// Stand-in for the core library's DInventoryClickEvent: a click while a DInventory is the top inventory; its cancel is the click's.
package com.elmevik.dppc.events.dinventory;

import com.elmevik.dppc.api.inventory.DInventory;

import org.bukkit.entity.HumanEntity;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

public class DInventoryClickEvent extends Event implements Cancellable {
    private static final HandlerList handlers = new HandlerList();
    private final InventoryClickEvent click;
    private final DInventory inventory;

    public DInventoryClickEvent(InventoryClickEvent click, DInventory inventory) {
        this.click = click;
        this.inventory = inventory;
    }

    public DInventory getDInventory() {
        return inventory;
    }

    public HumanEntity getWhoClicked() {
        return click.getWhoClicked();
    }

    public ItemStack getCurrentItem() {
        return click.getCurrentItem();
    }

    public Inventory getClickedInventory() {
        return click.getClickedInventory();
    }

    public ClickType getClick() {
        return click.getClick();
    }

    @Override
    public boolean isCancelled() {
        return click.isCancelled();
    }

    @Override
    public void setCancelled(boolean cancel) {
        click.setCancelled(cancel);
    }

    @Override
    public HandlerList getHandlers() {
        return handlers;
    }

    public static HandlerList getHandlerList() {
        return handlers;
    }
}
