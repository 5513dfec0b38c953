// Stand-in server part: a plain host for Bukkit plug-ins with two flat worlds, ticked 20 times a second, driven by console lines.
package standin;

import com.elmevik.dppc.api.inventory.DInventory;
import com.sk89q.worldguard.bukkit.WorldGuardPlugin;
import me.clip.placeholderapi.PlaceholderAPIPlugin;

import org.bukkit.Bukkit;
import org.bukkit.FluidCollisionMode;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.OfflinePlayer;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.boss.BossBar;
import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockDamageEvent;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryDragEvent;
import org.bukkit.event.player.PlayerAnimationEvent;
import org.bukkit.event.player.PlayerAnimationType;
import org.bukkit.event.player.PlayerInteractAtEntityEvent;
import org.bukkit.event.player.PlayerInteractEntityEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.permissions.Permission;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.util.RayTraceResult;
import org.bukkit.util.Vector;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.UUID;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

public class StandInServer {
    private static final int VIEW_CHUNKS = 3;
    private static final double ENTITY_REACH = 3.0;
    private static final double BLOCK_REACH = 4.5;
    private static StandInServer current;

    private final File root;
    private final boolean realtime;
    private final List<String> output = Collections.synchronizedList(new ArrayList<>());
    private final List<Throwable> errors = Collections.synchronizedList(new ArrayList<>());
    private final PluginManager pluginManager = new PluginManager();
    private final StandInScheduler scheduler = new StandInScheduler();
    private final List<World> worlds = List.of(new World("world", Material.GRASS_BLOCK),
            new World("world_nether", Material.NETHERRACK));
    private final List<Player> online = new ArrayList<>();
    private final Map<Plugin, PluginState> states = new HashMap<>();
    private final Set<Plugin> failed = new HashSet<>();
    private final Map<String, PluginCommand> commands = new LinkedHashMap<>();
    private final Map<String, Permission> permissions = new HashMap<>();
    private final List<StandInBossBar> bossBars = new ArrayList<>();
    private final Economy economy = new Economy();
    private final YamlConfiguration users;
    private final ConcurrentLinkedQueue<String> console = new ConcurrentLinkedQueue<>();
    /**
     * Unlike Bukkit's console, which is an operator but still lacks permissions whose declared
     * default is false, this sender answers true to every permission.
     */
    private final ConsoleCommandSender consoleSender = new ConsoleCommandSender() {
        @Override
        public void sendMessage(String message) {
            print(stripColors(message));
        }

        @Override
        public boolean hasPermission(String permission) {
            return true;
        }

        @Override
        public String getName() {
            return "CONSOLE";
        }
    };
    private long tick;
    private long waitUntil;
    private boolean stopped;

    private StandInServer(File root, boolean realtime) {
        this.root = root;
        this.realtime = realtime;
        this.users = YamlConfiguration.loadConfiguration(new File(root, "users.yml"));
    }

    public static StandInServer get() {
        if (current == null) throw new IllegalStateException("No stand-in server is running");
        return current;
    }

