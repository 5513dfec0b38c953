// Stand-in for the PlaceholderAPI plug-in: holds the expansions and answers "papi parse <player> <text>".
package me.clip.placeholderapi;

import me.clip.placeholderapi.expansion.PlaceholderExpansion;

import org.bukkit.OfflinePlayer;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.plugin.java.JavaPlugin;

import java.util.HashMap;
import java.util.Map;

import standin.StandInServer;

public class PlaceholderAPIPlugin extends JavaPlugin implements CommandExecutor {
    private static PlaceholderAPIPlugin instance;
    private final Map<String, PlaceholderExpansion> expansions = new HashMap<>();

    public PlaceholderAPIPlugin() {
        instance = this;
    }

    public static PlaceholderAPIPlugin getInstance() {
        return instance;
    }

    public boolean register(PlaceholderExpansion expansion) {
        expansions.put(expansion.getIdentifier().toLowerCase(), expansion);
        return true;
    }

    PlaceholderExpansion getExpansion(String identifier) {
        return expansions.get(identifier.toLowerCase());
    }

    @Override
    public void onEnable() {
        getCommand("papi").setExecutor(this);
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (args.length < 3 || !args[0].equalsIgnoreCase("parse")) {
            sender.sendMessage("Usage: papi parse <player> <text>");
            return true;
        }
        // Unlike PlaceholderAPI's own parse command, this stub checks no permission of the sender
        // before it parses the text.
        OfflinePlayer player = StandInServer.get().getOfflinePlayer(args[1]);
        String text = String.join(" ", java.util.Arrays.copyOfRange(args, 2, args.length));
        sender.sendMessage(PlaceholderAPI.setPlaceholders(player, text));
        return true;
    }
}
