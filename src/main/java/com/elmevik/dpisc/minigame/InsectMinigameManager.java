/*
 * Runs a timed click-sequence minigame for each player. tryStart checks a click on a target
 * against permission, tool, cooldown, world, distance and region rules, draws a reward, claims the
 * target, and only then opens a session. Sessions are kept in a static map keyed by player UUID,
 * so a player has at most one. A repeating task calls tick to check world, region and timeout and
 * to redraw the timer bar, while processClick advances the sequence or fails it. Every outcome
 * goes through end, which removes the session, cancels its task, and either pays out the reward
 * drawn at start or reports the failure.
 */
package com.elmevik.dpisc.minigame;

import com.elmevik.dpisc.DPInsectCollection;
import com.elmevik.dpisc.contest.InsectContestManager;
import com.elmevik.dpisc.data.InsectUser;
import com.elmevik.dpisc.event.InsectCollectionSuccessEvent;
import com.elmevik.dpisc.functions.InsectItemFactory;
import com.elmevik.dpisc.functions.InsectRankManager;
import com.elmevik.dpisc.functions.InsectRewardManager;
import com.elmevik.dpisc.functions.Lang;
import com.elmevik.dpisc.functions.Settings;
import com.elmevik.dpisc.functions.ToolManager;
import com.elmevik.dpisc.region.RegionKey;
import com.elmevik.dpisc.region.RegionRegistry;
import com.elmevik.dpisc.target.InsectSpawnManager;
import com.elmevik.dpisc.target.InsectTarget;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ThreadLocalRandom;

import net.md_5.bungee.api.ChatMessageType;
import net.md_5.bungee.api.chat.TextComponent;

import org.bukkit.Bukkit;
import org.bukkit.GameMode;
import org.bukkit.Sound;
import org.bukkit.SoundCategory;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

/**
 * Yakalama mini oyununun yoneticisi (zamanli basit mod).
 * <p>
 * Akis:<br>
 * 1. {@link #tryStart(Player, InsectTarget)} - yetkili, elinde arac olan ve hedefle ayni bolgede
 * bulunan oyuncu icin oturum baslatir. Odul once rank'lardan cekilir, sonra hedef claim edilir
 * (claim basarisiz olursa oturum baslamaz).<br>
 * 2. Sol/sag tik dizisi semboller halinde gosterilir; dogru tusla asama ilerler, yanlis tusta
 * oturum basarisiz biter.<br>
 * 3. Dizi bitince odul verilir; sure dolmasi, bolgeden cikma, dunya degisimi veya cevrimdisi
 * olma halinde oturum basarisiz biter.
 * <p>
 * Ayni anda oyuncu basina bir oturum vardir.
 */
public final class InsectMinigameManager {
    /**
     * Active sessions by player UUID; tick, processClick and end all look the player up here
     * first, so removing the entry is what stops a session.
     */
    private static final Map<UUID, InsectMinigameSession> sessions = new HashMap<>();
    /**
     * Time of the last successful start per player, read by the retry cooldown in tryStart; it is
     * only stamped after a target is claimed.
     */
    private static final Map<UUID, Long> lastAttempt = new HashMap<>();
    /**
     * Time of the last notice per player, used by notice to drop messages sent within 1500 ms of
     * the previous one.
     */
    private static final Map<UUID, Long> lastNotice = new HashMap<>();

    private InsectMinigameManager() {
    }

    public static boolean isInMinigame(Player p) {
        return sessions.containsKey(p.getUniqueId());
    }

