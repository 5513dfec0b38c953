// Stand-in for the Bukkit API's Bukkit: static access to the running stand-in server.
package org.bukkit;

import org.bukkit.boss.BarColor;
import org.bukkit.boss.BarFlag;
import org.bukkit.boss.BarStyle;
import org.bukkit.boss.BossBar;
import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.plugin.PluginManager;
import org.bukkit.scheduler.BukkitScheduler;

import java.util.Collection;
import java.util.List;
import java.util.UUID;

import standin.StandInServer;

public final class Bukkit {
    private Bukkit() {
    }

    public static PluginManager getPluginManager() {
        return StandInServer.get().getPluginManager();
    }

    public static BukkitScheduler getScheduler() {
        return StandInServer.get().getScheduler();
    }

    public static List<World> getWorlds() {
        return StandInServer.get().getWorlds();
    }

    public static World getWorld(String name) {
        // Matches world names case-sensitively, whereas CraftBukkit's getWorld ignores case.
        for (World w : getWorlds()) if (w.getName().equals(name)) return w;
        return null;
    }

    public static Collection<? extends Player> getOnlinePlayers() {
        return StandInServer.get().getOnlinePlayers();
    }

    public static Player getPlayer(UUID id) {
        for (Player p : getOnlinePlayers()) if (p.getUniqueId().equals(id)) return p;
        return null;
    }

    public static Player getPlayerExact(String name) {
        for (Player p : getOnlinePlayers()) if (p.getName().equalsIgnoreCase(name)) return p;
        return null;
    }

    public static OfflinePlayer getOfflinePlayer(UUID id) {
        return StandInServer.get().getOfflinePlayer(id);
    }

    public static ConsoleCommandSender getConsoleSender() {
        return StandInServer.get().getConsole();
    }

    public static boolean dispatchCommand(CommandSender sender, String commandLine) {
        return StandInServer.get().dispatchCommand(sender, commandLine);
    }

    public static BossBar createBossBar(String title, BarColor color, BarStyle style, BarFlag... flags) {
        // Colour, style and flags are dropped; only the title reaches the bar.
        return StandInServer.get().createBossBar(title);
    }

    public static Inventory createInventory(InventoryHolder owner, int size, String title) {
        // Any size is accepted here; Bukkit rejects a chest size that is not a multiple of 9.
        return new Inventory(owner, InventoryType.CHEST, size, title);
    }
}
