// Stand-in for the core library's page item entry: one slot of one page of a DInventory.
package com.elmevik.dppc.api.inventory;

import org.bukkit.inventory.ItemStack;

public class PageItemSet {
    private ItemStack item;

    public PageItemSet(ItemStack item) {
        this.item = item;
    }

    public ItemStack getItem() {
        return item;
    }

    public void setItem(ItemStack item) {
        this.item = item;
    }
}