    /**
     * Hedefe tiklandiginda mini oyunu baslatmayi dener. Yetki, arac, bekleme suresi, dunya,
     * mesafe ve bolge kontrolleri yapilir; bazi basarisizliklar oyuncuya kisa bir mesajla bildirilir.
     */
    public static void tryStart(Player p, InsectTarget target) {
        if (target == null || target.isRemoved()) return;
        if (isInMinigame(p)) return;                  // zaten bir oyunda
        if (!p.hasPermission("dpisc.use")) return;    // sessiz red
        if (p.getGameMode() == GameMode.SPECTATOR || p.isDead()) return;
        if (!ToolManager.isTool(p.getInventory().getItemInMainHand())) {
            // The message depends on whether a tool is configured at all: a null configured tool
            // gives the no-tool message, otherwise the player is told to hold it.
            notice(p, Lang.get(ToolManager.getTool() == null ? "minigame_no_tool" : "minigame_need_tool"));
            return;
        }
        long now = System.currentTimeMillis();
        Long last = lastAttempt.get(p.getUniqueId());
        // The cooldown runs from the last successful start, so attempts rejected by any check
        // never reset it.
        if (last != null && now - last < Settings.retryCooldownMs) return; // spam korumasi
        if (!p.getWorld().equals(target.getWorld())) return;               // farkli dunya
        // Reach is hitDistance plus hitboxWidth, measured from the eyes to the target centre; with
        // 4 and 1, a player 5 blocks away may start but one 5.1 away may not.
        if (p.getEyeLocation().toVector().distance(target.getCenter())
                > Settings.hitDistance + Settings.hitboxWidth) {
            notice(p, Lang.get("minigame_too_far"));
            return;
        }
        RegionKey region = target.getRegion();
        // Both the player and the target must be inside the target's region, so reaching across
        // the boundary is refused.
        if (!RegionRegistry.isActiveAt(region, p.getLocation())
                || !RegionRegistry.isActiveAt(region, target.getCenterLocation())) {
            // Oyuncu veya hedef aktif bolgenin disinda.
            notice(p, Lang.get("minigame_outside_zone"));
            return;
        }
        // The reward is drawn before claiming, so when no rank can be drawn the target stays
        // unclaimed.
        InsectRankManager.Reward reward = InsectRankManager.draw();
        if (reward == null) {
            // Cekilebilecek rank yok: hedef claim edilmez, adminlere bildirilir.
            notice(p, Lang.get("minigame_no_ranks"));
            InsectRankManager.notifyAdmins(Lang.get("minigame_admin_no_ranks", p.getName()));
            return;
        }
        // Claiming is the last check; lastAttempt is stamped only after it succeeds, so a lost
        // claim lets the player retry at once.
        if (!InsectSpawnManager.claim(target)) return; // claim basarisiz, sessizce cik
        lastAttempt.put(p.getUniqueId(), now);
        start(p, region, reward);
    }

    /**
     * Sends a prefixed chat message with a low bass note, at most once per 1500 ms per player;
     * throttled calls are dropped, not queued.
     */
    private static void notice(Player p, String msg) {
        long now = System.currentTimeMillis();
        Long last = lastNotice.get(p.getUniqueId());
        if (last != null && now - last < 1500) return; // anti-spam bildirimi
        lastNotice.put(p.getUniqueId(), now);
        p.sendMessage(DPInsectCollection.plugin.prefix + msg);
        p.playSound(p.getLocation(), Sound.BLOCK_NOTE_BLOCK_BASS, SoundCategory.PLAYERS, 0.6f, 0.6f);
    }

    /**
     * The step count is uniform in [minActions, maxActions]; with 3 and 5 this is 3 + nextInt(3),
     * giving 3, 4 or 5, so maxActions must not be below minActions. Each step is a coin flip, with
     * true meaning left click.
     */
    private static void start(Player p, RegionKey region, InsectRankManager.Reward reward) {
        ThreadLocalRandom rnd = ThreadLocalRandom.current();
        int count = Settings.minActions
                + rnd.nextInt(Settings.maxActions - Settings.minActions + 1);
        List<Boolean> actions = new ArrayList<>(count);
        for (int i = 0; i < count; i++) actions.add(rnd.nextBoolean());

        InsectMinigameSession s = new InsectMinigameSession(p.getUniqueId(), region,
                p.getWorld().getName(), reward, actions, Settings.minigameDurationMs,
                Settings.startInputDelayMs);
        // The session is registered before the timer is scheduled, so the first tick already finds
        // it.
        sessions.put(p.getUniqueId(), s);

        p.playSound(p.getLocation(), Sound.ENTITY_BEE_POLLINATE, SoundCategory.PLAYERS, 1f, 1.4f);
        // Repeats every tick starting one tick from now; the handle is stored so end can cancel
        // it.
        s.setTimerTask(Bukkit.getScheduler().runTaskTimer(DPInsectCollection.plugin, () -> tick(p.getUniqueId()), 1L, 1L));

        // UI bir tick sonra, oturum hala ayniysa gosterilir.
        Bukkit.getScheduler().runTaskLater(DPInsectCollection.plugin, () -> {
            // The identity check skips the UI if the session ended or was replaced during that
            // tick.
            if (sessions.get(p.getUniqueId()) == s) showUI(p, s);
        }, 1L);
    }

