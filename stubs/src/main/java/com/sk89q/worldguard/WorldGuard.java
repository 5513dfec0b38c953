// Stand-in for WorldGuard's WorldGuard: the entry point to the platform and its region container.
package com.sk89q.worldguard;

import com.sk89q.worldguard.internal.platform.WorldGuardPlatform;

public final class WorldGuard {
    private static final WorldGuard INSTANCE = new WorldGuard();
    private WorldGuardPlatform platform;

    public static WorldGuard getInstance() {
        return INSTANCE;
    }

    /**
     * This stub gives null until setPlatform is called, whereas WorldGuard throws when it is not
     * enabled.
     */
    public WorldGuardPlatform getPlatform() {
        return platform;
    }

    public void setPlatform(WorldGuardPlatform platform) {
        this.platform = platform;
    }
}
