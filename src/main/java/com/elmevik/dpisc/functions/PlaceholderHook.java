/*
 * Registers a placeholder expansion with the identifier "dpisc" and answers each request by
 * switching on the lowercased key. Per-player keys read the player's InsectUser from
 * DPInsectCollection.udata. Contest keys delegate to InsectContestManager.getRemainingText. The
 * top_collection_N and top_name_N keys parse the trailing rank and delegate to InsectStatsManager.
 * register() dereferences DPInsectCollection.plugin for the builder and its version, so it must be
 * called after that field is set.
 */
package com.elmevik.dpisc.functions;

import com.elmevik.dpisc.DPInsectCollection;
import com.elmevik.dpisc.contest.ContestType;
import com.elmevik.dpisc.contest.InsectContestManager;
import com.elmevik.dpisc.data.InsectUser;
import com.elmevik.dppc.api.placeholder.PlaceholderBuilder;

public final class PlaceholderHook {

    private PlaceholderHook() {}

    /**
     * Registers the "dpisc" DPPC placeholders.
     */
    public static void register() {
        new PlaceholderBuilder.Builder(DPInsectCollection.plugin)
                .identifier("dpisc")
                .author("example_author")
                .version(DPInsectCollection.plugin.getDescription().getVersion())
                .onRequest((player, context) -> {
                    // Lowercasing makes keys case-insensitive, so "Total_Collection" reaches the
                    // same branch as "total_collection".
                    String ctx = context.toLowerCase();
                    switch (ctx) {
                        case "total_collection": {
                            // A null player or a player without a loaded InsectUser yields "0"
                            // instead of throwing.
                            InsectUser u = player == null ? null
                                    : DPInsectCollection.udata.get(player.getUniqueId());
                            return u == null ? "0" : String.valueOf(u.getTotalCollection());
                        }
                        case "biggest_size": {
                            InsectUser u = player == null ? null
                                    : DPInsectCollection.udata.get(player.getUniqueId());
                            return u == null ? "0" : String.valueOf(u.getBiggestSize());
                        }
                        case "contest_size_remaining":
                            return InsectContestManager.getRemainingText(ContestType.SIZE);
                        case "contest_mostcatch_remaining":
                            return InsectContestManager.getRemainingText(ContestType.MOSTCATCH);
                        default:
                            // Example: "top_collection_3" loses its 15-character prefix, leaving
                            // "3", which becomes rank 3, while "top_collection_x" parses to null
                            // and returns "0".
                            if (ctx.startsWith("top_collection_")) {
                                Integer rank = parse(ctx.substring("top_collection_".length()));
                                return rank == null ? "0" : InsectStatsManager.getTopCollection(rank);
                            }
                            if (ctx.startsWith("top_name_")) {
                                Integer rank = parse(ctx.substring("top_name_".length()));
                                // An unparseable rank for a name key returns "-" rather than "0",
                                // so a name slot shows a dash.
                                return rank == null ? "-" : InsectStatsManager.getTopName(rank);
                            }
                            // Any key that matches no case or prefix falls back to "0".
                            return "0";
                    }
                })
                .build();
    }

    /**
     * Returns null instead of throwing for non-numeric or empty input such as the suffix of
     * "top_name_". Negative text like "-1" parses to -1 and is passed on unchanged.
     */
    private static Integer parse(String s) {
        try {
            return Integer.parseInt(s);
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
