/*
 * Turns one configured inventory click into deletion of the clicked item for players in delete
 * mode, optionally requiring a second press on the same slot within a time window. reloadValues
 * copies the plugin config into fields when the listener is built and again whenever it is called.
 * onInventoryClick filters by click type, non-empty slot, world rule and delete mode, then cancels
 * the event before it checks permission and the blacklist. Pending confirmations are kept per
 * player UUID and cleared on a confirmed delete or on quit; quitting also has the plugin drop that
 * player's delete-mode flag.
 */
package com.quaderia.itemdelete;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.ItemStack;

public class ItemDeleteListener implements Listener {

    private final ItemDeletePlugin plugin;
    
    /**
     * Compared with the event's click type by exact equality, so only this one click kind can
     * delete.
     */
    private ClickType targetAction;
    private boolean doublePressEnabled;
    private long doublePressWindowMs;
    private boolean requirePermission;
    private String permissionNode;
    private Sound deleteSound;
    private Sound confirmSound;
    /**
     * Stored upper-cased; a value other than BLACKLIST or WHITELIST applies no world filtering at
     * all.
     */
    private String worldMode;
    private List<String> worldsList;
    private Set<Material> blacklistedMaterials;

    /**
     * Raw slot and time in milliseconds of the first press that a second press must match.
     */
    private record DeleteConfirmState(int slot, long timestamp) {}

    /**
     * Holds at most one pending confirmation per player; a new first press replaces the old one.
     */
    private final Map<UUID, DeleteConfirmState> confirmations = new HashMap<>();

    public ItemDeleteListener(ItemDeletePlugin plugin) {
        this.plugin = plugin;
        reloadValues();
    }

    public void reloadValues() {
        String actionStr = plugin.getConfig().getString("delete-action", "DROP");
        try {
            // Upper-casing lets "drop" match DROP; an unknown name logs a warning and falls back
            // to DROP.
            this.targetAction = ClickType.valueOf(actionStr.toUpperCase());
        } catch (IllegalArgumentException e) {
            plugin.getLogger().warning("Invalid click type in config: " + actionStr + ". Defaulting to DROP.");
            this.targetAction = ClickType.DROP;
        }
        
        this.doublePressEnabled = plugin.getConfig().getBoolean("double-press.enabled", true);
        this.doublePressWindowMs = plugin.getConfig().getLong("double-press.time-window-ms", 1500);
        this.requirePermission = plugin.getConfig().getBoolean("require-permission", false);
        this.permissionNode = plugin.getConfig().getString("permission", "itemdelete.use");
        
        this.deleteSound = parseSound(plugin.getConfig().getString("delete-sound", "ENTITY_ITEM_BREAK"));
        this.confirmSound = parseSound(plugin.getConfig().getString("confirm-prompt-sound", "BLOCK_NOTE_BLOCK_PLING"));
        
        this.worldMode = plugin.getConfig().getString("worlds.mode", "BLACKLIST").toUpperCase();
        this.worldsList = plugin.getConfig().getStringList("worlds.list");
        
        // A fresh set is built on each reload so that entries removed from the config stop
        // applying; unknown material names are skipped without a warning.
        this.blacklistedMaterials = new HashSet<>();
        for (String materialStr : plugin.getConfig().getStringList("blacklisted-items")) {
            try {
                blacklistedMaterials.add(Material.valueOf(materialStr.toUpperCase()));
            } catch (IllegalArgumentException e) {
                // Ignore invalid materials
            }
        }
    }

    /**
     * Returns null for a missing value, "NONE" in any case, or an unknown name; callers treat null
     * as "play no sound".
     */
    private Sound parseSound(String soundStr) {
        if (soundStr == null || soundStr.equalsIgnoreCase("NONE")) {
            return null;
        }
        try {
            return Sound.valueOf(soundStr.toUpperCase());
        } catch (IllegalArgumentException e) {
            plugin.getLogger().warning("Invalid sound name in config: " + soundStr + ". Sound disabled.");
            return null;
        }
    }

