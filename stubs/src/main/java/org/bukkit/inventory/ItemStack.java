// Stand-in for the Bukkit API's ItemStack: a material, an amount and a meta.
package org.bukkit.inventory;

import org.bukkit.Material;
import org.bukkit.inventory.meta.ItemMeta;

import standin.StandInItemMeta;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

public class ItemStack implements Cloneable {
    private Material type;
    private int amount;
    private ItemMeta meta;

    public ItemStack(Material type) {
        this(type, 1);
    }

    public ItemStack(Material type, int amount) {
        this.type = type;
        this.amount = amount;
    }

    public Material getType() {
        return type;
    }

    public int getAmount() {
        return amount;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    public int getMaxStackSize() {
        return type.getMaxStackSize();
    }

    /** A copy of the meta (an empty one when none is set); null for air. */
    public ItemMeta getItemMeta() {
        if (type.isAir()) return null;
        return meta == null ? new StandInItemMeta() : meta.clone();
    }

    /**
     * This always returns true and takes any meta, whereas Bukkit returns false when the meta does
     * not suit the material.
     */
    public boolean setItemMeta(ItemMeta itemMeta) {
        meta = itemMeta == null || itemMeta.equals(new StandInItemMeta()) ? null : itemMeta.clone();
        return true;
    }

    public boolean hasItemMeta() {
        return meta != null;
    }

    /** Same material and meta; the amount may differ. */
    public boolean isSimilar(ItemStack other) {
        return other != null && other.type == type && Objects.equals(other.meta, meta);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ItemStack s && isSimilar(s) && s.amount == amount;
    }

    @Override
    public int hashCode() {
        return Objects.hash(type.name(), amount, meta);
    }

    @Override
    public ItemStack clone() {
        try {
            ItemStack copy = (ItemStack) super.clone();
            copy.meta = meta == null ? null : meta.clone();
            return copy;
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * There is no "v" data-version key, and the meta goes in as a plain map, whereas Bukkit stores
     * the ItemMeta object itself.
     */
    public Map<String, Object> serialize() {
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("type", type.name());
        if (amount != 1) map.put("amount", amount);
        if (meta != null) map.put("meta", meta.serialize());
        return map;
    }

    public static ItemStack deserialize(Map<String, Object> map) {
        ItemStack item = new ItemStack(Material.valueOf((String) map.get("type")),
                map.get("amount") == null ? 1 : ((Number) map.get("amount")).intValue());
        if (map.get("meta") != null) item.meta = new StandInItemMeta((Map<?, ?>) map.get("meta"));
        return item;
    }

    @Override
    public String toString() {
        return type + " x " + amount + (meta == null ? "" : " " + meta.serialize());
    }
}
