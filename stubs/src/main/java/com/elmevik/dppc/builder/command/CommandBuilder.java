// Stand-in for the core library's CommandBuilder: one plug-in command with typed, permission-checked subcommands.
package com.elmevik.dppc.builder.command;

import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.BiFunction;

public class CommandBuilder {
    private final JavaPlugin plugin;
    private final Map<String, SubCommand> subCommands = new LinkedHashMap<>();

    public CommandBuilder(JavaPlugin plugin) {
        this.plugin = plugin;
    }

    public SubCommand beginSubCommand(String name, String description) {
        SubCommand sub = new SubCommand(name, description);
        subCommands.put(name.toLowerCase(Locale.ROOT), sub);
        return sub;
    }

    /** Hands the subcommands to the plug-in's command of that name (declared in plugin.yml). */
    public void build(String command) {
        PluginCommand cmd = plugin.getCommand(command);
        if (cmd == null) throw new IllegalStateException("Command not in plugin.yml: " + command);
        cmd.setExecutor((sender, c, label, args) -> {
            run(sender, label, args);
            return true;
        });
        cmd.setTabCompleter((sender, c, alias, args) -> complete(sender, args));
    }

    private void run(CommandSender sender, String label, String[] args) {
        SubCommand sub = args.length == 0 ? null : subCommands.get(args[0].toLowerCase(Locale.ROOT));
        if (sub == null) {
            if (args.length > 0 && !args[0].equalsIgnoreCase("help")) {
                sender.sendMessage("§cUnknown subcommand: " + args[0]);
            }
            sender.sendMessage("§6/" + label + " subcommands:");
            for (SubCommand s : subCommands.values()) {
                if (s.allows(sender)) sender.sendMessage("§e" + s.usage(label) + " §7- " + s.description);
            }
            return;
        }
        if (!sub.allows(sender)) {
            sender.sendMessage("§cYou do not have permission to use this command.");
            return;
        }
        if (sub.playerExecutor != null && !(sender instanceof Player)) {
            sender.sendMessage("§cOnly a player can use this command.");
            return;
        }
        ArgumentMap parsed = sub.parse(Arrays.copyOfRange(args, 1, args.length));
        boolean ok = parsed != null && (sub.playerExecutor != null
                ? sub.playerExecutor.apply((Player) sender, parsed)
                : sub.executor.apply(sender, parsed));
        if (!ok) sender.sendMessage("§cUsage: " + sub.usage(label));
    }

    private List<String> complete(CommandSender sender, String[] args) {
        List<String> options = new ArrayList<>();
        if (args.length == 1) {
            for (SubCommand s : subCommands.values()) if (s.allows(sender)) options.add(s.name);
        } else if (args.length > 1) {
            SubCommand sub = subCommands.get(args[0].toLowerCase(Locale.ROOT));
            if (sub != null && sub.allows(sender) && args.length - 2 < sub.arguments.size()) {
                options.addAll(sub.arguments.get(args.length - 2).suggest(sender, args));
            }
        }
        String typed = args.length == 0 ? "" : args[args.length - 1].toLowerCase(Locale.ROOT);
        options.removeIf(o -> !o.toLowerCase(Locale.ROOT).startsWith(typed));
        return options;
    }

    private record Argument(ArgumentIndex index, ArgumentType type, boolean optional, Collection<String> values,
                            BiFunction<CommandSender, String[], List<String>> function) {
        List<String> suggest(CommandSender sender, String[] args) {
            if (function != null) return function.apply(sender, args);
            return values == null ? List.of() : new ArrayList<>(values);
        }
    }

    public static class SubCommand {
        private final String name;
        private final String description;
        private final List<Argument> arguments = new ArrayList<>();
        private String permission;
        private BiFunction<CommandSender, ArgumentMap, Boolean> executor;
        private BiFunction<Player, ArgumentMap, Boolean> playerExecutor;

        SubCommand(String name, String description) {
            this.name = name;
            this.description = description;
        }

        public SubCommand withPermission(String permission) {
            this.permission = permission;
            return this;
        }

        public SubCommand withArgument(ArgumentIndex index, ArgumentType type) {
            return withArgument(index, type, null);
        }

        /** The suggestions are read from the collection each time a line is completed. */
        public SubCommand withArgument(ArgumentIndex index, ArgumentType type, Collection<String> suggestions) {
            arguments.add(new Argument(index, type, false, suggestions, null));
            return this;
        }

        /** The function gets the sender and the raw words after the command, the subcommand first. */
        public SubCommand withOptionalArgument(ArgumentIndex index, ArgumentType type,
                                               BiFunction<CommandSender, String[], List<String>> suggestions) {
            arguments.add(new Argument(index, type, true, null, suggestions));
            return this;
        }

        public SubCommand executes(BiFunction<CommandSender, ArgumentMap, Boolean> executor) {
            this.executor = executor;
            return this;
        }

        public SubCommand executesPlayer(BiFunction<Player, ArgumentMap, Boolean> executor) {
            this.playerExecutor = executor;
            return this;
        }

        boolean allows(CommandSender sender) {
            return permission == null || sender.hasPermission(permission);
        }

        String usage(String label) {
            StringBuilder sb = new StringBuilder("/" + label + " " + name);
            for (Argument a : arguments) {
                String word = a.type.name().toLowerCase(Locale.ROOT) + (a.type == ArgumentType.STRING_ARRAY ? "..." : "");
                sb.append(a.optional ? " [" + word + "]" : " <" + word + ">");
            }
            return sb.toString();
        }

        /** The typed arguments, or null when a required one is missing or a number is not one. */
        ArgumentMap parse(String[] words) {
            ArgumentMap map = new ArgumentMap();
            for (int i = 0; i < arguments.size(); i++) {
                Argument a = arguments.get(i);
                if (i >= words.length) {
                    if (a.optional) continue;
                    return null;
                }
                switch (a.type) {
                    case STRING -> map.put(a.index, words[i]);
                    case STRING_ARRAY -> map.put(a.index, Arrays.copyOfRange(words, i, words.length));
                    case INTEGER -> {
                        try {
                            map.put(a.index, Integer.parseInt(words[i]));
                        } catch (NumberFormatException e) {
                            return null;
                        }
                    }
                }
            }
            return map;
        }
    }
}
