// Stand-in for the Bukkit API of a Minecraft server: only what the plug-in calls.
package org.bukkit.command;

import java.util.List;

public interface TabCompleter {

    List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args);
}
