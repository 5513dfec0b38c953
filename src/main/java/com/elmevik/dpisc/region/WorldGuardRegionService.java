package com.elmevik.dpisc.region;

import com.elmevik.dpisc.DPInsectCollection;
import com.elmevik.dpisc.functions.Lang;

import java.util.Collections;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.plugin.Plugin;

/**
 * WorldGuard 리전 연동 파사드. WorldGuard API를 직접 참조하지 않으며,
 * WorldGuard 가 설치되었을 때만 {@link WorldGuardBridge} 를 통해 호출한다.
 */
public final class WorldGuardRegionService {
    /**
     * Stays false until init succeeds. Every method then returns false, empty or NO_WORLDGUARD.
     */
    private static boolean available = false;

    private WorldGuardRegionService() {}

    public enum CheckResult {
        OK,
        NO_WORLDGUARD,
        NO_WORLD,
        NO_DATA,
        NO_REGION,
        /** 월드 단위 보호(전역 리전) — 개별 구역으로 쓸 수 없다. */
        GLOBAL
    }

    /** WorldGuard 연동을 초기화한다. WorldGuard 가 없으면 기본값(false)을 유지한다. */
    public static boolean init() {
        // Reset first, so re-running init after WorldGuard is disabled turns the service off.
        available = false;
        final Plugin wg = Bukkit.getPluginManager().getPlugin("WorldGuard");
        if (wg == null || !wg.isEnabled()) return false;
        try {
            // First reference to WorldGuardBridge, so its WorldGuard classes load only past the
            // plugin check.
            available = WorldGuardBridge.init();
        } catch (Throwable t) {
            // 클래스 로드 실패(NoClassDefFoundError 등)까지 잡는다
            DPInsectCollection.plugin.getLogger().severe(Lang.get("log_worldguard_init_failed", t));
        }
        return available;
    }

    public static boolean isAvailable() {
        return available;
    }

    /** 위치가 WorldGuard 리전 안에 있는가. 서비스 불가/불일치면 false. */
    public static boolean contains(RegionKey key, Location loc) {
        if (!available || loc == null || loc.getWorld() == null) return false;
        if (!loc.getWorld().getName().equals(key.world())) return false; // 위치가 키의 월드여야 함
        try {
            return WorldGuardBridge.contains(key, loc);
        } catch (Throwable t) {
            return false;
        }
    }

    /** 설정된 리전의 유효성을 검사한다. */
    public static CheckResult check(String worldName, String regionId) {
        // Checked before touching WorldGuardBridge, so the bridge class is never loaded without
        // WorldGuard.
        if (!available) return CheckResult.NO_WORLDGUARD;
        try {
            return WorldGuardBridge.check(worldName, regionId);
        } catch (Throwable t) {
            // Unexpected errors are reported as missing data rather than propagated.
            return CheckResult.NO_DATA;
        }
    }

    /** WorldGuard 리전 식별자 목록 (전역 항목 제외, 정렬). */
    public static List<String> getRegionIds(String worldName) {
        if (!available) return Collections.emptyList();
        try {
            return WorldGuardBridge.getRegionIds(worldName);
        } catch (Throwable t) {
            return Collections.emptyList();
        }
    }
}