    /**
     * Fails the session silently when the player is offline, and with a reason on a world change,
     * on leaving the region or on timeout; otherwise it only refreshes the action bar. The offline
     * check comes first, so the Player calls below always have an online player.
     */
    private static void tick(UUID uuid) {
        InsectMinigameSession s = sessions.get(uuid);
        if (s == null) return;
        Player p = Bukkit.getPlayer(uuid);
        if (p == null || !p.isOnline()) {
            end(uuid, false, null);
            return;
        }
        // Guvenlik kontrolleri + action bar guncellemesi.
        if (!p.getWorld().getName().equals(s.getWorldName())) {
            end(uuid, false, Lang.get("minigame_fail_world"));
            return;
        }
        if (!RegionRegistry.isActiveAt(s.getRegion(), p.getLocation())) {
            end(uuid, false, Lang.get("minigame_fail_left_zone"));
            return;
        }
        if (s.isExpired()) {
            end(uuid, false, Lang.get("minigame_fail_timeout"));
            return;
        }
        updateActionBar(p, s);
    }

    /** Oyuncunun tiklamasini isler; isLeftClick true ise sol tik. */
    public static void processClick(Player p, boolean isLeftClick) {
        // Clicks are ignored before the start delay and within 45 ms of the previous accepted
        // click; markInput runs last, so a click rejected by the delay does not stamp the debounce
        // time.
        InsectMinigameSession s = sessions.get(p.getUniqueId());
        if (s == null || !s.acceptsInputNow() || !s.markInput()) return;
        // Expiry is checked again here because a click can arrive after the deadline but before
        // the next tick.
        if (s.isExpired()) {
            end(p.getUniqueId(), false, Lang.get("minigame_fail_timeout"));
            return;
        }
        // A matching click advances the sequence: after the last step the session ends in success,
        // otherwise the next symbol is shown. Any mismatch fails the whole session.
        if (s.getCurrentAction() == isLeftClick) {
            s.nextAction();
            if (s.isComplete()) {
                end(p.getUniqueId(), true, null);
            } else {
                showUI(p, s);
                p.playSound(p.getLocation(), Sound.ENTITY_EXPERIENCE_ORB_PICKUP,
                        SoundCategory.PLAYERS, 1f, 1.5f);
            }
        } else {
            end(p.getUniqueId(), false, Lang.get("minigame_fail_wrong_input"));
        }
    }

    /**
     * Oturumu sonlandirir. Basariliysa oyuncunun bolgede olup olmadigina son bir kez bakilir;
     * bolge disindaysa oturum basarisiz sayilir.
     */
    public static void end(UUID uuid, boolean success, String failReason) {
        // Removing first makes repeated calls harmless: a second end for the same player finds no
        // session and returns.
        InsectMinigameSession s = sessions.remove(uuid);
        if (s == null) return;
        // The timer is cancelled before the online check, so tick stops even for a player who has
        // left.
        if (s.getTimerTask() != null) s.getTimerTask().cancel();

        Player p = Bukkit.getPlayer(uuid);
        // An offline player gets no reward and no message, and the drawn reward is dropped
        // together with the session.
        if (p == null || !p.isOnline()) return;
        // Basliklari ve action bar'i temizle.
        p.sendTitle("", "", 0, 1, 5);
        p.spigot().sendMessage(ChatMessageType.ACTION_BAR, new TextComponent(""));

        // Success is checked against the region once more at completion, because the last tick may
        // have run before the player stepped out.
        if (success && !RegionRegistry.isActiveAt(s.getRegion(), p.getLocation())) {
            success = false;
            failReason = Lang.get("minigame_fail_left_zone");
        }

        if (success) {
            InsectRankManager.Reward reward = s.getReward();
            ItemStack item = reward.item();
            // The item is given, the catch size is recorded on the user and saved, and the contest
            // is credited, all before any message is sent.
            InsectRewardManager.give(p, item);
            InsectUser user = InsectRewardManager.getUser(p);
            user.recordCatch(reward.size());
            InsectRewardManager.saveUser(uuid);
            InsectContestManager.onCollect(p, reward.size()); // yarismaya katki
            // Falls back to the material name when the item has no custom display name.
            String name = item.hasItemMeta() && item.getItemMeta().hasDisplayName()
                    ? item.getItemMeta().getDisplayName() : item.getType().name();
            Lang.send(p, "minigame_success", name,
                    reward.rank().getDisplayName().replace('&', '§'), reward.size(),
                    InsectItemFactory.formatMoney(InsectItemFactory.getVerifiedUnitPrice(item)));
            p.playSound(p.getLocation(), Sound.BLOCK_NOTE_BLOCK_BELL, SoundCategory.PLAYERS, 1f, 2f);
            p.sendTitle(Lang.get("minigame_success_title"),
                    Lang.get("minigame_success_subtitle", name, reward.size()), 5, 40, 15);
            // Listeners get a clone of the item rather than the instance passed to give.
            Bukkit.getPluginManager().callEvent(new InsectCollectionSuccessEvent(p, item.clone(),
                    reward.rank().getName(), reward.size()));
        } else {
            // A null reason skips only the chat line; the fail sound and title still play.
            if (failReason != null) Lang.send(p, "minigame_fail", failReason);
            p.playSound(p.getLocation(), Sound.ENTITY_VILLAGER_NO, SoundCategory.PLAYERS, 1f, 0.8f);
            p.sendTitle(Lang.get("minigame_fail_title"), Lang.get("minigame_fail_subtitle"), 5, 40, 15);
        }
    }

