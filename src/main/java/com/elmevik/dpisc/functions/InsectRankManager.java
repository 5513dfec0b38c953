/*
 * Administers the insect ranks held in DPInsectCollection.rankData and draws random rewards from
 * them. Each admin command looks up the rank with require, validates its input, changes the
 * InsectRank and persists it through save, reporting through Lang. openItems stores the rank key
 * on the editor inventory so that saveItems can later find the rank it belongs to. draw makes a
 * weighted choice among drawableRanks, picks a pool item and a size uniformly, and builds the item
 * through InsectItemFactory.create. list and validateAll report chances and problem ranks to the
 * sender and the console.
 */
package com.elmevik.dpisc.functions;

import com.elmevik.dpisc.DPInsectCollection;
import com.elmevik.dpisc.data.InsectRank;
import com.elmevik.dppc.api.inventory.DInventory;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadLocalRandom;

import org.bukkit.Bukkit;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

/**
 * 등급 관리 비즈니스 로직.
 * 채팅 메시지는 send로, 콘솔 로그는 get으로 언어팩을 거친다.
 */
public final class InsectRankManager {
    /**
     * Channel value set on the rank item editor in openItems; it differs from
     * InsectShopManager.CHANNEL_SHOP (2), so the two inventories can be told apart.
     */
    public static final int CHANNEL_EDIT_ITEMS = 1;

    private InsectRankManager() {}

    /**
     * Result of draw: the chosen rank, the rolled size and the finished item.
     */
    public record Reward(InsectRank rank, int size, ItemStack item) {}

    // ---------------------------------------------------- 연산용 헬퍼

    public static boolean exists(String rank) {
        return DPInsectCollection.rankData.containsKey(rank);
    }

    /** 등급 조회 — 없으면 안내 메시지를 보내고 null */
    private static InsectRank require(CommandSender sender, String rank) {
        // Returns null after the not-found message has already been sent, so callers only need to
        // return on null.
        InsectRank r = DPInsectCollection.rankData.get(rank);
        if (r == null) Lang.send(sender, "rank_not_found", rank);
        return r;
    }

    /**
     * The map entry is written before save is called, because save takes only the rank name.
     */
    private static void save(InsectRank rank) {
        DPInsectCollection.rankData.put(rank.getName(), rank);
        DPInsectCollection.rankData.save(rank.getName());
    }

    // ------------------------------------------------------------------ 관리 연산

    /** 등급 키 패턴 — 영문·숫자·_·-·한글, 1~32자 */
    public static void create(CommandSender sender, String rank) {
        // For example, "gold_01" or "금등급" pass, while "gold rank" fails on the space and a
        // 33-character key fails on length.
        if (!rank.matches("[A-Za-z0-9_\\-가-힣]{1,32}")) {
            Lang.send(sender, "rank_id_invalid");
            return;
        }
        // Existing keys are rejected, so create never replaces a configured rank with a blank one.
        if (exists(rank)) { Lang.send(sender, "rank_exists"); return; }
        save(new InsectRank(rank));
        Lang.send(sender, "rank_created", rank);
        Lang.send(sender, "rank_created_hint", rank);
    }

    public static void delete(CommandSender sender, String rank) {
        if (require(sender, rank) == null) return;
        // If delete reports false, the entry is still removed from the in-memory map, so later
        // lookups no longer find the rank.
        if (!DPInsectCollection.rankData.delete(rank)) DPInsectCollection.rankData.remove(rank);
        Lang.send(sender, "rank_deleted", rank);
    }

    public static void openItems(Player player, String rank) {
        InsectRank r = require(player, rank);
        if (r == null) return;
        DInventory inv = r.getInventory();
        // Channel and key must be set before opening; saveItems reads the key back with getObj.
        inv.setChannel(CHANNEL_EDIT_ITEMS);
        inv.setObj(rank);
        inv.openInventory(player);
    }

