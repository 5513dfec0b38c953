// Stand-in for the Bukkit API's PlayerChangedWorldEvent: fired after a player moved to another world.
package org.bukkit.event.player;

import org.bukkit.entity.Player;
import org.bukkit.event.HandlerList;

public class PlayerChangedWorldEvent extends PlayerEvent {
    private static final HandlerList handlers = new HandlerList();

    /**
     * No from world is kept; Bukkit's event has getFrom.
     */
    public PlayerChangedWorldEvent(Player player) {
        super(player);
    }

    @Override
    public HandlerList getHandlers() {
        return handlers;
    }

    public static HandlerList getHandlerList() {
        return handlers;
    }
}
