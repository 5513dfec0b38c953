/*
 * Registers the plugin's "dpisc" command and routes each subcommand to the shop, reward, stats,
 * rank, spawn, region, world and contest managers. The subcommands are declared on one
 * CommandBuilder and only become a command when build runs as the last step of init. The region
 * and world subcommands hand their arguments to handleRegion and handleWorld, while their tab
 * suggestions come from helpers that read the raw argument array. Removing an allowed region or
 * world also clears that area's live targets and running minigames, so the registry and the spawn
 * and minigame state stay in step. Contest subcommands first turn their type argument into a
 * ContestType through parseType, which reports bad input itself.
 */
package com.elmevik.dpisc.commands;

import com.elmevik.dpisc.DPInsectCollection;
import com.elmevik.dpisc.contest.ContestType;
import com.elmevik.dpisc.contest.InsectContestManager;
import com.elmevik.dpisc.functions.InsectRankManager;
import com.elmevik.dpisc.functions.InsectRewardManager;
import com.elmevik.dpisc.functions.InsectShopManager;
import com.elmevik.dpisc.functions.InsectStatsManager;
import com.elmevik.dpisc.functions.Lang;
import com.elmevik.dpisc.functions.ToolManager;
import com.elmevik.dpisc.minigame.InsectMinigameManager;
import com.elmevik.dpisc.region.RegionKey;
import com.elmevik.dpisc.region.RegionRegistry;
import com.elmevik.dpisc.region.WorldGuardRegionService;
import com.elmevik.dpisc.target.InsectSpawnManager;
import com.elmevik.dpisc.target.InsectTarget;
import com.elmevik.dppc.builder.command.CommandBuilder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

import static com.elmevik.dppc.builder.command.ArgumentIndex.ARG_0;
import static com.elmevik.dppc.builder.command.ArgumentIndex.ARG_1;
import static com.elmevik.dppc.builder.command.ArgumentIndex.ARG_2;
import static com.elmevik.dppc.builder.command.ArgumentType.INTEGER;
import static com.elmevik.dppc.builder.command.ArgumentType.STRING;
import static com.elmevik.dppc.builder.command.ArgumentType.STRING_ARRAY;

public final class DPISCCommand {

    /**
     * Permission node shared by every admin subcommand; player subcommands use separate nodes for
     * selling and normal use.
     */
    private static final String ADMIN = "dpisc.admin";
    /**
     * These strings are only tab suggestions; parseType does the real check, so any spelling
     * ContestType.fromString accepts still works.
     */
    private static final List<String> CONTEST_TYPES = Arrays.asList("size", "mostcatch");

    private DPISCCommand() {}

