// Stand-in for the Bukkit API of a Minecraft server: only what the plug-in calls.
package org.bukkit.attribute;

public class AttributeInstance {

    private final double value;

    public AttributeInstance(double value) { this.value = value; }

    public double getValue() { return value; }
}
