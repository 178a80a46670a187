// Stand-in for the Bukkit API of a Minecraft server: only what the plug-in calls.
package org.bukkit.event;

/** Handlers run from LOWEST to MONITOR, so a later one has the last word. */
public enum EventPriority {
    LOWEST, LOW, NORMAL, HIGH, HIGHEST, MONITOR
}
