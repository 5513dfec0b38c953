// Stand-in for the Bukkit API's ItemFlag.
package org.bukkit.inventory;

/**
 * Bukkit has many more flags, such as HIDE_ENCHANTS.
 */
public enum ItemFlag { HIDE_ATTRIBUTES }
