// Stand-in for the Bukkit API's BlockFace: the six faces of a block.
package org.bukkit.block;

/**
 * Only the six faces; Bukkit's BlockFace also has diagonals and SELF.
 */
public enum BlockFace { NORTH, EAST, SOUTH, WEST, UP, DOWN }
