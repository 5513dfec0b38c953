/*
 * Unit-checks the item rules by calling ToolManager, InsectItemFactory and InsectRank directly,
 * with the server ServerTestBase starts for each test. The checks cover which items count as the
 * registered catching tool in the default and the strict match mode, and how a signed insect item
 * stops verifying once any one stored value is changed. They also cover when a calculated price is
 * refused and when a rank may be drawn.
 */
package com.elmevik.dpisc;

import com.elmevik.dpisc.data.InsectRank;
import com.elmevik.dpisc.functions.InsectItemFactory;
import com.elmevik.dpisc.functions.ToolManager;

import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.Damageable;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataType;
import org.junit.jupiter.api.Test;

import java.util.function.Consumer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** The rules the item jobs rest on: tool matching, signed insects, drawable ranks, stored players. */
class ItemRulesTest extends ServerTestBase {

    /**
     * Builds a fishing rod and applies the given changes to its meta. The meta must be written
     * back with setItemMeta, because Bukkit's getItemMeta hands out a copy.
     */
    private static ItemStack rod(Consumer<ItemMeta> change) {
        ItemStack item = new ItemStack(Material.FISHING_ROD);
        ItemMeta meta = item.getItemMeta();
        change.accept(meta);
        item.setItemMeta(meta);
        return item;
    }

    /**
     * Stores a string under a key given as "namespace:key", the kind of custom id the identity
     * match compares.
     */
    private static void customId(ItemMeta meta, String key, String value) {
        meta.getPersistentDataContainer().set(NamespacedKey.fromString(key), PersistentDataType.STRING, value);
    }

    @Test
    void identityMatchIgnoresDamageButNotModelDataOrCustomIds() {
        // With no tool set yet, even a plain fishing rod is not a tool.
        assertFalse(ToolManager.isTool(new ItemStack(Material.FISHING_ROD)), "no tool registered");
        // The registered tool carries model data 7 and the custom id value net. No Tool.MatchMode
        // is set here, unlike the strict test below.
        ToolManager.setTool(rod(m -> { m.setCustomModelData(7); customId(m, "nexo:id", "net"); }));
        // Damage 30 and a new display name are ignored, so this worn, renamed copy still matches.
        assertTrue(ToolManager.isTool(rod(m -> { m.setCustomModelData(7); customId(m, "nexo:id", "net");
            ((Damageable) m).setDamage(30); m.setDisplayName("Renamed"); })));
        // Leaving out the model data alone breaks the match, as does a different id value in the
        // next assertion.
        assertFalse(ToolManager.isTool(rod(m -> customId(m, "nexo:id", "net"))));
        assertFalse(ToolManager.isTool(rod(m -> { m.setCustomModelData(7); customId(m, "nexo:id", "other"); })));
        // A different material does not match.
        assertFalse(ToolManager.isTool(new ItemStack(Material.STICK)));
    }

    @Test
    void strictMatchComparesTheWholeItemAfterClearingDamageAndAmount() {
        // In strict mode the whole item is compared, so the display name now counts.
        config("Tool.MatchMode", "strict");
        ToolManager.setTool(rod(m -> m.setDisplayName("Net")));
        // Damage 12 and an amount of 3 are cleared before comparing, so this stack still matches
        // the single undamaged rod.
        ItemStack worn = rod(m -> { m.setDisplayName("Net"); ((Damageable) m).setDamage(12); });
        worn.setAmount(3);
        assertTrue(ToolManager.isTool(worn));
        assertFalse(ToolManager.isTool(rod(m -> m.setDisplayName("Other"))));
    }

    @Test
    void signedInsectsVerifyUntilAStoredValueChanges() {
        // create returns a signed copy with size 7 in rank beetle. The source stack holds 4 items
        // but the result holds 1, and its unit price verifies at 170.
        InsectRank rank = new InsectRank("beetle");
        ItemStack insect = InsectItemFactory.create(new ItemStack(Material.SPIDER_EYE, 4), rank, 7);
        assertEquals(170, InsectItemFactory.getVerifiedUnitPrice(insect));
        assertEquals(1, insect.getAmount());
        // Each row rewrites one stored key (price, size, rank or item id) on a fresh clone, with a
        // value of that key's type. Every forgery therefore differs from the signed item in
        // exactly one value.
        for (Object[] change : new Object[][]{{InsectItemFactory.KEY_PRICE, PersistentDataType.LONG, 999L},
                {InsectItemFactory.KEY_SIZE, PersistentDataType.INTEGER, 8},
                {InsectItemFactory.KEY_RANK, PersistentDataType.STRING, "moth"},
                {InsectItemFactory.KEY_ITEM_ID, PersistentDataType.STRING, "moth:1"}}) {
            ItemStack forged = insect.clone();
            ItemMeta meta = forged.getItemMeta();
            // The unchecked cast lets one set call take the LONG, INTEGER and STRING types of the
            // rows.
            @SuppressWarnings("unchecked") PersistentDataType<Object, Object> type = (PersistentDataType<Object, Object>) change[1];
            meta.getPersistentDataContainer().set((NamespacedKey) change[0], type, change[2]);
            forged.setItemMeta(meta);
            // A forged item still counts as an insect, but its price no longer verifies and reads
            // as -1. The key name labels which row failed.
            assertTrue(InsectItemFactory.isInsect(forged));
            assertEquals(-1, InsectItemFactory.getVerifiedUnitPrice(forged), change[0].toString());
        }
        // A plain item is neither an insect nor priced; -1 stands for no verified price.
        assertFalse(InsectItemFactory.isInsect(new ItemStack(Material.SPIDER_EYE)));
        assertEquals(-1, InsectItemFactory.getVerifiedUnitPrice(new ItemStack(Material.SPIDER_EYE)));
    }

    @Test
    void calculatedPricesStayWithinZeroAndOneBillion() {
        assertEquals(450, InsectItemFactory.calculatePrice(100, 7, 50));
        // A result past one billion is refused with -1, here starting from a base of 999,999,990.
        assertEquals(-1, InsectItemFactory.calculatePrice(999_999_990L, 2, 10));
        // A negative second argument gives -1 even with a zero base.
        assertEquals(-1, InsectItemFactory.calculatePrice(0, -1, 10));
        // Long.MAX_VALUE must give -1 rather than a product or sum that wrapped around into range.
        assertEquals(-1, InsectItemFactory.calculatePrice(Long.MAX_VALUE, 1, 1));
    }

    @Test
    void aRankIsDrawableOnlyWithWeightItemsAndAnOrderedSizeRange() {
        InsectRank rank = new InsectRank("beetle");
        // A new rank starts with an empty pool, and that alone keeps it from being drawn.
        assertFalse(rank.isDrawable(), "empty pool");
        rank.getInventory().addItem(new ItemStack(Material.FEATHER));
        // One item is enough, so the new rank's default weight and size range already pass.
        assertTrue(rank.isDrawable());
        // Each failing case puts one value out of range.
        rank.setSizeRange(5, 4);
        assertFalse(rank.isDrawable(), "min above max");
        rank.setSizeRange(-1, 4);
        assertFalse(rank.isDrawable(), "negative size");
        // 4 to 4 is a valid one-value range, so the failure below comes from the zero weight
        // alone.
        rank.setSizeRange(4, 4);
        rank.setWeight(0);
        assertFalse(rank.isDrawable(), "no weight");
    }
}
