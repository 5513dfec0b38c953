// Stand-in for the core library's NBT helper: string tags in an item's persistent data ("dppc" namespace).
package com.elmevik.dppc.utils;

import org.bukkit.NamespacedKey;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataType;

public final class NBT {
    private NBT() {
    }

    private static NamespacedKey key(String tag) {
        return new NamespacedKey("dppc", tag.toLowerCase());
    }

    /** A copy of the item carrying the tag. */
    public static ItemStack setStringTag(ItemStack item, String tag, String value) {
        ItemStack copy = item.clone();
        ItemMeta meta = copy.getItemMeta();
        meta.getPersistentDataContainer().set(key(tag), PersistentDataType.STRING, value);
        copy.setItemMeta(meta);
        return copy;
    }

    public static boolean hasTagKey(ItemStack item, String tag) {
        return item != null && item.hasItemMeta() && item.getItemMeta().getPersistentDataContainer().has(key(tag));
    }
}
