// Stand-in for the Bukkit API's Command: a command a sender runs.
package org.bukkit.command;

public abstract class Command {
    public abstract boolean execute(CommandSender sender, String label, String[] args);
}
