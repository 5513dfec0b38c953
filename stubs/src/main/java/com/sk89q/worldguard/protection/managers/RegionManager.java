// Stand-in for WorldGuard's RegionManager: the regions of one world by id, "__global__" among them.
package com.sk89q.worldguard.protection.managers;

import com.sk89q.worldguard.protection.regions.GlobalProtectedRegion;
import com.sk89q.worldguard.protection.regions.ProtectedRegion;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

public class RegionManager {
    private final Map<String, ProtectedRegion> regions = new LinkedHashMap<>();

    /**
     * Starts with __global__ already present; WorldGuard's manager has it only once something
     * creates it.
     */
    public RegionManager() {
        addRegion(new GlobalProtectedRegion("__global__"));
    }

    public ProtectedRegion getRegion(String id) {
        return regions.get(id.toLowerCase(Locale.ROOT));
    }

    public Map<String, ProtectedRegion> getRegions() {
        return Collections.unmodifiableMap(regions);
    }

    public void addRegion(ProtectedRegion region) {
        regions.put(region.getId(), region);
    }

    public ProtectedRegion removeRegion(String id) {
        return regions.remove(id.toLowerCase(Locale.ROOT));
    }
}
