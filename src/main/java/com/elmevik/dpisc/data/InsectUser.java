/*
 * Keeps one player's collection stats together with items and reward commands waiting to be handed
 * over, and persists them as YAML. recordCatch updates the counters. The pending list and map are
 * returned live, so callers add and remove entries directly, and serialize writes whatever they
 * currently hold.
 */
package com.elmevik.dpisc.data;

import com.elmevik.dppc.data.DataCargo;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.inventory.ItemStack;

public class InsectUser implements DataCargo {
    /**
     * "none" is the name until one is set, and also what deserialize uses when the name is
     * missing.
     */
    private String name = "none";
    private int totalCollection;
    private int biggestSize;
    private final List<ItemStack> pendingItems = new ArrayList<>();
    private final Map<String, PendingReward> pendingRewards = new LinkedHashMap<>();

    public InsectUser() {
    }

    public InsectUser(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getTotalCollection() {
        return totalCollection;
    }

    public int getBiggestSize() {
        return biggestSize;
    }

    /**
     * Each call counts one catch, and the biggest size only ever grows: sizes 4, 9, 2 leave a
     * total of 3 and a biggest size of 9.
     */
    public void recordCatch(int size) {
        totalCollection++;
        if (size > biggestSize) {
            biggestSize = size;
        }
    }

    public List<ItemStack> getPendingItems() {
        return pendingItems;
    }

    public Map<String, PendingReward> getPendingRewards() {
        return pendingRewards;
    }

    @Override
    public YamlConfiguration serialize() {
        YamlConfiguration data = new YamlConfiguration();
        data.set("name", name);
        data.set("totalCollection", totalCollection);
        data.set("biggestSize", biggestSize);
        // ItemStack is ConfigurationSerializable, so Bukkit YAML can store the list directly; a
        // copy of the list is stored.
        data.set("pendingItems", new ArrayList<>(pendingItems));
        for (Map.Entry<String, PendingReward> e : pendingRewards.entrySet()) {
            // Each reward is written as pendingRewards.<id>.label and
            // pendingRewards.<id>.commands, the paths deserialize reads.
            data.set("pendingRewards." + e.getKey() + ".label", e.getValue().label());
            data.set("pendingRewards." + e.getKey() + ".commands", e.getValue().commands());
        }
        return data;
    }

    @Override
    public InsectUser deserialize(YamlConfiguration data) {
        name = data.getString("name", "none");
        totalCollection = data.getInt("totalCollection", 0);
        biggestSize = data.getInt("biggestSize", 0);
        pendingItems.clear();
        List<?> list = data.getList("pendingItems");
        if (list != null) {
            for (Object o : list) {
                // Any list element that did not load as an ItemStack is skipped.
                if (o instanceof ItemStack item) {
                    pendingItems.add(item);
                }
            }
        }
        pendingRewards.clear();
        ConfigurationSection sec = data.getConfigurationSection("pendingRewards");
        if (sec != null) {
            for (String id : sec.getKeys(false)) {
                // A missing label becomes an empty string, and a missing command list becomes an
                // empty list through getStringList.
                pendingRewards.put(id, new PendingReward(
                        sec.getString(id + ".label", ""),
                        sec.getStringList(id + ".commands")));
            }
        }
        return this;
    }

    /**
     * A reward's label plus the command strings that go with it.
     */
    public record PendingReward(String label, List<String> commands) {
    }
}
