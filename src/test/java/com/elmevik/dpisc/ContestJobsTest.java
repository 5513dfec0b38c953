/*
 * Covers contests end to end: starting and stopping them by command, standings and boss bars, a
 * timed end that pays rewards to online players and holds them for offline ones, daily schedules,
 * what happens to a run across a restart, and the PlaceholderAPI placeholders. record feeds a
 * catch size straight into InsectContestManager.onCollect, which skips the click game. endsIn
 * moves a running contest's end relative to now: -1 makes it already over for the next tick, and
 * 1500 leaves about 1.5 s. Reward commands run as the console, and their "[CONSOLE runs]" lines
 * show what was paid.
 */
package com.elmevik.dpisc;

import com.elmevik.dpisc.contest.InsectContestManager;
import com.elmevik.dpisc.functions.Settings;

import org.bukkit.boss.BossBar;
import org.bukkit.entity.Player;
import org.junit.jupiter.api.Test;

import java.io.File;
import java.lang.reflect.Field;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.List;

import standin.StandInServer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** Contests with boss bars and rewards, restarts, and the placeholders, run from the console. */
class ContestJobsTest extends ServerTestBase {

    private void record(String name, int size) {
        // The player must be online for player(name) to find them.
        InsectContestManager.onCollect(player(name), size);
    }

    @Test
    void aContestStartsShowsItsBarAndStandingsAndStopsWithoutRewards() {
        String out = run("dpisc contest", "dpisc conteststop size", "dpisc conteststart giant", "join Ann",
                "dpisc conteststart size", "dpisc conteststart size", "join Bob", "status Bob");
        assertTrue(out.contains("[Insects] No contest is running."), out);
        assertTrue(out.contains("[Insects] No Size Contest is running."), out);
        assertTrue(out.contains("[Insects] Unknown contest type. Use size or mostcatch."), out);
        // The start announcement reaches both the online player and the console.
        assertTrue(out.contains("[Ann] Contest started: Size Contest\nContest started: Size Contest\n[Ann] Type: Size Contest"), out);
        assertTrue(out.contains("[Insects] A Size Contest is already running."), out);
        // The bar reads 30:00 or 29:59 depending on when the tick lands, at full progress.
        assertTrue(out.matches("(?s).*boss bars \\[Size Contest - (30:00|29:59) left \\(1.00\\)]"), out);
        record("Ann", 7);
        record("Bob", 9);
        out = run("as Ann dpisc contest");
        // In a size contest the bigger catch wins, so Bob's 9 cm beats Ann's 7 cm. The last line
        // gives the asking player's own place.
        assertTrue(out.contains("[Ann] #1 Bob - 9 cm\n[Ann] #2 Ann - 7 cm\n[Ann] Your rank: #2 with 7 cm"), out);
        out = run("dpisc conteststop size", "status Ann");
        assertTrue(out.contains("[Ann] [Insects] Contest stopped by an admin: Size Contest"), out);
        // An admin stop runs no reward commands and takes the bars down.
        assertFalse(out.contains("runs]"), out);
        assertTrue(out.endsWith("boss bars []"), out);
    }

    @Test
    void aCatchDuringContestsCountsInEach() {
        catcher("Ann");
        run("dpisc conteststart size", "dpisc conteststart mostcatch", "dpisc size common 4 4");
        play("Ann", startGame("Ann"));
        String out = run("dpisc contest");
        // One catch counts in both running contests: 4 cm in size and 1 catch in mostcatch.
        assertTrue(out.contains("#1 Ann - 4 cm") && out.contains("#1 Ann - 1 catches"), out);
    }

    @Test
    void aContestEndsOnTimeAndRewardsOnlineAndLaterOfflinePlayersOnce() {
        run("join Ann", "join Bob", "join Cy", "join Di", "dpisc conteststart mostcatch");
        // Bob ends with 2 catches and the others with 1 each. Ann is placed ahead of Cy because
        // her catch came first.
        record("Ann", 1);
        record("Bob", 1);
        record("Bob", 1);
        record("Cy", 1);
        record("Di", 1);
        // Di goes offline before the end, so no reward command runs for Di at the end.
        run("quit Di");
        endsIn("MOSTCATCH", -1);
        String out = run("wait 20");
        assertTrue(out.contains("\nContest over: Most Catch Contest (Most Catch Contest)\n"), out);
        assertTrue(out.contains("\n#1 Bob - 2 catches\n") && out.contains("\n#2 Ann - 1 catches\n") && out.contains("\n#3 Cy - 1 catches\n"), out);
        assertTrue(out.contains("[Bob] You placed #1 with 2 catches."), out);
        // The places pay emerald 3, emerald 2 and gold_ingot 3 in turn.
        assertTrue(out.contains("[CONSOLE runs] give Bob emerald 3\nGave 3 EMERALD to Bob"), out);
        assertTrue(out.contains("[CONSOLE runs] give Ann emerald 2"), out);
        assertTrue(out.contains("[CONSOLE runs] give Cy gold_ingot 3"), out);
        assertFalse(out.contains("give Di"), out);
        // Di's held reward is paid on the next join, and a second rejoin must not pay it again, so
        // the give line appears exactly once.
        out = run("join Di", "wait 40", "quit Di", "join Di", "wait 40");
        assertEquals(1, out.split("give Di iron_ingot 3", -1).length - 1, out);
        assertTrue(run("status Ann").endsWith("boss bars []"));
    }

