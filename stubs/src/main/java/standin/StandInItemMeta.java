// Stand-in server part: the item meta behind ItemMeta and Damageable (display name, lore, flags, model data, damage, data).
package standin;

import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.meta.Damageable;
import org.bukkit.persistence.PersistentDataContainer;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

public class StandInItemMeta implements Damageable, Cloneable {
    private String displayName;
    private List<String> lore;
    private Set<ItemFlag> flags = EnumSet.noneOf(ItemFlag.class);
    private Integer customModelData;
    private int damage;
    private PersistentDataContainer data = new PersistentDataContainer();

    public StandInItemMeta() {
    }

    /** Stand-in detail: reads what serialize wrote. */
    @SuppressWarnings("unchecked")
    public StandInItemMeta(Map<?, ?> map) {
        displayName = (String) map.get("display-name");
        if (map.get("lore") != null) lore = new ArrayList<>((List<String>) map.get("lore"));
        if (map.get("flags") != null) ((List<String>) map.get("flags")).forEach(f -> flags.add(ItemFlag.valueOf(f)));
        customModelData = (Integer) map.get("custom-model-data");
        damage = map.get("damage") == null ? 0 : (Integer) map.get("damage");
        if (map.get("data") != null) data.deserialize((Map<?, ?>) map.get("data"));
    }

    @Override
    public Map<String, Object> serialize() {
        // These keys are this stub's own; CraftBukkit's item meta serialization also writes a
        // meta-type entry and stores flags under ItemFlags rather than flags.
        Map<String, Object> map = new LinkedHashMap<>();
        if (displayName != null) map.put("display-name", displayName);
        if (lore != null) map.put("lore", new ArrayList<>(lore));
        if (!flags.isEmpty()) map.put("flags", flags.stream().map(Enum::name).toList());
        if (customModelData != null) map.put("custom-model-data", customModelData);
        if (damage != 0) map.put("damage", damage);
        if (!data.isEmpty()) map.put("data", data.serialize());
        return map;
    }

    @Override
    public boolean hasDisplayName() {
        return displayName != null && !displayName.isEmpty();
    }

    @Override
    public String getDisplayName() {
        return displayName == null ? "" : displayName;
    }

    @Override
    public void setDisplayName(String name) {
        displayName = name;
    }

    @Override
    public boolean hasLore() {
        return lore != null && !lore.isEmpty();
    }

    @Override
    public List<String> getLore() {
        return lore == null ? null : new ArrayList<>(lore);
    }

    @Override
    public void setLore(List<String> lore) {
        this.lore = lore == null ? null : new ArrayList<>(lore);
    }

    @Override
    public void addItemFlags(ItemFlag... itemFlags) {
        flags.addAll(List.of(itemFlags));
    }

    @Override
    public boolean hasCustomModelData() {
        return customModelData != null;
    }

    @Override
    public int getCustomModelData() {
        if (customModelData == null) throw new IllegalStateException("No custom model data");
        return customModelData;
    }

    @Override
    public void setCustomModelData(Integer data) {
        customModelData = data;
    }

    @Override
    public void setDamage(int damage) {
        this.damage = damage;
    }

    @Override
    public PersistentDataContainer getPersistentDataContainer() {
        return data;
    }

    @Override
    public StandInItemMeta clone() {
        try {
            StandInItemMeta copy = (StandInItemMeta) super.clone();
            copy.lore = lore == null ? null : new ArrayList<>(lore);
            copy.flags = EnumSet.noneOf(ItemFlag.class);
            copy.flags.addAll(flags);
            copy.data = new PersistentDataContainer();
            data.copyTo(copy.data);
            return copy;
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }

    /** Equal when the stored content is; the hash uses names, so it is the same in every run. */
    @Override
    public boolean equals(Object o) {
        return o instanceof StandInItemMeta m && serialize().equals(m.serialize());
    }

    @Override
    public int hashCode() {
        return Objects.hash(displayName, lore, flags.stream().map(Enum::name).toList(), customModelData, damage, data);
    }
}
