// Stand-in for the Bukkit API of a Minecraft server: only what the plug-in calls.
package org.bukkit.inventory;

import java.util.Arrays;

/** 41 slots: 0-35 storage, 36-39 armor, 40 offhand; an empty slot is null. */
public class PlayerInventory {

    private final ItemStack[] slots = new ItemStack[41];

    public ItemStack[] getContents() { return slots.clone(); }

    public void setContents(ItemStack[] items) {
        Arrays.fill(slots, null);
        System.arraycopy(items, 0, slots, 0, Math.min(items.length, slots.length));
    }

    public ItemStack[] getArmorContents() { return Arrays.copyOfRange(slots, 36, 40); }

    public void setArmorContents(ItemStack[] items) {
        for (int i = 0; i < 4; i++) slots[36 + i] = i < items.length ? items[i] : null;
    }

    public ItemStack getItemInOffHand() { return slots[40]; }
    public void setItemInOffHand(ItemStack item) { slots[40] = item; }
    public void clear() { Arrays.fill(slots, null); }

    /** Puts the stack into the first empty storage slot. */
    public void addItem(ItemStack item) {
        for (int i = 0; i < 36; i++) {
            if (slots[i] == null) { slots[i] = item; return; }
        }
    }
}