    /**
     * Events that an earlier handler has already cancelled are never seen here.
     */
    @EventHandler(priority = EventPriority.HIGH, ignoreCancelled = true)
    public void onInventoryClick(InventoryClickEvent event) {
        if (!(event.getWhoClicked() instanceof Player)) return;

        Player player = (Player) event.getWhoClicked();

        // Check if the clicked button matches our selected target action
        if (event.getClick() != targetAction) {
            return;
        }

        // Ensure the player is actually clicking an item (not an empty slot)
        ItemStack clickedItem = event.getCurrentItem();
        // Empty slots end the handler before anything is cancelled, so normal behaviour is
        // untouched.
        if (clickedItem == null || clickedItem.getType() == Material.AIR) {
            return;
        }

        // Check if world-specific rules apply
        String worldName = player.getWorld().getName();
        if (worldMode.equals("BLACKLIST")) {
            if (worldsList.contains(worldName)) return;
        } else if (worldMode.equals("WHITELIST")) {
            if (!worldsList.contains(worldName)) return;
        }

        // Verify if Delete Mode is enabled for this player
        if (!plugin.isDeleteModeEnabled(player)) {
            return;
        }

        // Cancel the normal inventory behavior (preventing items from being dropped in the world)
        event.setCancelled(true);

        // Permission verification
        if (requirePermission && !player.hasPermission(permissionNode)) {
            // The event is already cancelled here, so a player without permission also loses the
            // normal click action.
            sendMessage(player, "messages.no-permission", "&cYou do not have permission to delete items.");
            return;
        }

        // Blacklisted items check
        if (blacklistedMaterials.contains(clickedItem.getType())) {
            sendMessage(player, "messages.blacklisted", "&cYou cannot delete this item!");
            return;
        }

        // The raw slot is unique across the top and bottom inventories of the open view, so
        // presses on equal-numbered slots in different inventories do not match.
        int slot = event.getRawSlot();
        long now = System.currentTimeMillis();

        if (doublePressEnabled) {
            DeleteConfirmState state = confirmations.get(player.getUniqueId());

            // With a window of 1500, a first press on slot 12 at 10000 and a second at 11200 gives
            // 1200 ≤ 1500 and deletes; a second press at 11600 gives 1600, so it counts as a new
            // first press and restarts the window.
            if (state != null && state.slot() == slot && (now - state.timestamp()) <= doublePressWindowMs) {
                // Second press matches slot and is within the window. Proceed to delete!
                deleteItem(player, event);
                // Cleared so a third press starts a new confirmation instead of deleting again.
                confirmations.remove(player.getUniqueId());
            } else {
                // First press or mismatch. Register and play prompt sound!
                confirmations.put(player.getUniqueId(), new DeleteConfirmState(slot, now));
                
                if (confirmSound != null) {
                    player.playSound(player.getLocation(), confirmSound, 1.0f, 1.0f);
                }
                
                String itemName = getItemName(clickedItem);
                // A window of 1500 ms is shown as "1.5"; Locale.US keeps the decimal point
                // whatever the server locale is.
                String msg = plugin.getConfig().getString("messages.confirm-prompt", "&6Press again within %time%s to confirm deletion of &e%item%&6.")
                        .replace("%time%", String.format(Locale.US, "%.1f", doublePressWindowMs / 1000.0))
                        .replace("%item%", itemName);
                        
                player.sendMessage(plugin.colorize(plugin.getConfig().getString("messages.prefix", "") + msg));
            }
        } else {
            // Direct deletion on the first press
            deleteItem(player, event);
        }
    }

    /**
     * Reads the current item again and empties the slot through the event, so no item is dropped
     * into the world.
     */
    private void deleteItem(Player player, InventoryClickEvent event) {
        ItemStack item = event.getCurrentItem();
        if (item == null) return;
        
        String itemName = getItemName(item);

        // Actually set the inventory slot to null to delete it
        event.setCurrentItem(null);

        // Play deletion sound
        if (deleteSound != null) {
            player.playSound(player.getLocation(), deleteSound, 1.0f, 1.0f);
        }
        
        String msg = plugin.getConfig().getString("messages.deleted", "&aItem &e%item% &ahas been deleted.")
                .replace("%item%", itemName);
        player.sendMessage(plugin.colorize(plugin.getConfig().getString("messages.prefix", "") + msg));
    }

    /**
     * Prefers the custom display name; otherwise DIAMOND_SWORD becomes "diamond sword" and then
     * "Diamond Sword".
     */
    private String getItemName(ItemStack item) {
        if (item.hasItemMeta() && item.getItemMeta().hasDisplayName()) {
            return item.getItemMeta().getDisplayName();
        }
        return capitalizeWords(item.getType().name().replace("_", " ").toLowerCase());
    }

    /**
     * Empty pieces from repeated spaces are skipped, and the trailing space left by the last word
     * is trimmed.
     */
    private String capitalizeWords(String str) {
        StringBuilder builder = new StringBuilder();
        for (String w : str.split(" ")) {
            if (w.length() > 0) {
                builder.append(Character.toUpperCase(w.charAt(0))).append(w.substring(1)).append(" ");
            }
        }
        return builder.toString().trim();
    }

    /**
     * Looks up the message at path, uses def if it is absent, and adds the configured prefix
     * before colouring.
     */
    private void sendMessage(Player player, String path, String def) {
        String msg = plugin.getConfig().getString(path, def);
        player.sendMessage(plugin.colorize(plugin.getConfig().getString("messages.prefix", "") + msg));
    }

    @EventHandler
    public void onPlayerQuit(PlayerQuitEvent event) {
        Player player = event.getPlayer();
        // Drops the pending confirmation so the map does not keep players who have left.
        confirmations.remove(player.getUniqueId());
        plugin.removePlayerOnQuit(player);
    }
}
