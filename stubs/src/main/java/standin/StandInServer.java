// Stand-in for a Minecraft server, the host of the plug-in: it loads the plug-in jar and, for each
// console line that README.md lists, does what the server would do. Time runs in simulated ticks.
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.logging.Level;
import java.util.stream.Collectors;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;
import org.bukkit.entity.Projectile;
import org.bukkit.event.Event;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerRespawnEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

@SuppressWarnings("unchecked")
public class StandInServer {

    private final Server server;
    private final CommandSender console;
    private final Set<Player> protectedPlayers = new HashSet<>();
    private JavaPlugin plugin;

    public StandInServer(PrintStream out) {
        server = new Server(out);
        Bukkit.setServer(server);
        console = new CommandSender() {
            @Override public void sendMessage(String message) { server.print("[console] " + message); }
            @Override public boolean hasPermission(String name) { return true; }
        };
    }

    /** java -jar bukkit-standin.jar PLUGIN.jar: the server folder is the working directory. */
    public static void main(String[] args) throws Exception {
        StandInServer host = new StandInServer(System.out);
        host.enable(new URLClassLoader(new URL[] {new File(args[0]).toURI().toURL()}, StandInServer.class.getClassLoader()), new File("plugins"));
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while ((line = in.readLine()) != null) {
            if (!host.run(line)) return;
        }
        host.run("stop");
    }

    /** Loads the plug-in that plugin.yml names, with its commands and default permissions, and enables it. */
    public void enable(ClassLoader loader, File pluginsFolder) throws Exception {
        Map<String, Object> description;
        try (InputStream in = loader.getResourceAsStream("plugin.yml")) {
            description = new Yaml().load(in);
        }
        String name = (String) description.get("name");
        ((Map<String, Map<String, Object>>) description.getOrDefault("permissions", Map.of())).forEach((permission, entry) -> {
            // Only a default of true is granted to everyone; Bukkit also gives a "not op"
            // permission to every player who is not an op.
            if (Boolean.TRUE.equals(entry.get("default"))) server.grantToAll(permission);
        });
        plugin = (JavaPlugin) loader.loadClass((String) description.get("main")).getDeclaredConstructor().newInstance();
        plugin.init(server, name, new File(pluginsFolder, name), loader, ((Map<String, Object>) description.getOrDefault("commands", Map.of())).keySet());
        server.getLogger().info("Enabling " + name + " v" + description.get("version"));
        // An exception from onEnable propagates out of enable here, while Bukkit logs it and
        // disables the plug-in.
        plugin.onEnable();
    }

