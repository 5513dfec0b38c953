// Stand-in for WorldGuard's ProtectedCuboidRegion: a box between two corners, both included.
package com.sk89q.worldguard.protection.regions;

import com.sk89q.worldedit.math.BlockVector3;

public class ProtectedCuboidRegion extends ProtectedRegion {
    private final BlockVector3 min;
    private final BlockVector3 max;

    public ProtectedCuboidRegion(String id, BlockVector3 pt1, BlockVector3 pt2) {
        super(id);
        min = BlockVector3.at(Math.min(pt1.x(), pt2.x()), Math.min(pt1.y(), pt2.y()), Math.min(pt1.z(), pt2.z()));
        max = BlockVector3.at(Math.max(pt1.x(), pt2.x()), Math.max(pt1.y(), pt2.y()), Math.max(pt1.z(), pt2.z()));
    }

    public BlockVector3 getMinimumPoint() {
        return min;
    }

    public BlockVector3 getMaximumPoint() {
        return max;
    }

    @Override
    public boolean contains(int x, int y, int z) {
        return x >= min.x() && x <= max.x() && y >= min.y() && y <= max.y() && z >= min.z() && z <= max.z();
    }
}
