// Stand-in for the Bukkit API's ChunkUnloadEvent: a chunk is about to unload.
package org.bukkit.event.world;

import org.bukkit.Chunk;
import org.bukkit.World;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

public class ChunkUnloadEvent extends Event {
    private static final HandlerList handlers = new HandlerList();
    private final Chunk chunk;

    /**
     * No save flag here, unlike Bukkit's isSaveChunk and setSaveChunk.
     */
    public ChunkUnloadEvent(Chunk chunk) {
        this.chunk = chunk;
    }

    public Chunk getChunk() {
        return chunk;
    }

    public World getWorld() {
        return chunk.getWorld();
    }

    @Override
    public HandlerList getHandlers() {
        return handlers;
    }

    public static HandlerList getHandlerList() {
        return handlers;
    }
}
