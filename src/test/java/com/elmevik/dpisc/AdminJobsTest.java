/*
 * Drives the admin side of /dpisc through console commands on an in-process server, then checks
 * the printed text and the files under plugins/DPInsectCollection. run sends its commands in order
 * and returns the output, where each command is echoed as "> command" and followed by its replies.
 * restart stops the server and starts a new one in the same folder, config writes a setting, and
 * dir and server come from ServerTestBase. Each test starts from its own state, so the expected
 * text depends only on the commands it sends.
 */
package com.elmevik.dpisc;

import com.elmevik.dpisc.functions.Settings;

import org.bukkit.configuration.file.YamlConfiguration;
import org.junit.jupiter.api.Test;

import java.io.File;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** The admin jobs of /dpisc run from the stand-in server's console. */
class AdminJobsTest extends ServerTestBase {

    @Test
    void stopSavesAndAStartInTheSameFolderBringsRanksAndSchedulesBack() {
        // The startup log is already in the output before any command, which shows the plugin was
        // enabled.
        assertTrue(String.join("\n", server.getOutput()).contains("Enabling DPInsectCollection"));
        run("dpisc create beetle", "dpisc price beetle 300", "dpisc contestcreate night size 21:30");
        // A rank and a schedule must survive being saved on stop and read again on the next start
        // in the same folder.
        restart();
        String out = run("dpisc list", "dpisc contestlist");
        // A new rank gets weight 10 and size 1-10. It shows "(excluded)" in place of a share while
        // its item pool is empty, and the price set before the restart is kept.
        assertTrue(out.contains("beetle beetle weight 10 (excluded) size 1-10 price 300 items 0"), out);
        assertTrue(out.contains("- night Size Contest at 21:30"), out);
    }

    @Test
    void reloadReadsHandEditedConfigAndCountsZones() throws Exception {
        // Changes config.yml on disk without going through the plugin, so only the reload below
        // can pick them up.
        File file = new File(dir, "plugins/DPInsectCollection/config.yml");
        YamlConfiguration yml = YamlConfiguration.loadConfiguration(file);
        yml.set("Settings.AllowedWorlds", List.of("world", "moon"));
        yml.set("Spawn.CheckIntervalSeconds", 3);
        yml.save(file);
        String out = run("dpisc reload");
        assertEquals(3, Settings.checkIntervalSeconds);
        // "moon" is not a loaded world, yet it still counts toward the 2 allowed worlds, because
        // the count comes from the configured list.
        assertTrue(out.contains("Reloaded. Regions: 0, allowed worlds: 2, active insects: 0."), out);
    }

    @Test
    void ranksAreCreatedEditedListedAndDeletedWithRefusals() {
        // moth keeps the default price 100 and size 1-10 while its weight and display name change.
        // Its name is shown without the &6 colour code.
        String out = run("dpisc create beetle", "dpisc create moth", "dpisc price beetle 250", "dpisc size beetle 5 20",
                "dpisc weight moth 3", "dpisc displayname moth &6Golden Moth", "dpisc setpricepersize 15",
                "dpisc list", "dpisc delete moth", "dpisc list");
        assertTrue(out.contains("beetle beetle weight 10 (excluded) size 5-20 price 250 items 0"), out);
        assertTrue(out.contains("moth Golden Moth weight 3 (excluded) size 1-10 price 100"), out);
        // After moth is deleted, the list ends with beetle alone, under a header that carries the
        // new price per size of 15.
        assertTrue(out.endsWith("[Insects] Ranks (price per size: 15)\nbeetle beetle weight 10 (excluded) size 5-20 price 250 items 0"), out);
        // setpricepersize is written to config.yml at once, not only kept in memory.
        assertEquals(15, YamlConfiguration.loadConfiguration(new File(dir, "plugins/DPInsectCollection/config.yml"))
                .getInt("Settings.PricePerSize"));

        // Each refusal prints exactly one line after its echo. 1000000001 is one over the
        // 1,000,000,000 cap, -1 fails the size range before the min-over-max check can run, and
        // "cheap" fails argument parsing, which replies with a usage line that has no [Insects]
        // prefix.
        assertEquals(String.join("\n", "> dpisc create bad!name", "[Insects] Rank ids may use letters, digits, _ and - only (1-32 characters).",
                "> dpisc create beetle", "[Insects] That rank already exists.",
                "> dpisc price ghost 10", "[Insects] Rank ghost does not exist.",
                "> dpisc price beetle 1000000001", "[Insects] The price must be between 0 and 1,000,000,000.",
                "> dpisc size beetle -1 5", "[Insects] Sizes must be between 0 and 100000.",
                "> dpisc size beetle 9 3", "[Insects] The minimum size cannot be larger than the maximum.",
                "> dpisc weight beetle -1", "[Insects] The weight cannot be negative.",
                "> dpisc price beetle cheap", "Usage: /dpisc price <string> <integer>"),
                run("dpisc create bad!name", "dpisc create beetle", "dpisc price ghost 10", "dpisc price beetle 1000000001",
                        "dpisc size beetle -1 5", "dpisc size beetle 9 3", "dpisc weight beetle -1", "dpisc price beetle cheap"));
        // Bob joined without op, so the admin command is refused before anything is created.
        assertTrue(run("join Bob", "as Bob dpisc create wasp").endsWith("[Bob] You do not have permission to use this command."));
    }

