/*
 * Runs timed insect contests: a once-per-second task compares each stored daily schedule with the
 * current time in the configured zone and starts a contest, while command methods create, edit,
 * delete and list schedules. Each running contest sits in a static map keyed by type, so at most
 * one per type runs, and owns a boss bar and a per-second timer that refreshes the bar and settles
 * the contest when time runs out. Catches enter through onCollect, which marks records dirty for
 * batched saving. shutdown saves active contests so the next init can restore them.
 */
package com.elmevik.dpisc.contest;

import com.elmevik.dpisc.DPInsectCollection;
import com.elmevik.dpisc.data.ActiveContestData;
import com.elmevik.dpisc.data.ScheduledContestData;
import com.elmevik.dpisc.functions.InsectRewardManager;
import com.elmevik.dpisc.functions.Lang;
import com.elmevik.dpisc.functions.Settings;

import java.time.LocalTime;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.boss.BarColor;
import org.bukkit.boss.BarFlag;
import org.bukkit.boss.BarStyle;
import org.bukkit.boss.BossBar;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitTask;

/**
 * 시간제 인섹트 콘테스트 매니저.
 * - 예약 콘테스트: 매일 지정된 시각에 자동 시작 (DPInsectCollection.contestData)
 * - 활성 콘테스트: 타이머/보스바/기록은 ActiveContestData로 영속화 —
 *   재시작 시 남은 시간을 복원하거나, 복원하지 않도록 설정된 경우 보상 없이 중단한다.
 */
public final class InsectContestManager {
    /**
     * Parses and formats schedule times as 24-hour hour:minute, e.g. "07:30"; seconds are never
     * stored.
     */
    private static final DateTimeFormatter TIME_FMT = DateTimeFormatter.ofPattern("HH:mm");
    /**
     * Reward config keys for ranks one to three; every lower rank falls back to the participation
     * key in end.
     */
    private static final String[] REWARD_KEYS = {"1st", "2nd", "3rd"};
    /**
     * Presence in this map is what start, isRunning and each timer's identity check treat as a
     * live contest.
     */
    private static final Map<ContestType, Running> running = new EnumMap<>(ContestType.class);
    private static BukkitTask scheduleTask;

    /**
     * Runtime state of one active contest; dirty is set when a record changes and cleared by
     * persist.
     */
    private static final class Running {
        final ActiveContestData data;
        final BossBar bossBar;
        BukkitTask timer;
        boolean dirty;

        Running(ActiveContestData data, BossBar bossBar) {
            this.data = data;
            this.bossBar = bossBar;
        }
    }

    private InsectContestManager() {
    }

    // ===== 수명주기 =====
    public static void init() {
        // Restoring first means resumed contests already occupy their type before checkScheduled
        // can try to start one.
        restoreActive();
        // Cancelling the previous task keeps a repeated init from leaving two schedule checkers
        // running.
        if (scheduleTask != null) scheduleTask.cancel();
        // A 20-tick delay and period gives one check per second, so a matching minute is seen many
        // times; the stored trigger date stops repeats.
        scheduleTask = Bukkit.getScheduler().runTaskTimer(DPInsectCollection.plugin,
                InsectContestManager::checkScheduled, 20L, 20L);
    }

    public static void shutdown() {
        if (scheduleTask != null) scheduleTask.cancel();
        scheduleTask = null;
        for (Running r : running.values()) {
            if (r.timer != null) r.timer.cancel();
            r.bossBar.removeAll();
            // Saved with its stored end time so restoreActive can resume or abort it on the next
            // init.
            persist(r);
        }
        running.clear();
    }

