/*
 * Checks what the plug-in keeps or restores around duels and its admin settings through the test
 * console. Item and XP backups are checked after a respawn and after a restart. Commands are
 * checked against the duel block list, and config.yml is edited on disk between /pvpreload calls.
 */
package de.evvivan;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.yaml.snakeyaml.Yaml;

/** Inventory backups, blocked commands, /pvp toggle, /pvpreload, /pvpstats and the languages of config.yml. */
class PluginTest {

    @TempDir Path root;

    @Test
    void duelDeathKeepsItemsAndGivesThemBackOnRespawn() throws Exception {
        Console console = new Console(root);
        console.run("join Alex", "join Bob 5 64 0", "give Alex DIAMOND_SWORD", "xp Alex 7", "Alex /pvp Bob", "Bob /pvpaccept", "tick 120");
        String out = console.run("hit Bob Alex 20");
        // A duel death drops no items and no XP, though Alex had a sword and level 7.
        assertTrue(out.contains("[death] Alex drops: [], exp: 0\n"), out);
        assertTrue(out.contains("[Bob] title: VICTORY | vs Alex"), out);
        // After the respawn and two ticks, items, level, full health and food come back, effects
        // are cleared, and the respawn spot is checked too.
        assertTrue(console.run("respawn Alex", "tick 2", "inv Alex").contains(
                "inventory: [DIAMOND_SWORD x1], armor: [], offhand: null, level: 7, health: 20.0, food: 20, effects: [], at world 5.0 64.0 0.0"));
    }

    @Test
    void backupSurvivesARestartAndComesBackOnJoin() throws Exception {
        Console console = new Console(root);
        // The server stops while Alex is dead and before he respawns, so only the saved backup
        // remains.
        console.run("join Alex", "join Bob 5 64 0", "give Alex DIAMOND_SWORD", "xp Alex 7", "Alex /pvp Bob", "Bob /pvpaccept", "tick 120", "hit Bob Alex 20", "stop");
        console = new Console(root);
        // A new console on the same folder restores the backup when Alex joins.
        assertTrue(console.run("join Alex", "tick 2", "inv Alex").contains("inventory: [DIAMOND_SWORD x1], armor: [], offhand: null, level: 7"));
    }

    @Test
    void onlyOwnCommandsRunInADuel() throws Exception {
        Console console = new Console(root);
        console.run(Console.DUEL);
        // In a duel, other commands are cancelled with a message, while the plug-in's own commands
        // pass.
        assertTrue(console.run("Alex /spawn").contains("[Alex] [⚔ FighteBorder] Commands are blocked during a duel."));
        assertTrue(console.run("Alex /pvpstats").contains("Duel stats of Alex"));
        // Carl is in no duel, so /spawn is not blocked and reaches the server, which does not know
        // it.
        assertTrue(console.run("join Carl", "Carl /spawn").contains("[Carl] Unknown command."));
    }

    @Test
    void toggleNeedsAdminAndSwitchesPvpOutsideDuels() throws Exception {
        Console console = new Console(root);
        console.run("join Alex", "join Bob");
        assertTrue(console.run("Alex /pvp toggle").contains("You do not have permission."));
        // Only an op may toggle, and the switch is saved to config.yml.
        assertTrue(console.run("op Alex", "Alex /pvp toggle").contains("PvP is now disabled."));
        assertTrue(console.run("hit Alex Bob").contains("[hit] Alex -> Bob: cancelled"));
        assertTrue(Files.readString(root.resolve("plugins/FighteBorder/config.yml")).contains("enabled: false"));
        assertTrue(console.run("Alex /pvp toggle").contains("PvP is now enabled."));
        assertTrue(console.run("hit Alex Bob").contains("[hit] Alex -> Bob: health 16.0"));
        // A protected Bob cannot be hit even with PvP on.
        assertTrue(console.run("protect Bob", "hit Alex Bob").contains("[hit] Alex -> Bob: cancelled"));
    }

    @Test
    void reloadSwitchesLanguageAndWritesMissingKeysBack() throws Exception {
        Console console = new Console(root);
        console.run("join Alex");
        assertTrue(console.run("Alex /pvpreload").contains("[Alex] [⚔ FighteBorder] You do not have permission."));
        Path config = root.resolve("plugins/FighteBorder/config.yml");
        // Switches the language to German and deletes border-radius from the file before the
        // reload.
        Files.writeString(config, Files.readString(config).replace("language: en", "language: de").replace("  border-radius: 50\n", ""));
        assertTrue(console.run("/pvpreload").contains("[console] [⚔ FighteBorder] Konfiguration neu geladen."));
        assertTrue(console.run("Alex /pvp Nobody").contains("Spieler Nobody nicht gefunden."));
        // The reload writes the missing key back with its default of 50.
        assertTrue(Files.readString(config).contains("border-radius: 50"));
        // An unknown language code makes the reload warn and use English.
        Files.writeString(config, Files.readString(config).replace("language: de", "language: xx"));
        String out = console.run("/pvpreload");
        assertTrue(out.contains("Unknown language 'xx' - falling back to 'en'") && out.contains("Config reloaded."), out);
    }

    @Test
    void statsNeedAPlayer() throws Exception {
        Console console = new Console(root);
        assertTrue(console.run("/pvpstats").contains("[console] [⚔ FighteBorder] Usage: /pvpstats <player>"));
        assertTrue(console.run("/pvpstats Nobody").contains("Player Nobody not found."));
    }

    @Test
    @SuppressWarnings("unchecked")
    void everyLanguageHasTheKeysOfEnglish() throws Exception {
        Map<String, Object> config;
        try (InputStream in = getClass().getClassLoader().getResourceAsStream("config.yml")) {
            config = new Yaml().load(in);
        }
        for (String lang : new String[] {"de", "fr", "es", "pt", "zh", "ru", "ar", "ja", "ko"}) {
            Map<String, Object> section = (Map<String, Object>) config.get("messages_" + lang);
            // Each listed language section must have exactly the keys of messages_en; a missing
            // section fails on the null section.
            assertEquals(((Map<String, Object>) config.get("messages_en")).keySet(), section.keySet(), lang);
        }
    }
}
