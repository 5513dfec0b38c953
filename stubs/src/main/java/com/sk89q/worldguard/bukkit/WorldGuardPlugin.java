// Stand-in for the WorldGuard plug-in: keeps cuboid regions in plugins/WorldGuard/regions.yml and answers "rg define|remove".
package com.sk89q.worldguard.bukkit;

import com.sk89q.worldedit.math.BlockVector3;
import com.sk89q.worldedit.world.World;
import com.sk89q.worldguard.WorldGuard;
import com.sk89q.worldguard.protection.managers.RegionManager;
import com.sk89q.worldguard.protection.regions.ProtectedCuboidRegion;
import com.sk89q.worldguard.protection.regions.ProtectedRegion;
import com.sk89q.worldguard.protection.regions.RegionContainer;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.java.JavaPlugin;

import java.io.File;
import java.io.IOException;
import java.util.List;

/**
 * Keeps only cuboid corners, per world, in one regions.yml, and rg define reads six coordinates
 * from the command. WorldGuard instead stores a file per world with flags, owners and priorities,
 * and defines from the sender's WorldEdit selection.
 */
public class WorldGuardPlugin extends JavaPlugin implements CommandExecutor {
    private final RegionContainer container = new RegionContainer();

    private File file() {
        return new File(getDataFolder(), "regions.yml");
    }

    @Override
    public void onEnable() {
        WorldGuard.getInstance().setPlatform(() -> container);
        YamlConfiguration yml = YamlConfiguration.loadConfiguration(file());
        for (String world : yml.getKeys(false)) {
            ConfigurationSection regions = yml.getConfigurationSection(world);
            for (String id : regions.getKeys(false)) {
                List<?> c = regions.getList(id);
                container.get(new World(world)).addRegion(new ProtectedCuboidRegion(id,
                        BlockVector3.at(num(c, 0), num(c, 1), num(c, 2)), BlockVector3.at(num(c, 3), num(c, 4), num(c, 5))));
            }
        }
        getCommand("rg").setExecutor(this);
    }

    private static int num(List<?> list, int i) {
        return ((Number) list.get(i)).intValue();
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (args.length < 3 || Bukkit.getWorld(args[1]) == null) {
            sender.sendMessage("Usage: rg define <world> <id> <x1> <y1> <z1> <x2> <y2> <z2> | rg remove <world> <id>");
            return true;
        }
        RegionManager manager = container.get(new World(args[1]));
        if (args[0].equalsIgnoreCase("remove")) {
            sender.sendMessage(manager.removeRegion(args[2]) == null ? "No region " + args[2] : "Removed region " + args[2]);
        } else if (args[0].equalsIgnoreCase("define") && args.length == 9) {
            int[] c = new int[6];
            try {
                for (int i = 0; i < 6; i++) c[i] = Integer.parseInt(args[3 + i]);
            } catch (NumberFormatException e) {
                sender.sendMessage("Coordinates must be whole numbers");
                return true;
            }
            // This stub silently replaces a region with the same id and checks no permission,
            // unlike WorldGuard's define, which refuses an id already in use.
            manager.addRegion(new ProtectedCuboidRegion(args[2], BlockVector3.at(c[0], c[1], c[2]),
                    BlockVector3.at(c[3], c[4], c[5])));
            sender.sendMessage("Defined region " + args[2].toLowerCase() + " in " + args[1]);
        } else {
            sender.sendMessage("Usage: rg define <world> <id> <x1> <y1> <z1> <x2> <y2> <z2>");
            return true;
        }
        save();
        return true;
    }

    private void save() {
        YamlConfiguration yml = new YamlConfiguration();
        for (org.bukkit.World w : Bukkit.getWorlds()) {
            for (ProtectedRegion r : container.get(new World(w.getName())).getRegions().values()) {
                if (r instanceof ProtectedCuboidRegion c) {
                    BlockVector3 a = c.getMinimumPoint(), b = c.getMaximumPoint();
                    yml.set(w.getName() + "." + r.getId(), List.of(a.x(), a.y(), a.z(), b.x(), b.y(), b.z()));
                }
            }
        }
        try {
            yml.save(file());
        } catch (IOException e) {
            getLogger().severe("Cannot save regions: " + e.getMessage());
        }
    }
}
