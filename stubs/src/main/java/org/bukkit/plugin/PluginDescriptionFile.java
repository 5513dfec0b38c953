// Stand-in for the Bukkit API's PluginDescriptionFile: what a plugin.yml declares.
package org.bukkit.plugin;

import org.bukkit.permissions.Permission;
import org.bukkit.permissions.PermissionDefault;
import org.yaml.snakeyaml.LoaderOptions;
import org.yaml.snakeyaml.Yaml;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class PluginDescriptionFile {
    private final String name;
    private final String version;
    private final String main;
    private final Map<String, Map<String, Object>> commands = new LinkedHashMap<>();
    private final List<Permission> permissions = new ArrayList<>();

    @SuppressWarnings("unchecked")
    public PluginDescriptionFile(InputStream stream) {
        Map<String, Object> yml = new Yaml(new LoaderOptions()).load(stream);
        // A missing name, version or main becomes the text "null" here, whereas Bukkit throws
        // InvalidDescriptionException.
        name = String.valueOf(yml.get("name"));
        version = String.valueOf(yml.get("version"));
        main = String.valueOf(yml.get("main"));
        if (yml.get("commands") instanceof Map<?, ?> c) {
            c.forEach((k, v) -> commands.put(String.valueOf(k), v == null ? Map.of() : (Map<String, Object>) v));
        }
        if (yml.get("permissions") instanceof Map<?, ?> p) {
            p.forEach((k, v) -> {
                Object def = v instanceof Map<?, ?> m ? m.get("default") : null;
                // An unknown default leaves a null default here, whereas Bukkit rejects it as an
                // unknown value.
                permissions.add(new Permission(String.valueOf(k),
                        def == null ? PermissionDefault.OP : PermissionDefault.getByName(def.toString())));
            });
        }
    }

    public PluginDescriptionFile(String name, String version, String main) {
        this.name = name;
        this.version = version;
        this.main = main;
    }

    public String getName() {
        return name;
    }

    public String getVersion() {
        return version;
    }

    public String getMain() {
        return main;
    }

    public Map<String, Map<String, Object>> getCommands() {
        return commands;
    }

    public List<Permission> getPermissions() {
        return permissions;
    }
}
