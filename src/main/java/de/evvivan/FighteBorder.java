package de.evvivan;

import de.evvivan.commands.PvPAcceptCommand;
import de.evvivan.commands.PvPCommand;
import de.evvivan.commands.PvPDeclineCommand;
import de.evvivan.commands.PvPReloadCommand;
import de.evvivan.commands.PvPStatsCommand;
import de.evvivan.listeners.CombatListener;
import de.evvivan.listeners.DuelRestrictionListener;
import de.evvivan.listeners.PlayerListener;
import de.evvivan.managers.DuelManager;
import de.evvivan.managers.InventoryManager;
import de.evvivan.managers.StatsManager;

import java.util.Set;

import org.bukkit.plugin.java.JavaPlugin;

/**
 * Main plugin class: builds the managers, registers commands and listeners, and holds the active
 * language section key used by every message lookup.
 */
public class FighteBorder extends JavaPlugin {

    private static FighteBorder instance;
    private DuelManager duelManager;
    private StatsManager statsManager;
    private InventoryManager inventoryManager;

    // Aktive Sprache - wird aus config geladen
    private String langKey;

    /** Alle erlaubten Sprachkürzel */
    private static final Set<String> SUPPORTED_LANGUAGES = Set.of(
        "en", "de", "fr", "es", "pt", "zh", "ru", "ar", "ja", "ko"
    );

    @Override
    public void onEnable() {
        instance = this;
        saveDefaultConfig(); // legt config.yml an, falls nicht vorhanden
        // Neue/fehlende Keys in config.yml ergänzen ohne bestehende Werte zu überschreiben
        mergeConfigDefaults();
        // Must run before anything calls msg() or getPrefix(), which prefix their keys with
        // langKey. The startup log below also needs langKey to be non-null.
        reloadLanguage();    // lädt langKey aus config

        statsManager     = new StatsManager(this);
        inventoryManager = new InventoryManager(this);
        duelManager      = new DuelManager(this);

        getCommand("pvp").setExecutor(new PvPCommand(this));
        getCommand("pvpaccept").setExecutor(new PvPAcceptCommand(this));
        getCommand("pvpdecline").setExecutor(new PvPDeclineCommand(this));
        getCommand("pvpstats").setExecutor(new PvPStatsCommand(this));
        getCommand("pvpreload").setExecutor(new PvPReloadCommand(this));

        getServer().getPluginManager().registerEvents(new CombatListener(this), this);
        getServer().getPluginManager().registerEvents(new PlayerListener(this), this);
        getServer().getPluginManager().registerEvents(new DuelRestrictionListener(this), this);

        getLogger().info("FighteBorder loaded! Language: " + langKey.replace("messages_", "").toUpperCase());
    }

    @Override
    public void onDisable() {
        // The managers are still null if onEnable stopped before creating them, so each is
        // checked.
        if (duelManager != null) duelManager.endAllDuels();
        if (statsManager != null) statsManager.saveAll();
        getLogger().info("FighteBorder disabled.");
    }

    /** Lädt den Sprach-Key aus der config neu. */
    public void reloadLanguage() {
        // The value is lowercased, so "DE" selects German. Any code outside SUPPORTED_LANGUAGES
        // falls back to "en".
        String lang = getConfig().getString("language", "en").toLowerCase();
        if (!SUPPORTED_LANGUAGES.contains(lang)) {
            getLogger().warning("Unknown language '" + lang + "' - falling back to 'en'. Supported: " + SUPPORTED_LANGUAGES);
            lang = "en";
        }
        // For example, "de" becomes "messages_de", the config section that holds that language's
        // texts.
        langKey = "messages_" + lang;
    }

    /**
     * Lädt config.yml vom Dateisystem neu.
     * Fehlende Keys aus der JAR-Defaults werden ergänzt, bestehende Werte bleiben erhalten.
     */
    public void reloadPluginConfig() {
        reloadConfig();
        // Defaults are merged again after reading from disk, so keys missing from the edited file
        // are written back before the language is re-read.
        mergeConfigDefaults();
        reloadLanguage();
    }

    /**
     * Merges missing defaults from the embedded JAR config into config.yml on disk.
     * Called on startup and after reload so new keys are always present.
     */
    private void mergeConfigDefaults() {
        getConfig().options().copyDefaults(true);
        saveConfig();
    }

    public static FighteBorder getInstance()         { return instance; }
    public DuelManager         getDuelManager()       { return duelManager; }
    public StatsManager        getStatsManager()      { return statsManager; }
    public InventoryManager    getInventoryManager()  { return inventoryManager; }

    public String getPrefix() {
        return colorize(getConfig().getString(langKey + ".prefix", "&8[&6\u2694 FighteBorder&8] &r"));
    }

    /**
     * Holt eine Nachricht aus dem aktiven Sprachbereich der config.yml,
     * ersetzt Platzhalter paarweise und wandelt &-Farbcodes um.
     */
    public String msg(String key, String... replacements) {
        // The lookup order is the active language, then messages_en, then a visible "&cMissing:
        // <key>" text, so raw is never null.
        String raw = getConfig().getString(langKey + "." + key);
        if (raw == null) {
            // Fallback auf EN
            raw = getConfig().getString("messages_en." + key, "&cMissing: " + key);
        }
        // Replacements come in (placeholder, value) pairs, and an odd trailing element is ignored.
        // For example, msg("player-not-found", "%player%", "Alex") turns %player% into Alex.
        for (int i = 0; i + 1 < replacements.length; i += 2) {
            raw = raw.replace(replacements[i], replacements[i + 1]);
        }
        return colorize(raw);
    }

    public static String colorize(String text) {
        // Every '&' becomes '§', not only those followed by a color code character.
        return text.replace("&", "§");
    }
}
