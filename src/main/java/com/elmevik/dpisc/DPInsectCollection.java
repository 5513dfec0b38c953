/*
 * Main Bukkit plugin class: it holds the plugin instance and four data containers as static
 * fields, so other classes can reach them directly. onLoad loads the data containers and settings.
 * onEnable then starts the region, item, tool and rank services, registers the listeners and the
 * command, and starts the spawn, stats and contest services. onDisable closes this plugin's open
 * views and stops the services before saving and closing the data, and reloadAll reloads
 * configuration and revalidates live spawns and minigames.
 */
package com.elmevik.dpisc;

import com.elmevik.dpisc.commands.DPISCCommand;
import com.elmevik.dpisc.contest.InsectContestManager;
import com.elmevik.dpisc.data.ActiveContestData;
import com.elmevik.dpisc.data.InsectRank;
import com.elmevik.dpisc.data.InsectUser;
import com.elmevik.dpisc.data.ScheduledContestData;
import com.elmevik.dpisc.functions.InsectItemFactory;
import com.elmevik.dpisc.functions.InsectRankManager;
import com.elmevik.dpisc.functions.InsectStatsManager;
import com.elmevik.dpisc.functions.Lang;
import com.elmevik.dpisc.functions.PlaceholderHook;
import com.elmevik.dpisc.functions.Settings;
import com.elmevik.dpisc.functions.ToolManager;
import com.elmevik.dpisc.listener.DInventoryListener;
import com.elmevik.dpisc.listener.InsectInteractionListener;
import com.elmevik.dpisc.listener.MinigameInputListener;
import com.elmevik.dpisc.listener.PlayerLifecycleListener;
import com.elmevik.dpisc.minigame.InsectMinigameManager;
import com.elmevik.dpisc.region.RegionRegistry;
import com.elmevik.dpisc.region.WorldGuardRegionService;
import com.elmevik.dpisc.target.InsectSpawnManager;
import com.elmevik.dppc.api.inventory.DInventory;
import com.elmevik.dppc.data.DPlugin;
import com.elmevik.dppc.data.DataContainer;
import com.elmevik.dppc.data.DataType;
import com.elmevik.dppc.utils.PluginUtil;

import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

/**
 * Plugin entry point.
 * Wires data containers, settings, region registry, and event listeners together.
 */
public class DPInsectCollection extends DPlugin {

    /**
     * Set in the constructor, so it is already non-null when onLoad runs.
     */
    public static DPInsectCollection plugin;

    public static DataContainer<String, InsectRank> rankData;
    public static DataContainer<UUID, InsectUser> udata;
    public static DataContainer<String, ScheduledContestData> contestData;
    public static DataContainer<String, ActiveContestData> activeContestData;

    public DPInsectCollection() {
        super(true);
        // The instance is stored before init() runs, so any code that init() reaches through the
        // static field sees this object.
        plugin = this;
        init();
    }

    @Override
    public void onLoad() {
        PluginUtil.addPlugin(plugin);
        // loadDataContainer is followed by an unchecked cast to the key and value types, and each
        // container is paired with the value class that its entries load as.
        rankData = (DataContainer<String, InsectRank>) loadDataContainer(new DataContainer<>(this, DataType.CUSTOM, "ranks"), InsectRank.class);
        udata = (DataContainer<UUID, InsectUser>) loadDataContainer(new DataContainer<>(this, DataType.CUSTOM, "playerdata"), InsectUser.class);
        contestData = (DataContainer<String, ScheduledContestData>) loadDataContainer(new DataContainer<>(this, DataType.CUSTOM, "contests"), ScheduledContestData.class);
        activeContestData = (DataContainer<String, ActiveContestData>) loadDataContainer(new DataContainer<>(this, DataType.CUSTOM, "contests_active"), ActiveContestData.class);
        // Settings load after the containers, still during onLoad and before any service starts in
        // onEnable.
        Settings.load();
        // Register the PlaceholderAPI hook only if PlaceholderAPI is present
        if (Bukkit.getPluginManager().getPlugin("PlaceholderAPI") != null) {
            PlaceholderHook.register();
        }
    }

    @Override
    public void onEnable() {
        // When WorldGuard cannot be initialised, only a warning is logged and enabling goes on.
        if (!WorldGuardRegionService.init()) {
            getLogger().warning(Lang.get("log_worldguard_unavailable"));
        }
        InsectItemFactory.init();
        ToolManager.load();
        RegionRegistry.load();
        InsectRankManager.validateAll(null);
        // Listeners are registered before the spawn, stats and contest services start, so events
        // from those services already have handlers.
        Bukkit.getPluginManager().registerEvents(new InsectInteractionListener(), this);
        Bukkit.getPluginManager().registerEvents(new MinigameInputListener(), this);
        Bukkit.getPluginManager().registerEvents(new PlayerLifecycleListener(), this);
        Bukkit.getPluginManager().registerEvents(new DInventoryListener(), this);
        DPISCCommand.init();
        InsectSpawnManager.start();

        InsectStatsManager.start();
        InsectContestManager.init();

        // Players who are online when the plugin enables get no join event, so the join handling
        // is run for each of them here.
        Bukkit.getOnlinePlayers().forEach(PlayerLifecycleListener::handleJoin);
    }

    @Override
    public void onDisable() {
        // Open shop and item pool views are closed while the listeners still run, so the insects
        // on display go back to their owners and pool edits are saved.
        for (Player p : Bukkit.getOnlinePlayers()) {
            // Only inventories whose holder is a DInventory handled by this plugin are closed;
            // views from other plugins stay open.
            if (p.getOpenInventory().getTopInventory().getHolder() instanceof DInventory inv
                    && inv.isValidHandler(this)) p.closeInventory();
        }
        // End all running minigames before stopping the services
        InsectMinigameManager.endAll();
        // Services stop in this order, after the minigames have ended.
        InsectSpawnManager.stop();
        InsectContestManager.shutdown();
        InsectStatsManager.stop();
        // Data is saved before the containers are closed, so nothing written during shutdown is
        // lost.
        saveAllData();
        closeAllData();
    }

    /**
     * Listeners are not registered again and the services are not restarted here; reloadAll
     * reloads the configuration and then revalidates the spawns and minigames that are already
     * running against it.
     */
    public void reloadAll() {
        reload();
        Settings.load();
        ToolManager.load();
        RegionRegistry.load();
        InsectSpawnManager.revalidateAll();
        InsectMinigameManager.revalidateAll();
    }
}
