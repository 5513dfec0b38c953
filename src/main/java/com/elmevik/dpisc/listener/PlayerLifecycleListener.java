/*
 * Loads and saves per-player state when players join and quit. On join, reward data is loaded and
 * the contest manager is told; 40 ticks later pending rewards are delivered and any that remain
 * are reported. On quit, any minigame ends with no reason text, its state is forgotten, the
 * contest manager is told, and reward data is saved. handleJoin is public and static and needs
 * only a Player, so it can run without a join event.
 */
package com.elmevik.dpisc.listener;

import com.elmevik.dpisc.DPInsectCollection;
import com.elmevik.dpisc.contest.InsectContestManager;
import com.elmevik.dpisc.functions.InsectRewardManager;
import com.elmevik.dpisc.functions.Lang;
import com.elmevik.dpisc.minigame.InsectMinigameManager;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;

public class PlayerLifecycleListener implements Listener {
    @EventHandler
    public void onJoin(final PlayerJoinEvent e) {
        handleJoin(e.getPlayer());
    }

    public static void handleJoin(Player p) {
        // 보상 유저 데이터 로드
        InsectRewardManager.getUser(p);
        InsectContestManager.onJoin(p);
        // 접속 40틱 후 미지급 보상을 전달하고, 남은 개수가 있으면 알린다
        Bukkit.getScheduler().runTaskLater(DPInsectCollection.plugin, () -> {
            // The delay may outlast the session; the lambda still holds the Player, so this check
            // stops delivery to someone who left.
            if (!p.isOnline()) return;
            InsectRewardManager.deliverPendingRewards(p);
            // Read after delivery, so the count is only what could not be delivered, e.g. 5
            // pending with 3 delivered gives 2.
            int pending = InsectRewardManager.getPendingCount(p.getUniqueId());
            if (pending > 0) Lang.send(p, "join_pending_items", pending);
        }, 40L);
    }

    @EventHandler
    public void onQuit(final PlayerQuitEvent e) {
        Player p = e.getPlayer();
        // end runs before forget, while the player's minigame state still exists, with a null
        // reason.
        InsectMinigameManager.end(p.getUniqueId(), false, null);
        InsectMinigameManager.forget(p.getUniqueId());
        InsectContestManager.onQuit(p);
        InsectRewardManager.saveUser(p.getUniqueId());
    }

}
