/*
 * Exercises catching zones (WorldGuard regions defined with rg, and whole worlds), the spawning
 * and removal of insects, which are Interaction entities, the protection of those entities, and
 * the click game that catches them. All of it runs from the console. catcher, startGame, play,
 * clickAt and spawnInsect come from ServerTestBase. startGame returns the click sequence the game
 * expects as booleans, and play sends a sequence back, so negating its first entry makes a wrong
 * click. server.tick advances game time, while sleep waits in real time for the checks that use
 * the clock.
 */
package com.elmevik.dpisc;

import com.elmevik.dpisc.event.InsectCollectionSuccessEvent;
import com.elmevik.dpisc.functions.InsectItemFactory;
import com.elmevik.dpisc.target.InsectSpawnManager;

import org.bukkit.Bukkit;
import org.bukkit.entity.Interaction;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;

import java.util.ArrayList;
import java.util.List;

import standin.StandInServer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** Zones, spawning, protection and the catching game, run from the console. */
class CatchingJobsTest extends ServerTestBase {

    @Test
    void regionsAreAddedListedFoundAndRemovedWithRefusals() {
        // pond is registered and then deleted from WorldGuard, so the list still holds it but
        // marks it "(not found)". MEADOW is refused as a duplicate of meadow.
        String out = run("rg define world meadow -10 60 -10 10 80 10", "rg define world pond 40 60 40 50 70 50",
                "dpisc region add world meadow", "dpisc region add world pond", "dpisc region add world MEADOW",
                "dpisc region add world ghost", "dpisc region add world __global__", "dpisc region add moon meadow",
                "dpisc region remove world ghost", "rg remove world pond", "dpisc region list");
        assertTrue(out.contains("[Insects] Region world:meadow is already registered."), out);
        assertTrue(out.contains("[Insects] Region ghost does not exist."), out);
        assertTrue(out.contains("[Insects] The global region cannot be used."), out);
        assertTrue(out.contains("[Insects] World moon is not loaded."), out);
        assertTrue(out.contains("[Insects] Region world:ghost is not registered."), out);
        assertTrue(out.endsWith("- world:meadow (ok)\n- world:pond (not found)"), out);
        // Ann joins inside meadow, then moves into field, which is defined in WorldGuard but not
        // registered, so "here" lists only the WorldGuard regions. The tab completions offer
        // loaded worlds for add, only unregistered regions (field) for "add world", and every
        // registered id, including the vanished pond, for remove.
        out = run("rg define world field 100 60 100 120 80 120", "join Ann", "op Ann", "as Ann dpisc region here",
                "tp Ann 110 64 110", "as Ann dpisc region here", "tab console dpisc region ",
                "tab console dpisc region add ", "tab console dpisc region add world ",
                "tab console dpisc region remove world ", "tab console dpisc world add ");
        assertTrue(out.contains("[Ann] [Insects] Active regions here: world:meadow"), out);
        assertTrue(out.contains("[Ann] [Insects] You are not in any active region.\n[Ann] WorldGuard regions here: field"), out);
        assertTrue(out.endsWith("Completions: add, remove, list, here\n> tab console dpisc region add \n"
                + "Completions: world, world_nether\n> tab console dpisc region add world \nCompletions: field\n"
                + "> tab console dpisc region remove world \nCompletions: meadow, pond\n> tab console dpisc world add \n"
                + "Completions: world, world_nether"), out);
    }

