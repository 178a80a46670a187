// Stand-in for the Bukkit API of a Minecraft server: only what the plug-in calls.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.logging.Level;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.inventory.ItemStack;
import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

/** Reads and writes YAML with SnakeYAML; a Location or ItemStack is kept as a map whose "==" names its type. */
@SuppressWarnings("unchecked")
public class YamlConfiguration extends FileConfiguration {

    private static final String TYPE = "==";

    public static YamlConfiguration loadConfiguration(File file) {
        YamlConfiguration config = new YamlConfiguration();
        if (!file.exists()) return config;
        try (Reader reader = Files.newBufferedReader(file.toPath(), StandardCharsets.UTF_8)) {
            config.load(reader);
        } catch (IOException | RuntimeException e) {
            Bukkit.getServer().getLogger().log(Level.SEVERE, "Cannot load " + file, e);
        }
        return config;
    }

    /**
     * Here a SnakeYAML parse error leaves this method as an exception, while Bukkit logs it and
     * returns an empty configuration.
     */
    public static YamlConfiguration loadConfiguration(Reader reader) {
        YamlConfiguration config = new YamlConfiguration();
        config.load(reader);
        return config;
    }

    private void load(Reader reader) {
        // A top level that is not a map is silently ignored here; Bukkit rejects it as invalid.
        if (new Yaml().load(reader) instanceof Map<?, ?> data) map.putAll((Map<String, Object>) fromYaml(data));
    }

    @Override
    protected String saveToString(Map<String, Object> values) {
        DumperOptions options = new DumperOptions();
        options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
        return new Yaml(options).dump(toYaml(values));
    }

    private static Object fromYaml(Object value) {
        if (!(value instanceof Map<?, ?> data)) return value;
        if ("org.bukkit.Location".equals(data.get(TYPE))) {
            return new Location(Bukkit.getServer().getWorld((String) data.get("world")),
                    number(data, "x"), number(data, "y"), number(data, "z"));
        }
        if ("org.bukkit.inventory.ItemStack".equals(data.get(TYPE))) {
            // A stored item without an amount fails here, while Bukkit reads it as 1.
            return new ItemStack((String) data.get("type"), (int) number(data, "amount"));
        }
        Map<String, Object> result = new LinkedHashMap<>();
        data.forEach((key, child) -> result.put(String.valueOf(key), fromYaml(child)));
        return result;
    }

    private static Object toYaml(Object value) {
        Map<String, Object> result = new LinkedHashMap<>();
        if (value instanceof Location location) {
            result.put(TYPE, "org.bukkit.Location");
            result.put("world", location.getWorld().getName());
            result.put("x", location.getX());
            result.put("y", location.getY());
            result.put("z", location.getZ());
        } else if (value instanceof ItemStack item) {
            result.put(TYPE, "org.bukkit.inventory.ItemStack");
            result.put("type", item.getType());
            result.put("amount", item.getAmount());
        } else if (value instanceof Map<?, ?> data) {
            data.forEach((key, child) -> result.put(String.valueOf(key), toYaml(child)));
        } else {
            return value;
        }
        return result;
    }

    private static double number(Map<?, ?> data, String key) { return ((Number) data.get(key)).doubleValue(); }
}