    /**
     * Each beginSubCommand call adds one subcommand with its permission, argument shape and
     * handler, and nothing is registered until build("dpisc") runs at the end. Suggestion lists
     * such as the rank names and scheduled contest names are passed in here, when init runs.
     */
    public static void init() {
        CommandBuilder builder = new CommandBuilder(DPInsectCollection.plugin);

        builder.beginSubCommand("opensell", Lang.get("cmd_desc_opensell"))
                .withPermission("dpisc.sell")
                .executesPlayer((p, a) -> { InsectShopManager.open(p); return true; });

        builder.beginSubCommand("claim", Lang.get("cmd_desc_claim"))
                .withPermission("dpisc.use")
                .executesPlayer((p, a) -> { InsectRewardManager.claim(p); return true; });

        builder.beginSubCommand("stats", Lang.get("cmd_desc_stats"))
                .withPermission("dpisc.use")
                .executesPlayer((p, a) -> { InsectStatsManager.showStats(p, p); return true; });

        builder.beginSubCommand("contest", Lang.get("cmd_desc_contest"))
                .withPermission("dpisc.use")
                .executes((s, a) ->  { InsectContestManager.showStatus(s); return true; });

        builder.beginSubCommand("settool", Lang.get("cmd_desc_settool"))
                .withPermission(ADMIN)
                .executesPlayer((p, a) -> {
                    // Reads the item in the main hand; the air check below rejects an empty hand
                    // before ToolManager sees it.
                    ItemStack hand = p.getInventory().getItemInMainHand();
                    if (hand.getType().isAir()) {
                        Lang.send(p, "tool_hold_item");
                        return true;
                    }
                    if (ToolManager.setTool(hand)) {
                        // The confirmation shows the configured Tool.MatchMode and falls back to
                        // IDENTITY when the key is absent, which matches the default the message
                        // reports.
                        Lang.send(p, "tool_set", DPInsectCollection.plugin.config.getString("Tool.MatchMode", "IDENTITY"));
                    } else {
                        Lang.send(p, "tool_set_failed");
                    }
                    return true;
                });

        // ==== rank target stuff ====

        builder.beginSubCommand("create", Lang.get("cmd_desc_create"))
                .withPermission(ADMIN)
                .withArgument(ARG_0, STRING)
                .executes((s, a) -> { InsectRankManager.create(s, a.getString(ARG_0)); return true; });

        // Needs a player because it opens an item view, and it suggests the keys that rankData
        // holds at the time init runs.
        builder.beginSubCommand("items", Lang.get("cmd_desc_items"))
                .withPermission(ADMIN)
                .withArgument(ARG_0, STRING, DPInsectCollection.rankData.keySet())
                .executesPlayer((p, a) -> { InsectRankManager.openItems(p, a.getString(ARG_0)); return true; });

        builder.beginSubCommand("price", Lang.get("cmd_desc_price"))
                .withPermission(ADMIN)
                .withArgument(ARG_0, STRING, DPInsectCollection.rankData.keySet())
                .withArgument(ARG_1, INTEGER)
                .executes((s, a) -> { InsectRankManager.setPrice(s, a.getString(ARG_0), a.getInteger(ARG_1)); return true; });

        // Takes two integers after the rank name and passes them to setSize in that order.
        builder.beginSubCommand("size", Lang.get("cmd_desc_size"))
                .withPermission(ADMIN)
                .withArgument(ARG_0, STRING, DPInsectCollection.rankData.keySet())
                .withArgument(ARG_1, INTEGER)
                .withArgument(ARG_2, INTEGER)
                .executes((s, a) -> { InsectRankManager.setSize(s, a.getString(ARG_0), a.getInteger(ARG_1), a.getInteger(ARG_2)); return true; });

        builder.beginSubCommand("weight", Lang.get("cmd_desc_weight"))
                .withPermission(ADMIN)
                .withArgument(ARG_0, STRING, DPInsectCollection.rankData.keySet())
                .withArgument(ARG_1, INTEGER)
                .executes((s, a) -> { InsectRankManager.setWeight(s, a.getString(ARG_0), a.getInteger(ARG_1)); return true; });

        builder.beginSubCommand("displayname", Lang.get("cmd_desc_displayname"))
                .withPermission(ADMIN)
                .withArgument(ARG_0, STRING, DPInsectCollection.rankData.keySet())
                .withArgument(ARG_1, STRING_ARRAY)
                .executes((s, a) -> {
                    // The trailing words come as an array so a display name can contain spaces,
                    // for example ["Golden", "Beetle"] becomes "Golden Beetle".
                    String[] name = a.getStringArray(ARG_1);
                    // This is the only rank handler that returns false, and it does so when no
                    // name words were given.
                    if (name == null || name.length == 0) return false;
                    InsectRankManager.setDisplayName(s, a.getString(ARG_0), String.join(" ", name));
                    return true;
                });

        builder.beginSubCommand("delete", Lang.get("cmd_desc_delete"))
                .withPermission(ADMIN)
                .withArgument(ARG_0, STRING, DPInsectCollection.rankData.keySet())
                .executes((s, a) -> { InsectRankManager.delete(s, a.getString(ARG_0)); return true; });

        builder.beginSubCommand("list", Lang.get("cmd_desc_list"))
                .withPermission(ADMIN)
                .executes((s, a) -> { InsectRankManager.list(s); return true; });

        builder.beginSubCommand("setpricepersize", Lang.get("cmd_desc_setpricepersize"))
                .withPermission(ADMIN)
                .withArgument(ARG_0, INTEGER)
                .executes((s, a) -> { InsectRankManager.setPricePerSize(s, a.getInteger(ARG_0)); return true; });

        builder.beginSubCommand("spawntest", Lang.get("cmd_desc_spawntest"))
                .withPermission(ADMIN)
                .executesPlayer((p, a) -> {
                    // only works inside an allowed region.
                    if (RegionRegistry.regionsAt(p.getLocation()).isEmpty()) {
                        Lang.send(p, "spawntest_outside");
                        return true;
                    }
                    InsectTarget t = InsectSpawnManager.spawnTest(p);
                    // A null target means no usable spot was found; it is not treated as an error.
                    if (t == null) {
                        Lang.send(p, "spawntest_no_spot");
                    } else {
                        // Coordinates are rounded to one decimal place, so a centre at x 12.345
                        // shows as "12.3".
                        Lang.send(p, "spawntest_spawned", t.getRegion(),
                                String.format("%.1f, %.1f, %.1f", t.getCenter().getX(),
                                        t.getCenter().getY(), t.getCenter().getZ()));
                    }
                    return true;
                });

        builder.beginSubCommand("reload", Lang.get("cmd_desc_reload"))
                .withPermission(ADMIN)
                .executes((s, a) -> {
                    // Reload first, then validate ranks against the fresh data, and only then read
                    // the counts, so the reply reflects the reloaded state.
                    DPInsectCollection.plugin.reloadAll();
                    InsectRankManager.validateAll(s);
                    Lang.send(s, "reload_done", RegionRegistry.getAll().size(),
                            RegionRegistry.getAllowedWorlds().size(),
                            InsectSpawnManager.getActiveCount());
                    return true;
                });

        // ==== allowed regions stuff ====

        builder.beginSubCommand("region", Lang.get("cmd_desc_region"))
                .withPermission(ADMIN)
                .withArgument(ARG_0, STRING, REGION_ACTIONS)
                .withOptionalArgument(ARG_1, STRING, (p, a) -> worldSuggestions(a))
                .withOptionalArgument(ARG_2, STRING, (p, a) -> regionSuggestions(a))
                .executes((s, a) -> {
                    // A missing action becomes an empty string, which reaches the default branch
                    // of handleRegion and returns false.
                    String action = a.getString(ARG_0);
                    String world = a.getString(ARG_1);
                    String region = a.getString(ARG_2);
                    // The action is lowercased so "ADD" and "add" behave the same, while world and
                    // region names are passed unchanged.
                    return handleRegion(s, action == null ? "" : action.toLowerCase(), world, region);
                });

        // ==== allowed worlds ====

        builder.beginSubCommand("world", Lang.get("cmd_desc_world"))
                .withPermission(ADMIN)
                .withArgument(ARG_0, STRING, WORLD_ACTIONS)
                .withOptionalArgument(ARG_1, STRING, (p, a) -> allowedWorldSuggestions(a))
                .executes((s, a) -> {
                    String action = a.getString(ARG_0);
                    // Same routing as the region subcommand: a missing action becomes "" and the
                    // optional world argument may be null.
                    return handleWorld(s, action == null ? "" : action.toLowerCase(), a.getString(ARG_1));
                });

        // ==== contests ====

        builder.beginSubCommand("contestcreate", Lang.get("cmd_desc_contestcreate"))
                .withPermission(ADMIN)
                .withArgument(ARG_0, STRING)
                .withArgument(ARG_1, STRING, CONTEST_TYPES)
                .withArgument(ARG_2, STRING, Collections.singletonList("HH:mm"))
                .executes((s, a) -> {
                    // parseType already told the sender about a bad type, so returning true here
                    // avoids a second message.
                    ContestType type = parseType(s, a.getString(ARG_1));
                    if (type == null) return true;
                    // The name, type and HH:mm time string go to the contest manager unparsed, and
                    // it validates the time.
                    InsectContestManager.createScheduled(s, a.getString(ARG_0), type, a.getString(ARG_2));
                    return true;
                });

        // Suggested names come from getScheduledNames as called during init.
        builder.beginSubCommand("contestedit", Lang.get("cmd_desc_contestedit"))
                .withPermission(ADMIN)
                .withArgument(ARG_0, STRING, InsectContestManager.getScheduledNames())
                .withArgument(ARG_1, STRING, CONTEST_TYPES)
                .withArgument(ARG_2, STRING, Collections.singletonList("HH:mm"))
                .executes((s, a) -> {
                    ContestType type = parseType(s, a.getString(ARG_1));
                    if (type == null) return true;
                    InsectContestManager.editScheduled(s, a.getString(ARG_0), type, a.getString(ARG_2));
                    return true;
                });

        builder.beginSubCommand("contestdelete", Lang.get("cmd_desc_contestdelete"))
                .withPermission(ADMIN)
                .withArgument(ARG_0, STRING, InsectContestManager.getScheduledNames())
                .executes((s, a) -> {
                    InsectContestManager.deleteScheduled(s, a.getString(ARG_0));
                    return true;
                });

        builder.beginSubCommand("contestlist", Lang.get("cmd_desc_contestlist"))
                .withPermission(ADMIN)
                .executes((s, a) -> {
                    InsectContestManager.listScheduled(s);
                    return true;
                });

        builder.beginSubCommand("conteststart", Lang.get("cmd_desc_conteststart"))
                .withPermission(ADMIN)
                .withArgument(ARG_0, STRING, CONTEST_TYPES)
                .executes((s, a) -> {
                    ContestType type = parseType(s, a.getString(ARG_0));
                    if (type == null) return true;
                    // The contest type's display name doubles as the contest name, and a false
                    // return means a contest of that type is already running.
                    if (!InsectContestManager.start(type.getDisplayName(), type)) {
                        Lang.send(s, "contest_already_running", type.getDisplayName());
                    }
                    return true;
                });

        builder.beginSubCommand("conteststop", Lang.get("cmd_desc_conteststop"))
                .withPermission(ADMIN)
                .withArgument(ARG_0, STRING, CONTEST_TYPES)
                .executes((s, a) -> {
                    ContestType type = parseType(s, a.getString(ARG_0));
                    if (type == null) return true;
                    InsectContestManager.stop(s, type);
                    return true;
                });

        // Registration happens only here, so any subcommand added after this line would not be
        // part of the command.
        builder.build("dpisc");
    }

