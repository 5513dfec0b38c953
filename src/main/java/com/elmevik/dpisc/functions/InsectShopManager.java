/*
 * Runs a 45-slot selling GUI with channel 2. Its page-tool row holds nine gray panes with a sell
 * button in slot 4 showing the running total. moveItem shifts a clicked stack between the player
 * and the display and then refreshes the total. Prices come from
 * InsectItemFactory.getVerifiedUnitPrice, where a negative value means not sellable, and sums use
 * exact arithmetic. sellItems and sellAll clear items only after pay confirms that the balance
 * rose. returnItems hands display items back through InsectRewardManager.give.
 */
package com.elmevik.dpisc.functions;

import com.elmevik.dpisc.DPInsectCollection;
import com.elmevik.dppc.api.essentials.MoneyAPI;
import com.elmevik.dppc.api.inventory.DInventory;
import com.elmevik.dppc.utils.NBT;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.inventory.meta.ItemMeta;

/**
 * 곤충 상점 — 플레이어 인벤토리 ↔ GUI 양방향 이동 + 판매.
 */
public final class InsectShopManager {
    public static final int CHANNEL_SHOP = 2;
    public static final String SELL_BUTTON_TAG = "dpisc_sell";
    private static final int SELL_BUTTON_SLOT = 4;

    private InsectShopManager() {}

    public static void open(Player p) {
        DInventory inv = new DInventory(Lang.get("shop_title"), 45, true, false, DPInsectCollection.plugin);
        inv.setChannel(CHANNEL_SHOP);
        ItemStack[] tools = new ItemStack[9];
        ItemStack pane = new ItemStack(Material.GRAY_STAINED_GLASS_PANE);
        ItemMeta pm = pane.getItemMeta();
        pm.setDisplayName("§f");
        pm.addItemFlags(ItemFlag.HIDE_ATTRIBUTES);
        pane.setItemMeta(pm);
        pane = NBT.setStringTag(pane, "dppc_clickcancel", "true");
        // All nine slots share the same pane instance; slot 4 is replaced right after.
        Arrays.fill(tools, pane);
        // The button starts at 0 because the display is empty when it opens; updatePriceInfo
        // rebuilds it later.
        tools[SELL_BUTTON_SLOT] = buildSellButton(0);
        inv.setPageTools(tools);
        inv.update();
        inv.openInventory(p);
    }

    private static ItemStack buildSellButton(long total) {
        ItemStack button = new ItemStack(Material.LIME_WOOL);
        ItemMeta meta = button.getItemMeta();
        meta.setDisplayName(Lang.get("shop_button_name"));
        meta.setLore(Arrays.asList(
                Lang.get("shop_button_total", InsectItemFactory.formatMoney(total)),
                "",
                Lang.get("shop_button_left"),
                Lang.get("shop_button_shift_right")));
        meta.addItemFlags(ItemFlag.HIDE_ATTRIBUTES);
        button.setItemMeta(meta);
        // The tag value marks this stack as the sell button, so it can be recognised by tag.
        return NBT.setStringTag(button, SELL_BUTTON_TAG, "true");
    }

    /**
     * 클릭한 아이템을 반대편 인벤토리로 옮긴다.
     * fromPlayerInventory면 진열창으로, 아니면 플레이어 인벤토리로 addItem하고, 들어가지 못한 수량을 clicked에 남긴다.
     */
    public static void moveItem(Player p, DInventory inv, ItemStack clicked, boolean fromPlayerInventory) {
        Map<Integer, ItemStack> leftover = fromPlayerInventory
                ? inv.addItem(clicked.clone())
                : p.getInventory().addItem(clicked.clone());
        // The leftover amounts are summed into the clicked stack. If 64 are clicked and 40 fit,
        // clicked becomes 24; if all fit, it becomes 0.
        int remain = leftover.values().stream().mapToInt(ItemStack::getAmount).sum();
        clicked.setAmount(remain);
        updatePriceInfo(inv);
    }

    /** 검증된 곤충 아이템만 합산한다. 합계가 long 범위를 넘으면 ArithmeticException */
    private static long sumPrice(List<ItemStack> items) {
        long total = 0;
        for (ItemStack item : items) {
            long unit = InsectItemFactory.getVerifiedUnitPrice(item);
            // Unverified items are skipped here. They add nothing to the total and stay in the
            // display after a sale.
            if (unit < 0) continue;
            // multiplyExact and addExact throw on overflow. For example, a unit of 1500 with an
            // amount of 3 adds 4500.
            total = Math.addExact(total, Math.multiplyExact(unit, item.getAmount()));
        }
        return total;
    }

