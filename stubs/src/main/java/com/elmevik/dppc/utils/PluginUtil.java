// Stand-in for the core library's PluginUtil: hooks a plug-in up to the core library's inventory listener.
package com.elmevik.dppc.utils;

import com.elmevik.dppc.api.inventory.DInventoryHandler;

import org.bukkit.Bukkit;
import org.bukkit.plugin.java.JavaPlugin;

public final class PluginUtil {
    private PluginUtil() {
    }

    public static void addPlugin(JavaPlugin plugin) {
        Bukkit.getPluginManager().registerEvents(new DInventoryHandler(plugin), plugin);
    }
}
