// Stand-in for the Bukkit API of a Minecraft server: only what the plug-in calls.
package org.bukkit;

import java.util.UUID;

public interface OfflinePlayer {

    UUID getUniqueId();

    String getName();
}