    /** Tum oturumlari basarisiz olarak sonlandirir. */
    public static void endAll() {
        // Iterates over a copy because end removes entries from sessions during the loop.
        for (UUID uuid : new ArrayList<>(sessions.keySet())) {
            end(uuid, false, Lang.get("minigame_fail_shutdown"));
        }
        sessions.clear();
    }

    /** Verilen bolgeye bagli aktif oturumlari sonlandirir. */
    public static void endByRegion(RegionKey key) {
        // Copies the entries so end can remove them while this loop runs.
        for (Map.Entry<UUID, InsectMinigameSession> e : new ArrayList<>(sessions.entrySet())) {
            if (e.getValue().getRegion().equals(key)) {
                end(e.getKey(), false, Lang.get("minigame_fail_zone_removed"));
            }
        }
    }

    /** Bildirim bekletmelerini temizler. */
    public static void revalidateAll() {
        // Only the notice throttle is reset; lastAttempt cooldowns are kept.
        lastNotice.clear();
    }

    /** Oyuncunun haritalardaki kayitlarini siler. */
    public static void forget(UUID uuid) {
        // Sessions are not touched here; a running session is ended only through end.
        lastAttempt.remove(uuid);
        lastNotice.remove(uuid);
    }

    // ---------------- yardimcilar ----------------

    private static void showUI(Player p, InsectMinigameSession s) {
        // getCurrentAction would read past the end of the list once the sequence is complete, so
        // nothing is shown then.
        if (s.isComplete()) return;
        String title = s.getCurrentAction()
                ? Lang.get("minigame_left_click", Settings.symbolLeft)
                : Lang.get("minigame_right_click", Settings.symbolRight);
        // A 60-tick stay keeps the title visible between clicks, and it is sent again after each
        // correct click.
        p.sendTitle(title, buildProgress(s), 0, 60, 5);
        updateActionBar(p, s);
    }

    /** Semboller soldan saga; tamamlanmis planlar yesil, mevcut sari+kalin, kalanlar gri. */
    private static String buildProgress(InsectMinigameSession s) {
        // For [left, right, left] at index 1 this gives a green left, a bold yellow right and a
        // grey left, separated by two spaces; §r after each symbol keeps colours from carrying
        // over.
        List<Boolean> actions = s.getActions();
        int current = s.getCurrentIndex();
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < actions.size(); i++) {
            if (i > 0) sb.append("  ");
            String symbol = actions.get(i) ? Settings.symbolLeft : Settings.symbolRight;
            if (i < current) sb.append("§a");          // tamamlandi
            else if (i == current) sb.append("§e§l");  // siradaki
            else sb.append("§7");                       // gelecek
            sb.append(symbol).append("§r");
        }
        return sb.toString();
    }

    /**
     * Fills ten cells by the remaining fraction rounded up: 4300 of 10000 ms gives 0.43, then 5
     * cells in yellow, followed by 4.3 seconds. More than 6 cells is green and 3 or fewer is red,
     * and any time left shows at least one cell.
     */
    private static void updateActionBar(Player p, InsectMinigameSession s) {
        long remaining = s.getRemainingMs();
        double ratio = (double) remaining / s.getDurationMs();
        int filled = (int) Math.ceil(ratio * 10);
        String color = filled > 6 ? "§a" : filled > 3 ? "§e" : "§c";
        StringBuilder bar = new StringBuilder("§8[");
        for (int i = 0; i < 10; i++) {
            bar.append(i < filled ? color + "█" : "§8█");
        }
        bar.append("§8]  ").append(color)
                .append(String.format("%.1f", remaining / 1000.0)).append(Lang.get("minigame_seconds"));
        p.spigot().sendMessage(ChatMessageType.ACTION_BAR, new TextComponent(bar.toString()));
    }

}