    @Test
    void insectsSpawnNearPlayersInZonesDriftAndGoAway() {
        // With drift and float off, the insects stay put while they are counted near Ann.
        config("Particle.DriftSpeed", 0);
        config("Particle.FloatEnabled", false);
        run("dpisc world add world", "join Ann", "op Ann", "tp Ann 500 64 500");
        server.tick(40);
        // The first spawn check, within 40 ticks, adds 3 insects.
        assertEquals(3, InsectSpawnManager.getActiveCount(), "SpawnPerCheck");
        // After 600 more ticks there are at least 8 insects in the world, yet at most 8 within 24
        // blocks of Ann, measured from a point 0.35 above each entity's location.
        server.tick(200 * 3);
        List<Interaction> insects = new ArrayList<>(Bukkit.getWorld("world").getEntitiesByClass(Interaction.class));
        assertTrue(insects.size() >= 8);
        assertTrue(insects.stream().allMatch(InsectSpawnManager::isMarked));
        assertTrue(insects.stream().filter(i -> i.getLocation().add(0, 0.35, 0).toVector()
                .distance(player("Ann").getLocation().toVector()) <= 24).count() <= 8, "MaxTargetsNearPlayer");
        // The new drift speed takes effect without a reload, so the same insect moves within 20
        // ticks.
        config("Particle.DriftSpeed", 0.035);
        var before = insects.get(0).getLocation();
        server.tick(20);
        assertTrue(insects.get(0).getLocation().toVector().distance(before.toVector()) > 0, "drifts");
        assertTrue(run("status Ann").contains("DUST="), "particles reach the player");
        assertTrue(run("as Ann dpisc spawntest").contains("Test insect spawned in world (whole world) at"));
        // Moving Ann 200 blocks away unloads the insects' chunks, and the insects are dropped from
        // the active count.
        run("tp Ann 500 64 700");
        assertEquals(0, InsectSpawnManager.getActiveCount(), "their chunks unloaded");
        // Spawning is turned off so that only spawntest creates insects from here on, and each
        // insect lives 5 seconds.
        config("Spawn.Enabled", false);
        config("Spawn.TargetLifetimeSeconds", 5);
        // Ann stands 45 blocks off, and within 5 ticks the insect is removed because no player is
        // near.
        run("tp Ann 0.5 64 0.5", "as Ann dpisc spawntest", "tp Ann 45 64 0.5");
        server.tick(5);
        assertEquals(0, InsectSpawnManager.getActiveCount(), "no player near");
        run("tp Ann 0.5 64 0.5", "as Ann dpisc spawntest");
        // The lifetime is measured in real time, so the test waits just past 5 s; the next ticks
        // then remove the insect.
        sleep(5100);
        server.tick(5);
        assertEquals(0, InsectSpawnManager.getActiveCount(), "lifetime over");
        run("as Ann dpisc spawntest", "as Ann dpisc spawntest");
        // Removing the world clears both test insects and leaves no Interaction entity behind.
        assertTrue(run("dpisc world remove world").endsWith("World world removed. 2 insects were cleared."));
        assertEquals(0, Bukkit.getWorld("world").getEntitiesByClass(Interaction.class).size());
    }

    @Test
    void spawntestOutsideEveryZoneIsRefused() {
        // No region or world is allowed in a fresh folder, so spawntest has nowhere to place an
        // insect.
        assertTrue(run("join Ann", "op Ann", "as Ann dpisc spawntest")
                .endsWith("[Ann] [Insects] Stand inside an allowed region or world first."));
    }

    @Test
    void theRightClicksCatchASignedInsectAndFireTheEvent() {
        catcher("Ann");
        List<InsectCollectionSuccessEvent> events = new ArrayList<>();
        // The listener is registered under the plugin so that it counts every success event fired
        // during the catch.
        Bukkit.getPluginManager().registerEvents(new Listener() {
            @EventHandler
            public void on(InsectCollectionSuccessEvent e) {
                events.add(e);
            }
        }, DPInsectCollection.plugin);
        // Fixing common's size at 1-1 makes the rank the only possible outcome and pins the size
        // it can roll.
        run("dpisc size common 1 1");
        String out = play("Ann", startGame("Ann"));
        assertTrue(out.contains("[Ann] [Insects] You caught SPIDER_EYE! Rank: common, size: "), out);
        ItemStack caught = player("Ann").getInventory().getItem(1);
        assertTrue(InsectItemFactory.getVerifiedUnitPrice(caught) > 0);
        assertEquals("Rank: common", StandInServer.stripColors(caught.getItemMeta().getLore().get(1)));
        assertEquals(1, events.size());
        assertEquals("common", events.get(0).getRank());
        assertTrue(run("as Ann dpisc stats").contains("Insects caught: 1"));
        // With the inventory filled by dirt, the next catch goes into storage.
        run("give Ann dirt 2240", "dpisc size common 2 2");
        play("Ann", startGame("Ann"));
        assertTrue(run("as Ann dpisc stats").contains("Items in storage: 1"));
    }

    @Test
    void eachWayOfLosingTheGameEndsItWithItsMessage() {
        catcher("Ann");
        List<Boolean> seq = startGame("Ann");
        // Sending the opposite of the first expected click ends the game at once.
        assertTrue(play("Ann", List.of(!seq.get(0))).contains("[Ann] [Insects] The insect got away: wrong click"));
        startGame("Ann");
        // Just over 5 s of real time lets the game's timer run out; the wait 1 then lets the
        // server see it.
        sleep(5100);
        assertTrue(run("wait 1").contains("The insect got away: time ran out"));
        startGame("Ann");
        assertTrue(run("tp Ann 50 64 50", "wait 1").contains("The insect got away: you left the area"));
        // Ann returns to 0 64 0 before each new game, because leaving that area ends a game.
        run("tp Ann 0 64 0");
        startGame("Ann");
        assertTrue(run("tp Ann 0 64 0 world_nether").contains("The insect got away: you changed worlds"));
        run("tp Ann 0 64 0 world");
        startGame("Ann");
        assertTrue(run("die Ann").contains("The insect got away: you died"));
        startGame("Ann");
        // Quitting ends the game with a title, not a chat message.
        assertTrue(run("quit Ann").contains("[Ann title] Missed!"));
    }

