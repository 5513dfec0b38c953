/*
 * While a player is in the capture minigame, their clicks become minigame input and the vanilla
 * effects of those clicks are cancelled. Left-click actions and attacks on entities become
 * processClick(p, true); right-clicks on air, blocks or entities become processClick(p, false).
 * Block damage, breaking and placing are blocked for the same players. Death and world change call
 * end as a failure with a localized reason, with no isInMinigame check first.
 */
package com.elmevik.dpisc.listener;

import com.elmevik.dpisc.functions.Lang;
import com.elmevik.dpisc.minigame.InsectMinigameManager;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockDamageEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.player.PlayerChangedWorldEvent;
import org.bukkit.event.player.PlayerInteractEntityEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.EquipmentSlot;

public class MinigameInputListener implements Listener {

    @EventHandler(priority = EventPriority.LOW)
    public void onInteract(final PlayerInteractEvent e) {
        Player p = e.getPlayer();
        if (!InsectMinigameManager.isInMinigame(p)) return;
        // 채집 게임 중에는 바닐라 상호작용을 게임 입력으로만 사용
        e.setCancelled(true);
        // Right-clicks can fire once per hand, so only the main-hand event counts as input; the
        // off-hand one is still cancelled.
        if (e.getHand() == EquipmentSlot.OFF_HAND) return;// 메인 핸드 단일 처리
        Action a = e.getAction();
        // Physical actions such as stepping on a pressure plate are cancelled but give no input.
        if (a == Action.LEFT_CLICK_AIR || a == Action.LEFT_CLICK_BLOCK) {
            InsectMinigameManager.processClick(p, true);
        } else if (a == Action.RIGHT_CLICK_AIR || a == Action.RIGHT_CLICK_BLOCK) {
            InsectMinigameManager.processClick(p, false);
        }
    }

    @EventHandler(priority = EventPriority.LOW)
    public void onInteractEntity(final PlayerInteractEntityEvent e) {
        Player p = e.getPlayer();
        if (!InsectMinigameManager.isInMinigame(p)) return;
        e.setCancelled(true);
        // Entity right-clicks also fire per hand; only HAND counts, so one click gives one input.
        if (e.getHand() == EquipmentSlot.HAND) {
            InsectMinigameManager.processClick(p, false);
        }
    }

    @EventHandler(priority = EventPriority.LOW)
    public void onAttack(final EntityDamageByEntityEvent e) {
        // Only a player as the direct damager counts, so a projectile hit is not taken as a click.
        if (!(e.getDamager() instanceof Player p)) return;
        if (!InsectMinigameManager.isInMinigame(p)) return;
        e.setCancelled(true);
        // Hitting any entity, an insect included, counts as a left click;
        // InsectInteractionListener.onDamage skips players in the minigame, so no second start
        // follows.
        InsectMinigameManager.processClick(p, true);
    }

    @EventHandler(priority = EventPriority.LOW)
    public void onBlockDamage(final BlockDamageEvent e) {
        // Left clicks on blocks are game input, so block damage is cancelled to stop any mining
        // from starting.
        if (InsectMinigameManager.isInMinigame(e.getPlayer())) e.setCancelled(true);
    }

    @EventHandler(priority = EventPriority.LOW)
    public void onBlockBreak(final BlockBreakEvent e) {
        if (InsectMinigameManager.isInMinigame(e.getPlayer())) e.setCancelled(true);
    }

    @EventHandler(priority = EventPriority.LOW)
    public void onBlockPlace(final BlockPlaceEvent e) {
        if (InsectMinigameManager.isInMinigame(e.getPlayer())) e.setCancelled(true);
    }

    @EventHandler
    public void onDeath(final PlayerDeathEvent e) {
        // Runs for every death, in the minigame or not.
        InsectMinigameManager.end(e.getEntity().getUniqueId(), false, Lang.get("minigame_fail_death"));
    }

    @EventHandler
    public void onWorldChange(final PlayerChangedWorldEvent e) {
        InsectMinigameManager.end(e.getPlayer().getUniqueId(), false, Lang.get("minigame_fail_world"));
    }
}