    /** 변경분을 확정한 뒤 풀 동기화·저장 */
    public static void saveItems(Player player, DInventory inv) {
        inv.applyChanges();
        Object key = inv.getObj();
        // Only the rank key string is stored, so existence is checked again here. If the rank was
        // deleted while the editor was open, nothing is saved and the else branch reports it.
        if (key instanceof String s && exists(s)) {
            InsectRank r = DPInsectCollection.rankData.get(s);
            r.setInventory(inv);
            save(r);
            int count = r.getPoolItems().size();
            Lang.send(player, "rank_items_saved", r.getName(), count);
            // An empty pool is still saved, but validateAll reports such a rank as excluded, and
            // draw could not pick an item from it.
            if (count == 0) Lang.send(player, "rank_items_empty");
        } else {
            Lang.send(player, "rank_items_rank_deleted");
        }
    }

    public static void setPrice(CommandSender sender, String rank, long price) {
        InsectRank r = require(sender, rank);
        if (r == null) return;
        // Both bounds are inclusive: 0 and Settings.MAX_PRICE are accepted.
        if (price < 0 || price > Settings.MAX_PRICE) {
            Lang.send(sender, "rank_price_range", InsectItemFactory.formatMoney(Settings.MAX_PRICE));
            return;
        }
        r.setBasePrice(price);
        save(r);
        Lang.send(sender, "rank_price_set", rank, InsectItemFactory.formatMoney(price));
    }

    public static void setSize(CommandSender sender, String rank, int min, int max) {
        InsectRank r = require(sender, rank);
        if (r == null) return;
        // Only the outer bounds are checked here. A pair like 5 and 3 passes this check and is
        // rejected by the next one.
        if (min < 0 || max > Settings.MAX_SIZE) { Lang.send(sender, "rank_size_range", Settings.MAX_SIZE); return; }
        if (min > max) { Lang.send(sender, "rank_size_min_gt_max"); return; }
        r.setSizeRange(min, max);
        save(r);
        Lang.send(sender, "rank_size_set", rank, min, max);
    }

    public static void setWeight(CommandSender sender, String rank, int weight) {
        InsectRank r = require(sender, rank);
        if (r == null) return;
        // Zero is allowed. It adds nothing to the draw total, and validateAll reports such a rank.
        if (weight < 0) { Lang.send(sender, "rank_weight_negative"); return; }
        r.setWeight(weight);
        save(r);
        Lang.send(sender, "rank_weight_set", rank, weight);
    }

    public static void setDisplayName(CommandSender sender, String rank, String displayName) {
        InsectRank r = require(sender, rank);
        if (r == null) return;
        r.setDisplayName(displayName);
        save(r);
        // The name is stored with its raw & codes; only the echoed copy has them turned into §
        // colour codes.
        Lang.send(sender, "rank_displayname_set", rank, displayName.replace('&', '§'));
    }

    public static void setPricePerSize(CommandSender sender, long value) {
        if (value < 0 || value > Settings.MAX_PRICE) {
            Lang.send(sender, "pricepersize_range", InsectItemFactory.formatMoney(Settings.MAX_PRICE));
            return;
        }
        // The value is written to both the runtime Settings field and the config, and saveConfig
        // then persists it.
        Settings.pricePerSize = value;
        DPInsectCollection.plugin.config.set("Settings.PricePerSize", value);
        DPInsectCollection.plugin.saveConfig();
        Lang.send(sender, "pricepersize_set", InsectItemFactory.formatMoney(value));
    }

    // ------------------------------------------------------------------ 목록 / 검증

    public static void list(CommandSender sender) {
        if (DPInsectCollection.rankData.isEmpty()) { Lang.send(sender, "rank_list_empty"); return; }
        // The sum covers drawable ranks only. With drawable weights 3 and 1, the total is 4 and
        // the entries show 75.00% and 25.00%.
        long totalWeight = drawableRanks().stream().mapToLong(InsectRank::getWeight).sum();
        Lang.send(sender, "rank_list_header", InsectItemFactory.formatMoney(Settings.pricePerSize));
        for (InsectRank r : DPInsectCollection.rankData.values()) {
            // Ranks that are not drawable, or a zero total, show the excluded text instead, so
            // nothing is ever divided by zero.
            String chance = r.isDrawable() && totalWeight > 0
                    ? String.format("%.2f%%", r.getWeight() * 100D / totalWeight)
                    : Lang.get("rank_list_excluded");
            sender.sendMessage(Lang.get("rank_list_entry", r.getName(),
                    r.getDisplayName().replace('&', '§'), r.getWeight(), chance,
                    r.getMinSize(), r.getMaxSize(), InsectItemFactory.formatMoney(r.getBasePrice()),
                    r.getPoolItems().size()));
        }
    }

