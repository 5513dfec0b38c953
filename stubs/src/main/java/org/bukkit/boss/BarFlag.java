// Stand-in for the Bukkit API's BarFlag.
package org.bukkit.boss;

/**
 * Empty here; Bukkit has DARKEN_SKY, PLAY_BOSS_MUSIC and CREATE_FOG.
 */
public enum BarFlag { }
