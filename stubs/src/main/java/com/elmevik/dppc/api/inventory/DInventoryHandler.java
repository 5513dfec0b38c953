// Stand-in for the core library's own inventory listener: DInventory clicks, closes, click-cancel tags and page turns.
package com.elmevik.dppc.api.inventory;

import com.elmevik.dppc.events.dinventory.DInventoryClickEvent;
import com.elmevik.dppc.events.dinventory.DInventoryCloseEvent;
import com.elmevik.dppc.utils.NBT;

import org.bukkit.Bukkit;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.Plugin;

public class DInventoryHandler implements Listener {
    private final Plugin plugin;

    public DInventoryHandler(Plugin plugin) {
        this.plugin = plugin;
    }

    @EventHandler
    public void onClick(InventoryClickEvent e) {
        if (!(e.getView().getTopInventory().getHolder() instanceof DInventory inv) || !inv.isValidHandler(plugin)) return;
        ItemStack current = e.getCurrentItem();
        if (NBT.hasTagKey(current, "dppc_clickcancel")) e.setCancelled(true);
        Bukkit.getPluginManager().callEvent(new DInventoryClickEvent(e, inv));
        if (e.getClickedInventory() == inv.getInventory() && inv.isPageTool(e.getSlot())) {
            if (NBT.hasTagKey(current, DInventory.PREVIOUS)) inv.turnPage(-1);
            else if (NBT.hasTagKey(current, DInventory.NEXT)) inv.turnPage(1);
        }
    }

    @EventHandler
    public void onClose(InventoryCloseEvent e) {
        if (e.getInventory().getHolder() instanceof DInventory inv && inv.isValidHandler(plugin)) {
            Bukkit.getPluginManager().callEvent(new DInventoryCloseEvent(e, inv));
        }
    }
}
