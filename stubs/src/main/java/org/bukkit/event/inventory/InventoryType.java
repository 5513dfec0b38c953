// Stand-in for the Bukkit API's InventoryType.
package org.bukkit.event.inventory;

/**
 * Bukkit lists every container type.
 */
public enum InventoryType { CHEST, PLAYER }