    /** 추첨 가능한 등급 목록 */
    public static List<InsectRank> drawableRanks() {
        List<InsectRank> list = new ArrayList<>();
        for (InsectRank r : DPInsectCollection.rankData.values()) {
            if (r.isDrawable()) list.add(r);
        }
        return list;
    }

    /** 문제 등급 경고 — 콘솔과 sender(있으면)에게 */
    public static void validateAll(CommandSender sender) {
        for (InsectRank r : DPInsectCollection.rankData.values()) {
            String reason = null;
            // The checks run in order and only the first failing reason is reported for each rank.
            if (r.getWeight() <= 0) reason = Lang.get("rank_reason_weight");
            else if (r.getPoolItems().isEmpty()) reason = Lang.get("rank_reason_empty_pool");
            else if (r.getMinSize() > r.getMaxSize()) reason = Lang.get("rank_reason_size_range");
            if (reason == null) continue;
            String msg = Lang.get("rank_excluded", r.getName(), reason);
            DPInsectCollection.plugin.getLogger().warning(msg);
            // With a null sender, the warning goes to the console log only.
            if (sender != null) sender.sendMessage(DPInsectCollection.plugin.prefix + "§e" + msg);
        }
        // This also warns when rankData is empty. In that case draw returns null.
        if (drawableRanks().isEmpty())
            DPInsectCollection.plugin.getLogger().warning(Lang.get("log_no_drawable_ranks"));
    }

    // ------------------------------------------------------------------ 추첨

    /** 등급 가중 선택 → 풀 균등 픽 → 크기 균등 → 아이템 생성. 추첨 불가·생성 실패면 null */
    public static Reward draw() {
        List<InsectRank> ranks = drawableRanks();
        // With no drawable rank, draw returns null before any random call.
        if (ranks.isEmpty()) return null;
        long total = 0;
        for (InsectRank r : ranks) total += r.getWeight();
        ThreadLocalRandom rnd = ThreadLocalRandom.current();
        // nextLong(bound) throws IllegalArgumentException unless total is positive, so this relies
        // on the drawable weights summing to more than zero.
        long roll = rnd.nextLong(total);
        // This is a default in case the loop ends without a hit. Example with weights A=3 and B=1
        // (total 4): a roll of 0 to 2 goes below zero at A, and a roll of 3 reaches 0 at A and
        // then -1 at B.
        InsectRank selected = ranks.get(ranks.size() - 1);
        for (InsectRank r : ranks) {
            roll -= r.getWeight();
            if (roll < 0) { selected = r; break; }
        }
        List<ItemStack> pool = selected.getPoolItems();
        // Each pool item is equally likely. An empty pool would make nextInt(0) throw.
        ItemStack base = pool.get(rnd.nextInt(pool.size()));
        // The range is inclusive: with min 10 and max 15, nextInt(6) yields 0 to 5, so the size
        // falls between 10 and 15.
        int size = selected.getMinSize() + rnd.nextInt(selected.getMaxSize() - selected.getMinSize() + 1);
        ItemStack item = InsectItemFactory.create(base, selected, size);
        // A null item is logged as an abnormal price for the rank, and the caller receives null
        // rather than a partial Reward.
        if (item == null) {
            DPInsectCollection.plugin.getLogger().warning(
                    Lang.get("log_rank_price_abnormal", selected.getName()));
            return null;
        }
        return new Reward(selected, size, item);
    }

    /**
     * The message is logged once, then sent in yellow, with the prefix, to each online player
     * holding dpisc.admin.
     */
    public static void notifyAdmins(String msg) {
        DPInsectCollection.plugin.getLogger().warning(msg);
        Bukkit.getOnlinePlayers().stream()
                .filter(p -> p.hasPermission("dpisc.admin"))
                .forEach(p -> p.sendMessage(DPInsectCollection.plugin.prefix + "§e" + msg));
    }
}
