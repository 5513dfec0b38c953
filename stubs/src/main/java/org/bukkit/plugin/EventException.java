// Stand-in for the Bukkit API's EventException: a handler threw.
package org.bukkit.plugin;

public class EventException extends Exception {
    public EventException(Throwable cause) {
        super(cause);
    }
}
