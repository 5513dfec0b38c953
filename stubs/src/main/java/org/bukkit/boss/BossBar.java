// Stand-in for the Bukkit API's BossBar: a titled progress bar shown to some players.
package org.bukkit.boss;

import org.bukkit.entity.Player;

import java.util.List;

public interface BossBar {
    String getTitle();

    void setTitle(String title);

    double getProgress();

    /** Progress must lie in 0.0 to 1.0. */
    void setProgress(double progress);

    void addPlayer(Player player);

    void removePlayer(Player player);

    void removeAll();

    List<Player> getPlayers();
}