    @Test
    void catchingIsRefusedWithoutToolInZoneInReachOrDrawableRank() {
        // A reload lifts the 1.5 s mute between notices, which outlives a server in the same JVM.
        run("rg define world meadow -10 60 -10 10 80 10", "dpisc region add world meadow", "join Ann", "op Ann", "dpisc reload");
        // Ann has an insect in front of her, but no catching tool has been registered yet.
        assertTrue(clickAt("Ann", spawnInsect("Ann"), "left").contains("[Ann] [Insects] No catching tool has been set yet."));
        catcher("Bo");
        // Slot 3 does not hold the tool, so the click is refused with a prompt to hold it.
        run("slot Bo 3");
        assertTrue(clickAt("Bo", spawnInsect("Bo"), "left").contains("[Bo] [Insects] Hold the catching tool"));
        // Removing the zone clears the insects left so far; the reload lifts the mute again.
        run("slot Bo 0", "dpisc region remove world meadow", "dpisc region add world meadow", "dpisc reload");
        double[] at = spawnInsect("Bo");
        // Bo's eye (1.62 above the feet) ends up 4.35 blocks from the insect on x, facing it,
        // which is beyond the catch reach.
        assertTrue(run(String.format("tp Bo %.2f %.2f %.2f", at[0] - 4.35, at[1] - 1.62, at[2]),
                String.format("face Bo %.2f %.2f %.2f", at[0], at[1], at[2]), "left Bo").contains("You are too far away."));
        run("dpisc region remove world meadow", "dpisc region add world meadow");
        at = spawnInsect("Bo");
        // meadow is redefined with a low x edge that is one block below the insect's x; after the
        // reload, the click lands where catching is refused.
        run(String.format("rg define world meadow %d 60 -10 10 80 10", (int) Math.floor(at[0]) - 1), "dpisc reload");
        assertTrue(clickAt("Bo", at, "left").contains("You cannot catch insects here."));
        // Deleting common leaves no rank to draw. Ann, as an op, is told that Bo's attempt failed.
        run("rg define world meadow -10 60 -10 10 80 10", "dpisc delete common", "dpisc reload");
        String out = clickAt("Bo", spawnInsect("Bo"), "left");
        assertTrue(out.contains("[Bo] [Insects] No insects can be caught right now."), out);
        assertTrue(out.contains("[Ann] [Insects] Bo tried to catch an insect, but no rank can be drawn."), out);
    }

    @Test
    void insectsTakeNoDamageAndIgnoreRightClicksOutsideAGame() {
        catcher("Ann");
        run("slot Ann 5");
        // With the tool not held, hitting an insect does nothing but cancel the damage event, and
        // a right-click cancels both interact events.
        assertTrue(clickAt("Ann", spawnInsect("Ann"), "left").contains("Ann hit Interaction: EntityDamageByEntityEvent cancelled"));
        assertTrue(clickAt("Ann", spawnInsect("Ann"), "right").contains(
                "right-clicked Interaction: PlayerInteractAtEntityEvent cancelled, PlayerInteractEntityEvent cancelled"));
        run("slot Ann 0");
        startGame("Ann");
        // Ann faces a stone block during a game, and her left-click on it is cancelled along with
        // the block damage, so the game's clicks cannot break blocks.
        run("setblock world 3 66 0 stone", "tp Ann 0 64.5 0", "face Ann 3.5 66.5 0.5");
        sleep(50);
        assertTrue(run("left Ann").contains("left-clicked STONE: PlayerInteractEvent cancelled, BlockDamageEvent cancelled"));
    }

    @Test
    void reloadKeepsInsectsWhoseZoneStillHoldsThem() {
        run("rg define world meadow -10 60 -10 10 80 10", "rg define world pond 20 60 20 30 80 30",
                "dpisc region add world meadow", "dpisc region add world pond", "join Ann", "op Ann", "tp Ann 25 64 25",
                "as Ann dpisc spawntest", "tp Ann 0 64 0", "as Ann dpisc spawntest");
        DPInsectCollection.plugin.config.set("Settings.Regions", List.of(java.util.Map.of("World", "world", "Id", "meadow")));
        DPInsectCollection.plugin.saveConfig();
        assertTrue(run("dpisc reload").endsWith("Reloaded. Regions: 1, allowed worlds: 0, active insects: 1."));
    }
}
