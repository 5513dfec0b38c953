// Stand-in for the core library's page item entry: one slot of one page of a DInventory.
package com.elmevik.dppc.api.inventory;

import org.bukkit.inventory.ItemStack;

public class PageItemSet {
    private final int page;
    private final int slot;
    private ItemStack item;

    public PageItemSet(int page, int slot, ItemStack item) {
        this.page = page;
        this.slot = slot;
        this.item = item;
    }

    public int getPage() {
        return page;
    }

    public int getSlot() {
        return slot;
    }

    public ItemStack getItem() {
        return item;
    }

    public void setItem(ItemStack item) {
        this.item = item;
    }
}
