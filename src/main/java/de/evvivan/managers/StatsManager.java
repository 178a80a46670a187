/*
 * Tracks wins, losses, current streak and best streak per player in stats.yml, keyed by UUID
 * string. getStats loads a player's record lazily into an in-memory cache, and recordWin and
 * recordLoss update that cached object through PlayerStats and then write the file immediately.
 */
package de.evvivan.managers;

import de.evvivan.FighteBorder;
import de.evvivan.models.PlayerStats;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;

public class StatsManager {

    private final FighteBorder plugin;
    private final File statsFile;
    private FileConfiguration statsConfig;

    /**
     * Once a player is loaded, the cache is what counts: getStats never rereads the file for a
     * cached player.
     */
    private final Map<UUID, PlayerStats> cache = new HashMap<>();

    public StatsManager(FighteBorder plugin) {
        this.plugin = plugin;
        this.statsFile = new File(plugin.getDataFolder(), "stats.yml");
        loadStats();
    }

    private void loadStats() {
        if (!statsFile.exists()) {
            try {
                plugin.getDataFolder().mkdirs();
                // If creating the file fails, only a message is logged and loading still runs
                // afterwards.
                statsFile.createNewFile();
            } catch (IOException e) {
                plugin.getLogger().severe("Konnte stats.yml nicht erstellen: " + e.getMessage());
            }
        }
        statsConfig = YamlConfiguration.loadConfiguration(statsFile);
    }

    public PlayerStats getStats(UUID playerId) {
        if (cache.containsKey(playerId)) return cache.get(playerId);

        String key = playerId.toString();
        // Unknown players get a fresh PlayerStats that is cached but not written until their first
        // win or loss.
        if (!statsConfig.contains(key)) {
            PlayerStats stats = new PlayerStats(playerId);
            cache.put(playerId, stats);
            return stats;
        }

        // Any field missing from the file defaults to 0.
        PlayerStats stats = new PlayerStats(
            playerId,
            statsConfig.getInt(key + ".wins", 0),
            statsConfig.getInt(key + ".losses", 0),
            statsConfig.getInt(key + ".streak", 0),
            statsConfig.getInt(key + ".bestStreak", 0)
        );
        cache.put(playerId, stats);
        return stats;
    }

    public void recordWin(UUID playerId) {
        PlayerStats stats = getStats(playerId);
        stats.addWin();
        savePlayer(playerId, stats);
    }

    public void recordLoss(UUID playerId) {
        PlayerStats stats = getStats(playerId);
        stats.addLoss();
        savePlayer(playerId, stats);
    }

    private void savePlayer(UUID playerId, PlayerStats stats) {
        String key = playerId.toString();
        statsConfig.set(key + ".wins", stats.getWins());
        statsConfig.set(key + ".losses", stats.getLosses());
        statsConfig.set(key + ".streak", stats.getStreak());
        statsConfig.set(key + ".bestStreak", stats.getBestStreak());
        try {
            // The whole file is saved on each call, so saveAll writes it once per cached player.
            statsConfig.save(statsFile);
        } catch (IOException e) {
            plugin.getLogger().warning("Fehler beim Speichern der Stats: " + e.getMessage());
        }
    }

    public void saveAll() {
        cache.forEach(this::savePlayer);
    }
}
