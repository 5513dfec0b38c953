// Stand-in for the Bukkit API's ConfigurationSection: nested values addressed by dotted paths.
package org.bukkit.configuration;

import org.bukkit.inventory.ItemStack;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ConfigurationSection {
    protected final Map<String, Object> map = new LinkedHashMap<>();

    public Object get(String path) {
        return get(path, null);
    }

    /**
     * An empty path looks up the key "" here, while Bukkit returns the section itself; no defaults
     * section is consulted either.
     */
    public Object get(String path, Object def) {
        int dot = path.indexOf('.');
        if (dot < 0) return map.getOrDefault(path, def);
        Object child = map.get(path.substring(0, dot));
        return child instanceof ConfigurationSection s ? s.get(path.substring(dot + 1), def) : def;
    }

    /** Sets the value, making the sections on the way; null removes it. */
    public void set(String path, Object value) {
        int dot = path.indexOf('.');
        if (dot < 0) {
            if (value == null) map.remove(path);
            else map.put(path, value);
            return;
        }
        String head = path.substring(0, dot);
        Object child = map.get(head);
        if (!(child instanceof ConfigurationSection)) {
            if (value == null) return;
            child = new ConfigurationSection();
            map.put(head, child);
        }
        ((ConfigurationSection) child).set(path.substring(dot + 1), value);
    }

    /** The keys directly in this section; every caller asks for deep false. */
    public Set<String> getKeys(boolean deep) {
        // deep is ignored; Bukkit's getKeys(true) also lists the nested paths.
        return new LinkedHashSet<>(map.keySet());
    }

    public ConfigurationSection getConfigurationSection(String path) {
        return get(path) instanceof ConfigurationSection s ? s : null;
    }

    public String getString(String path) {
        return getString(path, null);
    }

    public String getString(String path, String def) {
        Object v = get(path);
        // A section gives def here, whereas Bukkit returns the section's toString().
        return v == null || v instanceof ConfigurationSection ? def : v.toString();
    }

    public int getInt(String path) {
        return getInt(path, 0);
    }

    public int getInt(String path, int def) {
        return get(path) instanceof Number n ? n.intValue() : def;
    }

    public long getLong(String path) {
        return getLong(path, 0L);
    }

    public long getLong(String path, long def) {
        return get(path) instanceof Number n ? n.longValue() : def;
    }

    public double getDouble(String path, double def) {
        return get(path) instanceof Number n ? n.doubleValue() : def;
    }

    public boolean getBoolean(String path, boolean def) {
        return get(path) instanceof Boolean b ? b : def;
    }

    public List<?> getList(String path) {
        return get(path) instanceof List<?> l ? l : null;
    }

    /** The list's entries as strings (numbers and booleans too); empty when there is no list. */
    public List<String> getStringList(String path) {
        List<String> result = new ArrayList<>();
        List<?> list = getList(path);
        if (list != null) {
            for (Object o : list) {
                if (o instanceof String || o instanceof Number || o instanceof Boolean) result.add(o.toString());
            }
        }
        return result;
    }

    public List<Map<?, ?>> getMapList(String path) {
        List<Map<?, ?>> result = new ArrayList<>();
        List<?> list = getList(path);
        if (list != null) {
            for (Object o : list) if (o instanceof Map<?, ?> m) result.add(m);
        }
        return result;
    }

    public ItemStack getItemStack(String path) {
        return get(path) instanceof ItemStack i ? i : null;
    }
}
