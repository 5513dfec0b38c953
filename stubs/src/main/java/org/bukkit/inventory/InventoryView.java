// Stand-in for the Bukkit API's InventoryView: an open top inventory over the player's; raw slots run top first.
package org.bukkit.inventory;

import org.bukkit.entity.HumanEntity;

public class InventoryView {
    private final Inventory top;
    private final Inventory bottom;
    private final HumanEntity player;

    public InventoryView(Inventory top, Inventory bottom, HumanEntity player) {
        this.top = top;
        this.bottom = bottom;
        this.player = player;
    }

    public Inventory getTopInventory() {
        return top;
    }

    public Inventory getBottomInventory() {
        return bottom;
    }

    public HumanEntity getPlayer() {
        return player;
    }

    public String getTitle() {
        return top.getTitle();
    }

    /** The inventory a raw slot belongs to, or null outside both. */
    public Inventory getInventory(int rawSlot) {
        if (rawSlot < 0 || rawSlot >= top.getSize() + bottom.getSize()) return null;
        return rawSlot < top.getSize() ? top : bottom;
    }

    /**
     * This only subtracts the top size, whereas Bukkit also remaps a bottom player inventory,
     * whose raw slots put the hotbar after the storage rows.
     */
    public int convertSlot(int rawSlot) {
        return rawSlot < top.getSize() ? rawSlot : rawSlot - top.getSize();
    }

    public int countSlots() {
        return top.getSize() + bottom.getSize();
    }
}