    private static void restoreActive() {
        // Iterates a copy because deleteActive removes entries from the same store during the
        // loop.
        for (ActiveContestData data : new ArrayList<>(DPInsectCollection.activeContestData.values())) {
            String key = data.getType().name();
            // With resuming disabled each stored contest is dropped without rewards.
            if (!Settings.resumeAfterRestart) {
                deleteActive(key);
                DPInsectCollection.plugin.getLogger().info(Lang.get("log_contest_aborted_restart", data.getName()));
                continue;
            }
            if (running.containsKey(data.getType())) { // 같은 종류의 기록이 중복 저장된 경우 — 하나만 복원
                deleteActive(key);
                continue;
            }
            Running r = begin(data);
            // A contest whose end passed while the server was down is settled at once with
            // rewards, right after begin created its bar.
            if (data.getRemainingMs() <= 0) {
                DPInsectCollection.plugin.getLogger().info(Lang.get("log_contest_settle_expired", data.getName()));
                end(r, true);
            } else {
                DPInsectCollection.plugin.getLogger().info(Lang.get("log_contest_restored", data.getName(), formatMMSS(data.getRemainingMs() / 1000)));
            }
        }
    }

    private static void deleteActive(String key) {
        // When the store's delete reports false, only the in-memory entry is removed.
        if (!DPInsectCollection.activeContestData.delete(key)) {
            DPInsectCollection.activeContestData.remove(key);
        }
    }

    private static void persist(Running r) {
        String key = r.data.getType().name();
        DPInsectCollection.activeContestData.put(key, r.data);
        DPInsectCollection.activeContestData.save(key);
        // Clearing dirty restarts the batching in the timer until the next record change.
        r.dirty = false;
    }

    private static void checkScheduled() {
        ZonedDateTime now = ZonedDateTime.now(Settings.contestZone);
        String today = now.toLocalDate().toString();
        for (ScheduledContestData sc : DPInsectCollection.contestData.values()) {
            LocalTime t;
            try {
                // Unparseable times are skipped rather than stopping the loop over the other
                // schedules.
                t = LocalTime.parse(sc.getTime(), TIME_FMT);
            } catch (Exception e) {
                continue;
            }
            if (now.getHour() != t.getHour() || now.getMinute() != t.getMinute()) continue;
            // The trigger date makes each schedule fire at most once per day although this check
            // runs every second of the matching minute.
            if (today.equals(sc.getLastTriggeredDate())) continue;
            // The date is saved before the type and running checks, so a schedule with an unknown
            // type, or one skipped because its type is busy, still counts as triggered today.
            sc.setLastTriggeredDate(today);
            DPInsectCollection.contestData.save(sc.getName());
            ContestType type = sc.getContestType();
            if (type == null) continue;
            if (running.containsKey(type)) {
                DPInsectCollection.plugin.getLogger().info(Lang.get("log_contest_schedule_skipped", sc.getName()));
                continue;
            }
            start(sc.getName(), type);
        }
    }

    // ===== 예약 콘테스트 관리 =====
    private static ScheduledContestData findScheduled(String name) {
        for (ScheduledContestData sc : DPInsectCollection.contestData.values()) {
            // Case-insensitive match, so "Morning" finds a schedule saved as "morning".
            if (sc.getName().equalsIgnoreCase(name)) return sc;
        }
        return null;
    }

    private static LocalTime parseTime(CommandSender sender, String timeStr) {
        try {
            return LocalTime.parse(timeStr, TIME_FMT);
        } catch (Exception e) {
            Lang.send(sender, "contest_time_invalid");
            return null;
        }
    }

    public static void createScheduled(CommandSender sender, String name, ContestType type, String timeStr) {
        // Allows 1 to 32 ASCII letters, digits, underscores, hyphens or Hangul syllables.
        if (!name.matches("[A-Za-z0-9_\\-가-힣]{1,32}")) {
            Lang.send(sender, "contest_name_invalid");
            return;
        }
        LocalTime t = parseTime(sender, timeStr);
        if (t == null) return;
        if (findScheduled(name) != null) {
            Lang.send(sender, "contest_name_exists", name);
            return;
        }
        // Reformatting stores the time in the same HH:mm form that checkScheduled parses.
        ScheduledContestData data = new ScheduledContestData(name, type, t.format(TIME_FMT));
        DPInsectCollection.contestData.put(name, data);
        DPInsectCollection.contestData.save(name);
        Lang.send(sender, "contest_created", name, type.getDisplayName(), t.format(TIME_FMT), Settings.contestZone);
    }

