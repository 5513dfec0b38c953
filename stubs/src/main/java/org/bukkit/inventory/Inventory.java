// Stand-in for the Bukkit API's Inventory: numbered slots of item stacks; a stack whose amount drops to 0 is gone.
package org.bukkit.inventory;

import org.bukkit.event.inventory.InventoryType;

import java.util.HashMap;

/**
 * This is a class with a public constructor, whereas in Bukkit Inventory is an interface and
 * inventories come from the server or Bukkit.createInventory.
 */
public class Inventory {
    private final InventoryHolder holder;
    private final InventoryType type;
    private final String title;
    protected final ItemStack[] slots;

    public Inventory(InventoryHolder holder, InventoryType type, int size, String title) {
        this.holder = holder;
        this.type = type;
        this.slots = new ItemStack[size];
        this.title = title;
    }

    public InventoryHolder getHolder() {
        return holder;
    }

    public InventoryType getType() {
        return type;
    }

    public int getSize() {
        return slots.length;
    }

    /** Stand-in detail: the title a view of this inventory shows. */
    public String getTitle() {
        return title;
    }

    /** The live stack in the slot, or null when the slot is empty. */
    public ItemStack getItem(int index) {
        ItemStack item = slots[index];
        if (item != null && (item.getAmount() <= 0 || item.getType().isAir())) slots[index] = item = null;
        return item;
    }

    public void setItem(int index, ItemStack item) {
        slots[index] = item;
    }

    public ItemStack[] getContents() {
        ItemStack[] copy = new ItemStack[slots.length];
        for (int i = 0; i < slots.length; i++) copy[i] = getItem(i);
        return copy;
    }

    /**
     * Adds the stacks, first onto similar stacks, then into empty slots; returns what did not fit,
     * keyed by the argument's index.
     */
    public HashMap<Integer, ItemStack> addItem(ItemStack... items) {
        HashMap<Integer, ItemStack> leftover = new HashMap<>();
        for (int i = 0; i < items.length; i++) {
            ItemStack item = items[i];
            int left = item.getAmount();
            int max = item.getMaxStackSize();
            for (int s = 0; s < slots.length && left > 0; s++) {
                ItemStack there = getItem(s);
                if (there == null || !there.isSimilar(item) || there.getAmount() >= max) continue;
                int moved = Math.min(left, max - there.getAmount());
                there.setAmount(there.getAmount() + moved);
                left -= moved;
            }
            for (int s = 0; s < slots.length && left > 0; s++) {
                if (getItem(s) != null) continue;
                ItemStack put = item.clone();
                put.setAmount(Math.min(left, max));
                slots[s] = put;
                left -= put.getAmount();
            }
            if (left > 0) {
                ItemStack rest = item.clone();
                rest.setAmount(left);
                leftover.put(i, rest);
            }
        }
        return leftover;
    }
}
