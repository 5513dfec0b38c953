// Stand-in server part: a boss bar, listed in its players' status lines.
package standin;

import org.bukkit.boss.BossBar;
import org.bukkit.entity.Player;

import java.util.ArrayList;
import java.util.List;

public class StandInBossBar implements BossBar {
    private final List<Player> players = new ArrayList<>();
    private String title;
    private double progress = 1.0;

    StandInBossBar(String title) {
        this.title = title;
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public double getProgress() {
        return progress;
    }

    @Override
    public void setProgress(double progress) {
        if (progress < 0 || progress > 1) throw new IllegalArgumentException("Progress must be between 0.0 and 1.0");
        this.progress = progress;
    }

    @Override
    public void addPlayer(Player player) {
        if (!players.contains(player)) players.add(player);
    }

    @Override
    public void removePlayer(Player player) {
        players.remove(player);
    }

    @Override
    public void removeAll() {
        players.clear();
    }

    @Override
    public List<Player> getPlayers() {
        return new ArrayList<>(players);
    }
}
