package de.evvivan.listeners;

import de.evvivan.FighteBorder;

import org.bukkit.Location;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerRespawnEvent;

/**
 * Gibt nach einem Duell-Tod Inventar, XP und Werte zurueck: beim Respawn oder, nach einem
 * Server-Stop, beim naechsten Join.
 */
public class PlayerListener implements Listener {

    private final FighteBorder plugin;

    public PlayerListener(FighteBorder plugin) { this.plugin = plugin; }

    @EventHandler
    public void onRespawn(PlayerRespawnEvent event) {
        Player player = event.getPlayer();
        // Erst den Respawn-Ort holen, restoreInventory verwirft ihn sonst.
        Location spot = plugin.getInventoryManager().consumeRespawnLocation(player.getUniqueId());
        if (spot != null) event.setRespawnLocation(spot);
        plugin.getInventoryManager().restoreInventory(player);
    }

    @EventHandler
    public void onJoin(PlayerJoinEvent event) {
        Player player = event.getPlayer();
        if (plugin.getInventoryManager().hasSaved(player.getUniqueId())) {
            plugin.getInventoryManager().restoreInventory(player);
        }
    }
}
