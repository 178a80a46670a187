/*
 * Keeps per-player backups of inventory, armor, off-hand item, experience, vitals and a respawn
 * location in UUID-keyed maps, and mirrors them into pending-restores.yml so they can be handed
 * back after a server restart. saveOnDeath creates the backup and writes it to disk.
 * saveVitalsOnDuelStart and saveRespawnLocation add to the same per-player state, and the respawn
 * location is written to disk only while an inventory backup exists. restoreInventory or
 * clearSaved later remove every map entry and the file entry for that player, and restoreInventory
 * applies the values one tick later. The constructor reads the file back into the maps before any
 * other call.
 */
package de.evvivan.managers;

import de.evvivan.FighteBorder;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.attribute.Attribute;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.scheduler.BukkitRunnable;

public class InventoryManager {

    private final FighteBorder plugin;
    /**
     * A key in this map is what marks a pending backup: hasSaved, restoreInventory and the load
     * count in loadFromDisk all test this map alone.
     */
    private final Map<UUID, ItemStack[]> savedInventory = new HashMap<>();
    private final Map<UUID, ItemStack[]> savedArmor     = new HashMap<>();
    private final Map<UUID, ItemStack>   savedOffhand   = new HashMap<>();
    private final Map<UUID, Integer>     savedLevel     = new HashMap<>();
    private final Map<UUID, Float>       savedExp       = new HashMap<>();
    private final Map<UUID, Integer>     savedTotalExp  = new HashMap<>();
    /** HP, Hunger, Sättigung und Erschöpfung – gespeichert beim Duel-Start. */
    private final Map<UUID, Double>      savedHealth    = new HashMap<>();
    private final Map<UUID, Integer>     savedFood      = new HashMap<>();
    private final Map<UUID, Float>       savedSaturation = new HashMap<>();
    private final Map<UUID, Float>       savedExhaustion = new HashMap<>();
    /** Gespeicherter Respawn-Ort; wird zusammen mit einer Inventar-Sicherung auf die Festplatte geschrieben. */
    private final Map<UUID, Location>    savedRespawnLocation = new HashMap<>();

    /**
     * Fixed at pending-restores.yml in the plugin data folder; restoreConfig is its in-memory
     * image, and each change to it is followed by a full save of the file.
     */
    private final File restoreFile;
    private FileConfiguration restoreConfig;

    public InventoryManager(FighteBorder plugin) {
        this.plugin = plugin;
        this.restoreFile = new File(plugin.getDataFolder(), "pending-restores.yml");
        // Runs after restoreFile is set, because loading needs that path, and it fills the maps
        // that the other methods read.
        loadFromDisk();
    }

    // ----------------------------------------------------------------
    // Speichern
    // ----------------------------------------------------------------

    /**
     * Sichert das vollstaendige Inventar eines Spielers samt XP.
     * Backup liegt im RAM UND auf der Festplatte (ueberlebt Server-Stops).
     */
    public void saveOnDeath(Player player) {
        UUID uid = player.getUniqueId();
        ItemStack[] inv  = player.getInventory().getContents();
        ItemStack[] arm  = player.getInventory().getArmorContents();
        ItemStack   off  = player.getInventory().getItemInOffHand();

        // Each non-null stack is cloned so the backup holds its own ItemStack objects; empty slots
        // stay null, keeping slot positions aligned with the live inventory.
        ItemStack[] invClone = new ItemStack[inv.length];
        ItemStack[] armClone = new ItemStack[arm.length];
        for (int i = 0; i < inv.length; i++) invClone[i] = inv[i] != null ? inv[i].clone() : null;
        for (int i = 0; i < arm.length; i++) armClone[i] = arm[i] != null ? arm[i].clone() : null;

        savedInventory.put(uid, invClone);
        savedArmor.put(uid, armClone);
        savedOffhand.put(uid, off != null ? off.clone() : null);
        savedLevel.put(uid, player.getLevel());
        savedExp.put(uid, player.getExp());
        savedTotalExp.put(uid, player.getTotalExperience());

        // Writes the player's whole entry to disk, including any vitals or respawn location
        // already held in the maps.
        persist(uid);
    }

    /**
     * Speichert HP, Hunger, Sättigung und Erschöpfung eines Duel-Spielers im RAM.
     * Wird beim Duel-Start aufgerufen, damit diese Werte beim Rückgeben wiederhergestellt werden.
     */
    public void saveVitalsOnDuelStart(Player player) {
        UUID uid = player.getUniqueId();
        // Only memory is updated here; these values reach the file the next time persist runs for
        // this player, for example from a later saveOnDeath.
        savedHealth.put(uid, player.getHealth());
        savedFood.put(uid, player.getFoodLevel());
        savedSaturation.put(uid, player.getSaturation());
        savedExhaustion.put(uid, player.getExhaustion());
    }

