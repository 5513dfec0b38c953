// Stand-in for the core library's DataCargo: a value a DataContainer keeps as one YAML file.
package com.elmevik.dppc.data;

import org.bukkit.configuration.file.YamlConfiguration;

public interface DataCargo {
    YamlConfiguration serialize();

    DataCargo deserialize(YamlConfiguration data);
}
