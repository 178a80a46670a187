// Stand-in for the Bukkit API of a Minecraft server: only what the plug-in calls.
package org.bukkit.potion;

public final class PotionEffectType {

    public static final PotionEffectType SLOW = new PotionEffectType("SLOW");

    private final String name;

    private PotionEffectType(String name) { this.name = name; }

    public String getName() { return name; }
}
