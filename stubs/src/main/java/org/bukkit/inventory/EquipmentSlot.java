// Stand-in for the Bukkit API's EquipmentSlot: the hand an interaction comes from.
package org.bukkit.inventory;

/**
 * Bukkit's EquipmentSlot also has armour slots such as HEAD and FEET.
 */
public enum EquipmentSlot { HAND, OFF_HAND }
