/*
 * Covers the two item setups made by players: registering the catching tool with settool, and
 * filling a rank's item pool in its paged editor. It also checks that both survive a restart
 * through their files. run sends console commands, including "as" to act as a player and "click"
 * and "view" to work the open inventory.
 */
package com.elmevik.dpisc;

import com.elmevik.dpisc.functions.ToolManager;

import org.bukkit.Material;
import org.junit.jupiter.api.Test;

import java.io.File;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** Registering the tool and editing a rank's item pool, run as players from the console. */
class ItemJobsTest extends ServerTestBase {

    @Test
    void settoolWritesToolsYmlThatTheNextStartReads() {
        // Ann's first settool has an empty hand and is refused. With the fishing rod it is
        // accepted in IDENTITY mode, and Bob, who is not an op, is refused.
        String out = run("join Ann", "op Ann", "join Bob", "as Ann dpisc settool", "give Ann fishing_rod",
                "as Ann dpisc settool", "give Bob stick", "as Bob dpisc settool");
        assertTrue(out.contains("[Ann] [Insects] Hold the item you want to use as the tool."), out);
        assertTrue(out.contains("[Ann] [Insects] Catching tool set. Match mode: IDENTITY"), out);
        assertTrue(out.endsWith("[Bob] You do not have permission to use this command."), out);
        assertTrue(new File(dir, "plugins/DPInsectCollection/tools.yml").isFile());
        restart();
        // After the restart, the tool comes back from tools.yml.
        assertEquals(Material.FISHING_ROD, ToolManager.getTool().getType());
    }

    @Test
    void itemsEditorFillsThePoolAcrossPagesAndKeepsItAfterARestart() {
        // The editor's top page takes raw slots 0-53, so raw 54 and up are Ann's inventory. The
        // clicks move two stacks in, shift-click pool slot 1, turn the page with slot 53, and add
        // one more, which leaves 2 items when the view closes.
        String out = run("dpisc create beetle", "join Ann", "op Ann", "give Ann spider_eye 3", "give Ann feather 2",
                "give Ann honeycomb", "as Ann dpisc items beetle", "view Ann", "click Ann 54 SHIFT_LEFT",
                "click Ann 55 SHIFT_LEFT", "click Ann 1 SHIFT_LEFT", "click Ann 53", "click Ann 56 SHIFT_LEFT",
                "view Ann", "close Ann", "dpisc list");
        assertTrue(out.contains("Ann sees 'Item pool: beetle' page 1/99, raw slots 0-53"), out);
        assertTrue(out.contains("Ann sees 'Item pool: beetle' page 2/99"), out);
        assertTrue(out.contains("[Ann] [Insects] Saved the item pool of beetle: 2 items."), out);
        // beetle is now the only rank with items, so it holds a 100.00% share in place of
        // "(excluded)".
        assertTrue(out.endsWith("beetle beetle weight 10 (100.00%) size 1-10 price 100 items 2"), out);
        restart();
        assertTrue(run("dpisc list").endsWith("items 2"));
        out = run("join Ann", "as Ann dpisc items beetle", "click Ann 0 SHIFT_LEFT", "close Ann");
        // Shift-clicking a pool slot removes that item, and closing saves the pool with 1 left.
        assertTrue(out.endsWith("[Ann] [Insects] Saved the item pool of beetle: 1 items.\nAnn closed the view"), out);
    }

    @Test
    void editorRefusalsAndEmptyOrDeletedPools() {
        // An empty pool is still saved, with a warning. Deleting beetle while Ann edits it makes
        // closing the view discard her changes.
        String out = run("dpisc create beetle", "dpisc create moth", "join Ann", "op Ann", "as Ann dpisc items ghost",
                "as Ann dpisc items moth", "close Ann", "as Ann dpisc items beetle", "dpisc delete beetle", "close Ann",
                "dpisc items moth");
        assertTrue(out.contains("[Ann] [Insects] Rank ghost does not exist."), out);
        assertTrue(out.contains("Saved the item pool of moth: 0 items.\n[Ann] [Insects] The pool is empty"), out);
        assertTrue(out.contains("[Ann] [Insects] The rank was deleted while editing. Changes were not saved."), out);
        assertTrue(out.endsWith("Only a player can use this command."), out);
    }
}
