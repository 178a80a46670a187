// Stand-in for the Bukkit API of a Minecraft server: only what the plug-in calls.
// Here a player is a plain object of the stand-in server: what it is told is printed as "[NAME] ...".
package org.bukkit.entity;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import net.md_5.bungee.api.ChatMessageType;
import net.md_5.bungee.api.chat.BaseComponent;

import org.bukkit.Location;
import org.bukkit.OfflinePlayer;
import org.bukkit.Server;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.attribute.Attribute;
import org.bukkit.attribute.AttributeInstance;
import org.bukkit.command.CommandSender;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.projectiles.ProjectileSource;

public class Player implements Entity, OfflinePlayer, CommandSender, ProjectileSource {

    private final Server server;
    private final String name;
    private final UUID id;
    private final PlayerInventory inventory = new PlayerInventory();
    private final Map<PotionEffectType, PotionEffect> effects = new LinkedHashMap<>();
    private final AttributeInstance maxHealth = new AttributeInstance(20);
    private final Spigot spigot = new Spigot();
    private Location location;
    private boolean online = true;
    private boolean op;
    private double health = 20;
    private int foodLevel = 20;
    private float saturation = 5;
    private float exhaustion;
    private int level;
    private float exp;
    private int totalExperience;

    public Player(Server server, String name, UUID id, Location location) {
        this.server = server;
        this.name = name;
        this.id = id;
        this.location = location;
    }

    @Override public UUID getUniqueId() { return id; }
    @Override public String getName() { return name; }
    public boolean isOnline() { return online; }
    public void setOnline(boolean online) { this.online = online; }
    public void setOp(boolean op) { this.op = op; }

    /** An op has every permission; the others have those that plugin.yml gives everyone. */
    @Override
    public boolean hasPermission(String permission) { return op || server.isGrantedToAll(permission); }

    @Override
    public void sendMessage(String message) { server.print("[" + name + "] " + message); }

    public void sendTitle(String title, String subtitle, int fadeIn, int stay, int fadeOut) {
        server.print("[" + name + "] title: " + title + " | " + subtitle);
    }

    /**
     * The location, volume and pitch are ignored in this stub; Bukkit plays the sound at the given
     * location.
     */
    public void playSound(Location location, Sound sound, float volume, float pitch) {
        server.print("[" + name + "] sound: " + sound);
    }

    public Spigot spigot() { return spigot; }

    public World getWorld() { return location.getWorld(); }
    public Location getLocation() { return location.clone(); }
    /**
     * Always succeeds and fires no event here; Bukkit fires PlayerTeleportEvent and returns false
     * if it is cancelled.
     */
    public boolean teleport(Location to) { location = to.clone(); return true; }

    public boolean addPotionEffect(PotionEffect effect) { effects.put(effect.getType(), effect); return true; }
    public void removePotionEffect(PotionEffectType type) { effects.remove(type); }
    /**
     * Effects never run out here, since nothing counts their ticks down.
     */
    public Collection<PotionEffect> getActivePotionEffects() { return effects.values(); }

    public PlayerInventory getInventory() { return inventory; }
    public void updateInventory() {}
    /**
     * Only max health has an instance here; any other attribute gives null.
     */
    public AttributeInstance getAttribute(Attribute attribute) { return attribute == Attribute.GENERIC_MAX_HEALTH ? maxHealth : null; }

    public boolean isDead() { return health <= 0; }
    public double getHealth() { return health; }
    /**
     * Any value is taken; Bukkit throws for health below 0 or above max health.
     */
    public void setHealth(double health) { this.health = health; }
    public int getFoodLevel() { return foodLevel; }
    public void setFoodLevel(int foodLevel) { this.foodLevel = foodLevel; }
    public float getSaturation() { return saturation; }
    public void setSaturation(float saturation) { this.saturation = saturation; }
    public float getExhaustion() { return exhaustion; }
    public void setExhaustion(float exhaustion) { this.exhaustion = exhaustion; }
    public int getLevel() { return level; }
    public void setLevel(int level) { this.level = level; }
    public float getExp() { return exp; }
    public void setExp(float exp) { this.exp = exp; }
    public int getTotalExperience() { return totalExperience; }
    public void setTotalExperience(int totalExperience) { this.totalExperience = totalExperience; }

    public class Spigot {

        public void sendMessage(ChatMessageType type, BaseComponent... components) {
            server.print("[" + name + "] " + (type == ChatMessageType.ACTION_BAR ? "actionbar: " : "") + BaseComponent.toPlainText(components));
        }
    }
}
