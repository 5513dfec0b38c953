// Stand-in for the Bukkit API's Damageable item meta: an item's durability damage.
package org.bukkit.inventory.meta;

/**
 * Bukkit's Damageable also has getDamage and hasDamage.
 */
public interface Damageable extends ItemMeta {
    void setDamage(int damage);
}
