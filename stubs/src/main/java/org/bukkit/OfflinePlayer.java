// Stand-in for the Bukkit API's OfflinePlayer: a player known by id, online or not.
package org.bukkit;

import org.bukkit.entity.Player;

import java.util.UUID;

public interface OfflinePlayer {
    UUID getUniqueId();

    /** The last known name, or null when the server never saw this player. */
    String getName();

    /** The online player, or null. */
    Player getPlayer();
}
