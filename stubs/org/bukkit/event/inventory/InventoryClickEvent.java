// Stand-in for the Bukkit API; see README.md.
package org.bukkit.event.inventory;

import org.bukkit.entity.HumanEntity;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.inventory.ItemStack;

/** A click on one slot of an inventory in the player's view, given as its array of slots. */
public class InventoryClickEvent extends Event implements Cancellable {

    private final HumanEntity whoClicked;
    private final ItemStack[] slots;
    private final int slot;
    private final int rawSlot;
    private final ClickType click;
    private boolean cancelled;

    public InventoryClickEvent(HumanEntity whoClicked, ItemStack[] slots, int slot, int rawSlot, ClickType click) {
        this.whoClicked = whoClicked;
        this.slots = slots;
        // Bukkit derives slot from rawSlot through the view; here the caller passes both,
        // unchecked.
        this.slot = slot;
        this.rawSlot = rawSlot;
        this.click = click;
    }

    public HumanEntity getWhoClicked() {
        return whoClicked;
    }

    public ClickType getClick() {
        return click;
    }

    public int getSlot() {
        return slot;
    }

    public int getRawSlot() {
        return rawSlot;
    }

    /** Null for an empty slot. */
    public ItemStack getCurrentItem() {
        return slots[slot];
    }

    /** Null empties the slot. */
    public void setCurrentItem(ItemStack item) {
        slots[slot] = item;
    }

    @Override
    public boolean isCancelled() {
        return cancelled;
    }

    @Override
    public void setCancelled(boolean cancel) {
        this.cancelled = cancel;
    }
}
