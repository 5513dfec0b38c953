/*
 * Base of the integration tests. Each test gets its own StandInServer, and every check goes
 * through console lines whose printed output is captured and returned as text. The helpers build
 * on each other: config and rankWithPool feed catcher, spawnInsect and clickAt feed startGame, and
 * play answers the sequence that startGame reads from the title. Teardown fails a test in which
 * the plug-in let any exception escape.
 */
package com.elmevik.dpisc;

import com.elmevik.dpisc.data.ActiveContestData;

import org.bukkit.Bukkit;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.io.TempDir;

import java.io.File;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import standin.StandInServer;

import static org.junit.jupiter.api.Assertions.assertEquals;

/**
 * Runs the plug-in in the stand-in server on a temporary folder, as the README's server command
 * does, and drives it with the server's console lines.
 */
abstract class ServerTestBase {
    /**
     * Reads the three coordinates from the line spawntest prints, each possibly negative and
     * decimal, as in "at 1.5, 65.2, -3.0.". The escaped dot requires the closing period.
     */
    private static final Pattern SPAWNED = Pattern.compile("at (-?[\\d.]+), (-?[\\d.]+), (-?[\\d.]+)\\.");
    /**
     * JUnit gives each test a new folder. restart keeps the same one, so whatever the plug-in
     * saved survives it.
     */
    @TempDir
    File dir;
    StandInServer server;

    @BeforeEach
    void startServer() {
        server = StandInServer.startInProcess(dir);
    }

    @AfterEach
    void stopServer() {
        // The errors are copied before stopping and asserted after, so the server always stops,
        // even when the assertion then fails.
        List<Throwable> errors = List.copyOf(server.getErrors());
        server.stop();
        assertEquals(List.of(), errors, "exceptions the plug-in let escape");
    }

    void restart() {
        server.stop();
        server = StandInServer.startInProcess(dir);
    }

    /** Runs console lines and returns what they printed, one line each. */
    String run(String... lines) {
        // Only lines printed after this point are returned, so earlier output never leaks into a
        // result.
        int from = server.getOutput().size();
        for (String line : lines) server.run(line);
        return String.join("\n", server.getOutput().subList(from, server.getOutput().size()));
    }

    Player player(String name) {
        return Bukkit.getPlayerExact(name);
    }

    /** Writes config.yml values and reads them again through /dpisc reload. */
    void config(String path, Object value) {
        // The value goes into the plug-in's live config and is saved to config.yml. The reload
        // then reads it back, so it passes through the same handling as an edited file.
        DPInsectCollection.plugin.config.set(path, value);
        DPInsectCollection.plugin.saveConfig();
        run("dpisc reload");
    }

    /** Moves the running contest's end, through its own stored form. */
    static void endsIn(String type, long ms) {
        ActiveContestData data = DPInsectCollection.activeContestData.get(type);
        YamlConfiguration yml = data.serialize();
        // endMs becomes now plus ms, so a negative ms puts the end in the past.
        yml.set("endMs", System.currentTimeMillis() + ms);
        data.deserialize(yml);
    }

    /** A rank whose pool holds one item, filled through /dpisc items by an admin. */
    void rankWithPool(String rank, String material) {
        // Admin gets operator rights for /dpisc items, receives the material and shift-left-clicks
        // raw slot 54 to move it into the pool, then leaves again.
        run("dpisc create " + rank, "join Admin", "op Admin", "give Admin " + material,
                "as Admin dpisc items " + rank, "click Admin 54 SHIFT_LEFT", "close Admin", "quit Admin");
    }

    /** An operator holding the registered tool inside region world:meadow, with a drawable rank and no retry cooldown. */
    void catcher(String name) {
        config("Spawn.RetryCooldownMs", 0);
        rankWithPool("common", "spider_eye");
        // The region meadow spans x and z from -10 to 10 and y from 60 to 80. That holds the 0.5
        // 64 0.5 spot spawnInsect uses. settool registers the rod the player was given.
        run("rg define world meadow -10 60 -10 10 80 10", "dpisc region add world meadow",
                "join " + name, "op " + name, "give " + name + " fishing_rod", "as " + name + " dpisc settool");
    }

    /** Spawns a test insect near the player, standing at 0.5 64 0.5, and returns its center. */
    double[] spawnInsect(String name) {
        // The player is moved into the meadow first, then the printed spawn position is parsed. No
        // match fails the test.
        Matcher m = SPAWNED.matcher(run("tp " + name + " 0.5 64 0.5", "as " + name + " dpisc spawntest"));
        if (!m.find()) throw new AssertionError("no insect spawned");
        return new double[]{Double.parseDouble(m.group(1)), Double.parseDouble(m.group(2)), Double.parseDouble(m.group(3))};
    }

    /** Stands two blocks west of the point at eye height, faces it and clicks. */
    String clickAt(String name, double[] at, String click) {
        // x - 2 places the player two blocks west, since west is negative x. y - 1.62 puts the
        // eyes, which sit 1.62 above the feet, at the target's height. For a center at 3, 65, 0
        // the player stands at 1.00 63.38 0.00.
        return run(String.format("tp %s %.2f %.2f %.2f", name, at[0] - 2, at[1] - 1.62, at[2]),
                String.format("face %s %.2f %.2f %.2f", name, at[0], at[1], at[2]), click + " " + name);
    }

    /** Starts a game on a new insect and returns the sequence the title shows (true = left). */
    List<Boolean> startGame(String name) {
        // The wait 1 line lets the started game print its title before the output is read.
        String out = clickAt(name, spawnInsect(name), "left") + run("wait 1");
        Matcher m = Pattern.compile("title\\] .* \\| ([◀▶ ]+)").matcher(out);
        if (!m.find()) throw new AssertionError("no game started:\n" + out);
        // Spaces are dropped and each arrow becomes a flag, so "◀ ▶ ◀" gives [true, false, true].
        return m.group(1).replace(" ", "").chars().mapToObj(c -> c == '◀').toList();
    }

    /** Clicks the sequence after the 250 ms start delay, 50 ms apart so the 45 ms debounce lets each through. */
    String play(String name, List<Boolean> clicks) {
        // 210 ms here plus the 50 ms before the first click makes 260 ms, just past the 250 ms
        // start delay.
        sleep(210);
        StringBuilder out = new StringBuilder();
        for (boolean left : clicks) {
            sleep(50);
            out.append(run((left ? "left " : "right ") + name)).append('\n');
        }
        return out.toString();
    }

    static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            // An interrupt fails the test instead of silently cutting the wait short.
            throw new AssertionError(e);
        }
    }
}