    @Test
    void aScheduledContestStartsAtItsMinuteOnceThatDay() {
        // Late in a minute the test waits 6 s, so the schedule it writes for "now" cannot fall
        // into the next minute before the check runs.
        if (ZonedDateTime.now(Settings.contestZone).getSecond() > 55) sleep(6000);
        String now = ZonedDateTime.now(Settings.contestZone).format(DateTimeFormatter.ofPattern("HH:mm"));
        // A size contest is already running, so the size schedule "big" is skipped while the
        // mostcatch one starts.
        run("dpisc conteststart size", "dpisc contestcreate evening mostcatch " + now, "dpisc contestcreate big size " + now);
        String out = run("wait 20");
        assertTrue(out.contains("Contest started: evening"), out);
        assertTrue(out.contains("[DPInsectCollection] Scheduled contest \"big\" skipped because a contest of the same type is running."), out);
        run("dpisc conteststop mostcatch");
        // The schedule fired once today, and its last-triggered date keeps it from starting again
        // in the same minute, both before and after a restart.
        assertFalse(run("wait 40").contains("Contest started"));
        restart();
        assertFalse(run("wait 40").contains("Contest started"));
    }

    @Test
    void aRestartResumesARunningContestOrSettlesOneThatRanOut() {
        run("join Ann", "dpisc conteststart size", "dpisc conteststart mostcatch");
        record("Ann", 12);
        // The mostcatch run ends 1.5 s later. The server stays down for 1.6 s, so that run has
        // expired by the next start and is settled there, while size resumes with just under 30
        // minutes left.
        endsIn("MOSTCATCH", 1500);
        run("quit Ann");
        server.stop();
        sleep(1600);
        server = StandInServer.startInProcess(dir);
        String out = String.join("\n", server.getOutput());
        assertTrue(out.contains("[DPInsectCollection] Contest \"Size Contest\" resumed with 29:5"), out);
        assertTrue(out.contains("Contest over: Most Catch Contest (Most Catch Contest)\n\n#1 Ann - 1 catches"), out);
        assertTrue(run("join Ann", "dpisc contest").contains("#1 Ann - 12 cm"));
        // Ann was offline when the expired run was settled, so her first-place reward is paid
        // after she joins.
        assertTrue(run("wait 40").contains("give Ann emerald 3"));
    }

    @Test
    void withResumeOffARestartDropsTheContestWithoutRewards() {
        run("join Ann", "dpisc conteststart size");
        record("Ann", 5);
        config("Contest.ResumeAfterRestart", false);
        restart();
        assertTrue(String.join("\n", server.getOutput()).contains("Contest \"Size Contest\" was cancelled after the restart without rewards."));
        // With resume off, the restart drops the run: there is no contest afterwards, and nothing
        // is given to Ann on join.
        assertTrue(run("dpisc contest", "join Ann", "wait 40").endsWith("No contest is running.\n> join Ann\nAnn joined the game\n> wait 40"));
    }

    @Test
    void placeholdersAnswerThroughPlaceholderApi() {
        catcher("Ann");
        run("join Bob", "dpisc conteststart mostcatch");
        play("Ann", startGame("Ann"));
        // In order: total catches 1, Ann's biggest size, "-" for the size contest that is not
        // running, 29:5x left on mostcatch, then the top entry's count 1 and name, "-" for an
        // empty second place, 0 for the bad index "x", and 0 for an unknown placeholder.
        String out = run("wait 20", "papi parse Ann %dpisc_total_collection%|%dpisc_biggest_size%|%dpisc_contest_size_remaining%"
                + "|%dpisc_contest_mostcatch_remaining%|%dpisc_top_collection_1%|%dpisc_top_name_1%|%dpisc_top_name_2%"
                + "|%dpisc_top_collection_x%|%dpisc_nothing%", "papi parse Bob %dpisc_total_collection%");
        int size = DPInsectCollection.udata.get(player("Ann").getUniqueId()).getBiggestSize();
        assertTrue(out.contains("\n1|" + size + "|-|29:5"), out);
        // Bob has caught nothing, so his total reads 0.
        assertTrue(out.contains("|1|Ann|-|0|0\n> papi parse Bob %dpisc_total_collection%\n0"), out);
    }

    @Test
    void quittingDropsTheBarsAndSavesThePlayer() throws ReflectiveOperationException {
        run("join Ann", "dpisc conteststart size", "dpisc conteststart mostcatch");
        Player ann = player("Ann");
        run("quit Ann");
        // The server's bars, as a server holds them: a quit player must be in none.
        Field bars = StandInServer.class.getDeclaredField("bossBars");
        bars.setAccessible(true);
        for (Object bar : (List<?>) bars.get(server)) assertFalse(((BossBar) bar).getPlayers().contains(ann));
        // Quitting also writes the player's data file, named by UUID.
        assertTrue(new File(dir, "plugins/DPInsectCollection/playerdata/" + ann.getUniqueId() + ".yml").isFile());
    }
}
