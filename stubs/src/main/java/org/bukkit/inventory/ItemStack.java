// Stand-in for the Bukkit API of a Minecraft server: only what the plug-in calls.
// Here an item's type is its material name as a string.
package org.bukkit.inventory;

public class ItemStack implements Cloneable {

    private final String type;
    private final int amount;

    public ItemStack(String type, int amount) {
        this.type = type;
        this.amount = amount;
    }

    public String getType() { return type; }
    public int getAmount() { return amount; }

    @Override
    public ItemStack clone() { return new ItemStack(type, amount); }

    @Override
    public String toString() { return type + " x" + amount; }
}
