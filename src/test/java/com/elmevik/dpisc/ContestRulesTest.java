/*
 * Checks the rules that contests rest on: type parsing, how ActiveContestData ranks entries and
 * survives a YAML round trip, the fact that a reward id is held only once for an offline player,
 * and minute formatting, plus one full end with a single player. reread saves to YAML text and
 * loads it into a new object, so deserialize sees what a saved file would hold.
 */
package com.elmevik.dpisc;

import com.elmevik.dpisc.contest.ContestType;
import com.elmevik.dpisc.contest.InsectContestManager;
import com.elmevik.dpisc.data.ActiveContestData;
import com.elmevik.dpisc.data.InsectUser;
import com.elmevik.dpisc.functions.InsectRewardManager;

import org.bukkit.Bukkit;
import org.bukkit.configuration.file.YamlConfiguration;
import org.junit.jupiter.api.Test;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** The rules contests rest on: types, stored schedules and runs, rankings, rewards and times. */
class ContestRulesTest extends ServerTestBase {

    private static YamlConfiguration reread(YamlConfiguration yml) {
        YamlConfiguration copy = new YamlConfiguration();
        copy.loadFromString(yml.saveToString());
        return copy;
    }

    @Test
    void contestTypesParseIgnoringCase() {
        assertEquals(ContestType.MOSTCATCH, ContestType.fromString("MostCatch"));
        assertNull(ContestType.fromString("speed"));
    }

    @Test
    void sizeKeepsTheBiggestCountCountsAndTiesGoToTheFirst() {
        UUID a = UUID.randomUUID(), b = UUID.randomUUID();
        ActiveContestData size = new ActiveContestData("s", ContestType.SIZE, 0, Long.MAX_VALUE);
        // record returns true when the entry improved. A first record counts even at size 0.
        assertTrue(size.record(a, "A", 0));
        assertTrue(size.record(b, "B", 5));
        // The short sleeps give each record a distinct achievedAt, so ties are decided by time.
        sleep(2);
        assertTrue(size.record(a, "A", 5));
        sleep(2);
        // B's 3 does not beat B's 5, so record returns false. A reached 5 after B did, so B ranks
        // first.
        assertFalse(size.record(b, "B", 3));
        assertEquals(List.of(b, a), size.getSortedRankings().stream().map(Map.Entry::getKey).toList());
        ActiveContestData count = new ActiveContestData("c", ContestType.MOSTCATCH, 0, Long.MAX_VALUE);
        count.record(a, "A", 1);
        sleep(2);
        // mostcatch adds one per call whatever value is passed, so 99 still counts once and B ends
        // at 2. The latest name, "Bee", replaces "B".
        count.record(b, "B", 99);
        count.record(b, "Bee", 1);
        assertEquals(2, count.getSortedRankings().get(0).getValue().getValue());
        assertEquals("Bee", count.getSortedRankings().get(0).getValue().getName());

        YamlConfiguration yml = reread(count.serialize());
        // An entry whose key is not a UUID is skipped on read, which leaves the 2 real entries.
        yml.set("entries.not-a-uuid.value", 4);
        ActiveContestData back = new ActiveContestData().deserialize(yml);
        assertEquals(List.of(count.getRunId(), ContestType.MOSTCATCH, 2), List.of(back.getRunId(), back.getType(), back.getEntries().size()));
        assertEquals(count.getEntries().get(a).getAchievedAt(), back.getEntries().get(a).getAchievedAt());
        // Unlike ContestType.fromString, which gives null, an unknown stored type reads back here
        // as SIZE.
        yml.set("type", "SPEED");
        assertEquals(ContestType.SIZE, new ActiveContestData().deserialize(yml).getType());
    }

    @Test
    void anEndWithOnePlayerListsEmptyPlacesAndRewardsTheFirstTier() {
        run("join Ann", "dpisc conteststart size");
        InsectContestManager.onCollect(player("Ann"), 3);
        endsIn("SIZE", -1);
        String out = run("wait 20");
        // Empty second and third places are still printed, as "-", and the one player gets the
        // first tier's diamond 3.
        assertTrue(out.contains("\n#1 Ann - 3 cm\n") && out.contains("\n#2 -\n") && out.contains("\n#3 -\n"), out);
        assertTrue(out.contains("give Ann diamond 3"), out);
    }

    @Test
    void aRewardIdIsQueuedOnlyOnceForAnOfflinePlayer() {
        List<String> give = List.of("give %player% diamond 1");
        UUID id = UUID.nameUUIDFromBytes("OfflinePlayer:Gone".getBytes(StandardCharsets.UTF_8));
        // The second call uses the same reward id, so the offline player's user record keeps a
        // single pending reward and stores the name given.
        InsectRewardManager.giveContestReward(Bukkit.getOfflinePlayer(id), "Gone", "r1_size_2nd", "#2", give);
        InsectRewardManager.giveContestReward(Bukkit.getOfflinePlayer(id), "Gone", "r1_size_2nd", "#2", give);
        InsectUser gone = DPInsectCollection.udata.get(id);
        assertEquals(List.of("Gone", 1), List.of(gone.getName(), gone.getPendingRewards().size()));
    }

    @Test
    void remainingTimesShowMinutesPastAnHour() {
        assertEquals("02:05", InsectContestManager.formatMMSS(125));
        // Minutes keep counting past an hour: 3725 s is 62 min 5 s, giving "62:05" and not an hour
        // field.
        assertEquals("62:05", InsectContestManager.formatMMSS(3725));
    }
}
