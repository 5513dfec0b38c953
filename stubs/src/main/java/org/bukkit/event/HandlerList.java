// Stand-in for the Bukkit API's HandlerList: the listeners of one event type, in priority order.
package org.bukkit.event;

import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.RegisteredListener;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class HandlerList {
    private static final List<HandlerList> ALL = new ArrayList<>();
    private final List<RegisteredListener> listeners = new ArrayList<>();

    public HandlerList() {
        synchronized (ALL) {
            ALL.add(this);
        }
    }

    public synchronized void register(RegisteredListener listener) {
        // Adds a listener again if registered twice, where Bukkit throws IllegalStateException for
        // one already at that priority.
        listeners.add(listener);
        listeners.sort(Comparator.comparing(RegisteredListener::getPriority));
    }

    public synchronized RegisteredListener[] getRegisteredListeners() {
        return listeners.toArray(new RegisteredListener[0]);
    }

    public static void unregisterAll(Plugin plugin) {
        synchronized (ALL) {
            for (HandlerList list : ALL) {
                synchronized (list) {
                    list.listeners.removeIf(l -> l.getPlugin() == plugin);
                }
            }
        }
    }
}
