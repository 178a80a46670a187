// Stand-in for the Bukkit API of a Minecraft server: only what the plug-in calls.
package org.bukkit.configuration;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import org.bukkit.Location;
import org.bukkit.inventory.ItemStack;

/** A view of one map of a YAML tree; a path walks nested maps, split at each '.'. */
@SuppressWarnings("unchecked")
public class ConfigurationSection {

    protected final Map<String, Object> map;

    public ConfigurationSection(Map<String, Object> map) { this.map = map; }

    public Object get(String path) {
        int dot = path.indexOf('.');
        if (dot < 0) return map.get(path);
        Object child = map.get(path.substring(0, dot));
        return child instanceof Map ? new ConfigurationSection((Map<String, Object>) child).get(path.substring(dot + 1)) : null;
    }

    /** A null value removes the path. */
    public void set(String path, Object value) {
        int dot = path.indexOf('.');
        if (dot < 0) {
            if (value == null) map.remove(path); else map.put(path, value);
            return;
        }
        String key = path.substring(0, dot);
        if (!(map.get(key) instanceof Map)) {
            if (value == null) return;
            map.put(key, new LinkedHashMap<String, Object>());
        }
        new ConfigurationSection((Map<String, Object>) map.get(key)).set(path.substring(dot + 1), value);
    }

    public boolean contains(String path) { return get(path) != null; }

    /** Only the keys of this section itself; deep listing is not used by the plug-in. */
    public Set<String> getKeys(boolean deep) { return new LinkedHashSet<>(map.keySet()); }

    public ConfigurationSection getConfigurationSection(String path) {
        // A path found only in the defaults gives a section over the defaults' own map, so writes
        // through it change the defaults, and the section never falls back to defaults; Bukkit
        // makes a new own section and lets sections read the root's defaults.
        return get(path) instanceof Map<?, ?> child ? new ConfigurationSection((Map<String, Object>) child) : null;
    }

    public ConfigurationSection createSection(String path) {
        Map<String, Object> child = new LinkedHashMap<>();
        set(path, child);
        return new ConfigurationSection(child);
    }

    public String getString(String path) { return getString(path, null); }
    public String getString(String path, String def) { Object value = get(path); return value != null ? value.toString() : def; }
    public int getInt(String path) { return getInt(path, 0); }
    public int getInt(String path, int def) { return get(path) instanceof Number n ? n.intValue() : def; }
    public double getDouble(String path) { return getDouble(path, 0); }
    public double getDouble(String path, double def) { return get(path) instanceof Number n ? n.doubleValue() : def; }
    public boolean getBoolean(String path, boolean def) { return get(path) instanceof Boolean b ? b : def; }
    public ItemStack getItemStack(String path) { return get(path) instanceof ItemStack item ? item : null; }
    public Location getLocation(String path) { return get(path) instanceof Location location ? location : null; }
}
