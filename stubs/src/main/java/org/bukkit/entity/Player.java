// Stand-in for the Bukkit API's Player: an online player of the stand-in server, recording what it receives.
package org.bukkit.entity;

import net.md_5.bungee.api.ChatMessageType;
import net.md_5.bungee.api.chat.BaseComponent;
import net.md_5.bungee.api.chat.TextComponent;

import org.bukkit.Bukkit;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.OfflinePlayer;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.SoundCategory;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.player.PlayerChangedWorldEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.PlayerInventory;

import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

import standin.StandInServer;

public class Player extends HumanEntity implements CommandSender, OfflinePlayer {
    private final String name;
    private final PlayerInventory inventory = new PlayerInventory(this);
    private final Spigot spigot = new Spigot();
    private final Map<String, Integer> sounds = new TreeMap<>();
    private final Map<String, Integer> particles = new TreeMap<>();
    private GameMode gameMode = GameMode.SURVIVAL;
    private double health = 20;
    private boolean op;
    private InventoryView openView;
    private String lastTitle = "";
    private String lastActionBar = "";

    public Player(String name, UUID uniqueId, Location location) {
        super(uniqueId, location);
        this.name = name;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public void sendMessage(String message) {
        show("[" + name + "] " + message);
    }

    private void show(String line) {
        String plain = StandInServer.stripColors(line);
        StandInServer.get().print(plain);
    }

    @Override
    public boolean hasPermission(String permission) {
        return StandInServer.get().hasPermission(this, permission);
    }

    public boolean isOp() {
        return op;
    }

    public void setOp(boolean op) {
        this.op = op;
    }

    public boolean isOnline() {
        return Bukkit.getPlayer(getUniqueId()) == this;
    }

    @Override
    public Player getPlayer() {
        return isOnline() ? this : null;
    }

    public PlayerInventory getInventory() {
        return inventory;
    }

    public Location getEyeLocation() {
        // Eye height is fixed at 1.62; Bukkit uses the current eye height, which is lower when
        // sneaking.
        return getLocation().add(0, 1.62, 0);
    }

    /** Moves the player; a change of world fires PlayerChangedWorldEvent. */
    @Override
    public boolean teleport(Location to) {
        // No PlayerTeleportEvent fires and the result is always true, whereas Bukkit's teleport
        // can be cancelled and return false.
        World from = getWorld();
        super.teleport(to);
        if (from != to.getWorld()) Bukkit.getPluginManager().callEvent(new PlayerChangedWorldEvent(this));
        return true;
    }

    public GameMode getGameMode() {
        return gameMode;
    }

    public void setGameMode(GameMode gameMode) {
        this.gameMode = gameMode;
    }

    public boolean isDead() {
        return health <= 0;
    }

    /**
     * No range check and no death handling; Bukkit throws IllegalArgumentException outside zero to
     * max health.
     */
    public void setHealth(double health) {
        this.health = health;
    }

    public void playSound(Location location, Sound sound, SoundCategory category, float volume, float pitch) {
        // Only counts the sound by name; Bukkit plays it to the player.
        sounds.merge(sound.name(), 1, Integer::sum);
    }

    public void spawnParticle(Particle particle, Location location, int count, double offsetX, double offsetY,
                              double offsetZ, double extra) {
        spawnParticle(particle, location, count, offsetX, offsetY, offsetZ, extra, null);
    }

    /** Like the game, refuses data of the wrong type for the particle (DUST needs DustOptions). */
    public <T> void spawnParticle(Particle particle, Location location, int count, double offsetX,
                                  double offsetY, double offsetZ, double extra, T data) {
        Class<?> type = particle.getDataType();
        if (type != Void.class && !type.isInstance(data)) {
            throw new IllegalArgumentException(particle + " needs " + type.getSimpleName());
        }
        particles.merge(particle.name(), count, Integer::sum);
    }

    public void sendTitle(String title, String subtitle, int fadeIn, int stay, int fadeOut) {
        // Recorded and printed rather than shown on screen as in Bukkit.
        lastTitle = StandInServer.stripColors(title + " | " + subtitle);
        if (!title.isEmpty() || !subtitle.isEmpty()) show("[" + name + " title] " + title + " | " + subtitle);
    }

    public Spigot spigot() {
        return spigot;
    }

    public class Spigot {
        public void sendMessage(ChatMessageType position, BaseComponent... components) {
            String text = TextComponent.toLegacyText(components);
            if (position == ChatMessageType.ACTION_BAR) {
                lastActionBar = StandInServer.stripColors(text);
            } else {
                Player.this.sendMessage(text);
            }
        }
    }

    /** Closes the open view (firing InventoryCloseEvent) and shows the given inventory. */
    public InventoryView openInventory(Inventory top) {
        closeInventory();
        openView = new InventoryView(top, inventory, this);
        return openView;
    }

    /** With no view open, the player's own inventory, as the real server's crafting view. */
    public InventoryView getOpenInventory() {
        return openView != null ? openView : new InventoryView(inventory, inventory, this);
    }

    public void closeInventory() {
        InventoryView view = openView;
        if (view == null) return;
        openView = null;
        Bukkit.getPluginManager().callEvent(new InventoryCloseEvent(view));
    }

    /** Stand-in detail: one line of what the player sees and has received, for the console. */
    public String describeStatus() {
        Location l = getLocation();
        return String.format("%s at %s yaw %.0f pitch %.0f, %s%s, title '%s', action bar '%s', sounds %s, particles %s",
                name, l, l.getYaw(), l.getPitch(), gameMode, isDead() ? " dead" : "", lastTitle, lastActionBar,
                sounds, particles);
    }
}
