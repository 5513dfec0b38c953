/*
 * Talks to the WorldGuard API for WorldGuardRegionService: init caches the region container, and
 * each later call resolves a Bukkit world to its region manager, then looks up regions by id.
 * Global world-wide regions are filtered out in containment, checks and id lists, so they never
 * act as a single region. Calls made before init find no container and behave as if no region data
 * exists.
 */
package com.elmevik.dpisc.region;

import com.sk89q.worldedit.bukkit.BukkitAdapter;
import com.sk89q.worldguard.WorldGuard;
import com.sk89q.worldguard.protection.managers.RegionManager;
import com.sk89q.worldguard.protection.regions.GlobalProtectedRegion;
import com.sk89q.worldguard.protection.regions.ProtectedRegion;
import com.sk89q.worldguard.protection.regions.RegionContainer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.World;

/**
 * WorldGuard API 가 포함된 실제 연동 코드. {@code WorldGuardRegionService} 가
 * WorldGuard 가 설치된 경우에만 이 클래스를 로드한다.
 */
final class WorldGuardBridge {
    private static RegionContainer container;

    private WorldGuardBridge() {}

    static boolean init() {
        container = WorldGuard.getInstance().getPlatform().getRegionContainer();
        return container != null;
    }

    private static RegionManager getManager(World world) {
        if (container == null || world == null) return null;
        // Any error while adapting the world or fetching its manager becomes null, which callers
        // read as no data.
        try {
            return container.get(BukkitAdapter.adapt(world));
        } catch (Throwable ignored) {
            return null;
        }
    }

    /** 월드 단위 보호(전역 리전) 여부. 개별 구역으로는 쓸 수 없다. */
    private static boolean isGlobal(ProtectedRegion region) {
        // Matches either by type or by the reserved id, compared ignoring case.
        return region instanceof GlobalProtectedRegion || "__global__".equalsIgnoreCase(region.getId());
    }

    private static ProtectedRegion getRegion(RegionKey key) {
        final RegionManager manager = getManager(Bukkit.getWorld(key.world()));
        if (manager == null) return null;
        final ProtectedRegion region = manager.getRegion(key.id());
        if (region == null || isGlobal(region)) return null; // 전역 리전은 개별 구역이 아니다
        return region;
    }

    static boolean contains(RegionKey key, Location loc) {
        final ProtectedRegion region = getRegion(key);
        // Block coordinates are used, so a location at x 10.9 is tested as block 10; loc must be
        // non-null, which the service checks before calling.
        return region != null && region.contains(loc.getBlockX(), loc.getBlockY(), loc.getBlockZ());
    }

    static WorldGuardRegionService.CheckResult check(String worldName, String regionId) {
        final World world = Bukkit.getWorld(worldName);
        if (world == null) return WorldGuardRegionService.CheckResult.NO_WORLD;
        final RegionManager manager = getManager(world);
        if (manager == null) return WorldGuardRegionService.CheckResult.NO_DATA;
        // The reserved id is rejected by name before lookup, so it reports GLOBAL rather than
        // NO_REGION.
        if ("__global__".equalsIgnoreCase(regionId)) return WorldGuardRegionService.CheckResult.GLOBAL;
        final ProtectedRegion region = manager.getRegion(regionId);
        if (region == null) return WorldGuardRegionService.CheckResult.NO_REGION;
        if (isGlobal(region)) return WorldGuardRegionService.CheckResult.GLOBAL;
        return WorldGuardRegionService.CheckResult.OK;
    }

    /** 리전 식별자 목록 (전역 항목 제외, 정렬). */
    static List<String> getRegionIds(String worldName) {
        final RegionManager manager = getManager(Bukkit.getWorld(worldName));
        if (manager == null) return Collections.emptyList();
        final List<String> ids = new ArrayList<>();
        for (ProtectedRegion r : manager.getRegions().values()) {
            if (!isGlobal(r)) ids.add(r.getId());
        }
        // Natural String order is case-sensitive, so Barn sorts before apple.
        Collections.sort(ids);
        return ids;
    }
}