    /**
     * Merkt sich den Respawn-Ort eines Spielers. Liegt bereits eine Inventar-Sicherung vor,
     * landet er auch auf der Festplatte und ueberlebt so Server-Stops.
     */
    public void saveRespawnLocation(UUID playerId, Location location) {
        // A null location is ignored, leaving any earlier saved location in place.
        if (location == null) return;
        savedRespawnLocation.put(playerId, location.clone());
        // Without an inventory backup the location stays in memory only and does not survive a
        // server stop.
        if (savedInventory.containsKey(playerId)) persist(playerId);
    }

    /** Gibt einmalig den gespeicherten Respawn-Ort zurueck und entfernt ihn danach. */
    public Location consumeRespawnLocation(UUID playerId) {
        // Returns null when nothing is stored, including on a second call after a successful one.
        return savedRespawnLocation.remove(playerId);
    }

    /**
     * Stellt das Inventar des Spielers wieder her – immer ein Tick verzögert.
     */
    public void restoreInventory(Player player) {
        UUID uid = player.getUniqueId();
        // With no inventory backup nothing happens, even if vitals or a respawn location are
        // stored; those entries are left as they are.
        if (!savedInventory.containsKey(uid)) return;

        // All values are taken out of the maps and the disk entry is dropped right away, before
        // the delayed task runs, so the captured locals are the only remaining copy and a repeated
        // call finds nothing.
        ItemStack[] inv = savedInventory.remove(uid);
        ItemStack[] arm = savedArmor.remove(uid);
        ItemStack   off = savedOffhand.remove(uid);
        Integer lvl   = savedLevel.remove(uid);
        Float   exp   = savedExp.remove(uid);
        Integer total = savedTotalExp.remove(uid);
        Double hp  = savedHealth.remove(uid);
        Integer fd  = savedFood.remove(uid);
        Float  sat  = savedSaturation.remove(uid);
        Float  exh  = savedExhaustion.remove(uid);
        savedRespawnLocation.remove(uid);
        removeFromDisk(uid);

        new BukkitRunnable() {
            @Override public void run() {
                // If the player has left within that tick, nothing is applied.
                if (!player.isOnline()) return;
                // Clearing first means that when the saved inventory or armor array is null, those
                // slots end up empty rather than keeping the current items; a null off-hand leaves
                // the off-hand as clear left it.
                player.getInventory().clear();
                if (inv != null) player.getInventory().setContents(inv);
                if (arm != null) player.getInventory().setArmorContents(arm);
                if (off != null) player.getInventory().setItemInOffHand(off);
                if (lvl != null)   player.setLevel(lvl);
                if (exp != null)   player.setExp(exp);
                if (total != null) player.setTotalExperience(total);

                // HP / Hunger / Sättigung wiederherstellen (HP begrenzt auf 1..max)
                if (hp != null && player.getAttribute(Attribute.GENERIC_MAX_HEALTH) != null) {
                    double maxHp = player.getAttribute(Attribute.GENERIC_MAX_HEALTH).getValue();
                    // Example: saved 25.0 with a maximum of 20.0 gives 20.0; saved 0.0 gives 1.0,
                    // so a restore never sets health to zero.
                    player.setHealth(Math.max(1, Math.min(hp, maxHp)));
                }
                if (fd  != null) player.setFoodLevel(fd);
                if (sat != null) player.setSaturation(sat);
                if (exh != null) player.setExhaustion(exh);

                player.updateInventory();
            }
        }.runTaskLater(plugin, 1L);
    }

    /** Löscht gespeicherte Daten ohne Wiederherstellung. */
    public void clearSaved(UUID playerId) {
        // Same removals as restoreInventory, but nothing is applied to the player, and it runs
        // even when no inventory backup exists.
        savedInventory.remove(playerId);
        savedArmor.remove(playerId);
        savedOffhand.remove(playerId);
        savedLevel.remove(playerId);
        savedExp.remove(playerId);
        savedTotalExp.remove(playerId);
        savedHealth.remove(playerId);
        savedFood.remove(playerId);
        savedSaturation.remove(playerId);
        savedExhaustion.remove(playerId);
        savedRespawnLocation.remove(playerId);
        removeFromDisk(playerId);
    }

    public boolean hasSaved(UUID playerId) {
        return savedInventory.containsKey(playerId);
    }

    // ----------------------------------------------------------------
    // Persistenz (überlebt Server-Stop)
    // ----------------------------------------------------------------

    private void persist(UUID uid) {
        String base = uid.toString();
        // Clearing the key first means fields no longer present in the maps do not survive from an
        // earlier write.
        restoreConfig.set(base, null); // alten Eintrag entfernen
        ConfigurationSection sec = restoreConfig.createSection(base);

        if (savedInventory.containsKey(uid)) writeArray(sec, "inventory", savedInventory.get(uid));
        if (savedArmor.containsKey(uid))     writeArray(sec, "armor",     savedArmor.get(uid));
        // A null off-hand item is omitted, so loadFromDisk leaves the map without an entry for it.
        if (savedOffhand.get(uid) != null)   sec.set("offhand", savedOffhand.get(uid));
        if (savedLevel.containsKey(uid))     sec.set("level",   savedLevel.get(uid));
        // Float values are widened to double for the YAML file and narrowed back to float in
        // loadFromDisk.
        if (savedExp.containsKey(uid))       sec.set("exp",     (double) savedExp.get(uid));
        if (savedTotalExp.containsKey(uid))  sec.set("totalExp", savedTotalExp.get(uid));
        if (savedHealth.containsKey(uid))    sec.set("health",   savedHealth.get(uid));
        if (savedFood.containsKey(uid))      sec.set("food",     savedFood.get(uid));
        if (savedSaturation.containsKey(uid)) sec.set("saturation", (double) savedSaturation.get(uid));
        if (savedExhaustion.containsKey(uid)) sec.set("exhaustion", (double) savedExhaustion.get(uid));
        if (savedRespawnLocation.containsKey(uid)) sec.set("respawn", savedRespawnLocation.get(uid));

        saveFile();
    }