    /** Runs one console line; false once the server has stopped. */
    public boolean run(String line) {
        String[] words = line.trim().split("\\s+");
        try {
            switch (words[0]) {
                case "" -> { }
                case "join" -> join(words);
                case "op" -> player(words[1]).setOp(true);
                case "quit" -> server.quit(player(words[1]));
                case "tp" -> player(words[1]).teleport(location(words, 2, player(words[1]).getWorld()));
                case "hit", "shoot" -> hit(player(words[1]), player(words[2]), words.length > 3 ? Double.parseDouble(words[3]) : 4, words[0].equals("shoot"));
                case "protect" -> protectedPlayers.add(player(words[1]));
                case "respawn" -> respawn(player(words[1]));
                case "give" -> player(words[1]).getInventory().addItem(new ItemStack(words[2].toUpperCase(), words.length > 3 ? Integer.parseInt(words[3]) : 1));
                case "xp" -> player(words[1]).setLevel(Integer.parseInt(words[2]));
                case "inv" -> inventory(player(words[1]));
                case "tab" -> tab(player(words[1]), line.substring(line.indexOf('/') + 1));
                case "tick" -> tick(words.length > 1 ? Integer.parseInt(words[1]) : 1);
                case "wait" -> Thread.sleep((long) (Double.parseDouble(words[1]) * 1000));
                case "stop" -> {
                    plugin.onDisable();
                    server.getLogger().info("Server stopped");
                    return false;
                }
                default -> {
                    if (words[0].startsWith("/")) command(console, null, line.trim().substring(1));
                    else if (words.length > 1 && words[1].startsWith("/")) command(player(words[0]), player(words[0]), line.trim().substring(words[0].length()).trim().substring(1));
                    else server.print("Unknown console line: " + line);
                }
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        } catch (RuntimeException e) {
            server.getLogger().log(Level.SEVERE, "Error on console line: " + line, e);
        }
        return true;
    }

    private Player player(String name) {
        return Objects.requireNonNull(server.getPlayerExact(name), () -> "No player online named " + name);
    }

    /** X Y Z [WORLD] from words[from], in the given world when none is named. */
    private Location location(String[] words, int from, World world) {
        return new Location(words.length > from + 3 ? server.getWorld(words[from + 3]) : world,
                Double.parseDouble(words[from]), Double.parseDouble(words[from + 1]), Double.parseDouble(words[from + 2]));
    }

    private void call(Event event) { server.getPluginManager().callEvent(event); }

    private void join(String[] words) {
        World world = server.getWorld("world");
        Player player = server.join(words[1], words.length > 4 ? location(words, 2, world) : new Location(world, 0, 64, 0));
        server.print(player.getName() + " joined the game");
        call(new PlayerJoinEvent(player));
    }

    /** A player's command: PlayerCommandPreprocessEvent first, then the command's executor. */
    private void command(CommandSender sender, Player player, String text) {
        if (player != null) {
            PlayerCommandPreprocessEvent event = new PlayerCommandPreprocessEvent(player, "/" + text);
            call(event);
            if (event.isCancelled()) return;
        }
        String[] parts = text.trim().split("\\s+");
        PluginCommand command = plugin.getCommand(parts[0]);
        if (command == null || command.getExecutor() == null) {
            sender.sendMessage("Unknown command. Type \"/help\" for help.");
            return;
        }
        // The boolean result is ignored and the command's permission is not checked here; Bukkit
        // sends the usage from plugin.yml when onCommand returns false.
        command.getExecutor().onCommand(sender, command, parts[0], Arrays.copyOfRange(parts, 1, parts.length));
    }

    private void tab(Player player, String text) {
        String[] parts = text.split(" ", -1);
        PluginCommand command = plugin.getCommand(parts[0]);
        // Without a TabCompleter executor the list is empty here; Bukkit falls back to the names
        // of online players.
        List<String> completions = command != null && command.getExecutor() instanceof TabCompleter completer
                ? completer.onTabComplete(player, command, parts[0], Arrays.copyOfRange(parts, 1, parts.length)) : List.of();
        server.print("[" + player.getName() + "] tab: " + String.join(", ", completions));
    }

    /**
     * A hit, or an arrow the attacker shot, that is not cancelled costs health; at 0 health the victim
     * dies and loses what the death event leaves. A protected player's hits arrive cancelled.
     */
    private void hit(Player attacker, Player victim, double damage, boolean arrow) {
        if (victim.isDead()) return;
        EntityDamageByEntityEvent event = new EntityDamageByEntityEvent(arrow ? (Projectile) () -> attacker : attacker, victim, damage);
        event.setCancelled(protectedPlayers.contains(victim));
        call(event);
        if (event.isCancelled()) {
            server.print("[hit] " + attacker.getName() + " -> " + victim.getName() + ": cancelled");
            return;
        }
        // The full damage is taken; a real server reduces it by armor first.
        victim.setHealth(Math.max(0, victim.getHealth() - damage));
        server.print("[hit] " + attacker.getName() + " -> " + victim.getName() + ": health " + victim.getHealth());
        if (!victim.isDead()) return;
        List<ItemStack> drops = Arrays.stream(victim.getInventory().getContents()).filter(Objects::nonNull).collect(Collectors.toCollection(ArrayList::new));
        PlayerDeathEvent death = new PlayerDeathEvent(victim, drops, Math.min(victim.getLevel() * 7, 100), victim.getName() + " was slain by " + attacker.getName());
        call(death);
        server.print("[death] " + victim.getName() + " drops: " + death.getDrops() + ", exp: " + death.getDroppedExp()
                + (death.getDeathMessage() != null ? ", message: " + death.getDeathMessage() : ""));
        victim.getInventory().clear();
        victim.setLevel(0);
        victim.setExp(0);
        victim.setTotalExperience(0);
    }

    private void respawn(Player player) {
        if (!player.isDead()) {
            server.print(player.getName() + " is not dead");
            return;
        }
        // The respawn point is fixed at 0, 64, 0 in "world" here, rather than a bed or the world's
        // spawn.
        PlayerRespawnEvent event = new PlayerRespawnEvent(player, new Location(server.getWorld("world"), 0, 64, 0));
        call(event);
        player.teleport(event.getRespawnLocation());
        player.setHealth(20);
        player.setFoodLevel(20);
        server.print("[" + player.getName() + "] respawned at " + player.getLocation());
    }

    private void inventory(Player player) {
        server.print("[" + player.getName() + "] inventory: " + Arrays.stream(player.getInventory().getContents()).limit(36).filter(Objects::nonNull).toList()
                + ", armor: " + Arrays.stream(player.getInventory().getArmorContents()).filter(Objects::nonNull).toList()
                + ", offhand: " + player.getInventory().getItemInOffHand() + ", level: " + player.getLevel()
                + ", health: " + player.getHealth() + ", food: " + player.getFoodLevel()
                + ", effects: " + player.getActivePotionEffects() + ", at " + player.getLocation());
    }

    /** N ticks; after each, one line per world with the particles spawned in it. */
    private void tick(int count) {
        for (int i = 0; i < count; i++) {
            server.getScheduler().tick();
            for (World world : server.getWorlds()) {
                String particles = world.drainParticles();
                if (particles != null) server.print("[" + world.getName() + "] particles: " + particles);
            }
        }
    }
}
