package de.evvivan.listeners;

import de.evvivan.FighteBorder;

import java.util.Locale;
import java.util.Set;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;

/**
 * Im laufenden Duell sind nur die eigenen Befehle erlaubt, damit niemand sich per Befehl heilt
 * oder den Kampf verlaesst.
 */
public class DuelRestrictionListener implements Listener {

    private static final Set<String> ALLOWED = Set.of("pvp", "pvpaccept", "pvpdecline", "pvpstats", "pvpreload");

    private final FighteBorder plugin;

    public DuelRestrictionListener(FighteBorder plugin) { this.plugin = plugin; }

    @EventHandler
    public void onCommand(PlayerCommandPreprocessEvent event) {
        Player player = event.getPlayer();
        if (!plugin.getDuelManager().isInActiveDuel(player.getUniqueId())) return;
        // "/spawn home" -> "spawn"
        String command = event.getMessage().substring(1).split(" ")[0].toLowerCase(Locale.ROOT);
        if (ALLOWED.contains(command)) return;
        event.setCancelled(true);
        player.sendMessage(plugin.getPrefix() + plugin.msg("command-blocked"));
    }
}
