/*
 * Makes marked insect entities immune to all damage and to right-click use, and starts the capture
 * minigame when a player hits one. A hit can come from real entity damage or from a ray trace on
 * each arm swing; both paths skip players already in the minigame and pass the registry entry for
 * the entity to InsectMinigameManager.tryStart. Chunk unload and entity load events keep the spawn
 * manager's registry in step with the entities in the world: unloaded chunks are cleared from it,
 * and marked entities it no longer knows are deleted.
 */
package com.elmevik.dpisc.listener;

import com.elmevik.dpisc.functions.Settings;
import com.elmevik.dpisc.minigame.InsectMinigameManager;
import com.elmevik.dpisc.target.InsectSpawnManager;
import com.elmevik.dpisc.target.InsectTarget;

import org.bukkit.FluidCollisionMode;
import org.bukkit.Location;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.player.PlayerAnimationEvent;
import org.bukkit.event.player.PlayerAnimationType;
import org.bukkit.event.player.PlayerInteractAtEntityEvent;
import org.bukkit.event.player.PlayerInteractEntityEvent;
import org.bukkit.event.world.ChunkUnloadEvent;
import org.bukkit.event.world.EntitiesLoadEvent;
import org.bukkit.util.RayTraceResult;

public class InsectInteractionListener implements Listener {

    // 곤충에 대한 엔티티 데미지는 모두 막고, 플레이어가 때렸다면 채집 게임을 시작한다.
    @EventHandler(priority = EventPriority.LOWEST)
    public void onDamage(final EntityDamageByEntityEvent e) {
        if (!InsectSpawnManager.isMarked(e.getEntity())) return;
        // Cancelled before the damager is checked, so mobs and projectiles do no harm either.
        e.setCancelled(true);
        if (!(e.getDamager() instanceof Player p)) return;
        if (InsectMinigameManager.isInMinigame(p)) return;
        InsectMinigameManager.tryStart(p, InsectSpawnManager.getByEntity(e.getEntity()));
    }

    // 곤충은 어떤 원인의 데미지도 받지 않는다.
    @EventHandler(priority = EventPriority.LOWEST)
    public void onAnyDamage(final EntityDamageEvent e) {
        // This catches causes with no damaging entity, such as falls or fire; an entity hit
        // triggers both handlers, and both cancel.
        if (!InsectSpawnManager.isMarked(e.getEntity())) return;
        e.setCancelled(true);
    }

    // 스윙마다 레이트레이스로 바라보는 곤충을 찾아, 맞췄으면 채집 게임을 시작한다.
    @EventHandler(priority = EventPriority.MONITOR)
    public void onSwing(final PlayerAnimationEvent e) {
        if (e.getAnimationType() != PlayerAnimationType.ARM_SWING) return;
        Player p = e.getPlayer();
        if (InsectMinigameManager.isInMinigame(p)) return;
        // Swings fire often, so no ray trace is done while nothing is spawned.
        if (InsectSpawnManager.getActiveCount() == 0) return;
        // With a hitDistance of 3.0 the ray runs 3.5 blocks from the eye; fluids never stop it,
        // passable blocks are skipped, each entity's box is widened by 0.1 and only marked
        // entities can be hit.
        Location eye = p.getEyeLocation();
        // 타격 거리보다 살짝 더 멀리까지 탐색한다.
        RayTraceResult result = p.getWorld().rayTrace(eye, eye.getDirection(),
                Settings.hitDistance + 0.5, FluidCollisionMode.NEVER, true, 0.1,
                ent -> InsectSpawnManager.isMarked(ent));
        if (result == null) return;
        Entity hit = result.getHitEntity();
        // A ray that stops on a block returns a result with no entity, so both checks are needed.
        if (hit == null) return;
        InsectTarget t = InsectSpawnManager.getByEntity(hit);
        // t is null when a marked entity has no registry entry, and then no minigame starts.
        if (t != null) InsectMinigameManager.tryStart(p, t);
    }

    // 채집 중이 아닌 플레이어의 곤충 우클릭 상호작용을 막는다.
    @EventHandler(priority = EventPriority.LOWEST)
    public void onInteractEntity(final PlayerInteractEntityEvent e) {
        if (!InsectSpawnManager.isMarked(e.getRightClicked())) return;
        // During a minigame the right-click passes here and is handled as minigame input.
        if (InsectMinigameManager.isInMinigame(e.getPlayer())) return;// 이미 채집 중
        e.setCancelled(true);
    }

    @EventHandler(priority = EventPriority.LOWEST)
    public void onInteractAtEntity(final PlayerInteractAtEntityEvent e) {
        // The position-specific form of the right-click gets its own cancel, with the same
        // minigame exception.
        if (!InsectSpawnManager.isMarked(e.getRightClicked())) return;
        if (InsectMinigameManager.isInMinigame(e.getPlayer())) return;
        e.setCancelled(true);
    }

    @EventHandler
    public void onChunkUnload(final ChunkUnloadEvent e) {
        // Entries are dropped by world and chunk coordinates.
        InsectSpawnManager.removeInChunk(e.getWorld(), e.getChunk().getX(), e.getChunk().getZ());
    }

    @EventHandler
    public void onEntitiesLoad(final EntitiesLoadEvent e) {
        for (Entity ent : e.getEntities()) {
            // A marked entity with no registry entry could never start a minigame yet stays immune
            // to damage.
            if (InsectSpawnManager.isMarked(ent) && InsectSpawnManager.getByEntity(ent) == null) {
                // 재연결할 수 없는 고아 마커 제거
                ent.remove();
            }
        }
    }
}
