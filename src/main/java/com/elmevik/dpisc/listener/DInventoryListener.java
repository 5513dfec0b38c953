/*
 * Sends events from this plugin's custom inventories to the rank and shop managers. When an
 * inventory closes, an edit-items channel has its contents saved through the rank manager, and the
 * shop channel hands its items back through the shop manager. Every click and drag in the shop is
 * cancelled, so a slot changes only when the sell button or InsectShopManager.moveItem acts. Each
 * handler first confirms the inventory belongs to this plugin's handler, then reads its channel.
 */
package com.elmevik.dpisc.listener;

import com.elmevik.dpisc.DPInsectCollection;
import com.elmevik.dpisc.functions.InsectItemFactory;
import com.elmevik.dpisc.functions.InsectRankManager;
import com.elmevik.dpisc.functions.InsectShopManager;
import com.elmevik.dpisc.functions.Lang;
import com.elmevik.dppc.api.inventory.DInventory;
import com.elmevik.dppc.events.dinventory.DInventoryClickEvent;
import com.elmevik.dppc.events.dinventory.DInventoryCloseEvent;
import com.elmevik.dppc.utils.NBT;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.InventoryDragEvent;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;

public class DInventoryListener implements Listener {
    @EventHandler
    public void onClose(DInventoryCloseEvent e) {
        DInventory inv = e.getDInventory();
        // Inventories from other handlers pass through untouched, and so do channels not checked
        // below.
        if (!inv.isValidHandler(DPInsectCollection.plugin)) return;
        Player p = (Player) e.getPlayer();
        if (inv.isValidChannel(InsectRankManager.CHANNEL_EDIT_ITEMS)) {
            //모든아이템 보관함으로 되돌리기
            InsectRankManager.saveItems(p, inv);
        } else if (inv.isValidChannel(InsectShopManager.CHANNEL_SHOP)) {
            //모든아이템 보관함으로 되돌리기
            InsectShopManager.returnItems(p, inv);
        }
    }

    @EventHandler
    public void onClick(DInventoryClickEvent e) {
        DInventory inv = e.getDInventory();
        if (!inv.isValidHandler(DPInsectCollection.plugin)) return;
        if (!inv.isValidChannel(InsectShopManager.CHANNEL_SHOP)) return;//상점Gui가 아니면 리턴
        // Cancelled before any branch, so clicks that are then ignored (empty slots, other click
        // types on the sell button) still leave both inventories unchanged.
        e.setCancelled(true);//상점Gui면 취소
        Player p = (Player) e.getWhoClicked();
        final ItemStack item = e.getCurrentItem();
        // 판매 버튼 클릭
        if (item != null && !item.getType().isAir() && e.getClickedInventory() != null) {
            // On the sell button, shift-right calls sellAll with only the player, while a plain
            // left click sells against this shop inventory; any other click type does nothing but
            // still stops here.
            if (NBT.hasTagKey(item, InsectShopManager.SELL_BUTTON_TAG)) {
                if (e.getClick() == ClickType.SHIFT_RIGHT) {
                    InsectShopManager.sellAll(p);
                } else if (e.getClick() == ClickType.LEFT) {
                    InsectShopManager.sellItems(p, inv);
                }
                return;
            }
        } else {
            // Empty slots, air and clicks outside any inventory end here; this null check is also
            // what lets the next line call getClickedInventory safely.
            return;
        }
        // 플레이어 인벤토리에서 상점으로 (판매 대상 등록) / 상점에서 플레이어 인벤토리로(등록 해제)
        final boolean fromPlayer = e.getClickedInventory().getType() == InventoryType.PLAYER;
        // fromPlayer is true for a click in the bottom player inventory, which registers an item
        // for sale, and false for a click in the shop, which unregisters it; a non-insect clicked
        // in the shop is ignored without a message.
        if (!InsectItemFactory.isInsect(item)) {
            if (fromPlayer) Lang.send(p, "shop_only_insects");
            return;
        }
        // A negative verified price blocks registration, but only on the way in, so an item
        // already in the shop can always be clicked back out.
        if (fromPlayer && InsectItemFactory.getVerifiedUnitPrice(item) < 0) {
            Lang.send(p, "shop_unverified");
            return;
        }
        InsectShopManager.moveItem(p, inv, item, fromPlayer);
    }

    @EventHandler
    public void onDrag(InventoryDragEvent e) {
        InventoryHolder holder = e.getView().getTopInventory().getHolder();
        // Drag events are plain Bukkit ones, so the top inventory's holder is what identifies a
        // DInventory.
        if (!(holder instanceof DInventory inv)) return;
        if (!inv.isValidHandler(DPInsectCollection.plugin)) return;
        if (!inv.isValidChannel(InsectShopManager.CHANNEL_SHOP)) return;
        // Without this a drag could drop items into shop slots and skip the insect and price
        // checks in onClick.
        e.setCancelled(true);
    }
}
