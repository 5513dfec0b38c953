// Stand-in for the Bukkit API's EntitiesLoadEvent: the entities of a loaded chunk came back.
package org.bukkit.event.world;

import org.bukkit.Chunk;
import org.bukkit.entity.Entity;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

import java.util.List;

public class EntitiesLoadEvent extends Event {
    private static final HandlerList handlers = new HandlerList();
    private final List<Entity> entities;

    public EntitiesLoadEvent(Chunk chunk, List<Entity> entities) {
        // The chunk is dropped; Bukkit's event also offers getChunk.
        this.entities = entities;
    }

    public List<Entity> getEntities() {
        return entities;
    }

    @Override
    public HandlerList getHandlers() {
        return handlers;
    }

    public static HandlerList getHandlerList() {
        return handlers;
    }
}
