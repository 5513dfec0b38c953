// Stand-in for PlaceholderAPI's PlaceholderExpansion: answers %identifier_params% placeholders.
package me.clip.placeholderapi.expansion;

import me.clip.placeholderapi.PlaceholderAPIPlugin;

import org.bukkit.OfflinePlayer;

public abstract class PlaceholderExpansion {
    public abstract String getIdentifier();

    /** The replacement, or null to leave the placeholder as written. */
    public abstract String onRequest(OfflinePlayer player, String params);

    public boolean register() {
        PlaceholderAPIPlugin plugin = PlaceholderAPIPlugin.getInstance();
        // No canRegister check runs here, unlike PlaceholderAPI's registration.
        return plugin != null && plugin.register(this);
    }
}