    public static void editScheduled(CommandSender sender, String name, ContestType type, String timeStr) {
        ScheduledContestData old = findScheduled(name);
        if (old == null) {
            Lang.send(sender, "contest_not_found", name);
            return;
        }
        LocalTime t = parseTime(sender, timeStr);
        if (t == null) return;
        // The edited schedule keeps the stored name's casing; type and time are replaced.
        ScheduledContestData data = new ScheduledContestData(old.getName(), type, t.format(TIME_FMT));
        // 예약 시각이 바뀌지 않았다면 당일 트리거 이력을 유지해 같은 날 재실행을 방지한다.
        data.setLastTriggeredDate(old.getTime().equals(data.getTime()) ? old.getLastTriggeredDate() : "");
        DPInsectCollection.contestData.put(old.getName(), data);
        DPInsectCollection.contestData.save(old.getName());
        Lang.send(sender, "contest_edited", old.getName(), type.getDisplayName(), t.format(TIME_FMT));
    }

    public static void deleteScheduled(CommandSender sender, String name) {
        ScheduledContestData data = findScheduled(name);
        if (data == null) {
            Lang.send(sender, "contest_not_found", name);
            return;
        }
        if (!DPInsectCollection.contestData.delete(data.getName())) {
            DPInsectCollection.contestData.remove(data.getName());
        }
        Lang.send(sender, "contest_deleted", data.getName());
    }

    public static void listScheduled(CommandSender sender) {
        if (DPInsectCollection.contestData.isEmpty()) {
            Lang.send(sender, "contest_list_empty");
            return;
        }
        Lang.send(sender, "contest_list_header", DPInsectCollection.contestData.size(), Settings.contestZone);
        List<ScheduledContestData> list = new ArrayList<>(DPInsectCollection.contestData.values());
        // Sorting the zero-padded HH:mm strings as text gives chronological order.
        list.sort(Comparator.comparing(ScheduledContestData::getTime));
        for (ScheduledContestData sc : list) {
            ContestType type = sc.getContestType();
            sender.sendMessage(Lang.get("contest_list_entry", sc.getName(),
                    type == null ? "?" : type.getDisplayName(), sc.getTime()));
        }
    }

    public static Set<String> getScheduledNames() {
        return DPInsectCollection.contestData.keySet();
    }

    // ===== 콘테스트 진행 =====
    public static boolean isRunning(ContestType type) {
        return running.containsKey(type);
    }

    public static boolean start(String name, ContestType type) {
        // Refuses a second contest of the same type and reports false to the caller.
        if (running.containsKey(type)) return false;
        long now = System.currentTimeMillis();
        ActiveContestData data = new ActiveContestData(name, type, now,
                now + Settings.contestDurationMinutes * 60000L);
        Running r = begin(data);
        // Saved immediately so a crash before the first batched save still leaves a record to
        // restore.
        persist(r);
        broadcast(Lang.get("contest_divider"));
        broadcast(Lang.get("contest_start_title", name));
        broadcast(Lang.get("contest_start_type", type.getDisplayName()));
        broadcast(Lang.get("contest_start_duration", Settings.contestDurationMinutes));
        broadcast(Lang.get("contest_start_hint"));
        broadcast(Lang.get("contest_divider"));
        return true;
    }