    @Test
    void contestSchedulesAreCreatedEditedListedInTimeOrderAndDeleted() {
        // "NIGHT" edits the contest created as "night", so names match ignoring case.
        String out = run("dpisc contestcreate night size 21:30", "dpisc contestcreate dawn mostcatch 06:00",
                "dpisc contestedit NIGHT mostcatch 22:15", "dpisc contestlist");
        // The list is sorted by time, not by creation order: dawn at 06:00 comes before night at
        // 22:15.
        assertTrue(out.endsWith("[Insects] Scheduled contests: 2 (time zone Asia/Seoul)\n"
                + "- dawn Most Catch Contest at 06:00\n- night Most Catch Contest at 22:15"), out);
        // "Night" is refused as a duplicate of "night". 25:00 fails the HH:mm check, and "giant"
        // is not a contest type.
        out = run("dpisc contestcreate bad!name size 10:00", "dpisc contestcreate noon size 25:00",
                "dpisc contestcreate noon giant 12:00", "dpisc contestcreate Night size 12:00",
                "dpisc contestedit ghost size 12:00", "dpisc contestdelete DAWN", "dpisc contestlist");
        assertTrue(out.contains("Contest names may use letters"), out);
        assertTrue(out.contains("The time must be in HH:mm format"), out);
        assertTrue(out.contains("Unknown contest type. Use size or mostcatch."), out);
        assertTrue(out.contains("A contest named Night already exists."), out);
        assertTrue(out.contains("No contest named ghost."), out);
        // "DAWN" deletes dawn, and the list that follows no longer shows it.
        assertTrue(out.contains("Contest dawn deleted.") && !out.contains("- dawn"), out);
    }

    @Test
    void wholeWorldsAreAllowedRemovedAndListed() {
        // world_nether is removed twice, so the second removal reports that it is not in the list.
        // moon is refused at add time because it is not loaded.
        String out = run("dpisc world add world", "dpisc world add world_nether", "dpisc world add world",
                "dpisc world add moon", "dpisc world remove world_nether", "dpisc world remove world_nether");
        assertTrue(out.contains("World world_nether is now allowed."), out);
        assertTrue(out.contains("World world is already allowed."), out);
        assertTrue(out.contains("World moon is not loaded."), out);
        assertTrue(out.contains("World world_nether removed. 0 insects were cleared."), out);
        assertTrue(out.endsWith("World world_nether is not in the list."), out);
        // Writing the config directly skips the loaded-world check, which lets the list show moon
        // as "(not loaded)".
        config("Settings.AllowedWorlds", List.of("world", "moon"));
        out = run("dpisc world list");
        assertTrue(out.endsWith("[Insects] Allowed worlds: 2\n- world (loaded)\n- moon (not loaded)"), out);
    }

    @Test
    void bareCommandListsSubcommandsAndPlayerOnlyOnesRefuseTheConsole() {
        // The bare command prints the subcommand help. The console sees admin entries such as
        // conteststop, while Bob, who is not an op, does not.
        String out = run("dpisc");
        assertTrue(out.contains("/dpisc opensell - Open the insect shop") && out.contains("/dpisc conteststop"), out);
        assertTrue(run("dpisc stats").endsWith("Only a player can use this command."));
        assertFalse(run("join Bob", "as Bob dpisc").contains("conteststop"));
    }
}
