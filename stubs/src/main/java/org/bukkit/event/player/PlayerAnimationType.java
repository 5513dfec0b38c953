// Stand-in for the Bukkit API's PlayerAnimationType.
package org.bukkit.event.player;

public enum PlayerAnimationType { ARM_SWING }
