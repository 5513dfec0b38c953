/*
 * Holds one contest run (a short id, name, type, time window and a score per player) and converts
 * it to and from YAML through the DataCargo serialize and deserialize pair. Each successful catch
 * goes through record, which creates or updates that player's Entry. getSortedRankings reads the
 * same map to order players by score and then by the time they reached it. getEntries hands out
 * the live map, so changes made by callers show up in rankings and in the next serialize. The
 * no-argument constructor leaves every field unset until deserialize fills it in.
 */
package com.elmevik.dpisc.data;

import com.elmevik.dpisc.contest.ContestType;
import com.elmevik.dppc.data.DataCargo;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.YamlConfiguration;

/**
 * A contest run with its per-player entries.
 */
public class ActiveContestData implements DataCargo {
    /**
     * Eight characters taken from the start of a random UUID string; deserialize makes a fresh one
     * if the stored data has none.
     */
    private String runId;
    private String name;
    private ContestType type;
    private long startMs;
    private long endMs;
    /**
     * Insertion order is kept, so serialize writes players in the order they first recorded. Since
     * List.sort is stable, players tied on both value and achievedAt also rank in that order.
     */
    private final Map<UUID, Entry> entries = new LinkedHashMap<>();

    public ActiveContestData() {}

    public ActiveContestData(String name, ContestType type, long startMs, long endMs) {
        this.runId = UUID.randomUUID().toString().substring(0, 8);
        this.name = name;
        this.type = type;
        this.startMs = startMs;
        this.endMs = endMs;
    }

    public String getRunId() { return runId; }
    public String getName() { return name; }
    public ContestType getType() { return type; }
    public long getStartMs() { return startMs; }
    public long getEndMs() { return endMs; }
    /**
     * Clamped at zero so a finished contest reports 0 rather than a negative value; endMs 1000 at
     * a current time of 1500 gives 0.
     */
    public long getRemainingMs() { return Math.max(0, endMs - System.currentTimeMillis()); }
    public Map<UUID, Entry> getEntries() { return entries; }

    /**
     * Record a successful collection toward this contest. SIZE contests keep
     * the biggest size; other contests count catches.
     *
     * @return true if the player's entry was updated
     */
    public boolean record(UUID uuid, String playerName, int size) {
        // The first catch creates an entry with value 0 and achievedAt 0. The name is refreshed on
        // every call, so the entry shows the player's latest name.
        Entry e = entries.computeIfAbsent(uuid, k -> new Entry(playerName, 0, 0));
        e.name = playerName;
        long now = System.currentTimeMillis();
        if (type == ContestType.SIZE) {
            // Sizes 5 then 3: the first call raises value to 5 and returns true; the second fails
            // both checks and returns false, keeping the earlier time and its tie advantage.
            if (size > e.value) { e.value = size; e.achievedAt = now; return true; }
            // Stamps a first catch whose size does not exceed the starting value 0, so the entry
            // still gets a real time and reports as updated.
            if (e.achievedAt == 0) { e.achievedAt = now; return true; }
            return false;
        }
        // Non-SIZE contests count catches: each call adds one and moves achievedAt to now, so
        // whoever reached a count first wins a tie on it.
        e.value++;
        e.achievedAt = now;
        return true;
    }

    /** Sorted ranking: higher value first, earlier achievedAt wins ties. */
    public List<Map.Entry<UUID, Entry>> getSortedRankings() {
        // Sorts a copy, so the map's own order is left unchanged.
        List<Map.Entry<UUID, Entry>> list = new ArrayList<>(entries.entrySet());
        // Example: A has 10 at t=200, B has 10 at t=100 and C has 12, so the order is C, B, A.
        list.sort((a, b) -> {
            int c = Integer.compare(b.getValue().value, a.getValue().value);
            if (c != 0) return c;
            return Long.compare(a.getValue().achievedAt, b.getValue().achievedAt);
        });
        return list;
    }

    /**
     * Mutable per-player score. value is the biggest size or the catch count, depending on the
     * contest type, and achievedAt is the millisecond time value was last set (0 before any). Only
     * the outer class writes these fields.
     */
    public static class Entry {
        private String name;
        private int value;
        private long achievedAt;

        public Entry(String name, int value, long achievedAt) {
            this.name = name;
            this.value = value;
            this.achievedAt = achievedAt;
        }

        public String getName() { return name; }
        public int getValue() { return value; }
        public long getAchievedAt() { return achievedAt; }
    }

    @Override
    public YamlConfiguration serialize() {
        YamlConfiguration data = new YamlConfiguration();
        data.set("runId", runId);
        data.set("name", name);
        data.set("type", type.name());
        data.set("startMs", startMs);
        data.set("endMs", endMs);
        // Each player is written under entries.<uuid>.name, .value and .achievedAt, matching the
        // paths deserialize reads.
        for (Map.Entry<UUID, Entry> e : entries.entrySet()) {
            String base = "entries." + e.getKey();
            data.set(base + ".name", e.getValue().name);
            data.set(base + ".value", e.getValue().value);
            data.set(base + ".achievedAt", e.getValue().achievedAt);
        }
        return data;
    }

    @Override
    public ActiveContestData deserialize(YamlConfiguration data) {
        // Missing fields fall back to a fresh id, "contest", and SIZE for an absent or unknown
        // type name; missing times read as 0.
        this.runId = data.getString("runId", UUID.randomUUID().toString().substring(0, 8));
        this.name = data.getString("name", "contest");
        try {
            this.type = ContestType.valueOf(data.getString("type", "SIZE"));
        } catch (Exception e) {
            this.type = ContestType.SIZE;
        }
        this.startMs = data.getLong("startMs");
        this.endMs = data.getLong("endMs");
        // Cleared first so loading into an instance that is already in use does not merge in its
        // old players.
        entries.clear();
        ConfigurationSection sec = data.getConfigurationSection("entries");
        if (sec != null) {
            for (String key : sec.getKeys(false)) {
                try {
                    entries.put(UUID.fromString(key), new Entry(
                            sec.getString(key + ".name", "none"),
                            sec.getInt(key + ".value"),
                            sec.getLong(key + ".achievedAt")));
                } catch (IllegalArgumentException ignored) {}
            }
        }
        return this;
    }
}
