/*
 * Checks the rules underneath spawning and the catching game. These are how reload clamps
 * settings, which registered regions and worlds apply at a point, how chunk keys pack coordinates,
 * and that an insect can be claimed only once. The spawn caps per chunk, world, region and overall
 * are covered too, along with weighted rank draws and the timing of a game session. Most tests set
 * things up with console lines, then call the managers and Settings directly. The cap tests let
 * the server tick while Ann stands still, so the spawner runs on its own schedule.
 */
package com.elmevik.dpisc;

import com.elmevik.dpisc.data.InsectRank;
import com.elmevik.dpisc.functions.InsectRankManager;
import com.elmevik.dpisc.functions.Settings;
import com.elmevik.dpisc.minigame.InsectMinigameSession;
import com.elmevik.dpisc.region.RegionKey;
import com.elmevik.dpisc.region.RegionRegistry;
import com.elmevik.dpisc.target.InsectSpawnManager;
import com.elmevik.dpisc.target.InsectTarget;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Particle;
import org.bukkit.World;
import org.bukkit.entity.Interaction;
import org.bukkit.util.Vector;
import org.junit.jupiter.api.Test;

import java.time.ZoneId;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** The rules spawning and the catching game rest on: settings, zones, caps, claims, draws, sessions. */
class SpawnAndGameRulesTest extends ServerTestBase {

    @Test
    void settingsAreClampedIntoUsableRanges() {
        // Each value is out of range or unknown. The expected list below is what the reload must
        // turn them into.
        Map<String, Object> values = Map.of("Minigame.MinActions", 6, "Minigame.MaxActions", 4,
                "Minigame.DurationSeconds", 0.3, "Spawn.NearbyPlayerRadius", 2.0, "Spawn.MinDistanceFromPlayer", 30.0,
                "Spawn.TargetLifetimeSeconds", 2, "Spawn.HeightAboveGroundMax", 0.5, "Spawn.MaxTargetsGlobal", -4,
                "Particle.Type", "sparks", "Contest.TimeZone", "Mars/Base");
        // All values are written at once and read by a single reload, so MinActions 6 and
        // MaxActions 4 are checked against each other.
        values.forEach(DPInsectCollection.plugin.config::set);
        DPInsectCollection.plugin.config.set("Tool.MatchMode", "strict");
        DPInsectCollection.plugin.saveConfig();
        String out = run("dpisc reload");
        // MaxActions 4 rises to MinActions 6, 0.3 s becomes 1000 ms, radius 2 becomes 4 and
        // distance 30 becomes 3. Lifetime 2 s becomes 5000 ms, height 0.5 becomes 0.8 and a global
        // cap of -4 becomes 0. The unknown particle falls back to DUST, the unknown zone to
        // Asia/Seoul, and the mode is stored upper-case.
        assertEquals(List.of(6, 6, 1000L, 4.0, 3.0, 5000L, 0.8, 0, Particle.DUST, ZoneId.of("Asia/Seoul"), "STRICT"),
                List.of(Settings.minActions, Settings.maxActions, Settings.minigameDurationMs, Settings.nearbyPlayerRadius,
                        Settings.minDistanceFromPlayer, Settings.targetLifetimeMs, Settings.heightMax,
                        Settings.maxTargetsGlobal, Settings.particle, Settings.contestZone, Settings.toolMatchMode));
        // The corrections are reported as a console warning.
        assertTrue(out.contains("[DPInsectCollection] WARNING:"), out);
    }

