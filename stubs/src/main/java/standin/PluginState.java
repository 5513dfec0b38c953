// Stand-in server part: what the server keeps for each JavaPlugin (description, data folder, logger, commands, enabled).
package standin;

import org.bukkit.command.PluginCommand;
import org.bukkit.plugin.PluginDescriptionFile;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.logging.Logger;

public final class PluginState {
    private static final ThreadLocal<PluginState> PENDING = new ThreadLocal<>();
    public final PluginDescriptionFile description;
    public final File dataFolder;
    public final Logger logger;
    public final Map<String, PluginCommand> commands = new LinkedHashMap<>();
    public boolean enabled;

    PluginState(PluginDescriptionFile description, File dataFolder, Logger logger) {
        this.description = description;
        this.dataFolder = dataFolder;
        this.logger = logger;
    }

    /** The state the server prepared for the plug-in class being constructed on this thread. */
    public static PluginState takePending() {
        PluginState state = PENDING.get();
        if (state == null) throw new IllegalStateException("A plug-in can only be constructed by the server");
        PENDING.remove();
        return state;
    }

    static void setPending(PluginState state) {
        PENDING.set(state);
    }
}
