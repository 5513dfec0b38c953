// Stand-in for the Bukkit API's BarStyle.
package org.bukkit.boss;

/**
 * Only SOLID; Bukkit also has the SEGMENTED styles.
 */
public enum BarStyle { SOLID }
