// Stand-in for the Bukkit API's PersistentDataContainer: typed values under namespaced keys.
package org.bukkit.persistence;

import org.bukkit.NamespacedKey;

import java.util.LinkedHashMap;
import java.util.Map;

public class PersistentDataContainer {
    private final Map<NamespacedKey, Object> values = new LinkedHashMap<>();

    public <P, C> void set(NamespacedKey key, PersistentDataType<P, C> type, C value) {
        // There is no null check, so a null value is stored as a key without a value, whereas
        // Bukkit rejects null with an IllegalArgumentException.
        values.put(key, type.getPrimitiveType().cast(value));
    }

    /** True only when the key holds a value of that type. */
    public <P, C> boolean has(NamespacedKey key, PersistentDataType<P, C> type) {
        return type.getPrimitiveType().isInstance(values.get(key));
    }

    public boolean has(NamespacedKey key) {
        return values.containsKey(key);
    }

    /** The value, or null when the key is missing; a value of another type throws, as in the game. */
    public <P, C> C get(NamespacedKey key, PersistentDataType<P, C> type) {
        Object v = values.get(key);
        if (v == null) return null;
        if (!type.getPrimitiveType().isInstance(v)) {
            throw new IllegalArgumentException(key + " holds a " + v.getClass().getSimpleName());
        }
        return type.getComplexType().cast(v);
    }

    public boolean isEmpty() {
        return values.isEmpty();
    }

    /** Stand-in detail: copies the values into another container (item meta clones). */
    public void copyTo(PersistentDataContainer other) {
        other.values.putAll(values);
    }

    /** Stand-in detail: the values as "TYPE:value" strings, the form item YAML stores. */
    public Map<String, String> serialize() {
        Map<String, String> map = new LinkedHashMap<>();
        values.forEach((k, v) -> map.put(k.toString(), v.getClass().getSimpleName().toUpperCase() + ":" + v));
        return map;
    }

    /** Stand-in detail: reads what serialize wrote. */
    public void deserialize(Map<?, ?> map) {
        map.forEach((k, v) -> {
            String s = String.valueOf(v);
            String type = s.substring(0, s.indexOf(':'));
            String raw = s.substring(s.indexOf(':') + 1);
            Object value = switch (type) {
                case "INTEGER" -> Integer.valueOf(raw);
                case "LONG" -> Long.valueOf(raw);
                case "BYTE" -> Byte.valueOf(raw);
                default -> raw;
            };
            values.put(NamespacedKey.fromString(String.valueOf(k)), value);
        });
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof PersistentDataContainer c && c.values.equals(values);
    }

    @Override
    public int hashCode() {
        return values.hashCode();
    }
}
