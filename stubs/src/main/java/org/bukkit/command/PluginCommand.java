// Stand-in for the Bukkit API's PluginCommand: a command a plug-in declares, run through its executor.
package org.bukkit.command;

import org.bukkit.plugin.Plugin;

import java.util.List;

public class PluginCommand extends Command {
    private final Plugin owner;
    private CommandExecutor executor;
    private TabCompleter completer;

    public PluginCommand(Plugin owner) {
        this.owner = owner;
    }

    public void setExecutor(CommandExecutor executor) {
        this.executor = executor;
    }

    public void setTabCompleter(TabCompleter completer) {
        this.completer = completer;
    }

    @Override
    public boolean execute(CommandSender sender, String label, String[] args) {
        // Gives false for a disabled owner or no executor; Bukkit throws for a disabled plug-in
        // and falls back to the plug-in as executor.
        if (!owner.isEnabled() || executor == null) return false;
        return executor.onCommand(sender, this, label, args);
    }

    public List<String> tabComplete(CommandSender sender, String alias, String[] args) {
        return completer == null ? List.of() : completer.onTabComplete(sender, this, alias, args);
    }
}
