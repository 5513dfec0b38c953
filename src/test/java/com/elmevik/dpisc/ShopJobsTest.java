/*
 * Drives the selling menu, the storage claim and the stats as console-run players, checking both
 * the printed messages and the economy balance. Insects are either caught through a real game or
 * built with InsectItemFactory and placed straight into inventories. Forged copies carry a changed
 * price, so their signature fails. The cases are display sales that refuse dirt and forgeries,
 * selling the whole inventory, an oversized total, a disabled or refusing economy, and a claim
 * that stops when the inventory is full.
 */
package com.elmevik.dpisc;

import com.elmevik.dpisc.data.InsectRank;
import com.elmevik.dpisc.functions.InsectItemFactory;
import com.elmevik.dpisc.functions.InsectRewardManager;

import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataType;
import org.junit.jupiter.api.Test;

import java.math.BigDecimal;
import java.util.List;

import standin.Economy;
import standin.StandInServer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** Selling in the shop, claiming storage and the stats, run as players from the console. */
class ShopJobsTest extends ServerTestBase {

    /**
     * Builds a signed insect of size 0 and sets the amount afterwards, because create returns a
     * single item. At size 0 the verified unit price equals the base: 10 reads back as 10, and two
     * at 50 sell for 100.
     */
    private static ItemStack insect(long price, int amount) {
        InsectRank rank = new InsectRank("beetle");
        rank.setBasePrice(price);
        ItemStack item = InsectItemFactory.create(new ItemStack(Material.SPIDER_EYE), rank, 0);
        item.setAmount(amount);
        return item;
    }

    /**
     * Rewrites the stored price of a copy to 5. The copy still counts as an insect but no longer
     * verifies.
     */
    private static ItemStack forged(ItemStack insect) {
        ItemStack copy = insect.clone();
        ItemMeta meta = copy.getItemMeta();
        meta.getPersistentDataContainer().set(InsectItemFactory.KEY_PRICE, PersistentDataType.LONG, 5L);
        copy.setItemMeta(meta);
        return copy;
    }

    private BigDecimal balance(String name) {
        return StandInServer.get().getEconomy().getBalance(player(name).getUniqueId());
    }

    @Test
    void theShopSellsDisplayedInsectsAndReturnsTheRestOnClose() {
        catcher("Ann");
        // Fixing the size range at 1 1 and then at 2 2 makes the two caught insects differ only in
        // size.
        run("dpisc size common 1 1");
        play("Ann", startGame("Ann"));
        run("dpisc size common 2 2");
        play("Ann", startGame("Ann"));
        run("give Ann dirt");
        // Slot 4 gets a forged copy of the insect in slot 1.
        player("Ann").getInventory().setItem(4, forged(player("Ann").getInventory().getItem(1)));
        // The clicks on raw slots 46 to 49 try to put Ann's items on display. The dirt and the
        // forgery are refused with the messages checked below.
        String out = run("as Ann dpisc opensell", "click Ann 46", "click Ann 47", "click Ann 48", "click Ann 49",
                "view Ann", "click Ann 0", "click Ann 40 RIGHT", "drag Ann 48 2 3");
        assertTrue(out.contains("[Ann] [Insects] Only insects can be sold here."), out);
        assertTrue(out.contains("[Ann] [Insects] This insect cannot be verified and cannot be sold."), out);
        // 230 is the total while both caught insects are on display. The later sale of 120, and
        // the 110 insect found back in slot 1, show it is 110 + 120, so one of the later steps
        // took the 110 insect off the display.
        assertTrue(out.contains("40: LIME_WOOL x1 'Sell' lore [Total: 230"), out);
        // A drag across slots 2 and 3 is cancelled outright.
        assertTrue(out.endsWith("Ann dragged over [2, 3]: InventoryDragEvent cancelled"), out);
        // None of the steps so far has paid anything.
        assertEquals(BigDecimal.ZERO, balance("Ann"));
        // The first left click on the button sells the display; the second finds it empty.
        out = run("click Ann 40", "click Ann 40", "view Ann");
        assertTrue(out.contains("[Ann] [Insects] Sold the insects on display for 120.\n"), out);
        assertTrue(out.contains("[Ann] [Insects] There is nothing to sell."), out);
        assertTrue(out.contains("lore [Total: 0"), out);
        assertEquals(new BigDecimal(120), balance("Ann"));
        // After Ann clicks raw slot 46 and closes the menu, the 110 insect is in slot 1 of her
        // inventory.
        out = run("click Ann 46", "close Ann", "inv Ann");
        assertTrue(out.contains("1: SPIDER_EYE x1 lore [, Rank: common, Size: 1 cm, Price: 110]"), out);
        // A shift-right click on the button sells the insects in Ann's inventory instead of the
        // display, and the click itself is cancelled.
        out = run("as Ann dpisc opensell", "click Ann 40 SHIFT_RIGHT");
        assertTrue(out.endsWith("[Ann] [Insects] Sold the insects in your inventory for 110.\n"
                + "Ann clicked raw slot 40 (SHIFT_RIGHT): InventoryClickEvent cancelled"), out);
        // Without dpisc.sell the command itself is refused.
        assertTrue(run("join Bob", "perm Bob dpisc.sell false", "as Bob dpisc opensell")
                .endsWith("[Bob] You do not have permission to use this command."));
    }

