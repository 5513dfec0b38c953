// Stand-in for the Bukkit API's JavaPlugin: a plug-in the stand-in server constructs, loads and enables.
package org.bukkit.plugin.java;

import org.bukkit.command.PluginCommand;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;

import java.io.File;
import java.io.InputStream;
import java.util.logging.Logger;

import standin.PluginState;

public abstract class JavaPlugin implements Plugin {
    private final PluginState state;

    /** Takes the description and data folder the server prepared for the class it is constructing. */
    protected JavaPlugin() {
        state = PluginState.takePending();
    }

    @Override
    public String getName() {
        return state.description.getName();
    }

    @Override
    public boolean isEnabled() {
        return state.enabled;
    }

    @Override
    public PluginDescriptionFile getDescription() {
        return state.description;
    }

    @Override
    public File getDataFolder() {
        return state.dataFolder;
    }

    @Override
    public Logger getLogger() {
        return state.logger;
    }

    public PluginCommand getCommand(String name) {
        // This matches the exact name only, whereas Bukkit lowercases the name and also tries the
        // plug-in-prefixed form.
        return state.commands.get(name);
    }

    /** A file packed with the plug-in, or null. */
    public InputStream getResource(String filename) {
        return getClass().getClassLoader().getResourceAsStream(filename);
    }

    public void onLoad() {
    }

    public void onEnable() {
    }

    public void onDisable() {
    }
}
