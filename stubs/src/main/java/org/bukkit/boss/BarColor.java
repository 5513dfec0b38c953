// Stand-in for the Bukkit API's BarColor.
package org.bukkit.boss;

/**
 * Only two colours; Bukkit's BarColor has more.
 */
public enum BarColor { GREEN, YELLOW }
