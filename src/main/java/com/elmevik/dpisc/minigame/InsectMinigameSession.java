/*
 * Holds one player's minigame state: the fixed action list, a cursor into it, a deadline counted
 * from construction, a gate that blocks early input, and a debounce stamp. The manager reads
 * getCurrentAction and calls nextAction on each correct click, and polls isExpired and
 * getRemainingMs every tick. timerTask is set after construction so the manager can cancel it.
 */
package com.elmevik.dpisc.minigame;

import com.elmevik.dpisc.functions.InsectRankManager;
import com.elmevik.dpisc.region.RegionKey;

import java.util.List;
import java.util.UUID;

import org.bukkit.scheduler.BukkitTask;

/**
 * Bir oyuncunun yakalama mini oyunu oturumu (zamanli basit mod). Oyuncu, baslangicta belirlenen
 * sol/sag tik dizisini `durationMs` icinde sirayla tamamlamalidir. Baslangictan sonra belirli bir
 * gecikme gecene kadar giris kabul edilmez.
 */
public class InsectMinigameSession {
    private final UUID playerUUID;
    private final RegionKey region;
    private final String worldName;
    private final InsectRankManager.Reward reward;
    private final List<Boolean> actions;   // true = sol, false = sag
    private final long durationMs;         // toplam sure
    /**
     * Construction time; the deadline is startedAt + durationMs.
     */
    private final long startedAt;
    private final long inputAllowedAt;     // bu andan once giris kabul edilmez
    /**
     * Index of the next expected click; it reaches actions.size() once the sequence is complete.
     */
    private int currentIndex;
    /**
     * Starts at 0, so the first click always passes the 45 ms debounce.
     */
    private long lastInputAt;
    private BukkitTask timerTask;

    public InsectMinigameSession(UUID playerUUID, RegionKey region, String worldName,
                                 InsectRankManager.Reward reward, List<Boolean> actions,
                                 long durationMs, long inputDelayMs) {
        this.playerUUID = playerUUID;
        this.region = region;
        this.worldName = worldName;
        this.reward = reward;
        this.actions = actions;
        this.durationMs = durationMs;
        this.startedAt = System.currentTimeMillis();
        // The input delay is counted from construction, so it uses up part of the total duration
        // rather than extending it.
        this.inputAllowedAt = startedAt + inputDelayMs;
    }

    public UUID getPlayerUUID() {
        return playerUUID;
    }

    public RegionKey getRegion() {
        return region;
    }

    public String getWorldName() {
        return worldName;
    }

    public InsectRankManager.Reward getReward() {
        return reward;
    }

    public List<Boolean> getActions() {
        return actions;
    }

    public int getCurrentIndex() {
        return currentIndex;
    }

    public boolean getCurrentAction() {
        // Only valid while not complete; otherwise the index is past the end of the list.
        return actions.get(currentIndex);
    }

    public void nextAction() {
        currentIndex++;
    }

    public boolean isComplete() {
        return currentIndex >= actions.size();
    }

    public long getDurationMs() {
        return durationMs;
    }

    public long getRemainingMs() {
        // Clamped at zero so the bar never shows negative time; isExpired uses a strict
        // comparison, so exactly at the deadline the remaining time is 0 but the session is not
        // yet expired.
        return Math.max(0, startedAt + durationMs - System.currentTimeMillis());
    }

    public boolean isExpired() {
        return System.currentTimeMillis() > startedAt + durationMs;
    }

    /** Baslangic gecikmesi gectiyse true doner. */
    public boolean acceptsInputNow() {
        return System.currentTimeMillis() >= inputAllowedAt;
    }

    /** Onceki giristen 45 ms icinde gelen tekrar girisleri yok sayar. */
    public boolean markInput() {
        long now = System.currentTimeMillis();
        // With clicks at 1000 and 1030 ms, the second is dropped and lastInputAt stays at 1000.
        if (now - lastInputAt < 45) return false;
        lastInputAt = now;
        return true;
    }

    public BukkitTask getTimerTask() {
        return timerTask;
    }

    public void setTimerTask(BukkitTask timerTask) {
        this.timerTask = timerTask;
    }
}
