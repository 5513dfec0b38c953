package com.elmevik.dpisc.functions;

import com.elmevik.dpisc.DPInsectCollection;

import java.io.File;
import java.io.IOException;
import java.util.Objects;

import org.bukkit.NamespacedKey;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.Damageable;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.persistence.PersistentDataType;

/**
 * Stores the tool item that is used to attempt catching an insect.
 * Persisted in {@code tools.yml} inside the plugin data folder.
 *
 * <p>Matching uses {@link #isTool(ItemStack)}: the material must always match;
 * further checks depend on {@link Settings#toolMatchMode}.
 */
public final class ToolManager {

    /**
     * Common custom-item identity PDC keys. Both stacks must carry the same
     * string value (or both lack it) for each key.
     */
    private static final String[] CUSTOM_ID_KEYS = {
            "nexo:id",
            "oraxen:id",
            "itemsadder:id",
            "mmoitems:type",
            "mmoitems:id"
    };

    /**
     * Null means no tool is registered; isTool then always returns false.
     */
    private static ItemStack tool;

    private ToolManager() {}

    private static File file() {
        return new File(DPInsectCollection.plugin.getDataFolder(), "tools.yml");
    }

    public static void load() {
        File f = file();
        // A missing file means no tool is set, with no warning. A file without a readable "tool"
        // entry logs a warning and also leaves the tool null.
        if (!f.exists()) {
            tool = null;
            return;
        }
        YamlConfiguration yml = YamlConfiguration.loadConfiguration(f);
        tool = yml.getItemStack("tool");
        if (tool == null) {
            DPInsectCollection.plugin.getLogger().warning(Lang.get("log_tool_load_failed"));
        }
    }

    /**
     * Saves a copy of the given item as the registered tool.
     * A defensive clone with amount=1 is used so later mutations of the caller's
     * stack cannot change the stored tool.
     */
    public static boolean setTool(ItemStack item) {
        // The item must not be null.
        ItemStack copy = item.clone();
        copy.setAmount(1);

        YamlConfiguration yml = new YamlConfiguration();
        yml.set("tool", copy);
        try {
            yml.save(file());
        } catch (IOException e) {
            DPInsectCollection.plugin.getLogger().severe(
                    Lang.get("log_tool_save_failed", e.getMessage()));
            return false;
        }
        // Assigned only after a successful save, so a failed write keeps the previously loaded
        // tool in memory.
        tool = copy;
        return true;
    }

    public static ItemStack getTool() {
        return tool;
    }

    /**
     * Tests whether {@code item} should be accepted as the registered tool.
     * {@code STRICT} compares the whole stack; any other mode compares identity.
     */
    public static boolean isTool(ItemStack item) {
        if (tool == null || item == null || item.getType().isAir()) return false;
        // The material must match in every mode.
        if (item.getType() != tool.getType()) return false;

        // Exact ItemStack equality after clearing durability.
        if ("STRICT".equals(Settings.toolMatchMode)) return normalize(item).isSimilar(normalize(tool));

        // Custom-item awareness: CMD + identity PDC. Durability ignored.
        return identityMatches(item, tool);
    }

    private static ItemStack normalize(ItemStack item) {
        ItemStack copy = item.clone();
        copy.setAmount(1);
        ItemMeta meta = copy.getItemMeta();
        // getItemMeta returns a copy, so the reset damage only takes effect after setItemMeta.
        // Non-damageable items keep their meta unchanged.
        if (meta instanceof Damageable dmg) {
            dmg.setDamage(0);
            copy.setItemMeta(meta);
        }
        return copy;
    }

    /**
     * Compares identity surfaces of two items:
     * <ul>
     *   <li>Custom Model Data must be equal, including being unset on both.</li>
     *   <li>For each well-known custom-item PDC key, both items must carry the
     *       same string value or both lack it.</li>
     * </ul>
     */
    private static boolean identityMatches(ItemStack item, ItemStack registered) {
        ItemMeta itemMeta = item.getItemMeta();
        ItemMeta registeredMeta = registered.getItemMeta();
        // If either side has no meta, the items match only when both lack it.
        if (itemMeta == null || registeredMeta == null) return itemMeta == registeredMeta;

        // An unset value maps to null, so set versus unset Custom Model Data is a mismatch.
        Integer cmdA = itemMeta.hasCustomModelData() ? itemMeta.getCustomModelData() : null;
        Integer cmdB = registeredMeta.hasCustomModelData() ? registeredMeta.getCustomModelData() : null;
        if (!Objects.equals(cmdA, cmdB)) return false;

        PersistentDataContainer itemContainer = itemMeta.getPersistentDataContainer();
        PersistentDataContainer registeredContainer = registeredMeta.getPersistentDataContainer();
        for (String k : CUSTOM_ID_KEYS) {
            // Parses "namespace:key"; an unparsable entry is skipped instead of failing the match.
            NamespacedKey key = NamespacedKey.fromString(k);
            if (key == null) continue;
            // A key holding a non-STRING value counts as absent here.
            String a = itemContainer.has(key, PersistentDataType.STRING)
                    ? itemContainer.get(key, PersistentDataType.STRING) : null;
            String b = registeredContainer.has(key, PersistentDataType.STRING)
                    ? registeredContainer.get(key, PersistentDataType.STRING) : null;
            if (!Objects.equals(a, b)) return false;
        }
        return true;
    }
}
