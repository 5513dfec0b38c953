/*
 * Keeps per-player reward state in DPInsectCollection.udata, keyed by UUID, and creates users on
 * demand through getUser. give puts items into the player's inventory and moves anything that does
 * not fit into the user's pending item list, and claim later moves those items back. Contest
 * rewards are stored as a map from reward id to a label and a command list, and are run as console
 * commands either right away or once deliverPendingRewards is called for the online player. Each
 * change to a user is followed by saveUser.
 */
package com.elmevik.dpisc.functions;

import com.elmevik.dpisc.DPInsectCollection;
import com.elmevik.dpisc.data.InsectUser;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

/**
 * 유저 단위 보상 관리 — 가방 꽉 참 시 보관함 이송/수령 + 콘테스트 보류 보상.
 */
public final class InsectRewardManager {
    private InsectRewardManager() {}

    public static InsectUser getUser(UUID uuid, String name) {
        InsectUser user = DPInsectCollection.udata.get(uuid);
        if (user == null) {
            // A user created without a known name is stored as "none"; a later lookup with a name
            // overwrites it.
            user = new InsectUser(name == null ? "none" : name);
            DPInsectCollection.udata.put(uuid, user);
        } else if (name != null) {
            user.setName(name);
        }
        return user;
    }

    public static InsectUser getUser(Player p) {
        return getUser(p.getUniqueId(), p.getName());
    }

    public static void saveUser(UUID uuid) {
        // Unknown UUIDs are ignored, so this never creates or saves an empty user.
        if (DPInsectCollection.udata.containsKey(uuid)) DPInsectCollection.udata.save(uuid);
    }

    /** 인벤토리에 지급하고, 넘친 분량은 보관함으로 이송. 이송이 있었으면 true */
    public static boolean give(Player p, ItemStack item) {
        // The clone is what addItem consumes. The returned map holds only the parts that did not
        // fit.
        Map<Integer, ItemStack> leftover = p.getInventory().addItem(item.clone());
        if (leftover.isEmpty()) return false;
        InsectUser user = getUser(p);
        // leftover.size() counts stacks rather than item amounts, which is what the log line
        // reports.
        user.getPendingItems().addAll(leftover.values());
        saveUser(p.getUniqueId());
        DPInsectCollection.plugin.getLogger().info(
                Lang.get("log_inventory_full_moved", p.getName(), leftover.size()));
        Lang.send(p, "storage_full_moved");
        return true;
    }

    /** 보관함 → 인벤 수령 */
    public static void claim(Player p) {
        InsectUser user = getUser(p);
        List<ItemStack> pending = user.getPendingItems();
        if (pending.isEmpty()) { Lang.send(p, "claim_empty"); return; }
        int given = 0;
        Iterator<ItemStack> it = pending.iterator();
        List<ItemStack> remain = new ArrayList<>();
        while (it.hasNext()) {
            ItemStack item = it.next();
            // Each item leaves the list before it is tried. Only the portion that did not fit
            // comes back, through remain.
            it.remove();
            Map<Integer, ItemStack> leftover = p.getInventory().addItem(item.clone());
            if (leftover.isEmpty()) { given++; continue; }
            // 가방이 다시 꽉 참 — 남은 분량과 나머지 전부를 보관함에 되돌린다
            remain.addAll(leftover.values());
            // After the first overflow, the remaining items are moved without being tried. For
            // example, with 5 pending items where the third only partly fits, given is 2 and
            // remain holds 3 entries: the third's leftover plus the fourth and fifth.
            while (it.hasNext()) {
                remain.add(it.next());
                it.remove();
            }
        }
        // By this point the iterator has emptied pending, so remain becomes its entire new
        // content.
        pending.addAll(remain);
        saveUser(p.getUniqueId());
        if (given > 0) Lang.send(p, "claim_received", given);
        if (!remain.isEmpty()) Lang.send(p, "claim_remaining", remain.size());
    }

    public static int getPendingCount(UUID uuid) {
        InsectUser user = DPInsectCollection.udata.get(uuid);
        // Unlike getUser, this does not create a user; an unknown UUID counts as 0.
        return user == null ? 0 : user.getPendingItems().size();
    }

    // ----------------------------------------------------------- 콘테스트 보류 보상

    /** 보류 보상 등록 후 저장 — 이미 등록된 rewardId면 무시, 접속 중이면 즉시 지급 */
    public static void giveContestReward(OfflinePlayer target, String fallbackName, String rewardId,
                                         String label, List<String> commands) {
        // getName can be null for an offline player the server has never seen, in which case
        // fallbackName is used.
        InsectUser user = getUser(target.getUniqueId(),
                target.getName() != null ? target.getName() : fallbackName);
        // The check blocks duplicates only while the reward is pending. Delivery clears the id, so
        // the same id can be registered again afterwards.
        if (user.getPendingRewards().containsKey(rewardId)) return;
        user.getPendingRewards().put(rewardId, new InsectUser.PendingReward(label, new ArrayList<>(commands)));
        saveUser(target.getUniqueId());
        Player online = target.getPlayer();
        if (online != null && online.isOnline()) deliverPendingRewards(online);
    }

    /** 보류된 콘테스트 보상 지급 — 먼저 비우고 저장한 뒤 콘솔 명령어를 실행한다 */
    public static void deliverPendingRewards(Player p) {
        InsectUser user = DPInsectCollection.udata.get(p.getUniqueId());
        if (user == null || user.getPendingRewards().isEmpty()) return;
        // Pending rewards are copied, cleared and saved before any command runs, so a failed or
        // repeated command never causes the same reward to be delivered twice.
        Map<String, InsectUser.PendingReward> copy = new LinkedHashMap<>(user.getPendingRewards());
        user.getPendingRewards().clear();
        saveUser(p.getUniqueId());
        for (Map.Entry<String, InsectUser.PendingReward> e : copy.entrySet()) {
            InsectUser.PendingReward reward = e.getValue();
            Lang.send(p, "contest_reward_given", reward.label());
            for (String cmd : reward.commands()) {
                // Only the literal %player% token is substituted, with the player's current name.
                String replaced = cmd.replace("%player%", p.getName());
                // 명령어 하나의 실패가 나머지 지급을 막지 않도록 명령어 단위로 격리한다
                try {
                    Bukkit.dispatchCommand(Bukkit.getConsoleSender(), replaced);
                } catch (Exception ex) {
                    DPInsectCollection.plugin.getLogger().warning(
                            Lang.get("log_contest_reward_cmd_failed", e.getKey(), replaced, ex.getMessage()));
                }
            }
            DPInsectCollection.plugin.getLogger().info(
                    Lang.get("log_contest_reward_done", p.getName(), e.getKey()));
        }
    }
}