    /**
     * Returns null after sending contest_invalid_type, so callers only need to stop when they get
     * null.
     */
    private static ContestType parseType(CommandSender s, String raw) {
        ContestType type = ContestType.fromString(raw);
        if (type == null) Lang.send(s, "contest_invalid_type");
        return type;
    }

    /**
     * These static lists are set when the class loads, before init can run, so their place below
     * init does not matter.
     */
    private static final List<String> REGION_ACTIONS = Arrays.asList("add", "remove", "list", "here");
    private static final List<String> WORLD_ACTIONS = Arrays.asList("add", "remove", "list");

    /**
     * Reads the action from index 1 of the raw array and suggests every loaded world for "add".
     * For "remove" it suggests the distinct worlds of the registered regions, so two regions in
     * "world" give "world" once.
     */
    private static List<String> worldSuggestions(String[] args) {
        String action = args.length > 1 ? args[1].toLowerCase() : "";
        if (action.equals("add")) {
            List<String> worlds = new ArrayList<>();
            for (World w : Bukkit.getWorlds()) worlds.add(w.getName());
            return worlds;
        }
        if (action.equals("remove")) {
            List<String> worlds = new ArrayList<>();
            for (RegionKey key : RegionRegistry.getAll()) {
                // The contains check keeps each world name once, because a world can hold several
                // registered regions.
                if (!worlds.contains(key.world())) worlds.add(key.world());
            }
            return worlds;
        }
        return Collections.emptyList();
    }

