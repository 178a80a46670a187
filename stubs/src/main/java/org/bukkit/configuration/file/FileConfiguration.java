// Stand-in for the Bukkit API of a Minecraft server: only what the plug-in calls.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;

import org.bukkit.configuration.ConfigurationSection;

/** A configuration kept in a file; a path missing here falls back to the defaults. */
@SuppressWarnings("unchecked")
public abstract class FileConfiguration extends ConfigurationSection {

    private FileConfiguration defaults;
    private final Options options = new Options();

    protected FileConfiguration() { super(new LinkedHashMap<>()); }

    public void setDefaults(FileConfiguration defaults) { this.defaults = defaults; }

    @Override
    public Object get(String path) {
        Object value = super.get(path);
        return value == null && defaults != null ? defaults.get(path) : value;
    }

    public Options options() { return options; }

    /** With copyDefaults, the keys that only the defaults hold are written too. */
    public void save(File file) throws IOException {
        Map<String, Object> values = options.copyDefaults && defaults != null ? merge(defaults.map, map) : map;
        if (file.getParentFile() != null) file.getParentFile().mkdirs();
        Files.writeString(file.toPath(), saveToString(values), StandardCharsets.UTF_8);
    }

    protected abstract String saveToString(Map<String, Object> values);

    private static Map<String, Object> merge(Map<String, Object> defaults, Map<String, Object> values) {
        Map<String, Object> result = new LinkedHashMap<>(defaults);
        values.forEach((key, value) -> result.merge(key, value, (def, own) -> def instanceof Map && own instanceof Map
                ? merge((Map<String, Object>) def, (Map<String, Object>) own) : own));
        return result;
    }

    public static class Options {

        private boolean copyDefaults;

        public Options copyDefaults(boolean value) {
            copyDefaults = value;
            return this;
        }
    }
}
