/*
 * Caches a ranking of users with a positive total collection, rebuilt by a repeating scheduler
 * task, and answers one-based rank queries from that snapshot. showStats prints one player's
 * totals, largest size and pending item count.
 */
package com.elmevik.dpisc.functions;

import com.elmevik.dpisc.DPInsectCollection;
import com.elmevik.dpisc.data.InsectUser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitTask;

/** 누적 수집 통계 TOP + 개인 통계 출력 — 순위는 주기적으로 다시 정렬된다 */
public final class InsectStatsManager {
    /**
     * Replaced as a whole by sort and never changed in place; it stays empty until the first run.
     */
    private static List<InsectUser> sorted = Collections.emptyList();
    private static BukkitTask task;

    private InsectStatsManager() {}

    public static void start() {
        // Cancelling first means that calling start twice never leaves two timers running.
        stop();
        // The first sort runs after 20 ticks and then every 100 ticks, which is 1 and 5 seconds at
        // the normal 20 ticks per second.
        task = Bukkit.getScheduler().runTaskTimer(DPInsectCollection.plugin,
                InsectStatsManager::sort, 20, 100);
    }

    public static void stop() {
        if (task != null) task.cancel();
        task = null;
    }

    private static void sort() {
        List<InsectUser> list = new ArrayList<>();
        for (InsectUser u : DPInsectCollection.udata.values()) {
            if (u.getTotalCollection() > 0) list.add(u);
        }
        // Sorts in descending order; List.sort is stable, so ties keep udata's iteration order.
        list.sort((a, b) -> Integer.compare(b.getTotalCollection(), a.getTotalCollection()));
        sorted = list;
    }

    public static String getTopCollection(int rank) {
        // Ranks are one-based: rank 1 reads index 0, and anything outside 1 to size returns "0".
        if (rank > 0 && rank <= sorted.size()) {
            return String.valueOf(sorted.get(rank - 1).getTotalCollection());
        }
        return "0";
    }

    public static String getTopName(int rank) {
        if (rank > 0 && rank <= sorted.size()) return sorted.get(rank - 1).getName();
        return "-";
    }

    /** 자기 자신 또는 지정 플레이어 통계 출력 */
    public static void showStats(CommandSender sender, Player p) {
        // getUser creates and stores a user for a player who has none yet.
        InsectUser user = InsectRewardManager.getUser(p);
        int pending = user.getPendingItems().size();
        Lang.send(sender, "stats_header", p.getName());
        sender.sendMessage(Lang.get("stats_total", user.getTotalCollection()));
        sender.sendMessage(Lang.get("stats_biggest", user.getBiggestSize()));
        if (pending > 0) sender.sendMessage(Lang.get("stats_pending", pending));
    }
}
