/*
 * Applies duel rules to deaths and player damage. A death during an active duel has its inventory
 * saved, then drops, experience and the death message are cleared before the duel manager handles
 * the result. Damage is credited to a projectile's shooter and allowed only between opponents of
 * the same duel. It is blocked for death-protected victims and between a duel player and an
 * outsider, and otherwise follows the global PvP switch.
 */
package de.evvivan.listeners;

import de.evvivan.FighteBorder;
import de.evvivan.models.Duel;

import org.bukkit.entity.Player;
import org.bukkit.entity.Projectile;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.PlayerDeathEvent;

public class CombatListener implements Listener {

    private final FighteBorder plugin;

    public CombatListener(FighteBorder plugin) { this.plugin = plugin; }

    @EventHandler(priority = EventPriority.HIGHEST)
    public void onPlayerDeath(PlayerDeathEvent event) {
        Player dead = event.getEntity();
        // Deaths outside an active duel keep their normal drops and message.
        if (!plugin.getDuelManager().isInActiveDuel(dead.getUniqueId())) return;
        plugin.getInventoryManager().saveOnDeath(dead);
        event.getDrops().clear();
        event.setDroppedExp(0);
        event.setDeathMessage(null);
        plugin.getDuelManager().handlePlayerDeath(dead);
    }

    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = false)
    public void onEntityDamage(EntityDamageByEntityEvent event) {
        if (!(event.getEntity() instanceof Player victim)) return;
        // A projectile counts as its shooter's hit unless the shooter is the victim; then the
        // projectile itself stays the source and the Player check below returns, so hitting
        // yourself with your own arrow is ignored.
        Object source = event.getDamager() instanceof Projectile projectile && projectile.getShooter() != victim
                ? projectile.getShooter() : event.getDamager();
        if (!(source instanceof Player attacker)) return;

        boolean attackerInDuel = plugin.getDuelManager().isInActiveDuel(attacker.getUniqueId());
        boolean victimInDuel   = plugin.getDuelManager().isInActiveDuel(victim.getUniqueId());

        if (attackerInDuel && victimInDuel) {
            Duel duelA = plugin.getDuelManager().getDuel(attacker.getUniqueId());
            Duel duelB = plugin.getDuelManager().getDuel(victim.getUniqueId());
            // Compares references: two different Duel objects mean two separate fights.
            if (duelA != duelB) {
                event.setCancelled(true);
                attacker.sendMessage(plugin.getPrefix() + plugin.msg("different-duel"));
                return;
            }
            if (!duelA.areOpponents(attacker.getUniqueId(), victim.getUniqueId())) {
                event.setCancelled(true);
                attacker.sendMessage(plugin.getPrefix() + plugin.msg("teammate-attack"));
                return;
            }
            // Clears any cancel set by lower-priority handlers, so opponents in the same duel can
            // always hit each other.
            event.setCancelled(false);
            return;
        }

        // Reached only when at least one side is outside a duel.
        if (plugin.getDuelManager().hasDeathProtection(victim.getUniqueId())) {
            event.setCancelled(true);
            attacker.sendMessage(plugin.getPrefix() + plugin.msg("death-protection-other", "%player%", victim.getName()));
            return;
        }
        // When neither player is in a duel, the global switch can block the hit; a hit another
        // plug-in cancelled stays cancelled. A missing key means PvP is allowed.
        if (!attackerInDuel && !victimInDuel) {
            if (!plugin.getConfig().getBoolean("pvp.enabled", true)) event.setCancelled(true);
            return;
        }
        // Exactly one side is in a duel here; the hit is blocked, and only a duel player attacking
        // an outsider gets a message.
        event.setCancelled(true);
        if (attackerInDuel) attacker.sendMessage(plugin.getPrefix() + plugin.msg("third-party-attack"));
    }
}
