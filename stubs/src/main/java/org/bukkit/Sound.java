// Stand-in for the Bukkit API's Sound: the sounds the plug-in plays.
package org.bukkit;

public enum Sound {
    BLOCK_NOTE_BLOCK_BASS, BLOCK_NOTE_BLOCK_BELL, ENTITY_BEE_POLLINATE, ENTITY_EXPERIENCE_ORB_PICKUP,
    ENTITY_VILLAGER_NO
}
