/*
 * Describes one rank that insects are drawn from: a display name, a base price, a size range, a
 * draw weight and a paged item pool kept in a DInventory. getPoolItems reads the pool from the
 * inventory's pages, and isDrawable combines the pool with the numeric settings to decide whether
 * the rank can be used. serialize writes the scalar settings and then lets the inventory write its
 * contents into the same YAML. deserialize reads them back in the same way.
 */
package com.elmevik.dpisc.data;

import com.elmevik.dpisc.DPInsectCollection;
import com.elmevik.dpisc.functions.Lang;
import com.elmevik.dppc.api.inventory.DInventory;
import com.elmevik.dppc.data.DataCargo;

import java.util.List;

import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.inventory.ItemStack;

public class InsectRank implements DataCargo {
    private String name;
    private String displayName;
    private long basePrice;
    private int minSize;
    private int maxSize;
    private int weight;
    private DInventory inventory;

    public InsectRank() {
    }

    /**
     * A new rank gets price 100, sizes 1–10, weight 10 and an empty pool, so it is not drawable
     * until items are added.
     */
    public InsectRank(String name) {
        this.name = name;
        this.displayName = name;
        this.basePrice = 100L;
        this.minSize = 1;
        this.maxSize = 10;
        this.weight = 10;
        this.inventory = newInventory(name);
    }

    public static DInventory newInventory(String rank) {
        // A 54-slot inventory with 99 pages, titled from the rank_pool_title language entry filled
        // with the rank name.
        DInventory inv = new DInventory(Lang.get("rank_pool_title", rank), 54, true, true, DPInsectCollection.plugin);
        inv.setPages(99);
        return inv;
    }

    public String getName() {
        return name;
    }

    public String getDisplayName() {
        // Falls back to the rank name when the display name is null or empty.
        return displayName == null || displayName.isEmpty() ? name : displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public long getBasePrice() {
        return basePrice;
    }

    public void setBasePrice(long basePrice) {
        this.basePrice = basePrice;
    }

    public int getMinSize() {
        return minSize;
    }

    public int getMaxSize() {
        return maxSize;
    }

    /**
     * Takes any pair without checks; a minimum above the maximum is only caught later by
     * isDrawable.
     */
    public void setSizeRange(int minSize, int maxSize) {
        this.minSize = minSize;
        this.maxSize = maxSize;
    }

    public int getWeight() {
        return weight;
    }

    public void setWeight(int weight) {
        this.weight = weight;
    }

    public DInventory getInventory() {
        return inventory;
    }

    public void setInventory(DInventory inventory) {
        this.inventory = inventory;
    }

    public List<ItemStack> getPoolItems() {
        return inventory.getAllPageItems();
    }

    public boolean isDrawable() {
        // All four must hold: positive weight, a non-empty pool and 0 ≤ min ≤ max. For example,
        // min 5 with max 3 gives false even with items in the pool.
        return weight > 0 && !getPoolItems().isEmpty() && minSize >= 0 && minSize <= maxSize;
    }

    @Override
    public YamlConfiguration serialize() {
        YamlConfiguration data = new YamlConfiguration();
        data.set("name", name);
        data.set("displayName", displayName);
        data.set("basePrice", basePrice);
        data.set("minSize", minSize);
        data.set("maxSize", maxSize);
        data.set("weight", weight);
        inventory.serialize(data);
        return data;
    }

    @Override
    public InsectRank deserialize(YamlConfiguration data) {
        name = data.getString("name");
        displayName = data.getString("displayName", name);
        // Loaded defaults differ from the constructor's: a missing basePrice or weight reads as 0,
        // so a rank saved without a weight is not drawable.
        basePrice = data.getLong("basePrice", 0);
        minSize = data.getInt("minSize", 1);
        maxSize = data.getInt("maxSize", 10);
        weight = data.getInt("weight", 0);
        // The name must already be loaded here because it goes into the new inventory's title
        // before the pool contents are read into it.
        inventory = newInventory(name);
        inventory.deserialize(data);
        return this;
    }
}