    /** 변경분을 확정한 뒤 판매 버튼의 합계 금액을 갱신한다. 오버플로면 0원으로 표시 */
    public static void updatePriceInfo(DInventory inv) {
        inv.applyChanges();
        long total;
        try {
            total = sumPrice(inv.getAllPageItems());
        } catch (ArithmeticException e) {
            // -1 marks an overflow, and Math.max then shows it as 0 on the button.
            total = -1;
        }
        inv.setPageTool(SELL_BUTTON_SLOT, buildSellButton(Math.max(0, total)));
        inv.update();
    }

    /** @return 지급 성공 여부. 지급 후 잔액이 실제로 늘었을 때만 성공으로 본다 */
    private static boolean pay(Player p, long amount) {
        if (!MoneyAPI.isEnabled()) {
            Lang.send(p, "shop_no_economy");
            return false;
        }
        try {
            BigDecimal before = MoneyAPI.getMoney(p);
            MoneyAPI.addMoney(p, BigDecimal.valueOf(amount));
            BigDecimal after = MoneyAPI.getMoney(p);
            // Success requires a non-null balance before and after with after strictly larger. A
            // silent no-op deposit therefore counts as failure.
            if (before != null && after != null && after.compareTo(before) > 0) {
                return true;
            }
            DPInsectCollection.plugin.getLogger().severe(Lang.get("log_shop_pay_unverified", p.getName(), amount));
        } catch (Exception e) {
            // Any exception from the economy call is logged, and the player gets the same failure
            // message as an unverified payment.
            DPInsectCollection.plugin.getLogger().severe(Lang.get("log_shop_pay_failed", p.getName(), e));
        }
        Lang.send(p, "shop_pay_failed");
        return false;
    }

    /** 진열창의 검증된 곤충 아이템을 판매 — 지급에 성공한 경우에만 진열창을 비운다 */
    public static void sellItems(Player p, DInventory inv) {
        inv.applyChanges();
        long total;
        try {
            total = sumPrice(inv.getAllPageItems());
        } catch (ArithmeticException e) {
            Lang.send(p, "shop_total_too_large");
            return;
        }
        if (total <= 0) { Lang.send(p, "shop_nothing_to_sell"); return; }
        if (!pay(p, total)) return;
        // Only stacks with a verified price are cleared, which matches exactly what sumPrice
        // counted.
        inv.applyAllItemChanges(pis -> {
            if (pis.getItem() != null
                    && InsectItemFactory.getVerifiedUnitPrice(pis.getItem()) >= 0) pis.setItem(null);
            return pis;
        });
        inv.update();
        // This recomputes the button, which normally drops to 0 because only unverified items
        // remain.
        updatePriceInfo(inv);
        Lang.send(p, "shop_sold_gui", InsectItemFactory.formatMoney(total));
    }

    /** 진열창이 아닌 플레이어 인벤토리 저장 칸 전체에서 곤충 아이템을 판매 */
    public static void sellAll(Player p) {
        PlayerInventory pinv = p.getInventory();
        ItemStack[] contents = pinv.getStorageContents();
        // The indexes of the priced slots are kept so that only those slots are cleared once
        // payment succeeds.
        List<Integer> slots = new ArrayList<>();
        long total = 0;
        try {
            for (int i = 0; i < contents.length; i++) {
                ItemStack item = contents[i];
                long unit = InsectItemFactory.getVerifiedUnitPrice(item);
                if (unit < 0) continue;
                total = Math.addExact(total, Math.multiplyExact(unit, item.getAmount()));
                slots.add(i);
            }
        } catch (ArithmeticException e) {
            Lang.send(p, "shop_total_too_large");
            return;
        }
        if (total <= 0) { Lang.send(p, "shop_nothing_to_sell"); return; }
        if (!pay(p, total)) return;
        // Clearing happens after pay returns true; on failure the inventory is left untouched.
        for (int slot : slots) pinv.setItem(slot, null);
        Lang.send(p, "shop_sold_inventory", InsectItemFactory.formatMoney(total));
    }

    /** 진열창 정리 — 올라와 있던 아이템을 플레이어에게 돌려주고(넘치면 보관함) 진열창을 비운다 */
    public static void returnItems(Player p, DInventory inv) {
        inv.applyChanges();
        for (ItemStack item : inv.getAllPageItems()) {
            // Empty and air slots are skipped so give never receives one.
            if (item == null || item.getType().isAir()) continue;
            // Anything that does not fit goes to the player's pending storage instead of being
            // lost.
            InsectRewardManager.give(p, item);
        }
        // The display is wiped only after every item has been handed back.
        inv.applyAllItemChanges(pis -> { pis.setItem(null); return pis; });
    }
}
