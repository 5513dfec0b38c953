// Stand-in for WorldEdit's BukkitAdapter: turns a Bukkit world into a WorldEdit one.
package com.sk89q.worldedit.bukkit;

import com.sk89q.worldedit.world.World;

/**
 * Keeps only the world's name, whereas WorldEdit's adapter wraps the Bukkit world itself.
 */
public final class BukkitAdapter {
    private BukkitAdapter() {
    }

    public static World adapt(org.bukkit.World world) {
        return new World(world.getName());
    }
}
