/*
 * Hands /pvpdecline from a player to DuelManager.declineRequest. Any other sender only gets the
 * only-players message, and nothing is declined.
 */
package de.evvivan.commands;

import de.evvivan.FighteBorder;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

/**
 * /pvpdecline lehnt die offene Duell-Anfrage des Spielers ab.
 */
public class PvPDeclineCommand implements CommandExecutor {

    private final FighteBorder plugin;

    public PvPDeclineCommand(FighteBorder plugin) { this.plugin = plugin; }

    @Override
    public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
        if (!(sender instanceof Player player)) {
            sender.sendMessage(plugin.getPrefix() + plugin.msg("only-players"));
            return true;
        }
        plugin.getDuelManager().declineRequest(player);
        // Both branches return true, so Bukkit never adds the usage text from plugin.yml.
        return true;
    }
}
