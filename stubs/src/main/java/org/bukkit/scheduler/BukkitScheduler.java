// Stand-in for the Bukkit API's BukkitScheduler: tasks run on the main thread, counted in ticks.
package org.bukkit.scheduler;

import org.bukkit.plugin.Plugin;

public interface BukkitScheduler {
    BukkitTask runTaskLater(Plugin plugin, Runnable task, long delay);

    BukkitTask runTaskTimer(Plugin plugin, Runnable task, long delay, long period);

    void cancelTasks(Plugin plugin);
}
