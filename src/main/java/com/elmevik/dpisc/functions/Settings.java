/*
 * Copies every tunable value from the plugin's loaded YamlConfiguration into public static fields,
 * using a default when a key is absent and clamping most numbers to a minimum and sometimes a
 * maximum. load() must run before any reader uses these fields, because until then they hold Java
 * defaults such as null, 0 and false. Several assignments read fields set earlier in load(), so
 * their order matters. Particle names resolve to enum constants through fallback lists, and an
 * invalid time zone is replaced by a fixed zone with a logged warning.
 */
package com.elmevik.dpisc.functions;

import com.elmevik.dpisc.DPInsectCollection;

import java.time.ZoneId;

import org.bukkit.Color;
import org.bukkit.Particle;
import org.bukkit.configuration.file.YamlConfiguration;

/**
 * All values read from {@code config.yml}. Every field is loaded in
 * {@link #load()} and exposed as a plain public static.
 *
 * <p>Sections
 * <ul>
 *   <li>Currency / symbols</li>
 *   <li>Minigame timing</li>
 *   <li>Spawn</li>
 *   <li>Particle appearance</li>
 *   <li>Tool match mode (IDENTITY / STRICT)</li>
 *   <li>Contest duration + timezone + restart resume</li>
 * </ul>
 */
public final class Settings {

    // Currency
    public static final long MAX_PRICE = 1_000_000_000L;
    /**
     * Like MAX_PRICE, a fixed constant that load() never reads or changes.
     */
    public static final int MAX_SIZE = 100_000;
    /**
     * Never negative after load(), because a configured negative price becomes 0.
     */
    public static long pricePerSize;
    public static String symbolLeft;
    public static String symbolRight;

    // Minigame
    public static int minActions;
    /**
     * Always at least minActions, so the range minActions..maxActions is never empty.
     */
    public static int maxActions;
    /**
     * Configured in seconds but stored in milliseconds: 2.5 becomes 2500, and anything under one
     * second is raised to 1000.
     */
    public static long minigameDurationMs;
    public static long startInputDelayMs;

    // Spawn
    public static boolean spawnEnabled;
    public static int checkIntervalSeconds;
    public static double nearbyPlayerRadius;
    /**
     * Kept within 0..nearbyPlayerRadius-1, so with radius 24 a configured 30 becomes 23.
     */
    public static double minDistanceFromPlayer;
    public static int spawnPerCheck;
    /**
     * These caps have only a lower bound of 0, so 0 is a valid configured value.
     */
    public static int maxTargetsPerRegion;
    public static int maxTargetsPerWorld;
    public static int maxTargetsGlobal;
    public static int maxTargetsPerChunk;
    public static int maxTargetsNearPlayer;
    /**
     * Configured in seconds with a minimum of 5, then multiplied: 120 becomes 120000 ms and 2
     * becomes 5000 ms.
     */
    public static long targetLifetimeMs;
    public static double hitDistance;
    public static double heightMin;
    /**
     * Never below heightMin, so the min..max height band is never inverted.
     */
    public static double heightMax;
    public static double wanderRadius;
    public static boolean excludeWater;
    public static boolean excludeLava;
    public static long retryCooldownMs;
    public static float hitboxWidth;
    public static float hitboxHeight;

    // Particle
    public static Particle particle;
    public static Particle.DustOptions dustOptions;
    /**
     * Shares dustOptions' colour but has its own size, with a minimum of 0.1.
     */
    public static Particle.DustOptions sparkleOptions;
    public static int particleCount;
    public static int updateIntervalTicks;
    public static boolean sparkleEnabled;
    /**
     * sparkleChance and glowChance are stored as configured, with no clamping.
     */
    public static double sparkleChance;
    public static boolean glowEnabled;
    public static double glowChance;
    /**
     * Not configurable: load() always resolves it from "GLOW", with END_ROD as the fallback.
     */
    public static Particle glowParticle;
    public static boolean floatEnabled;
    public static double floatAmplitude;
    public static double driftSpeed;
    public static double viewDistance;