    /**
     * For "add" only loaded worlds that are not yet allowed are offered. For "remove" it returns a
     * copy of the allowed set.
     */
    private static List<String> allowedWorldSuggestions(String[] args) {
        String action = args.length > 1 ? args[1].toLowerCase() : "";
        if (action.equals("add")) {
            List<String> worlds = new ArrayList<>();
            for (World w : Bukkit.getWorlds()) {
                if (!RegionRegistry.isWorldAllowed(w.getName())) {
                    worlds.add(w.getName());
                }
            }
            return worlds;
        }
        if (action.equals("remove")) {
            return new ArrayList<>(RegionRegistry.getAllowedWorlds());
        }
        return Collections.emptyList();
    }

    /**
     * Each known action sends its own message and returns true, including usage and error cases,
     * and only an unknown action returns false.
     */
    private static boolean handleWorld(CommandSender s, String action, String world) {
        switch (action) {
            case "add" -> {
                if (world == null) { Lang.send(s, "world_usage_add"); return true; }
                // Only worlds loaded right now can be added, so a typo or an unloaded world is
                // refused before the registry changes.
                if (Bukkit.getWorld(world) == null) {
                    Lang.send(s, "world_not_loaded", world);
                    return true;
                }
                // addWorld returning false means the world was already allowed, so no duplicate
                // entry is made.
                if (!RegionRegistry.addWorld(world)) {
                    Lang.send(s, "world_already_allowed", world);
                    return true;
                }
                Lang.send(s, "world_added", world);
                return true;
            }
            case "remove" -> {
                if (world == null) { Lang.send(s, "world_usage_remove"); return true; }
                // Cleanup below runs only after removeWorld succeeds, so a world that was never
                // allowed leaves targets and minigames untouched.
                if (!RegionRegistry.removeWorld(world)) {
                    Lang.send(s, "world_not_in_list", world);
                    return true;
                }
                // killing the live targets for this world too
                RegionKey key = RegionKey.ofWorld(world);
                // The world-wide key clears targets across the whole world, and the count is
                // reported to the sender.
                int removed = InsectSpawnManager.removeByRegion(key);
                InsectMinigameManager.endByRegion(key);
                Lang.send(s, "world_removed", world, removed);
                return true;
            }
            case "list" -> {
                if (RegionRegistry.getAllowedWorlds().isEmpty()) {
                    Lang.send(s, "world_list_empty");
                    return true;
                }
                Lang.send(s, "world_list_header",
                        RegionRegistry.getAllowedWorlds().size());
                for (String w : RegionRegistry.getAllowedWorlds()) {
                    // Allowed worlds may be unloaded, so each entry is marked loaded or unloaded
                    // by a live lookup.
                    boolean loaded = Bukkit.getWorld(w) != null;
                    s.sendMessage(Lang.get(loaded ? "world_list_entry_loaded" : "world_list_entry_unloaded", w));
                }
                return true;
            }
            default -> { return false; }
        }
    }