    @Test
    void claimGivesBackStoredItemsAsFarAsTheyFit() {
        run("join Ann");
        assertTrue(run("as Ann dpisc claim").endsWith("[Ann] [Insects] Your storage is empty."));
        List<ItemStack> pending = InsectRewardManager.getUser(player("Ann")).getPendingItems();
        // The list from getPendingItems is the user's own storage, so adding to it fills the
        // storage. The final assertion shows that claim removes from this same list.
        pending.addAll(List.of(insect(10, 1), insect(20, 1), insect(30, 1)));
        // 2240 dirt is 35 stacks of 64, which fills all but one of the 36 storage slots, so
        // exactly one stored item fits, in slot 35. Leaving and rejoining triggers the reminder.
        run("give Ann dirt 2240", "quit Ann", "join Ann");
        // The wait lets the reminder that follows the rejoin be printed.
        assertTrue(run("wait 40").endsWith("[Ann] [Insects] You have 3 items in storage. Use /dpisc claim."));
        assertTrue(run("as Ann dpisc stats").endsWith("[Ann] Items in storage: 3"));
        String out = run("as Ann dpisc claim");
        assertTrue(out.endsWith("[Ann] [Insects] Received 1 items from storage.\n[Ann] [Insects] Your inventory is full. 2 items are still in storage."), out);
        assertEquals(10, InsectItemFactory.getVerifiedUnitPrice(player("Ann").getInventory().getItem(35)));
        // Claiming handed out the first item and left the others in the same list, in order.
        assertEquals(List.of(insect(20, 1), insect(30, 1)), pending);
    }

    @Test
    void sellingAllClearsOnlyVerifiedSlotsAndRefusesAnOverflow() {
        // The three dirt take slot 0, so the insects go in slots 2 and 3 beside it.
        run("join Ann", "give Ann dirt 3");
        PlayerInventory inv = player("Ann").getInventory();
        inv.setItem(2, insect(50, 2));
        inv.setItem(3, forged(insect(50, 1)));
        // Only the verified pair in slot 2 is paid, 2 × 50 = 100. The dirt and the forged single
        // in slot 3 stay.
        run("as Ann dpisc opensell", "click Ann 40 SHIFT_RIGHT");
        assertEquals(new BigDecimal(100), balance("Ann"));
        assertNull(inv.getItem(2));
        assertEquals(Material.DIRT, inv.getItem(0).getType());
        assertEquals(1, inv.getItem(3).getAmount());
        // Five stacks of Integer.MAX_VALUE insects at one billion each add up to about 1.07e19,
        // beyond what a long holds. The sale is refused as a whole, so even the last stack keeps
        // its full amount.
        for (int i = 4; i < 9; i++) inv.setItem(i, insect(1_000_000_000L, Integer.MAX_VALUE));
        assertTrue(run("click Ann 40 SHIFT_RIGHT").contains("[Ann] [Insects] The total is too large. Sell fewer items at once."));
        assertEquals(Integer.MAX_VALUE, inv.getItem(8).getAmount());
    }

    @Test
    void aRefusedOrUnverifiedPayoutKeepsTheItems() {
        run("join Ann", "as Ann dpisc opensell");
        player("Ann").getInventory().setItem(0, insect(70, 1));
        // With the economy off the sale is refused, and the insect stays on display in slot 0.
        String out = run("economy off", "click Ann 45", "click Ann 40");
        assertTrue(out.contains("[Ann] [Insects] No economy is available."), out);
        assertTrue(run("view Ann").contains("0: SPIDER_EYE x1"));
        run("economy on");
        // Ann's balance is filled with Economy.MAX_BALANCE, after which the payout cannot be
        // confirmed and the items stay.
        StandInServer.get().getEconomy().deposit(player("Ann").getUniqueId(), Economy.MAX_BALANCE);
        out = run("click Ann 40");
        assertTrue(out.contains("[Ann] [Insects] Payment failed. Your items were kept."), out);
        assertTrue(out.contains("could not be confirmed"), out);
        assertTrue(run("view Ann").contains("0: SPIDER_EYE x1"));
        // After a restart the insect is back in Ann's slot 0 and still verifies at 70, so neither
        // refusal lost or changed it.
        restart();
        run("join Ann");
        assertEquals(70, InsectItemFactory.getVerifiedUnitPrice(player("Ann").getInventory().getItem(0)));
    }
}
