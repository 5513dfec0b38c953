// Stand-in for the core library's language pack: the plug-in's lang.yml, '&' colour codes translated.
package com.elmevik.dppc.data;

import net.md_5.bungee.api.ChatColor;

import org.bukkit.configuration.file.YamlConfiguration;

public class DLang {
    private final YamlConfiguration data;

    public DLang(YamlConfiguration data) {
        this.data = data;
    }

    /** The message, or the key itself when the file lacks it. */
    public String get(String key) {
        String text = data.getString(key);
        return text == null ? key : ChatColor.translateAlternateColorCodes('&', text);
    }

    /** The message with {0}, {1}, … replaced by the arguments. */
    public String getWithArgs(String key, String[] args) {
        String text = get(key);
        for (int i = 0; i < args.length; i++) text = text.replace("{" + i + "}", args[i]);
        return text;
    }
}
