// Stand-in for WorldGuard's GlobalProtectedRegion: the world-wide "__global__" region, which has no area.
package com.sk89q.worldguard.protection.regions;

public class GlobalProtectedRegion extends ProtectedRegion {
    public GlobalProtectedRegion(String id) {
        super(id);
    }

    @Override
    public boolean contains(int x, int y, int z) {
        return false;
    }
}
