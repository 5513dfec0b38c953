// Stand-in server part: the BukkitScheduler, running due tasks on the main thread once a tick.
package standin;

import org.bukkit.plugin.Plugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scheduler.BukkitTask;

import java.util.ArrayList;
import java.util.List;

public class StandInScheduler implements BukkitScheduler {
    private final List<Task> tasks = new ArrayList<>();
    private long now;

    private final class Task implements BukkitTask {
        private final Plugin owner;
        private final Runnable body;
        private final long period;
        private long next;
        private boolean cancelled;

        Task(Plugin owner, Runnable body, long delay, long period) {
            this.owner = owner;
            this.body = body;
            this.period = period;
            this.next = now + Math.max(1, delay);
        }

        @Override
        public void cancel() {
            cancelled = true;
        }
    }

    private BukkitTask add(Plugin plugin, Runnable body, long delay, long period) {
        // A disabled plug-in gets IllegalStateException here, where Bukkit throws
        // IllegalPluginAccessException.
        if (!plugin.isEnabled()) throw new IllegalStateException(plugin.getName() + " is not enabled");
        Task task = new Task(plugin, body, delay, period);
        tasks.add(task);
        return task;
    }

    @Override
    public BukkitTask runTaskLater(Plugin plugin, Runnable task, long delay) {
        return add(plugin, task, delay, -1);
    }

    @Override
    public BukkitTask runTaskTimer(Plugin plugin, Runnable task, long delay, long period) {
        return add(plugin, task, delay, Math.max(1, period));
    }

    @Override
    public void cancelTasks(Plugin plugin) {
        for (Task t : tasks) if (t.owner == plugin) t.cancelled = true;
    }

    /** Runs the tasks due at this tick; one that throws is reported and the rest still run. */
    void tick(long tick) {
        now = tick;
        for (Task t : new ArrayList<>(tasks)) {
            if (t.cancelled || t.next > tick) continue;
            if (t.period > 0) t.next = tick + t.period;
            else t.cancelled = true;
            // Only a RuntimeException is caught here, while Bukkit's scheduler catches any
            // Throwable from a task, so an Error thrown by a task leaves this tick loop.
            try {
                t.body.run();
            } catch (RuntimeException e) {
                StandInServer.get().reportError("Task of " + t.owner.getName() + " threw", e);
            }
        }
        tasks.removeIf(t -> t.cancelled);
    }
}