    /** Runs in the working folder: java -jar server.jar plugin.jar… ; console lines come from standard input. */
    public static void main(String[] args) throws Exception {
        List<File> jars = Arrays.stream(args).map(File::new).toList();
        StandInServer server = new StandInServer(new File("."), true);
        List<ClassLoader> loaders = new ArrayList<>();
        for (File jar : jars) loaders.add(new URLClassLoader(new URL[]{jar.toURI().toURL()}, StandInServer.class.getClassLoader()));
        server.boot(loaders);
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8))) {
                for (String line; (line = in.readLine()) != null; ) server.console.add(line);
            } catch (IOException ignored) {
                // the console closed
            }
            server.console.add("stop");
        }, "console");
        reader.setDaemon(true);
        reader.start();
        long next = System.nanoTime();
        while (!server.stopped) {
            server.tick();
            for (String line; !server.stopped && server.tick >= server.waitUntil && (line = server.console.poll()) != null; ) {
                server.run(line);
            }
            next += 50_000_000L;
            long sleep = (next - System.nanoTime()) / 1_000_000L;
            if (sleep > 0) Thread.sleep(sleep);
        }
        System.exit(0);
    }

    /** For tests: a server in the folder running the plug-in whose plugin.yml is on the class path; ticked by hand. */
    public static StandInServer startInProcess(File root) {
        StandInServer server = new StandInServer(root, false);
        server.boot(List.of(Thread.currentThread().getContextClassLoader()));
        return server;
    }

    private void boot(List<ClassLoader> pluginLoaders) {
        current = this;
        print("Starting the stand-in server in " + root.getAbsoluteFile().toPath().normalize());
        List<JavaPlugin> plugins = new ArrayList<>();
        plugins.add(construct(builtIn("WorldGuard", WorldGuardPlugin.class, "rg"), getClass().getClassLoader()));
        plugins.add(construct(builtIn("PlaceholderAPI", PlaceholderAPIPlugin.class, "papi"), getClass().getClassLoader()));
        // Plug-ins load and enable in the order given, after the two built-ins, with none of
        // Bukkit's sorting by depend, softdepend or loadbefore. A missing plugin.yml or a main
        // class that cannot be built throws and ends the whole boot, where Bukkit logs the error
        // and skips only that plug-in.
        for (ClassLoader loader : pluginLoaders) {
            URL url = loader instanceof URLClassLoader u ? u.findResource("plugin.yml") : loader.getResource("plugin.yml");
            if (url == null) throw new IllegalArgumentException("No plugin.yml in " + loader);
            try (InputStream in = url.openStream()) {
                plugins.add(construct(new PluginDescriptionFile(in), loader));
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        for (JavaPlugin p : plugins) {
            print("Loading " + p.getName() + " " + p.getDescription().getVersion());
            guard(p, p::onLoad);
        }
        for (JavaPlugin p : plugins) {
            if (failed.contains(p)) continue;
            print("Enabling " + p.getName());
            state(p).enabled = true;
            guard(p, p::onEnable);
        }
        print("Done. Worlds: world, world_nether.");
    }

    private static PluginDescriptionFile builtIn(String name, Class<?> main, String command) {
        PluginDescriptionFile d = new PluginDescriptionFile(name, "stand-in", main.getName());
        d.getCommands().put(command, Map.of());
        return d;
    }

    private PluginState state(Plugin p) {
        return states.get(p);
    }

    private JavaPlugin construct(PluginDescriptionFile d, ClassLoader loader) {
        PluginState state = new PluginState(d, new File(root, "plugins/" + d.getName()), logger(d.getName()));
        PluginState.setPending(state);
        JavaPlugin plugin;
        try {
            plugin = (JavaPlugin) Class.forName(d.getMain(), true, loader).getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot construct " + d.getMain(), e);
        }
        states.put(plugin, state);
        for (String name : d.getCommands().keySet()) {
            PluginCommand command = new PluginCommand(plugin);
            state.commands.put(name, command);
            // A later plug-in that declares the same command replaces the earlier one under the
            // bare label. Bukkit keeps the first plug-in's command for the bare label and leaves
            // the later one reachable only as plugin:command.
            commands.put(name.toLowerCase(), command);
        }
        for (Permission perm : d.getPermissions()) permissions.put(perm.getName(), perm);
        pluginManager.addPlugin(plugin);
        return plugin;
    }

    /** A plug-in whose onLoad or onEnable throws is reported and not (or no longer) enabled. */
    private void guard(JavaPlugin p, Runnable step) {
        try {
            step.run();
        } catch (RuntimeException | LinkageError e) {
            reportError("Error while loading or enabling " + p.getName(), e);
            failed.add(p);
            disable(p);
        }
    }

    private void disable(Plugin p) {
        if (!state(p).enabled) return;
        print("Disabling " + p.getName());
        try {
            ((JavaPlugin) p).onDisable();
        } catch (RuntimeException e) {
            reportError("Error while disabling " + p.getName(), e);
        }
        state(p).enabled = false;
        scheduler.cancelTasks(p);
        HandlerList.unregisterAll(p);
    }

    private Logger logger(String name) {
        Logger logger = Logger.getAnonymousLogger();
        logger.setUseParentHandlers(false);
        logger.addHandler(new Handler() {
            @Override
            public void publish(LogRecord r) {
                print("[" + name + "] " + (r.getLevel() == Level.INFO ? "" : r.getLevel() + ": ") + r.getMessage());
                if (r.getThrown() != null) print(stackTrace(r.getThrown()));
            }

            @Override
            public void flush() {
            }

            @Override
            public void close() {
            }
        });
        return logger;
    }

    // ---------------------------------------------------------------- state the API reads

    public PluginManager getPluginManager() {
        return pluginManager;
    }

    public StandInScheduler getScheduler() {
        return scheduler;
    }

    public List<World> getWorlds() {
        return worlds;
    }

    public List<Player> getOnlinePlayers() {
        return Collections.unmodifiableList(online);
    }

    public ConsoleCommandSender getConsole() {
        return consoleSender;
    }

    public Economy getEconomy() {
        return economy;
    }

    public BossBar createBossBar(String title) {
        StandInBossBar bar = new StandInBossBar(title);
        bossBars.add(bar);
        return bar;
    }

    /** Set with "perm", or else a declared permission's plugin.yml default; undeclared ones belong to operators. */
    public boolean hasPermission(Player player, String permission) {
        Object set = users.get("permissions." + player.getUniqueId() + "." + permission.replace('.', '_'));
        if (set instanceof Boolean b) return b;
        Permission declared = permissions.get(permission);
        // Only the exact node is looked up. Child permissions declared in plugin.yml and
        // permission attachments are never applied, unlike Bukkit's permission handling.
        return declared == null ? player.isOp() : declared.getDefault().getValue(player.isOp());
    }

    private static UUID idOf(String name) {
        return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
    }

    /** The online player, or one known by id with the name the server last saw (null if never). */
    public OfflinePlayer getOfflinePlayer(UUID id) {
        Player p = Bukkit.getPlayer(id);
        if (p != null) return p;
        String name = users.getString("names." + id);
        return new OfflinePlayer() {
            @Override
            public UUID getUniqueId() {
                return id;
            }

            @Override
            public String getName() {
                return name;
            }

            @Override
            public Player getPlayer() {
                return Bukkit.getPlayer(id);
            }
        };
    }

    public OfflinePlayer getOfflinePlayer(String name) {
        Player p = Bukkit.getPlayerExact(name);
        return p != null ? p : getOfflinePlayer(idOf(name));
    }

    // ---------------------------------------------------------------- output

    public static String stripColors(String text) {
        // Unlike ChatColor.stripColor, null gives an empty string, not null. The x of a hex colour
        // code is also left in place, while the colour digits after it are removed.
        return text == null ? "" : text.replaceAll("§[0-9a-fk-orA-FK-OR]", "");
    }

    public void print(String line) {
        output.add(line);
        System.out.println(line);
    }

    /** For tests: every line printed so far. */
    public List<String> getOutput() {
        return output;
    }

    /** For tests: every exception a plug-in let escape into the server. */
    public List<Throwable> getErrors() {
        return errors;
    }

    public void reportError(String what, Throwable t) {
        errors.add(t);
        print("ERROR: " + what + "\n" + stackTrace(t));
    }

    private static String stackTrace(Throwable t) {
        StringWriter sw = new StringWriter();
        t.printStackTrace(new PrintWriter(sw));
        return sw.toString().stripTrailing();
    }

    // ---------------------------------------------------------------- ticking

    public void tick() {
        tick++;
        scheduler.tick(tick);
        updateChunks();
    }

    /** Loads the chunks near players and unloads the rest; runs every tick and right after a player moves. */
    private void updateChunks() {
        for (World w : worlds) {
            Set<Long> wanted = new HashSet<>();
            for (Player p : w.getPlayers()) {
                int cx = p.getLocation().getBlockX() >> 4, cz = p.getLocation().getBlockZ() >> 4;
                for (int x = -VIEW_CHUNKS; x <= VIEW_CHUNKS; x++) {
                    // Here a square of seven by seven chunks around each player stays loaded and
                    // every other chunk unloads on the same tick. A real server keeps a wider view
                    // distance and unloads chunks later.
                    for (int z = -VIEW_CHUNKS; z <= VIEW_CHUNKS; z++) wanted.add((long) (cx + x) << 32 | ((cz + z) & 0xFFFFFFFFL));
                }
            }
            for (var c : w.getLoadedChunks()) {
                if (!wanted.remove((long) c.getX() << 32 | (c.getZ() & 0xFFFFFFFFL))) w.unloadChunk(c.getX(), c.getZ());
            }
            for (long k : wanted) w.loadChunk((int) (k >> 32), (int) k);
        }
    }

    /** For tests: ticks the server by hand. */
    public void tick(int ticks) {
        for (int i = 0; i < ticks; i++) tick();
    }

    public void stop() {
        if (stopped) return;
        print("Stopping the server");
        Plugin[] plugins = pluginManager.getPlugins();
        for (int i = plugins.length - 1; i >= 0; i--) disable(plugins[i]);
        // Player data is written only when a player quits and when the server stops. Unlike a real
        // server, nothing autosaves it while players are online.
        online.forEach(this::savePlayer);
        stopped = true;
        current = null;
    }

    // ---------------------------------------------------------------- commands

    /** Bukkit.dispatchCommand: runs a command line as the sender, printing it first. */
    public boolean dispatchCommand(CommandSender sender, String line) {
        // Bukkit's dispatchCommand prints nothing itself; echoing the line is particular to this
        // host.
        print("[" + sender.getName() + " runs] " + line);
        return execute(sender, line);
    }

    private boolean execute(CommandSender sender, String line) {
        String[] words = line.trim().replaceFirst("^/", "").split(" +");
        String label = words[0].toLowerCase();
        String[] args = Arrays.copyOfRange(words, 1, words.length);
        switch (label) {
            case "stop" -> {
                stop();
                return true;
            }
            case "give" -> {
                return give(sender, args);
            }
            case "op" -> {
                if (args.length != 1) return usage(sender, "op <player>");
                List<String> ops = new ArrayList<>(users.getStringList("ops"));
                if (!ops.contains(args[0].toLowerCase())) ops.add(args[0].toLowerCase());
                users.set("ops", ops);
                saveUsers();
                Player p = Bukkit.getPlayerExact(args[0]);
                if (p != null) p.setOp(true);
                sender.sendMessage("Made " + args[0] + " a server operator");
                return true;
            }
            case "perm" -> {
                if (args.length != 3 || Bukkit.getPlayerExact(args[0]) == null) return usage(sender, "perm <online player> <permission> true|false");
                users.set("permissions." + Bukkit.getPlayerExact(args[0]).getUniqueId() + "." + args[1].replace('.', '_'),
                        Boolean.parseBoolean(args[2]));
                saveUsers();
                sender.sendMessage(args[0] + " " + (Boolean.parseBoolean(args[2]) ? "has " : "lacks ") + args[1]);
                return true;
            }
            case "economy" -> {
                economy.setEnabled(args.length == 1 && args[0].equalsIgnoreCase("on"));
                sender.sendMessage("The economy is " + (economy.isEnabled() ? "on" : "off"));
                return true;
            }
            case "setblock" -> {
                World w = args.length == 5 ? Bukkit.getWorld(args[0]) : null;
                Material m = args.length == 5 ? Material.matchMaterial(args[4]) : null;
                if (w == null || m == null) return usage(sender, "setblock <world> <x> <y> <z> <material>");
                Block b = w.getBlockAt(Integer.parseInt(args[1]), Integer.parseInt(args[2]), Integer.parseInt(args[3]));
                b.setType(m);
                sender.sendMessage("Placed " + m + " at " + w.getName() + " " + b.getX() + " " + b.getY() + " " + b.getZ());
                return true;
            }
            default -> {
                PluginCommand command = commands.get(label);
                if (command == null) {
                    sender.sendMessage("Unknown command: " + label);
                    return false;
                }
                return command.execute(sender, label, args);
            }
        }
    }

    private boolean usage(CommandSender sender, String usage) {
        sender.sendMessage("Usage: " + usage);
        return false;
    }

    private boolean give(CommandSender sender, String[] args) {
        Player p = args.length >= 2 ? Bukkit.getPlayerExact(args[0]) : null;
        Material m = args.length >= 2 ? Material.matchMaterial(args[1]) : null;
        if (p == null || m == null || m.isAir()) return usage(sender, "give <online player> <material> [amount]");
        int amount = args.length > 2 ? Integer.parseInt(args[2]) : 1;
        Map<Integer, ItemStack> left = p.getInventory().addItem(new ItemStack(m, amount));
        int lost = left.values().stream().mapToInt(ItemStack::getAmount).sum();
        sender.sendMessage("Gave " + (amount - lost) + " " + m + " to " + p.getName() + (lost > 0 ? ", " + lost + " did not fit" : ""));
        return true;
    }

    private void saveUsers() {
        try {
            users.save(new File(root, "users.yml"));
        } catch (IOException e) {
            print("Cannot save users.yml: " + e.getMessage());
        }
    }

    // ---------------------------------------------------------------- console lines

    /** Runs one console line: a host action on a player, a look at the world, or a command. */
    public void run(String line) {
        print("> " + line);
        String[] w = line.trim().split(" +");
        if (w[0].isEmpty()) return;
        try {
            if (w[0].equals("wait")) {
                int ticks = Integer.parseInt(w[1]);
                if (realtime) waitUntil = tick + ticks;
                else tick(ticks);
            } else if (w[0].equals("join")) {
                join(w[1]);
            } else if (w[0].equals("entities")) {
                for (World world : worlds) {
                    for (Entity e : world.getEntities()) {
                        print(e.getClass().getSimpleName() + " " + e.getUniqueId().toString().substring(0, 8) + " at "
                                + e.getLocation() + " " + e.getPersistentDataContainer().serialize());
                    }
                }
            } else if (w[0].equals("tab")) {
                CommandSender sender = w[1].equalsIgnoreCase("console") ? consoleSender : player(w[1]);
                String rest = line.substring(line.indexOf(w[1]) + w[1].length() + 1);
                print("Completions: " + String.join(", ", complete(sender, rest)));
            } else if (Set.of("quit", "as", "tp", "face", "slot", "die", "left", "right", "click", "drag", "close",
                    "inv", "view", "status", "gamemode").contains(w[0])) {
                playerLine(player(w[1]), w, line);
            } else {
                execute(consoleSender, line);
            }
        } catch (IllegalArgumentException | IndexOutOfBoundsException e) {
            print("Cannot run that line: " + e.getMessage());
        }
        if (!stopped) updateChunks();
    }

    private Player player(String name) {
        Player p = Bukkit.getPlayerExact(name);
        if (p == null) throw new IllegalArgumentException(name + " is not online");
        return p;
    }

    private void join(String name) {
        if (Bukkit.getPlayerExact(name) != null) throw new IllegalArgumentException(name + " is already online");
        UUID id = idOf(name);
        List<?> at = users.getList("locations." + id);
        Player p = new Player(name, id, at == null ? worlds.get(0).getSpawnLocation()
                : new Location(Bukkit.getWorld((String) at.get(0)), num(at, 1), num(at, 2), num(at, 3), (float) num(at, 4), (float) num(at, 5)));
        List<?> items = users.getList("inventories." + id);
        for (int i = 0; items != null && i < items.size(); i++) {
            if (items.get(i) instanceof ItemStack item) p.getInventory().setItem(i, item);
        }
        p.setOp(users.getStringList("ops").contains(name.toLowerCase()));
        users.set("names." + id, name);
        saveUsers();
        online.add(p);
        print(name + " joined the game");
        // Only PlayerJoinEvent fires. The pre-login and login events Bukkit fires before a join
        // are never called here.
        pluginManager.callEvent(new PlayerJoinEvent(p));
    }

    private static double num(List<?> list, int i) {
        return ((Number) list.get(i)).doubleValue();
    }

    /** Keeps where the player stands and what they carry for their next join, as a server's player data does. */
    private void savePlayer(Player p) {
        Location l = p.getLocation();
        users.set("locations." + p.getUniqueId(), List.of(l.getWorld().getName(), l.getX(), l.getY(), l.getZ(), l.getYaw(), l.getPitch()));
        List<Object> items = new ArrayList<>();
        for (ItemStack item : p.getInventory().getContents()) items.add(item == null ? "" : item);
        users.set("inventories." + p.getUniqueId(), items);
        saveUsers();
    }

    private List<String> complete(CommandSender sender, String line) {
        String[] words = line.split(" ", -1);
        if (words.length == 1) {
            return new ArrayList<>(new TreeSet<>(commands.keySet()).stream().filter(c -> c.startsWith(words[0])).toList());
        }
        PluginCommand command = commands.get(words[0].toLowerCase());
        return command == null ? List.of() : command.tabComplete(sender, words[0], Arrays.copyOfRange(words, 1, words.length));
    }

    private void playerLine(Player p, String[] w, String line) {
        switch (w[0]) {
            case "quit" -> {
                p.closeInventory();
                pluginManager.callEvent(new PlayerQuitEvent(p));
                online.remove(p);
                savePlayer(p);
                print(p.getName() + " left the game");
            }
            case "as" -> execute(p, line.substring(line.indexOf(w[1]) + w[1].length() + 1));
            case "tp" -> {
                World world = w.length > 5 ? Bukkit.getWorld(w[5]) : p.getWorld();
                if (world == null) throw new IllegalArgumentException("no world " + w[5]);
                Location l = p.getLocation();
                p.teleport(new Location(world, Double.parseDouble(w[2]), Double.parseDouble(w[3]),
                        Double.parseDouble(w[4]), l.getYaw(), l.getPitch()));
                print("Teleported " + p.getName() + " to " + p.getLocation());
            }
            case "face" -> {
                Vector d = new Vector(Double.parseDouble(w[2]), Double.parseDouble(w[3]), Double.parseDouble(w[4]))
                        .add(p.getEyeLocation().toVector().multiply(-1));
                float yaw = (float) Math.toDegrees(Math.atan2(-d.getX(), d.getZ()));
                float pitch = (float) Math.toDegrees(-Math.atan2(d.getY(), Math.hypot(d.getX(), d.getZ())));
                Location l = p.getLocation();
                p.teleport(new Location(l.getWorld(), l.getX(), l.getY(), l.getZ(), yaw, pitch));
                print(p.getName() + " faces yaw " + Math.round(yaw) + " pitch " + Math.round(pitch));
            }
            case "gamemode" -> {
                p.setGameMode(GameMode.valueOf(w[2].toUpperCase()));
                print(p.getName() + " is in " + p.getGameMode());
            }
            case "slot" -> {
                p.getInventory().setHeldItemSlot(Integer.parseInt(w[2]));
                print(p.getName() + " holds slot " + w[2]);
            }
            case "die" -> {
                p.setHealth(0);
                print(p.getName() + " died");
                // The player respawns at once at the first world's spawn and keeps their
                // inventory, with no PlayerRespawnEvent. Bukkit fires PlayerRespawnEvent when the
                // client chooses to respawn.
                pluginManager.callEvent(new PlayerDeathEvent(p));
                p.setHealth(20);
                p.teleport(worlds.get(0).getSpawnLocation());
                print(p.getName() + " respawned at " + p.getLocation());
            }
            case "left" -> leftClick(p);
            case "right" -> rightClick(p);
            case "click" -> click(p, Integer.parseInt(w[2]), w.length > 3 ? ClickType.valueOf(w[3].toUpperCase()) : ClickType.LEFT);
            case "drag" -> drag(p, Integer.parseInt(w[2]), Arrays.stream(w, 3, w.length).map(Integer::parseInt).toList());
            case "close" -> {
                p.closeInventory();
                print(p.getName() + " closed the view");
            }
            case "inv" -> {
                print(p.getName() + "'s inventory (holding slot " + p.getInventory().getHeldItemSlot() + "):");
                printSlots(p.getInventory(), 0);
            }
            case "view" -> {
                InventoryView view = view(p);
                Inventory top = view.getTopInventory();
                String page = top.getHolder() instanceof DInventory d ? " page " + (d.getPage() + 1) + "/" + d.getPages() : "";
                print(p.getName() + " sees '" + stripColors(view.getTitle()) + "'" + page + ", raw slots 0-"
                        + (top.getSize() - 1) + " (then the player's " + top.getSize() + "-" + (view.countSlots() - 1) + "):");
                printSlots(top, 0);
            }
            case "status" -> {
                List<String> bars = new ArrayList<>();
                for (StandInBossBar b : bossBars) {
                    if (b.getPlayers().contains(p)) bars.add(stripColors(b.getTitle()) + String.format(" (%.2f)", b.getProgress()));
                }
                print(p.describeStatus() + ", balance " + economy.getBalance(p.getUniqueId()) + ", boss bars " + bars);
            }
            default -> throw new IllegalArgumentException("unknown line");
        }
    }

    private void printSlots(Inventory inv, int rawOffset) {
        for (int i = 0; i < inv.getSize(); i++) {
            ItemStack item = inv.getItem(i);
            if (item == null) continue;
            var meta = item.getItemMeta();
            print("  " + (i + rawOffset) + ": " + item.getType() + " x" + item.getAmount()
                    + (meta.hasDisplayName() ? " '" + stripColors(meta.getDisplayName()) + "'" : "")
                    + (meta.hasLore() ? " lore " + meta.getLore().stream().map(StandInServer::stripColors).toList() : ""));
        }
    }

    private InventoryView view(Player p) {
        InventoryView view = p.getOpenInventory();
        if (view.getTopInventory() == p.getInventory()) throw new IllegalArgumentException(p.getName() + " has no open view");
        return view;
    }

    private String result(Event e) {
        return e.getEventName() + (e instanceof Cancellable c && c.isCancelled() ? " cancelled" : " went through");
    }

    private RayTraceResult trace(Player p, double reach, boolean entities) {
        Location eye = p.getEyeLocation();
        return p.getWorld().rayTrace(eye, eye.getDirection(), reach, FluidCollisionMode.NEVER, true, 0,
                e -> entities && e != p);
    }

    /** Swing, then hit the entity in reach, else left-click the block in reach, else the air. */
    private void leftClick(Player p) {
        pluginManager.callEvent(new PlayerAnimationEvent(p, PlayerAnimationType.ARM_SWING));
        RayTraceResult hit = trace(p, ENTITY_REACH, true);
        if (hit != null && hit.getHitEntity() != null) {
            EntityDamageByEntityEvent damage = new EntityDamageByEntityEvent(p, hit.getHitEntity());
            pluginManager.callEvent(damage);
            print(p.getName() + " hit " + hit.getHitEntity().getClass().getSimpleName() + ": " + result(damage));
            return;
        }
        RayTraceResult block = trace(p, BLOCK_REACH, false);
        ItemStack hand = p.getInventory().getItemInMainHand();
        if (block != null) {
            PlayerInteractEvent interact = new PlayerInteractEvent(p, Action.LEFT_CLICK_BLOCK, hand, block.getHitBlock(),
                    block.getHitBlockFace(), EquipmentSlot.HAND);
            pluginManager.callEvent(interact);
            BlockDamageEvent damage = new BlockDamageEvent(block.getHitBlock(), p);
            pluginManager.callEvent(damage);
            print(p.getName() + " left-clicked " + block.getHitBlock().getType() + ": " + result(interact) + ", " + result(damage));
        } else {
            PlayerInteractEvent interact = new PlayerInteractEvent(p, Action.LEFT_CLICK_AIR, hand, null, null, EquipmentSlot.HAND);
            pluginManager.callEvent(interact);
            print(p.getName() + " left-clicked the air: " + result(interact));
        }
    }

    /** Right-click the entity in reach, else the block in reach or the air with the main hand, then the off hand. */
    private void rightClick(Player p) {
        RayTraceResult hit = trace(p, ENTITY_REACH, true);
        if (hit != null && hit.getHitEntity() != null) {
            Entity e = hit.getHitEntity();
            PlayerInteractAtEntityEvent at = new PlayerInteractAtEntityEvent(p, e,
                    hit.getHitPosition().add(e.getLocation().toVector().multiply(-1)), EquipmentSlot.HAND);
            pluginManager.callEvent(at);
            PlayerInteractEntityEvent interact = new PlayerInteractEntityEvent(p, e, EquipmentSlot.HAND);
            pluginManager.callEvent(interact);
            print(p.getName() + " right-clicked " + e.getClass().getSimpleName() + ": " + result(at) + ", " + result(interact));
            return;
        }
        RayTraceResult block = trace(p, BLOCK_REACH, false);
        List<String> results = new ArrayList<>();
        // Right-clicking the air fires an event here even when the main hand is empty. Bukkit
        // fires none in that case, because the client sends nothing.
        for (EquipmentSlot hand : EquipmentSlot.values()) {
            PlayerInteractEvent interact = new PlayerInteractEvent(p,
                    block == null ? Action.RIGHT_CLICK_AIR : Action.RIGHT_CLICK_BLOCK,
                    hand == EquipmentSlot.HAND ? p.getInventory().getItemInMainHand() : null,
                    block == null ? null : block.getHitBlock(), block == null ? null : block.getHitBlockFace(), hand);
            pluginManager.callEvent(interact);
            results.add(hand + " " + result(interact));
        }
        print(p.getName() + " right-clicked " + (block == null ? "the air" : block.getHitBlock().getType()) + ": " + results);
    }

    /** A click on a raw slot; a shift-click nobody cancelled moves the stack to the other inventory. */
    private void click(Player p, int rawSlot, ClickType type) {
        InventoryView view = view(p);
        InventoryClickEvent click = new InventoryClickEvent(view, rawSlot, type);
        pluginManager.callEvent(click);
        String moved = "";
        ItemStack item = click.getCurrentItem();
        if (!click.isCancelled() && type.isShiftClick() && item != null) {
            // The stack goes wherever addItem puts it. The slot rules vanilla applies to
            // shift-clicks, such as armour going to armour slots, are not followed.
            Inventory other = click.getClickedInventory() == view.getTopInventory() ? view.getBottomInventory() : view.getTopInventory();
            int left = other.addItem(item.clone()).values().stream().mapToInt(ItemStack::getAmount).sum();
            moved = ", moved " + (item.getAmount() - left) + " " + item.getType();
            item.setAmount(left);
        }
        print(p.getName() + " clicked raw slot " + rawSlot + " (" + type + "): " + result(click) + moved);
    }

    /** Spreads the stack of one raw slot evenly over the others, unless the drag is cancelled. */
    private void drag(Player p, int fromRaw, List<Integer> targets) {
        InventoryView view = view(p);
        ItemStack source = view.getInventory(fromRaw).getItem(view.convertSlot(fromRaw));
        if (source == null || targets.isEmpty()) throw new IllegalArgumentException("nothing to drag");
        // A real drag spreads the cursor stack, but here the stack is taken from a slot. The
        // remainder of the division stays in that slot: 8 items over 3 targets puts 2 in each and
        // leaves 2 behind.
        int each = source.getAmount() / targets.size();
        Map<Integer, ItemStack> newItems = new LinkedHashMap<>();
        for (int raw : targets) {
            ItemStack put = source.clone();
            put.setAmount(each);
            newItems.put(raw, put);
        }
        InventoryDragEvent drag = new InventoryDragEvent(view, newItems);
        pluginManager.callEvent(drag);
        if (!drag.isCancelled() && each > 0) {
            for (Map.Entry<Integer, ItemStack> e : newItems.entrySet()) {
                Inventory inv = view.getInventory(e.getKey());
                ItemStack there = inv.getItem(view.convertSlot(e.getKey()));
                if (there != null && !there.isSimilar(source)) continue;
                if (there == null) inv.setItem(view.convertSlot(e.getKey()), e.getValue());
                else there.setAmount(there.getAmount() + each);
                source.setAmount(source.getAmount() - each);
            }
        }
        print(p.getName() + " dragged over " + targets + ": " + result(drag));
    }
}
