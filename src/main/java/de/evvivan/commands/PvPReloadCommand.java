package de.evvivan.commands;

import de.evvivan.FighteBorder;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;

/**
 * /pvpreload liest config.yml und die Sprache neu (wildpvp.admin oder Konsole).
 */
public class PvPReloadCommand implements CommandExecutor {

    private final FighteBorder plugin;

    public PvPReloadCommand(FighteBorder plugin) { this.plugin = plugin; }

    @Override
    public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
        if (!sender.hasPermission("wildpvp.admin")) {
            sender.sendMessage(plugin.getPrefix() + plugin.msg("no-permission"));
            return true;
        }
        plugin.reloadPluginConfig();
        // Die Bestaetigung kommt schon in der neu gewaehlten Sprache.
        sender.sendMessage(plugin.getPrefix() + plugin.msg("reloaded"));
        return true;
    }
}
