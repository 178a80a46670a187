// Stand-in for the Bukkit API of a Minecraft server: only what the plug-in calls.
// Here it also holds the host's state (players, worlds, clock) and prints what players would see.
package org.bukkit;

import java.io.PrintStream;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginManager;
import org.bukkit.scheduler.BukkitScheduler;

public class Server {

    private final PrintStream out;
    private final Logger logger;
    private final PluginManager pluginManager;
    private final BukkitScheduler scheduler;
    private final Map<String, World> worlds = new LinkedHashMap<>();
    private final Map<String, Player> online = new LinkedHashMap<>();
    private final Map<UUID, Player> seen = new HashMap<>();
    private final Set<String> defaultPermissions = new HashSet<>();

    public Server(PrintStream out) {
        this.out = out;
        this.logger = createLogger("Server");
        this.pluginManager = new PluginManager(logger);
        this.scheduler = new BukkitScheduler(logger);
    }

    /** Prints one line of output, colour codes left out. */
    public void print(String line) {
        out.println(line.replaceAll("\u00a7.", ""));
    }

    /** A logger whose records come out as "[LEVEL] [name] message", with the stack trace of an exception. */
    public Logger createLogger(String name) {
        Logger log = Logger.getAnonymousLogger();
        log.setUseParentHandlers(false);
        log.addHandler(new Handler() {
            @Override public void publish(LogRecord record) {
                print("[" + record.getLevel() + "] [" + name + "] " + record.getMessage());
                if (record.getThrown() != null) record.getThrown().printStackTrace(out);
            }
            @Override public void flush() {}
            @Override public void close() {}
        });
        return log;
    }

    public Logger getLogger() { return logger; }
    public PluginManager getPluginManager() { return pluginManager; }
    public BukkitScheduler getScheduler() { return scheduler; }

    public World getWorld(String name) { return worlds.computeIfAbsent(name, World::new); }
    public Collection<World> getWorlds() { return worlds.values(); }

    /** A permission that plugin.yml gives every player (default: true). */
    public void grantToAll(String permission) { defaultPermissions.add(permission); }
    public boolean isGrantedToAll(String permission) { return defaultPermissions.contains(permission); }

    /** A player logs in; the UUID comes from the name, as on an offline-mode server. */
    public Player join(String name, Location location) {
        UUID id = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(java.nio.charset.StandardCharsets.UTF_8));
        Player player = new Player(this, name, id, location);
        online.put(name.toLowerCase(), player);
        seen.put(id, player);
        return player;
    }

    public void quit(Player player) {
        player.setOnline(false);
        online.remove(player.getName().toLowerCase());
    }

    public Player getPlayerExact(String name) { return online.get(name.toLowerCase()); }

    public Player getPlayer(UUID id) {
        Player player = seen.get(id);
        return player != null && player.isOnline() ? player : null;
    }

    public OfflinePlayer getOfflinePlayer(UUID id) {
        Player player = seen.get(id);
        return player != null ? player : new OfflinePlayer() {
            @Override public UUID getUniqueId() { return id; }
            @Override public String getName() { return null; }
        };
    }

    public Collection<? extends Player> getOnlinePlayers() { return List.copyOf(online.values()); }

    public int broadcastMessage(String message) {
        print("[broadcast] " + message);
        return online.size();
    }
}
