// Stand-in for WorldGuard's ProtectedRegion: a named area; ids are lower-cased as WorldGuard does.
package com.sk89q.worldguard.protection.regions;

import java.util.Locale;

public abstract class ProtectedRegion {
    private final String id;

    protected ProtectedRegion(String id) {
        this.id = id.toLowerCase(Locale.ROOT);
    }

    public String getId() {
        return id;
    }

    public abstract boolean contains(int x, int y, int z);
}
