/*
 * Holds one daily scheduled contest (its name, its contest type, an "HH:mm" start time and the
 * date it last started) and moves these to and from a YamlConfiguration through DataCargo's
 * serialize and deserialize. deserialize overwrites the fields of the object it is called on and
 * returns that same object, so a blank instance from the no-argument constructor is the usual
 * target.
 */
package com.elmevik.dpisc.data;

import com.elmevik.dpisc.contest.ContestType;
import com.elmevik.dppc.data.DataCargo;

import org.bukkit.configuration.file.YamlConfiguration;

/**
 * A contest that starts by itself every day at an "HH:mm" time, with the date it last started.
 */
public class ScheduledContestData implements DataCargo {
    private String name;
    private ContestType contestType;
    private String time;
    /**
     * The day (yyyy-MM-dd) of the last start, or "" when it never started.
     */
    private String lastTriggeredDate = "";

    public ScheduledContestData() {
    }

    public ScheduledContestData(String name, ContestType contestType, String time) {
        this.name = name;
        this.contestType = contestType;
        this.time = time;
    }

    public String getName() {
        return name;
    }

    /**
     * Null when the stored type is one ContestType.fromString does not know.
     */
    public ContestType getContestType() {
        return contestType;
    }

    public String getTime() {
        return time;
    }

    public String getLastTriggeredDate() {
        return lastTriggeredDate;
    }

    public void setLastTriggeredDate(String lastTriggeredDate) {
        this.lastTriggeredDate = lastTriggeredDate;
    }

    @Override
    public YamlConfiguration serialize() {
        YamlConfiguration data = new YamlConfiguration();
        data.set("name", name);
        // A null type is passed to set as null, which removes the "type" key, so the saved section
        // then has no type at all.
        data.set("type", contestType == null ? null : contestType.getId());
        data.set("time", time);
        data.set("lastTriggeredDate", lastTriggeredDate);
        return data;
    }

    @Override
    public ScheduledContestData deserialize(YamlConfiguration data) {
        // Unlike time and the last date, the name has no default and reads back as null when the
        // key is missing.
        name = data.getString("name");
        // fromString ignores case ("MostCatch" gives MOSTCATCH) and returns null for an unknown
        // string such as "speed", so a bad type leaves this object with a null type.
        contestType = ContestType.fromString(data.getString("type"));
        time = data.getString("time", "");
        // The "" default keeps the never-started meaning for sections written without this key.
        lastTriggeredDate = data.getString("lastTriggeredDate", "");
        return this;
    }
}
