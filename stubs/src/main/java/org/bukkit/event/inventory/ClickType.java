// Stand-in for the Bukkit API's ClickType.
package org.bukkit.event.inventory;

public enum ClickType {
    /**
     * Bukkit also has NUMBER_KEY, CONTROL_DROP, others.
     */
    LEFT, SHIFT_LEFT, RIGHT, SHIFT_RIGHT, MIDDLE, DOUBLE_CLICK, DROP;

    public boolean isShiftClick() {
        return this == SHIFT_LEFT || this == SHIFT_RIGHT;
    }
}