    // Tool matching
    /**
     * How {@link ToolManager#isTool} decides
     * a held item is the registered tool.
     *
     * <ul>
     *   <li>{@code STRICT} — exact {@code isSimilar} after clearing durability
     *       and amount.</li>
     *   <li>Any other value — match CMD + identity PDC (Nexo/Oraxen/ItemsAdder/MMOItems);
     *       durability ignored.</li>
     * </ul>
     */
    public static String toolMatchMode;

    // Contest period / timezone
    public static int contestDurationMinutes;
    public static ZoneId contestZone;
    /** Whether a running contest is resumed after a restart. */
    public static boolean resumeAfterRestart;

    private Settings() {}

    /**
     * Each call overwrites every field from DPInsectCollection.plugin.config, so a reload takes
     * effect here only if that config was reloaded first.
     */
    public static void load() {
        YamlConfiguration c = DPInsectCollection.plugin.config;

        // Currency
        pricePerSize = Math.max(0L, c.getLong("Settings.PricePerSize", 10L));
        symbolLeft = c.getString("Settings.symbol.left", "◀");
        symbolRight = c.getString("Settings.symbol.right", "▶");

        // Minigame
        minActions = Math.max(1, c.getInt("Minigame.MinActions", 3));
        // Must run after minActions is assigned, since it clamps against it.
        maxActions = Math.max(minActions, c.getInt("Minigame.MaxActions", 5));
        // The cast truncates before the clamp, so 0.0009 seconds becomes 0 ms and then 1000.
        minigameDurationMs = Math.max(1000L,
                (long) (c.getDouble("Minigame.DurationSeconds", 5.0) * 1000));
        startInputDelayMs = Math.max(0L, c.getLong("Minigame.StartInputDelayMs", 250L));

        // Spawn
        spawnEnabled = c.getBoolean("Spawn.Enabled", true);
        checkIntervalSeconds = Math.max(1, c.getInt("Spawn.CheckIntervalSeconds", 10));
        nearbyPlayerRadius = Math.max(4.0, c.getDouble("Spawn.NearbyPlayerRadius", 24.0));
        // Runs after nearbyPlayerRadius, which is at least 4, so the upper bound is at least 3.
        // The outer max only catches negative configured values.
        minDistanceFromPlayer = Math.max(0.0,
                Math.min(nearbyPlayerRadius - 1.0,
                        c.getDouble("Spawn.MinDistanceFromPlayer", 4.0)));
        spawnPerCheck = Math.max(1, c.getInt("Spawn.SpawnPerCheck", 3));
        maxTargetsPerRegion = Math.max(0, c.getInt("Spawn.MaxTargetsPerRegion", 30));
        maxTargetsPerWorld  = Math.max(0, c.getInt("Spawn.MaxTargetsPerWorld", 60));
        maxTargetsGlobal    = Math.max(0, c.getInt("Spawn.MaxTargetsGlobal", 160));
        maxTargetsPerChunk = Math.max(0, c.getInt("Spawn.MaxTargetsPerChunk", 2));
        maxTargetsNearPlayer = Math.max(0, c.getInt("Spawn.MaxTargetsNearPlayer", 8));
        // The clamp applies to seconds before the conversion to milliseconds.
        targetLifetimeMs = Math.max(5L, c.getLong("Spawn.TargetLifetimeSeconds", 120L)) * 1000L;
        hitDistance = Math.max(1.0, c.getDouble("Spawn.HitDistance", 3.5));
        heightMin = Math.max(0.1, c.getDouble("Spawn.HeightAboveGroundMin", 0.8));
        // Must follow heightMin, which it uses as its floor.
        heightMax = Math.max(heightMin, c.getDouble("Spawn.HeightAboveGroundMax", 2.0));
        wanderRadius = Math.max(0.5, c.getDouble("Spawn.WanderRadius", 5.0));
        excludeWater = c.getBoolean("Spawn.ExcludeWater", true);
        excludeLava  = c.getBoolean("Spawn.ExcludeLava", true);
        retryCooldownMs = Math.max(0L, c.getLong("Spawn.RetryCooldownMs", 1000L));
        hitboxWidth  = (float) Math.max(0.2, c.getDouble("Spawn.HitboxWidth",  0.7));
        hitboxHeight = (float) Math.max(0.2, c.getDouble("Spawn.HitboxHeight", 0.7));

        // Particle — resolve with fallbacks
        particle = resolveParticle(c.getString("Particle.Type", "DUST"), "DUST", "REDSTONE");
        // Each channel is clamped to 0..255 before Color.fromRGB, so 300 becomes 255 and -5
        // becomes 0.
        Color dustColor = Color.fromRGB(
                clamp(c.getInt("Particle.Red", 90)),
                clamp(c.getInt("Particle.Green", 255)),
                clamp(c.getInt("Particle.Blue", 120)));
        float size = (float) Math.max(0.1, c.getDouble("Particle.Size", 1.6));
        dustOptions = new Particle.DustOptions(dustColor, size);
        sparkleOptions = new Particle.DustOptions(dustColor,
                (float) Math.max(0.1, c.getDouble("Particle.SparkleSize", 0.8)));
        particleCount = Math.max(1, c.getInt("Particle.CountPerUpdate", 3));
        updateIntervalTicks = Math.max(1, c.getInt("Particle.UpdateIntervalTicks", 5));
        sparkleEnabled = c.getBoolean("Particle.SparkleEnabled", true);
        sparkleChance = c.getDouble("Particle.SparkleChance", 0.4);
        glowEnabled = c.getBoolean("Particle.GlowEnabled", true);
        glowChance = c.getDouble("Particle.GlowChance", 0.25);
        glowParticle = resolveParticle("GLOW", "GLOW", "END_ROD");
        floatEnabled = c.getBoolean("Particle.FloatEnabled", true);
        floatAmplitude = Math.max(0.0, c.getDouble("Particle.FloatAmplitude", 0.35));
        driftSpeed = Math.max(0.0, c.getDouble("Particle.DriftSpeed", 0.035));
        viewDistance = Math.max(8.0, c.getDouble("Particle.ViewDistance", 32.0));

        // Tool matching
        toolMatchMode = c.getString("Tool.MatchMode", "IDENTITY").toUpperCase();

        // Contest
        contestDurationMinutes = Math.max(1, c.getInt("Contest.Duration", 30));
        try {
            // ZoneId.of throws for unknown or malformed IDs, and the catch below replaces them
            // with the fixed zone.
            contestZone = ZoneId.of(c.getString("Contest.TimeZone", "Asia/Seoul"));
        } catch (Exception e) {
            DPInsectCollection.plugin.getLogger().warning(Lang.get("log_timezone_invalid"));
            contestZone = ZoneId.of("Asia/Seoul");
        }
        resumeAfterRestart = c.getBoolean("Contest.ResumeAfterRestart", true);
    }

    /**
     * Resolves a Particle enum by name, trying the fallbacks in order when the
     * configured name is unknown.
     */
    private static Particle resolveParticle(String configured, String... fallbacks) {
        try {
            // Only the configured name is uppercased, while fallbacks are passed to valueOf
            // exactly as written.
            return Particle.valueOf(configured.toUpperCase());
        } catch (IllegalArgumentException ignored) { }
        // Fallbacks are tried in order. For the main particle, "DUST" is tried before "REDSTONE",
        // and the first constant the Particle enum has at runtime wins. If none exists, the
        // exception propagates out of load().
        for (String n : fallbacks) {
            try { return Particle.valueOf(n); } catch (IllegalArgumentException ignored) { }
        }
        throw new IllegalStateException("No usable particle found: " + configured);
    }

    /** Helper: true when the chosen particle type wants {@link Particle.DustOptions}. */
    public static boolean isDust(Particle p) {
        // Compares the data class by identity, so a particle whose data type is a subclass of
        // DustOptions returns false.
        return p.getDataType() == Particle.DustOptions.class;
    }

    /**
     * Limits a colour channel to 0..255.
     */
    private static int clamp(int v) {
        return Math.max(0, Math.min(255, v));
    }
}