    private void removeFromDisk(UUID uid) {
        // Skipping the save when the key is absent avoids rewriting the file for players with no
        // disk entry.
        if (!restoreConfig.contains(uid.toString())) return;
        restoreConfig.set(uid.toString(), null);
        saveFile();
    }

    private void saveFile() {
        try {
            restoreConfig.save(restoreFile);
        } catch (IOException e) {
            // On failure only a log line is written; the in-memory maps keep the backup either
            // way.
            plugin.getLogger().severe("Konnte pending-restores.yml nicht speichern: " + e.getMessage());
        }
    }

    private void loadFromDisk() {
        // The data folder is created up front so later saves of the file have a directory to write
        // into.
        if (!plugin.getDataFolder().exists()) plugin.getDataFolder().mkdirs();
        if (!restoreFile.exists()) {
            restoreConfig = new YamlConfiguration();
            return;
        }
        restoreConfig = YamlConfiguration.loadConfiguration(restoreFile);

        int loaded = 0;
        for (String key : restoreConfig.getKeys(false)) {
            UUID uid;
            try {
                uid = UUID.fromString(key);
            } catch (IllegalArgumentException e) {
                continue;
            }
            ConfigurationSection sec = restoreConfig.getConfigurationSection(key);
            if (sec == null) continue;

            ItemStack[] inv = readArray(sec, "inventory");
            if (inv != null) savedInventory.put(uid, inv);
            ItemStack[] arm = readArray(sec, "armor");
            if (arm != null) savedArmor.put(uid, arm);
            if (sec.contains("offhand"))   savedOffhand.put(uid, sec.getItemStack("offhand"));
            if (sec.contains("level"))     savedLevel.put(uid, sec.getInt("level"));
            if (sec.contains("exp"))       savedExp.put(uid, (float) sec.getDouble("exp"));
            if (sec.contains("totalExp"))  savedTotalExp.put(uid, sec.getInt("totalExp"));
            if (sec.contains("health"))    savedHealth.put(uid, sec.getDouble("health"));
            if (sec.contains("food"))      savedFood.put(uid, sec.getInt("food"));
            if (sec.contains("saturation")) savedSaturation.put(uid, (float) sec.getDouble("saturation"));
            if (sec.contains("exhaustion")) savedExhaustion.put(uid, (float) sec.getDouble("exhaustion"));
            if (sec.contains("respawn"))   {
                Location loc = sec.getLocation("respawn");
                if (loc != null) savedRespawnLocation.put(uid, loc);
            }
            // Only entries with an inventory backup are counted, matching hasSaved; entries
            // holding just vitals or a location still load into the maps.
            if (savedInventory.containsKey(uid)) loaded++;
        }

        if (loaded > 0) {
            plugin.getLogger().info("Wiederhergestellte offene Inventar-Sicherungen: " + loaded
                + " (werden beim naechsten Respawn/Join zurueckgegeben).");
        }
    }

    /**
     * Stores the array sparsely: its length under size and each non-null element under its index
     * as a string key. Example: a 41-slot array with stacks in slots 0 and 5 writes size 41 and
     * the item keys 0 and 5.
     */
    private void writeArray(ConfigurationSection parent, String name, ItemStack[] array) {
        if (array == null) return;
        ConfigurationSection sec = parent.createSection(name);
        sec.set("size", array.length);
        ConfigurationSection items = sec.createSection("items");
        for (int i = 0; i < array.length; i++) {
            if (array[i] != null) items.set(String.valueOf(i), array[i]);
        }
    }

    private ItemStack[] readArray(ConfigurationSection parent, String name) {
        ConfigurationSection sec = parent.getConfigurationSection(name);
        if (sec == null) return null;
        // A missing size gives a zero-length array, so every item is then dropped by the range
        // check below.
        int size = sec.getInt("size", 0);
        ItemStack[] array = new ItemStack[size];
        ConfigurationSection items = sec.getConfigurationSection("items");
        if (items != null) {
            for (String idx : items.getKeys(false)) {
                try {
                    int i = Integer.parseInt(idx);
                    // Indexes outside 0 to size-1 and non-numeric keys are ignored; slots without
                    // an entry stay null.
                    if (i < 0 || i >= size) continue;
                    array[i] = items.getItemStack(idx);
                } catch (NumberFormatException ignored) {}
            }
        }
        return array;
    }
}
