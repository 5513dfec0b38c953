// Stand-in for the core library's DataContainer: a map of DataCargo values, one YAML file a key in plugins/<name>/<folder>/.
package com.elmevik.dppc.data;

import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.java.JavaPlugin;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.UUID;

public class DataContainer<K, V extends DataCargo> extends LinkedHashMap<K, V> {
    private final JavaPlugin plugin;
    private final File folder;

    /** CUSTOM, the only type, stores DataCargo YAML files. */
    public DataContainer(JavaPlugin plugin, DataType type, String folder) {
        this.plugin = plugin;
        this.folder = new File(plugin.getDataFolder(), folder);
    }

    /** Reads every file of the folder; a file name that parses as a UUID gives a UUID key. */
    @SuppressWarnings("unchecked")
    void load(Class<? extends DataCargo> cargoType) {
        File[] files = folder.listFiles((d, n) -> n.endsWith(".yml"));
        if (files == null) return;
        Arrays.sort(files);
        for (File f : files) {
            String name = f.getName().substring(0, f.getName().length() - 4);
            Object key;
            try {
                key = UUID.fromString(name);
            } catch (IllegalArgumentException e) {
                key = name;
            }
            try {
                DataCargo cargo = cargoType.getDeclaredConstructor().newInstance();
                put((K) key, (V) cargo.deserialize(YamlConfiguration.loadConfiguration(f)));
            } catch (ReflectiveOperationException | RuntimeException e) {
                plugin.getLogger().severe("Cannot load " + f + ": " + e);
            }
        }
    }

    private File file(K key) {
        return new File(folder, key + ".yml");
    }

    /** Writes the key's value to its file. */
    public void save(K key) {
        V value = get(key);
        if (value == null) return;
        try {
            value.serialize().save(file(key));
        } catch (IOException e) {
            plugin.getLogger().severe("Cannot save " + file(key) + ": " + e.getMessage());
        }
    }

    public void saveAll() {
        keySet().forEach(this::save);
    }

    /** Removes the entry and its file; false when there was no file. */
    public boolean delete(K key) {
        remove(key);
        return file(key).delete();
    }
}
