// Stand-in for the core library's DPlugin: a JavaPlugin with config.yml, a language file and data containers.
package com.elmevik.dppc.data;

import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.java.JavaPlugin;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

public abstract class DPlugin extends JavaPlugin {
    public YamlConfiguration config = new YamlConfiguration();
    public String prefix = "";
    private final boolean useConfig;
    private final List<DataContainer<?, ?>> containers = new ArrayList<>();
    private DLang lang;

    /** With useConfig, init() writes the packed config.yml and lang.yml on first start. */
    public DPlugin(boolean useConfig) {
        this.useConfig = useConfig;
    }

    public void init() {
        if (useConfig) {
            saveDefault("config.yml");
            saveDefault("lang.yml");
        }
        reload();
    }

    private void saveDefault(String name) {
        File target = new File(getDataFolder(), name);
        if (target.exists()) return;
        try (InputStream in = getResource(name)) {
            if (in == null) return;
            Files.createDirectories(getDataFolder().toPath());
            Files.copy(in, target.toPath());
        } catch (IOException e) {
            getLogger().severe("Cannot write " + target + ": " + e.getMessage());
        }
    }

    /** Reads config.yml and the language file again. */
    public void reload() {
        config = YamlConfiguration.loadConfiguration(new File(getDataFolder(), "config.yml"));
        lang = new DLang(YamlConfiguration.loadConfiguration(new File(getDataFolder(), "lang.yml")));
        prefix = lang.get("prefix");
    }

    public DLang getLang() {
        return lang;
    }

    public void saveConfig() {
        try {
            config.save(new File(getDataFolder(), "config.yml"));
        } catch (IOException e) {
            getLogger().severe("Cannot save config.yml: " + e.getMessage());
        }
    }

    /** Loads the container's files as values of the given type and keeps it for saveAllData. */
    public DataContainer<?, ?> loadDataContainer(DataContainer<?, ?> container, Class<? extends DataCargo> type) {
        container.load(type);
        containers.add(container);
        return container;
    }

    public void saveAllData() {
        containers.forEach(DataContainer::saveAll);
    }

    /** Empties the containers and forgets them. */
    public void closeAllData() {
        containers.forEach(DataContainer::clear);
        containers.clear();
    }
}
