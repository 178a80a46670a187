// Stand-in for the Bukkit API of a Minecraft server: only what the plug-in calls.
package org.bukkit;

import java.util.EnumMap;
import java.util.Map;

public class World {

    private final String name;
    private final Map<Particle, Integer> particles = new EnumMap<>(Particle.class);

    public World(String name) { this.name = name; }

    public String getName() { return name; }

    public void spawnParticle(Particle particle, Location location, int count, double offsetX, double offsetY, double offsetZ, double extra) {
        particles.merge(particle, count, Integer::sum);
    }

    /** The particles spawned since the last call, as "TYPE xCOUNT", or null for none. */
    public String drainParticles() {
        if (particles.isEmpty()) return null;
        StringBuilder text = new StringBuilder();
        particles.forEach((particle, count) -> text.append(particle).append(" x").append(count).append(' '));
        particles.clear();
        return text.toString().trim();
    }
}
