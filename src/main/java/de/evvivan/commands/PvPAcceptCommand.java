/*
 * Hands /pvpaccept from a player to DuelManager.acceptRequest, which makes the checks. The console
 * and other non-player senders only get the only-players message.
 */
package de.evvivan.commands;

import de.evvivan.FighteBorder;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

/**
 * /pvpaccept nimmt die offene Duell-Anfrage des Spielers an. DuelManager prueft den Rest.
 */
public class PvPAcceptCommand implements CommandExecutor {

    private final FighteBorder plugin;

    public PvPAcceptCommand(FighteBorder plugin) { this.plugin = plugin; }

    @Override
    public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
        if (!(sender instanceof Player player)) {
            sender.sendMessage(plugin.getPrefix() + plugin.msg("only-players"));
            return true;
        }
        plugin.getDuelManager().acceptRequest(player);
        // Returning true keeps Bukkit from printing the command's usage text.
        return true;
    }
}