    private static Running begin(ActiveContestData data) {
        BossBar bar = Bukkit.createBossBar(bossTitle(data),
                data.getType() == ContestType.SIZE ? BarColor.GREEN : BarColor.YELLOW,
                BarStyle.SOLID, new BarFlag[0]);
        bar.setProgress(1.0);
        Bukkit.getOnlinePlayers().forEach(bar::addPlayer);
        Running r = new Running(data, bar);
        // Registering before the timer starts lets its first tick pass the identity check.
        running.put(data.getType(), r);
        // Single-element array so the lambda can advance the batch counter.
        int[] counter = {0};
        // Runs every 20 ticks; a tick for a contest no longer in the map does nothing.
        r.timer = Bukkit.getScheduler().runTaskTimer(DPInsectCollection.plugin, () -> {
            if (running.get(data.getType()) != r) return; // 종료된 콘테스트
            long remaining = data.getRemainingMs();
            if (remaining <= 0) {
                end(r, true);
                return;
            }
            // Total is at least 1 ms so the division never hits zero; e.g. 300000 ms left of
            // 600000 sets the bar to 0.5.
            long total = Math.max(1, data.getEndMs() - data.getStartMs());
            bar.setProgress(Math.max(0.0, Math.min(1.0, remaining / (double) total)));
            bar.setTitle(bossTitle(data));
            // 기록 변경이 있을 때 매번이 아닌 10회 주기마다 묶어 저장
            if (r.dirty && ++counter[0] % 10 == 0) persist(r);
        }, 20L, 20L);
        return r;
    }

    public static void stop(CommandSender sender, ContestType type) {
        Running r = running.get(type);
        if (r == null) {
            Lang.send(sender, "contest_not_running", type.getDisplayName());
            return;
        }
        // Stopping by command ends the contest without rewards or a results broadcast.
        end(r, false);
        Lang.send(sender, "contest_stopped");
        broadcast(DPInsectCollection.plugin.prefix + Lang.get("contest_stopped_broadcast", r.data.getName()));
    }

    private static void end(Running r, boolean giveRewards) {
        ActiveContestData data = r.data;
        // Removing from the map first makes the timer's identity check ignore any later tick.
        running.remove(data.getType());
        if (r.timer != null) r.timer.cancel();
        r.bossBar.removeAll();
        deleteActive(data.getType().name());
        // The active record is already deleted here, so an unrewarded contest leaves nothing
        // behind to restore.
        if (!giveRewards) return;

        List<Map.Entry<UUID, ActiveContestData.Entry>> rankings = data.getSortedRankings();
        broadcast(Lang.get("contest_divider"));
        broadcast(Lang.get("contest_end_title", data.getType().getDisplayName(), data.getName()));
        if (rankings.isEmpty()) {
            broadcast(Lang.get("contest_no_participants"));
        } else {
            broadcast("");
            // Always prints three rank lines, filling gaps with an empty-rank line, e.g. two
            // participants show ranks 1 and 2 and an empty rank 3.
            for (int i = 0; i < 3; i++) {
                broadcast(i < rankings.size()
                        ? Lang.get("contest_end_rank", i + 1, rankings.get(i).getValue().getName(), rankings.get(i).getValue().getValue() + data.getType().getUnit())
                        : Lang.get("contest_end_rank_empty", i + 1));
            }
        }
        broadcast(Lang.get("contest_divider"));

        String cfgBase = "Contest.Rewards." + data.getType().getConfigKey();
        // Every ranked participant gets a rank message; index 3 and beyond uses the participation
        // reward.
        for (int i = 0; i < rankings.size(); i++) {
            UUID uuid = rankings.get(i).getKey();
            ActiveContestData.Entry entry = rankings.get(i).getValue();
            String rewardKey = i < 3 ? REWARD_KEYS[i] : "participation";
            String record = entry.getValue() + data.getType().getUnit();
            String label = i < 3
                    ? Lang.get("contest_reward_label_rank", i + 1, data.getName(), record)
                    : Lang.get("contest_reward_label_participation", data.getName(), record);
            // Commands come from Contest.Rewards.<config key>.<reward key>.commands, e.g.
            // Contest.Rewards.Size.1st.commands; an empty list skips the reward but not the rank
            // message.
            List<String> commands = DPInsectCollection.plugin.config.getStringList(cfgBase + "." + rewardKey + ".commands");
            OfflinePlayer op = Bukkit.getOfflinePlayer(uuid);
            Player online = op.getPlayer();
            if (online != null) {
                online.sendMessage(Lang.get("contest_your_rank", i + 1, record));
            }
            if (!commands.isEmpty()) {
                // The id joins run id, type id and reward key, e.g. <runId>_size_1st, telling
                // rewards of one run apart by rank.
                String rewardId = data.getRunId() + "_" + data.getType().getId() + "_" + rewardKey;
                InsectRewardManager.giveContestReward(op, entry.getName(), rewardId, label, commands);
            }
        }
    }

