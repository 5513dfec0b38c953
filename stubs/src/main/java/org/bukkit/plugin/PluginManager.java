// Stand-in for the Bukkit API's PluginManager: plug-in lookup, listener registration and event calls.
package org.bukkit.plugin;

import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.HandlerList;
import org.bukkit.event.Listener;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.LinkedHashMap;
import java.util.Map;

import standin.StandInServer;

public class PluginManager {
    private final Map<String, Plugin> plugins = new LinkedHashMap<>();

    /** Stand-in detail: the server adds each plug-in it loads. */
    public void addPlugin(Plugin plugin) {
        plugins.put(plugin.getName(), plugin);
    }

    public Plugin getPlugin(String name) {
        return plugins.get(name);
    }

    public Plugin[] getPlugins() {
        return plugins.values().toArray(new Plugin[0]);
    }

    /**
     * Registers every @EventHandler method. As in Bukkit, the handler list is the one the event
     * class or its nearest superclass declares, and a handler only sees events of its own type.
     */
    public void registerEvents(Listener listener, Plugin plugin) {
        // Only public methods are scanned and a disabled plug-in is not refused, whereas Bukkit
        // also finds non-public handlers and throws IllegalPluginAccessException for a plug-in
        // that is not enabled.
        for (Method m : listener.getClass().getMethods()) {
            EventHandler eh = m.getAnnotation(EventHandler.class);
            if (eh == null || m.getParameterCount() != 1 || !Event.class.isAssignableFrom(m.getParameterTypes()[0])) {
                continue;
            }
            Class<?> type = m.getParameterTypes()[0];
            m.setAccessible(true);
            EventExecutor executor = (l, e) -> {
                if (!type.isInstance(e)) return;
                try {
                    m.invoke(l, e);
                } catch (InvocationTargetException ex) {
                    throw new EventException(ex.getCause());
                } catch (IllegalAccessException ex) {
                    throw new EventException(ex);
                }
            };
            handlerList(type).register(new RegisteredListener(listener, executor, eh.priority(), plugin,
                    eh.ignoreCancelled()));
        }
    }

    private static HandlerList handlerList(Class<?> type) {
        for (Class<?> c = type; c != null; c = c.getSuperclass()) {
            try {
                Method getter = c.getDeclaredMethod("getHandlerList");
                return (HandlerList) getter.invoke(null);
            } catch (NoSuchMethodException ignored) {
                // look in the superclass
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
        throw new IllegalArgumentException(type.getName() + " has no static getHandlerList");
    }

    /** Runs the handlers in priority order; a handler that throws is logged and the rest still run. */
    public void callEvent(Event event) {
        // Listeners of disabled plug-ins are still called here, whereas Bukkit skips them.
        for (RegisteredListener l : event.getHandlers().getRegisteredListeners()) {
            try {
                l.callEvent(event);
            } catch (EventException e) {
                StandInServer.get().reportError("Could not pass event " + event.getEventName() + " to "
                        + l.getPlugin().getName(), e.getCause());
            }
        }
    }
}
