// Stand-in for the Bukkit API's Block: one block position of a world.
package org.bukkit.block;

import org.bukkit.Material;
import org.bukkit.World;

/**
 * Has no equals or hashCode, so two Blocks at one position are unequal, unlike Bukkit's blocks.
 */
public class Block {
    private final World world;
    private final int x, y, z;

    public Block(World world, int x, int y, int z) {
        this.world = world;
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public int getZ() {
        return z;
    }

    public Material getType() {
        return world.getBlockType(x, y, z);
    }

    public void setType(Material type) {
        world.setBlockType(x, y, z, type);
    }

    public Block getRelative(int modX, int modY, int modZ) {
        return world.getBlockAt(x + modX, y + modY, z + modZ);
    }

    /** Nothing collides with it: air, plants and fluids. */
    public boolean isPassable() {
        return !getType().isSolid();
    }

    public boolean isLiquid() {
        return getType() == Material.WATER || getType() == Material.LAVA;
    }
}