    /**
     * Needs the action at index 1 and the world at index 2, so it suggests nothing until both have
     * been typed.
     */
    private static List<String> regionSuggestions(String[] args) {
        if (args.length < 3) return Collections.emptyList();
        String action = args[1].toLowerCase();
        String world = args[2];

        if (action.equals("add")) {
            // Starts from every WorldGuard region id in the world and drops those already
            // registered, so only addable regions are offered.
            List<String> ids = new ArrayList<>(WorldGuardRegionService.getRegionIds(world));
            ids.removeIf(id -> RegionRegistry.isRegistered(new RegionKey(world, id)));
            return ids;
        }
        if (action.equals("remove")) {
            List<String> ids = new ArrayList<>();
            for (RegionKey key : RegionRegistry.getAll()) {
                // For "remove" only registered regions in the typed world are offered.
                if (key.world().equals(world)) ids.add(key.id());
            }
            return ids;
        }
        return Collections.emptyList();
    }

    /**
     * Like handleWorld, every known action answers the sender itself and returns true, and only an
     * unknown action returns false.
     */
    private static boolean handleRegion(CommandSender s, String action,
                                        String worldName, String regionId) {
        switch (action) {
            case "add" -> {
                if (worldName == null || regionId == null) {
                    Lang.send(s, "region_usage_add");
                    return true;
                }
                // Checks that WorldGuard is present before the per-region check, so a missing
                // WorldGuard gets its own message.
                if (!WorldGuardRegionService.isAvailable()) {
                    Lang.send(s, "region_no_worldguard");
                    return true;
                }
                // Each failure status sends a matching message and stops, while any other status,
                // including OK, falls through to registration.
                switch (WorldGuardRegionService.check(worldName, regionId)) {
                    case NO_WORLDGUARD -> { Lang.send(s, "region_wg_unavailable"); return true; }
                    case NO_WORLD -> { Lang.send(s, "world_not_loaded", worldName); return true; }
                    case NO_DATA -> { Lang.send(s, "region_no_data", worldName); return true; }
                    case NO_REGION -> { Lang.send(s, "region_not_found", regionId); return true; }
                    case GLOBAL -> { Lang.send(s, "region_global"); return true; }
                    default -> {}
                }
                RegionKey key = new RegionKey(worldName, regionId);
                // add returning false means the key is already registered.
                if (!RegionRegistry.add(key)) {
                    Lang.send(s, "region_already", key);
                    return true;
                }
                Lang.send(s, "region_added", key);
                return true;
            }
            case "remove" -> {
                // Removal makes no WorldGuard check, so a region can be unregistered even when
                // WorldGuard or the region itself is gone.
                if (worldName == null || regionId == null) {
                    Lang.send(s, "region_usage_remove");
                    return true;
                }
                RegionKey key = new RegionKey(worldName, regionId);
                if (!RegionRegistry.remove(key)) {
                    Lang.send(s, "region_not_registered", key);
                    return true;
                }
                // removing the regions whole target pool when you unallow it
                int removed = InsectSpawnManager.removeByRegion(key);
                // ending any minigame running in this region
                InsectMinigameManager.endByRegion(key);
                Lang.send(s, "region_removed", key, removed);
                return true;
            }
            case "list" -> {
                if (RegionRegistry.getAll().isEmpty()) {
                    // An empty region list gets a different message when some zone, such as an
                    // allowed world, still exists.
                    Lang.send(s, RegionRegistry.hasAnyZone() ? "region_list_empty_has_world" : "region_list_empty");
                    return true;
                }
                Lang.send(s, "region_list_header", RegionRegistry.getAll().size());
                for (RegionKey key : RegionRegistry.getAll()) {
                    // Each registered region is checked against WorldGuard now, so a deleted
                    // region or missing WorldGuard shows up in its state column.
                    var result = WorldGuardRegionService.check(key.world(), key.id());
                    String state = switch (result) {
                        case OK -> Lang.get("region_state_ok");
                        case NO_WORLDGUARD -> Lang.get("region_state_no_worldguard");
                        // Every status other than OK and NO_WORLDGUARD is shown as missing.
                        default -> Lang.get("region_state_missing");
                    };
                    s.sendMessage(Lang.get("region_list_entry", key.world(), key.id(), state));
                }
                return true;
            }
            case "here" -> {
                // The location is needed, so the console gets player_only instead.
                if (!(s instanceof Player p)) {
                    Lang.send(s, "player_only");
                    return true;
                }
                // Lists the allowed regions that contain the player's position.
                List<RegionKey> here = RegionRegistry.regionsAt(p.getLocation());
                if (here.isEmpty()) {
                    Lang.send(s, "region_here_none");
                    // list the WorldGuard regions the player stands in that aren't active here
                    List<String> wg = WorldGuardRegionService.getRegionIds(p.getWorld().getName());
                    if (!wg.isEmpty()) {
                        List<String> inside = new ArrayList<>();
                        for (String id : wg) {
                            if (WorldGuardRegionService.contains(new RegionKey(p.getWorld().getName(), id), p.getLocation())) {
                                inside.add(id);
                            }
                        }
                        // The extra line is sent only when the player stands in at least one
                        // WorldGuard region.
                        if (!inside.isEmpty()) {
                            s.sendMessage(Lang.get("region_here_wg", String.join(", ", inside)));
                        }
                    }
                } else {
                    // Each matching region is printed through RegionKey.toString and the results
                    // are joined with commas.
                    Lang.send(s, "region_here_ok",
                            String.join(", ", here.stream().map(RegionKey::toString).toList()));
                }
                return true;
            }
            default -> { return false; }
        }
    }
}
