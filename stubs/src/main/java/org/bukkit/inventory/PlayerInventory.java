// Stand-in for the Bukkit API's PlayerInventory: 36 storage slots, the first nine the hotbar.
package org.bukkit.inventory;

import org.bukkit.Material;
import org.bukkit.event.inventory.InventoryType;

public class PlayerInventory extends Inventory {
    private int heldItemSlot;

    public PlayerInventory(InventoryHolder holder) {
        // Only the 36 storage slots exist here, whereas Bukkit's player inventory also holds
        // armour and off-hand slots.
        super(holder, InventoryType.PLAYER, 36, "Inventory");
    }

    public ItemStack[] getStorageContents() {
        return getContents();
    }

    /** The live held stack, or an air stack when the hand is empty. */
    public ItemStack getItemInMainHand() {
        ItemStack item = getItem(heldItemSlot);
        return item == null ? new ItemStack(Material.AIR, 0) : item;
    }

    public int getHeldItemSlot() {
        return heldItemSlot;
    }

    public void setHeldItemSlot(int slot) {
        if (slot < 0 || slot > 8) throw new IllegalArgumentException("Slot is not on the hotbar: " + slot);
        heldItemSlot = slot;
    }
}
