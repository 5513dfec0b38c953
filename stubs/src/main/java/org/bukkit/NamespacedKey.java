// Stand-in for the Bukkit API's NamespacedKey: a "namespace:key" identifier.
package org.bukkit;

import java.util.Locale;
import java.util.regex.Pattern;

public final class NamespacedKey {
    private static final Pattern NAMESPACE = Pattern.compile("[a-z0-9._-]+");
    private static final Pattern KEY = Pattern.compile("[a-z0-9/._-]+");
    private final String namespace;
    private final String key;

    public NamespacedKey(String namespace, String key) {
        // No length limit is checked, while Bukkit rejects a key of 256 characters or more.
        if (!NAMESPACE.matcher(namespace).matches() || !KEY.matcher(key).matches()) {
            throw new IllegalArgumentException("Invalid key: " + namespace + ":" + key);
        }
        this.namespace = namespace;
        this.key = key;
    }

    /** Parses "namespace:key" (or "key" in the minecraft namespace); null when invalid. */
    public static NamespacedKey fromString(String string) {
        // Null or empty input gives null here; Bukkit throws IllegalArgumentException.
        if (string == null || string.isEmpty()) return null;
        String[] parts = string.toLowerCase(Locale.ROOT).split(":", -1);
        if (parts.length > 2) return null;
        String ns = parts.length == 2 ? (parts[0].isEmpty() ? "minecraft" : parts[0]) : "minecraft";
        String key = parts[parts.length - 1];
        if (!NAMESPACE.matcher(ns).matches() || !KEY.matcher(key).matches()) return null;
        return new NamespacedKey(ns, key);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof NamespacedKey k && k.namespace.equals(namespace) && k.key.equals(key);
    }

    @Override
    public int hashCode() {
        return toString().hashCode();
    }

    @Override
    public String toString() {
        return namespace + ":" + key;
    }
}
