// Stand-in for the Bukkit API's YamlConfiguration: a configuration read and written through SnakeYAML.
package org.bukkit.configuration.file;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.inventory.ItemStack;
import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.LoaderOptions;
import org.yaml.snakeyaml.Yaml;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads YAML into nested sections and writes it back through SnakeYAML; comments in a loaded file
 * are dropped, where Bukkit keeps them, and only inline comments on top-level keys are written.
 */
public class YamlConfiguration extends ConfigurationSection {
    /** The marker an item stack's map carries in the file, as Bukkit writes it. */
    private static final String TYPE_KEY = "==";
    private final Map<String, List<String>> inlineComments = new LinkedHashMap<>();

    public static YamlConfiguration loadConfiguration(File file) {
        YamlConfiguration config = new YamlConfiguration();
        try {
            if (file.isFile()) config.loadFromString(Files.readString(file.toPath(), StandardCharsets.UTF_8));
        } catch (Exception e) {
            System.err.println("Cannot load " + file + ": " + e.getMessage());
        }
        return config;
    }

    public void loadFromString(String contents) {
        map.clear();
        // Parse errors come out as SnakeYAML's unchecked exceptions, not as Bukkit's
        // InvalidConfigurationException.
        Object root = new Yaml(new LoaderOptions()).load(contents);
        if (root instanceof Map<?, ?> m) fill(this, m);
    }

    private static void fill(ConfigurationSection section, Map<?, ?> values) {
        for (Map.Entry<?, ?> e : values.entrySet()) {
            Object v = e.getValue();
            if (v instanceof Map<?, ?> m && !m.containsKey(TYPE_KEY)) {
                ConfigurationSection child = new ConfigurationSection();
                fill(child, m);
                v = child;
            } else {
                v = fromYaml(v);
            }
            section.set(String.valueOf(e.getKey()), v);
        }
    }

    @SuppressWarnings("unchecked")
    private static Object fromYaml(Object v) {
        // Any map holding "==" becomes an ItemStack here, whatever class it names; Bukkit resolves
        // the class through ConfigurationSerialization.
        if (v instanceof Map<?, ?> m && m.containsKey(TYPE_KEY)) return ItemStack.deserialize((Map<String, Object>) m);
        if (v instanceof List<?> l) {
            List<Object> list = new ArrayList<>();
            for (Object o : l) list.add(fromYaml(o));
            return list;
        }
        return v;
    }

    private static Object toYaml(Object v) {
        if (v instanceof ConfigurationSection s) {
            Map<String, Object> m = new LinkedHashMap<>();
            for (String key : s.getKeys(false)) m.put(key, toYaml(s.get(key)));
            return m;
        }
        if (v instanceof ItemStack item) {
            Map<String, Object> m = new LinkedHashMap<>();
            m.put(TYPE_KEY, "org.bukkit.inventory.ItemStack");
            m.putAll(item.serialize());
            return m;
        }
        if (v instanceof List<?> l) return l.stream().map(YamlConfiguration::toYaml).toList();
        if (v instanceof Map<?, ?> m) {
            Map<Object, Object> copy = new LinkedHashMap<>();
            m.forEach((k, val) -> copy.put(k, toYaml(val)));
            return copy;
        }
        return v;
    }

    /** Comments written after a top-level key's line on save. */
    public void setInlineComments(String path, List<String> comments) {
        inlineComments.put(path, comments);
    }

    public String saveToString() {
        DumperOptions options = new DumperOptions();
        options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
        options.setIndent(2);
        options.setWidth(4096);
        String text = map.isEmpty() ? "" : new Yaml(options).dump(toYaml(this));
        StringBuilder out = new StringBuilder();
        for (String line : text.split("\n", -1)) {
            out.append(line);
            for (Map.Entry<String, List<String>> c : inlineComments.entrySet()) {
                if (line.startsWith(c.getKey() + ":")) out.append(" # ").append(String.join(" ", c.getValue()));
            }
            out.append('\n');
        }
        return out.toString().stripTrailing() + "\n";
    }

    public void save(File file) throws IOException {
        if (file.getParentFile() != null) Files.createDirectories(file.getParentFile().toPath());
        Files.writeString(file.toPath(), saveToString(), StandardCharsets.UTF_8);
    }
}
