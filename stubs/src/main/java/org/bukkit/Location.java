// Stand-in for the Bukkit API of a Minecraft server: only what the plug-in calls.
package org.bukkit;

public class Location implements Cloneable {

    private final World world;
    private final double x;
    private final double y;
    private final double z;

    public Location(World world, double x, double y, double z) {
        this.world = world;
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public World getWorld() { return world; }
    public double getX() { return x; }
    public double getY() { return y; }
    public double getZ() { return z; }

    public double distance(Location other) {
        if (other.world != world) {
            throw new IllegalArgumentException("Cannot measure distance between " + world.getName() + " and " + other.world.getName());
        }
        return Math.sqrt((x - other.x) * (x - other.x) + (y - other.y) * (y - other.y) + (z - other.z) * (z - other.z));
    }

    @Override
    public Location clone() { return new Location(world, x, y, z); }

    /**
     * This gives "world x y z", while Bukkit's own toString gives a Location{world=...,x=...} form
     * with pitch and yaw.
     */
    @Override
    public String toString() { return world.getName() + " " + x + " " + y + " " + z; }
}