    @Test
    void theRegistryKeepsWholeWorldsApartAndListsRegionsBeforeTheWorld() {
        World world = Bukkit.getWorld("world");
        Location inside = new Location(world, 2, 64, 2);
        // patch lies inside meadow, and the whole world is registered as well.
        run("rg define world meadow -10 60 -10 10 80 10", "rg define world patch 0 60 0 5 80 5",
                "dpisc region add world patch", "dpisc region add world meadow", "dpisc world add world");
        // Registering the world a second time returns false.
        assertFalse(RegionRegistry.add(RegionKey.ofWorld("world")));
        assertTrue(RegionRegistry.isRegistered(RegionKey.ofWorld("world")));
        assertFalse(RegionRegistry.isRegistered(RegionKey.ofWorld("world_nether")));
        // Regions come before the whole-world key, here with patch ahead of meadow.
        assertEquals(List.of(new RegionKey("world", "patch"), new RegionKey("world", "meadow"), RegionKey.ofWorld("world")),
                RegionRegistry.regionsAt(inside));
        assertTrue(RegionRegistry.isActiveAt(new RegionKey("world", "meadow"), inside));
        // (8, 64, 8) is outside patch's 0 to 5 box, so patch is not active there even though it is
        // registered.
        assertFalse(RegionRegistry.isActiveAt(new RegionKey("world", "patch"), new Location(world, 8, 64, 8)));
        // A world key applies only in its own world, so not in world_nether.
        assertFalse(RegionRegistry.isActiveAt(RegionKey.ofWorld("world"), new Location(Bukkit.getWorld("world_nether"), 2, 64, 2)));
        run("dpisc region remove world patch");
        assertFalse(RegionRegistry.isActiveAt(new RegionKey("world", "patch"), inside));
        // Nothing is registered for world_nether, so no key applies there.
        assertEquals(List.of(), RegionRegistry.regionsAt(new Location(Bukkit.getWorld("world_nether"), 2, 64, 2)));
    }

    @Test
    void chunkKeysKeepNegativeCoordinatesApart() {
        // The assertions show x in the upper 32 bits and z's 32-bit pattern in the lower. So (1,
        // -1) and (-1, 1) give different keys, and (-1, -1) is all ones.
        assertEquals(0x00000001FFFFFFFFL, InsectTarget.chunkKey(1, -1));
        assertEquals(0xFFFFFFFF00000001L, InsectTarget.chunkKey(-1, 1));
        assertEquals(-1L, InsectTarget.chunkKey(-1, -1));
        // The position -0.5, -16.5 floors to block -1, -17. Dividing by 16 and rounding down gives
        // chunk -1, -2, where truncation toward zero would give 0, -1.
        InsectTarget t = new InsectTarget(RegionKey.ofWorld("world"), Bukkit.getWorld("world"),
                new Vector(-0.5, 65, -16.5), new Vector(1, 0, 0), 0);
        assertEquals(InsectTarget.chunkKey(-1, -2), t.chunkKey());
    }

    @Test
    void onlyTheFirstClaimOfAnInsectWins() {
        run("dpisc world add world", "join Ann", "op Ann", "as Ann dpisc spawntest");
        // The insect is found through the first Interaction entity in the world.
        InsectTarget t = InsectSpawnManager.getByEntity(Bukkit.getWorld("world").getEntitiesByClass(Interaction.class).iterator().next());
        // Only the first claim succeeds. A repeat or a null claim returns false, and the claimed
        // insect no longer counts as active.
        assertTrue(InsectSpawnManager.claim(t));
        assertFalse(InsectSpawnManager.claim(t));
        assertFalse(InsectSpawnManager.claim(null));
        assertEquals(0, InsectSpawnManager.getActiveCount());
    }

    /** Ann stands at the point ("x y z") for four spawn checks. */
    private void spawnAround(String point) {
        run("join Ann", "tp Ann " + point);
        // The 40 ticks come before four periods of 200 ticks, 840 ticks in all.
        server.tick(40 + 200 * 4);
    }