    // ===== 기록 / 보스바 =====
    public static void onCollect(Player p, int size) {
        for (Running r : running.values()) {
            // Catches after the end time but before the timer settles the contest are ignored.
            if (r.data.getRemainingMs() <= 0) continue;
            // A true result from record marks the contest for the next batched save.
            if (r.data.record(p.getUniqueId(), p.getName(), size)) r.dirty = true;
            // Adds the catcher to the bar if they are not on it yet.
            if (!r.bossBar.getPlayers().contains(p)) r.bossBar.addPlayer(p);
        }
    }

    public static void onJoin(Player p) {
        for (Running r : running.values()) r.bossBar.addPlayer(p);
    }

    public static void onQuit(Player p) {
        for (Running r : running.values()) r.bossBar.removePlayer(p);
    }

    // ===== 조회 =====
    public static String getRemainingText(ContestType type) {
        Running r = running.get(type);
        // Returns "-" when no contest of that type runs.
        return r == null ? "-" : formatMMSS(r.data.getRemainingMs() / 1000);
    }

    public static void showStatus(CommandSender sender) {
        if (running.isEmpty()) {
            Lang.send(sender, "contest_status_none");
            return;
        }
        for (Running r : running.values()) {
            ActiveContestData data = r.data;
            sender.sendMessage(Lang.get("contest_divider"));
            sender.sendMessage(Lang.get("contest_status_header",
                    data.getName(), data.getType().getDisplayName(), formatMMSS(data.getRemainingMs() / 1000)));
            List<Map.Entry<UUID, ActiveContestData.Entry>> rankings = data.getSortedRankings();
            if (rankings.isEmpty()) {
                sender.sendMessage(Lang.get("contest_status_no_records"));
            }
            // Lists at most the top five.
            for (int i = 0; i < Math.min(5, rankings.size()); i++) {
                ActiveContestData.Entry e = rankings.get(i).getValue();
                sender.sendMessage(Lang.get("contest_status_entry", i + 1, e.getName(), e.getValue() + data.getType().getUnit()));
            }
            // A player also sees their own place, found by scanning the full ranking, even when
            // outside the top five.
            if (sender instanceof Player p) {
                for (int i = 0; i < rankings.size(); i++) {
                    if (rankings.get(i).getKey().equals(p.getUniqueId())) {
                        sender.sendMessage(Lang.get("contest_status_mine", i + 1, rankings.get(i).getValue().getValue() + data.getType().getUnit()));
                        break;
                    }
                }
            }
        }
        sender.sendMessage(Lang.get("contest_divider"));
    }

    private static String bossTitle(ActiveContestData data) {
        return Lang.get("contest_bossbar", data.getType().getDisplayName(), formatMMSS(data.getRemainingMs() / 1000));
    }

    public static String formatMMSS(long totalSeconds) {
        // Minutes are not wrapped into hours: 125 gives "02:05", 3700 gives "61:40".
        return String.format("%02d:%02d", totalSeconds / 60, totalSeconds % 60);
    }

    private static void broadcast(String msg) {
        Bukkit.getOnlinePlayers().forEach(p -> p.sendMessage(msg));
        // The console gets the same line so announcements also show in the server log.
        Bukkit.getConsoleSender().sendMessage(msg);
    }
}
