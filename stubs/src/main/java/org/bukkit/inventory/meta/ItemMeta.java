// Stand-in for the Bukkit API's ItemMeta: display name, lore, flags, custom model data and persistent data of an item.
package org.bukkit.inventory.meta;

import org.bukkit.inventory.ItemFlag;
import org.bukkit.persistence.PersistentDataContainer;

import java.util.List;
import java.util.Map;

public interface ItemMeta extends Cloneable {
    boolean hasDisplayName();

    String getDisplayName();

    void setDisplayName(String name);

    boolean hasLore();

    List<String> getLore();

    void setLore(List<String> lore);

    void addItemFlags(ItemFlag... itemFlags);

    boolean hasCustomModelData();

    int getCustomModelData();

    void setCustomModelData(Integer data);

    PersistentDataContainer getPersistentDataContainer();

    ItemMeta clone();

    Map<String, Object> serialize();
}
