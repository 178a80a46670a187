// Stand-in for the Bukkit API of a Minecraft server: only what the plug-in calls.
package org.bukkit;

public enum Sound {
    BLOCK_NOTE_BLOCK_BASS,
    BLOCK_NOTE_BLOCK_PLING,
    ENTITY_ENDER_DRAGON_GROWL,
    ENTITY_WITHER_DEATH,
    UI_BUTTON_CLICK,
    UI_TOAST_CHALLENGE_COMPLETE
}
