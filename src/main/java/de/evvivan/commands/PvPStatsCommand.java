/*
 * Prints a player's duel statistics: the named player when an argument is given, otherwise the
 * sender, with console senders without an argument getting the usage text. Stats are looked up by
 * UUID and printed as a block framed by the header line, each line filled through placeholder
 * replacement.
 */
package de.evvivan.commands;

import de.evvivan.FighteBorder;
import de.evvivan.models.PlayerStats;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class PvPStatsCommand implements CommandExecutor {

    private final FighteBorder plugin;

    public PvPStatsCommand(FighteBorder plugin) { this.plugin = plugin; }

    @Override
    public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
        Player target;
        if (args.length >= 1) {
            // getPlayerExact finds only players who are online, so this command cannot show stats
            // for offline players.
            target = Bukkit.getPlayerExact(args[0]);
            if (target == null) {
                sender.sendMessage(plugin.getPrefix() + plugin.msg("player-not-found", "%player%", args[0]));
                return true;
            }
        } else {
            if (!(sender instanceof Player)) {
                sender.sendMessage(plugin.getPrefix() + plugin.msg("usage-stats"));
                return true;
            }
            target = (Player) sender;
        }

        PlayerStats s = plugin.getStatsManager().getStats(target.getUniqueId());
        // The header message serves as the separator line and is sent three times; these lines
        // carry no prefix, and blank lines pad the block.
        String sep = plugin.msg("stats-header");
        sender.sendMessage("");
        sender.sendMessage(sep);
        sender.sendMessage(plugin.msg("stats-title",  "%player%", target.getName()));
        sender.sendMessage(sep);
        sender.sendMessage(plugin.msg("stats-wins",   "%wins%",   String.valueOf(s.getWins())));
        sender.sendMessage(plugin.msg("stats-losses", "%losses%", String.valueOf(s.getLosses())));
        // The ratio is printed through String.valueOf, so it shows in Java's default double
        // format.
        sender.sendMessage(plugin.msg("stats-kd",     "%kd%",     String.valueOf(s.getKDRatioDouble())));
        sender.sendMessage(plugin.msg("stats-streak", "%streak%", String.valueOf(s.getStreak())));
        sender.sendMessage(plugin.msg("stats-best",   "%best%",   String.valueOf(s.getBestStreak())));
        sender.sendMessage(sep);
        sender.sendMessage("");
        return true;
    }
}