    @Test
    void spawningStopsAtTheWorldAndChunkCaps() {
        // Drift and float are off, so spawned insects keep their positions while the ticks run.
        config("Particle.DriftSpeed", 0);
        config("Particle.FloatEnabled", false);
        // Radius 4 around the middle of chunk 0,0 keeps every spawn point in that chunk; 8 may be near her.
        config("Spawn.NearbyPlayerRadius", 4);
        run("dpisc world add world");
        spawnAround("8.5 64 8.5");
        // Four checks leave only 2 insects, held back by MaxTargetsPerChunk.
        assertEquals(2, InsectSpawnManager.getActiveCount(), "MaxTargetsPerChunk");
        // A radius of 24 reaches beyond the chunk, so three more periods fill up to the per-world
        // cap of 4.
        config("Spawn.NearbyPlayerRadius", 24);
        config("Spawn.MaxTargetsPerWorld", 4);
        server.tick(200 * 3);
        assertEquals(4, InsectSpawnManager.getActiveCount(), "MaxTargetsPerWorld");
    }

    @Test
    void spawningStopsAtTheRegionAndGlobalCaps() {
        // At most one insect per region, with meadow spanning -20 to 20 around Ann.
        config("Spawn.MaxTargetsPerRegion", 1);
        run("rg define world meadow -20 60 -20 20 80 20", "dpisc region add world meadow");
        spawnAround("0.5 64 0.5");
        assertEquals(1, InsectSpawnManager.getActiveCount());
        config("Spawn.MaxTargetsPerRegion", 30);
        // With the region cap raised to 30, the global cap of 2 becomes the limit.
        config("Spawn.MaxTargetsGlobal", 2);
        server.tick(200 * 3);
        assertEquals(2, InsectSpawnManager.getActiveCount());
    }

    @Test
    void drawsFollowWeightsAndStayWithinSizeBounds() {
        // With no ranks there is nothing to draw, and the result is null.
        assertNull(InsectRankManager.draw());
        rankWithPool("common", "feather");
        rankWithPool("rare", "honeycomb");
        rankWithPool("off", "slime_ball");
        // Weights 1, 3 and 0 give rare 3 of every 4 draws, about 3000 of 4000, and never off.
        // Sizes for rare must lie between 7 and 9.
        run("dpisc weight common 1", "dpisc weight rare 3", "dpisc weight off 0", "dpisc size rare 7 9");
        int rare = 0;
        for (int i = 0; i < 4000; i++) {
            InsectRankManager.Reward r = InsectRankManager.draw();
            InsectRank rank = r.rank();
            assertNotEquals("off", rank.getName());
            if (rank.getName().equals("rare")) {
                rare++;
                assertTrue(r.size() >= 7 && r.size() <= 9);
            }
        }
        // The band of 2800 to 3200 is 3000 ± 200, to allow for chance.
        assertTrue(rare > 2800 && rare < 3200, "rare drawn " + rare + " of 4000");
    }

    @Test
    void aSessionWaitsForItsDelayDebouncesAndExpires() {
        // Input is refused at once and accepted after 110 ms, just past the last argument, 100.
        // The sequence is left, then right.
        InsectMinigameSession s = new InsectMinigameSession(UUID.randomUUID(), RegionKey.ofWorld("world"), "world",
                null, List.of(true, false), 300, 100);
        assertFalse(s.acceptsInputNow());
        assertFalse(s.isExpired());
        sleep(110);
        assertTrue(s.acceptsInputNow());
        // A second input right after the first is debounced; 50 ms later one passes again.
        assertTrue(s.markInput());
        assertFalse(s.markInput());
        sleep(50);
        assertTrue(s.markInput());
        // The current action is still the first one, left, so markInput does not advance it. Two
        // nextAction calls finish the two-step sequence.
        assertTrue(s.getCurrentAction());
        s.nextAction();
        s.nextAction();
        assertTrue(s.isComplete());
        // After about 360 ms in all, the session counts as expired and reports 0 ms left rather
        // than a negative time.
        sleep(200);
        assertTrue(s.isExpired());
        assertEquals(0, s.getRemainingMs());
    }
}
