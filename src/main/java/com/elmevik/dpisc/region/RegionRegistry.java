/*
 * Holds the registered region keys and the whole-world allowed worlds in memory. It loads both
 * from the plugin config and rewrites the matching config list after each successful add or
 * remove. Location queries use both sets: named regions are matched through
 * WorldGuardRegionService, and whole-world entries by world name alone. load reads
 * WorldGuardRegionService.isAvailable, so WorldGuard must be initialized first for region
 * validation to run.
 */
package com.elmevik.dpisc.region;

import com.elmevik.dpisc.DPInsectCollection;
import com.elmevik.dpisc.functions.Lang;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.bukkit.Bukkit;
import org.bukkit.Location;

/**
 * 영역·월드 허용 목록 저장소. {@code Settings.Regions} / {@code Settings.AllowedWorlds} 설정 키에 저장한다.
 */
public final class RegionRegistry {
    /**
     * Insertion order is kept, so the saved list and regionsAt results follow the order entries
     * were added.
     */
    private static final Set<RegionKey> regions = new LinkedHashSet<>();
    /**
     * World names keep their case, unlike region ids, which RegionKey lowercases.
     */
    private static final Set<String> allowedWorlds = new LinkedHashSet<>();

    private RegionRegistry() {}

    /** 설정에서 영역·월드 허용 목록을 불러온다. 잘못된 항목은 건너뛴다. */
    public static void load() {
        regions.clear();
        final boolean wg = WorldGuardRegionService.isAvailable();
        for (Map<?, ?> map : DPInsectCollection.plugin.config.getMapList("Settings.Regions")) {
            final Object world = map.get("World");
            final Object id = map.get("Id");
            // An entry missing World or Id is logged and skipped; the rest of the list still
            // loads.
            if (world == null || id == null) {
                DPInsectCollection.plugin.getLogger().warning(
                        Lang.get("log_region_entry_invalid", map));
                continue;
            }
            final RegionKey key = new RegionKey(world.toString(), id.toString());
            regions.add(key);
            // The key stays registered even when the WorldGuard check fails; validation only logs.
            if (!wg) continue;
            final WorldGuardRegionService.CheckResult result =
                    WorldGuardRegionService.check(key.world(), key.id());
            if (result != WorldGuardRegionService.CheckResult.OK) {
                DPInsectCollection.plugin.getLogger().warning(
                        Lang.get("log_region_invalid", key, result));
            }
        }
        // Without WorldGuard, named regions never match a location, so their count is reported
        // once.
        if (!wg && !regions.isEmpty()) {
            DPInsectCollection.plugin.getLogger().warning(Lang.get("log_region_no_worldguard", regions.size()));
        }
        allowedWorlds.clear();
        for (String world : DPInsectCollection.plugin.config.getStringList("Settings.AllowedWorlds")) {
            if (world == null || world.isBlank()) continue;
            allowedWorlds.add(world);
            // An unloaded world is still kept and still counts as allowed; only a warning is
            // logged.
            if (Bukkit.getWorld(world) == null) {
                DPInsectCollection.plugin.getLogger().warning(Lang.get("log_world_not_loaded", world));
            }
        }
        DPInsectCollection.plugin.getLogger().info(
                Lang.get("log_region_loaded", regions.size(), allowedWorlds.size()));
    }

    /**
     * Replaces the whole Settings.Regions list, so ids are written back lowercased.
     */
    private static void saveRegions() {
        final List<Map<String, Object>> list = new ArrayList<>();
        for (RegionKey key : regions) {
            final Map<String, Object> map = new LinkedHashMap<>();
            map.put("World", key.world());
            map.put("Id", key.id());
            list.add(map);
        }
        DPInsectCollection.plugin.config.set("Settings.Regions", list);
        DPInsectCollection.plugin.saveConfig();
    }

    private static void saveWorlds() {
        DPInsectCollection.plugin.config.set("Settings.AllowedWorlds", new ArrayList<>(allowedWorlds));
        DPInsectCollection.plugin.saveConfig();
    }

    public static boolean add(RegionKey key) {
        // Whole-world keys belong to the allowed-world list through addWorld; duplicates return
        // false without saving.
        if (key.isWholeWorld() || !regions.add(key)) return false;
        saveRegions();
        return true;
    }

    public static boolean remove(RegionKey key) {
        if (!regions.remove(key)) return false;
        saveRegions();
        return true;
    }

    public static Set<RegionKey> getAll() {
        return Collections.unmodifiableSet(regions);
    }

    public static boolean addWorld(String world) {
        if (!allowedWorlds.add(world)) return false;
        saveWorlds();
        return true;
    }

    public static boolean removeWorld(String world) {
        if (!allowedWorlds.remove(world)) return false;
        saveWorlds();
        return true;
    }

    public static Set<String> getAllowedWorlds() {
        return Collections.unmodifiableSet(allowedWorlds);
    }

    public static boolean isWorldAllowed(String world) {
        return allowedWorlds.contains(world);
    }

    /** 영역이나 허용 월드가 하나라도 등록되어 있는가. */
    public static boolean hasAnyZone() {
        return !regions.isEmpty() || !allowedWorlds.isEmpty();
    }

    /** 등록된 영역인가. 월드 전체 키는 월드 허용 목록으로 판정한다. */
    public static boolean isRegistered(RegionKey key) {
        // Example: world:* counts as registered once world is added with addWorld, whether or not
        // any named region exists there.
        return key.isWholeWorld() ? allowedWorlds.contains(key.world()) : regions.contains(key);
    }

    /** 위치가 영역 안에 있는가. 월드 전체 키는 해당 월드의 모든 위치가 대상이다. */
    public static boolean contains(RegionKey key, Location loc) {
        if (key.isWholeWorld()) {
            // No WorldGuard is needed here; only the location's world name is compared.
            return loc != null && loc.getWorld() != null && loc.getWorld().getName().equals(key.world());
        }
        return WorldGuardRegionService.contains(key, loc);
    }

    /**
     * 위치가 포함된 모든 등록 영역을 모은다 (겹치는 구역 대응). 월드 전체가 허용된 월드면
     * 월드 전체 키를 포함한다. 영역 설정이 하나도 없으면 빈 목록을 돌려준다.
     */
    public static List<RegionKey> regionsAt(Location loc) {
        // With nothing registered, this returns at once without any WorldGuard lookups.
        if (loc == null || loc.getWorld() == null || !hasAnyZone()) return Collections.emptyList();
        final String world = loc.getWorld().getName();
        final List<RegionKey> result = new ArrayList<>(2);
        for (RegionKey key : regions) {
            // Overlapping regions all match: a point inside farm and barn of world w, registered
            // in that order, with w allowed, gives keys w:farm, w:barn, then the whole-world key
            // of w.
            if (key.world().equals(world) && WorldGuardRegionService.contains(key, loc)) result.add(key);
        }
        if (allowedWorlds.contains(world)) result.add(RegionKey.ofWorld(world));
        return result;
    }

    /** 해당 영역이 그 위치에서 활성 상태인가 (등록 영역 + 위치 포함). */
    public static boolean isActiveAt(RegionKey key, Location loc) {
        // contains alone would accept a location inside a WorldGuard region that was never
        // registered here.
        return isRegistered(key) && contains(key, loc);
    }
}
