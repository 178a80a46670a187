/*
 * Handles the /pvp command for players with the use permission. The first argument picks the path:
 * an admin toggle of the global pvp.enabled setting, a two-versus-two team request, or else a
 * free-for-all request against every name given. Each name goes through findTarget, which tells
 * the sender about an unknown, offline or self target and returns null so the command stops there.
 * Tab completion offers online names other than the sender, plus the mode keywords for the first
 * argument.
 */
package de.evvivan.commands;

import de.evvivan.FighteBorder;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.stream.Collectors;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;

public class PvPCommand implements CommandExecutor, TabCompleter {

    private final FighteBorder plugin;

    public PvPCommand(FighteBorder plugin) { this.plugin = plugin; }

    @Override
    public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
        if (!(sender instanceof Player player)) {
            sender.sendMessage(plugin.getPrefix() + plugin.msg("only-players"));
            return true;
        }
        if (!player.hasPermission("wildpvp.use")) {
            player.sendMessage(plugin.getPrefix() + plugin.msg("no-permission"));
            return true;
        }
        if (args.length < 1) {
            player.sendMessage(plugin.getPrefix() + plugin.msg("usage-pvp"));
            return true;
        }

        // Toggle is handled before the duel checks below, so an admin already in a duel can still
        // flip the switch.
        if (args[0].equalsIgnoreCase("toggle")) {
            if (!player.hasPermission("wildpvp.admin")) {
                player.sendMessage(plugin.getPrefix() + plugin.msg("no-permission"));
                return true;
            }
            // A missing key counts as enabled, so the first toggle writes false; saveConfig writes
            // the value to disk so it is kept.
            boolean enabled = !plugin.getConfig().getBoolean("pvp.enabled", true);
            plugin.getConfig().set("pvp.enabled", enabled);
            plugin.saveConfig();
            player.sendMessage(plugin.getPrefix() + plugin.msg(enabled ? "pvp-toggle-on" : "pvp-toggle-off"));
            return true;
        }

        if (plugin.getDuelManager().isInDuel(player.getUniqueId())) {
            player.sendMessage(plugin.getPrefix() + plugin.msg("self-in-duel"));
            return true;
        }
        if (plugin.getDuelManager().wouldOverlapWithActiveDuel(player)) {
            player.sendMessage(plugin.getPrefix() + plugin.msg("duel-overlap"));
            return true;
        }

        String mode = args[0].toLowerCase(Locale.ROOT);
        // Three spellings select team mode, and exactly three names must follow, as in "/pvp 2v2
        // Ally Foe1 Foe2" giving four arguments.
        if (mode.equals("2v2") || mode.equals("2vs2") || mode.equals("team")) {
            if (args.length != 4) {
                player.sendMessage(plugin.getPrefix() + plugin.msg("usage-pvp-team"));
                return true;
            }
            Player teammate = findTarget(player, args[1]);
            Player enemy1   = findTarget(player, args[2]);
            Player enemy2   = findTarget(player, args[3]);
            // findTarget has already sent the error message, so the command only stops here.
            if (teammate == null || enemy1 == null || enemy2 == null) return true;
            plugin.getDuelManager().sendTeamRequest(player, teammate, enemy1, enemy2);
            return true;
        }

        // Every argument is read as a player name; a name given twice stops the request with the
        // cant-duel-self message, so "/pvp A B A" fails at the third name.
        List<Player> targets = new ArrayList<>();
        for (String arg : args) {
            Player target = findTarget(player, arg);
            if (target == null) return true;
            if (targets.contains(target)) {
                player.sendMessage(plugin.getPrefix() + plugin.msg("cant-duel-self"));
                return true;
            }
            targets.add(target);
        }
        plugin.getDuelManager().sendFreeForAllRequest(player, targets);
        return true;
    }

    /**
     * Resolves an exact, online player name; returns null after messaging the sender when the name
     * is unknown, offline or the sender's own.
     */
    private Player findTarget(Player sender, String name) {
        Player target = Bukkit.getPlayerExact(name);
        if (target == null || !target.isOnline()) {
            sender.sendMessage(plugin.getPrefix() + plugin.msg("player-not-found", "%player%", name));
            return null;
        }
        if (target.equals(sender)) {
            sender.sendMessage(plugin.getPrefix() + plugin.msg("cant-duel-self"));
            return null;
        }
        return target;
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command cmd, String alias, String[] args) {
        if (args.length == 1) {
            List<String> completions = Bukkit.getOnlinePlayers().stream()
                    .filter(p -> !p.equals(sender))
                    .map(Player::getName)
                    .filter(n -> n.toLowerCase().startsWith(args[0].toLowerCase()))
                    .collect(Collectors.toList());
            // The keywords are suggested only while the typed prefix still matches them; "team"
            // and "2vs2" work but are never suggested.
            if (sender.hasPermission("wildpvp.admin") && "toggle".startsWith(args[0].toLowerCase())) completions.add("toggle");
            if ("2v2".startsWith(args[0].toLowerCase())) completions.add("2v2");
            return completions;
        }
        // For later arguments, names already typed earlier are left out; that check compares names
        // exactly as typed, so a name typed in other letter case is still offered.
        String current = args[args.length - 1].toLowerCase();
        List<String> alreadyUsed = List.of(args).subList(0, args.length - 1);
        return Bukkit.getOnlinePlayers().stream()
                .filter(p -> !p.equals(sender))
                .map(Player::getName)
                .filter(name -> !alreadyUsed.contains(name))
                .filter(name -> name.toLowerCase().startsWith(current))
                .collect(Collectors.toList());
    }
}
