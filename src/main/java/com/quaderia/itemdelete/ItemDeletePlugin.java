/*
 * Plugin entry point: on enable it saves the default config, builds and registers the listener,
 * and binds the itemdelete command to itself. It owns the in-memory set of player UUIDs in delete
 * mode, which the listener queries through isDeleteModeEnabled and clears on quit. The command
 * handles reload, which re-reads the config and then pushes it into the listener, and toggle; any
 * other input prints a help block.
 */
package com.quaderia.itemdelete;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;
import org.jetbrains.annotations.NotNull;

public class ItemDeletePlugin extends JavaPlugin implements CommandExecutor {

    /**
     * Set in onEnable, so it is null before the plugin is enabled.
     */
    private static ItemDeletePlugin instance;
    private ItemDeleteListener listener;

    @Override
    public void onEnable() {
        instance = this;
        
        // Save default config if not present
        saveDefaultConfig();
        
        // Register listener
        this.listener = new ItemDeleteListener(this);
        getServer().getPluginManager().registerEvents(listener, this);
        
        // Register command
        if (getCommand("itemdelete") != null) {
            // getCommand returns null when the command is not declared in the plugin descriptor,
            // hence the guard.
            getCommand("itemdelete").setExecutor(this);
        }
        
        getLogger().info("ItemDelete has been enabled!");
    }

    @Override
    public void onDisable() {
        getLogger().info("ItemDelete has been disabled!");
    }

    public static ItemDeletePlugin getInstance() {
        return instance;
    }

    /**
     * Kept only in memory, so every player starts a server restart with delete mode off.
     */
    private final Set<UUID> deleteModePlayers = new HashSet<>();

    @Override
    public boolean onCommand(@NotNull CommandSender sender, @NotNull Command command, @NotNull String label, @NotNull String[] args) {
        if (args.length > 0) {
            if (args[0].equalsIgnoreCase("reload")) {
                if (!sender.hasPermission("itemdelete.admin")) {
                    sender.sendMessage(colorize(getConfig().getString("messages.prefix", "") + getConfig().getString("messages.no-permission", "&cNo permission.")));
                    return true;
                }
                
                // The config must be re-read first, or reloadValues would copy the old values into
                // the listener.
                reloadConfig();
                listener.reloadValues();
                sender.sendMessage(colorize(getConfig().getString("messages.prefix", "") + getConfig().getString("messages.reload", "&aReloaded.")));
                return true;
            }
            
            if (args[0].equalsIgnoreCase("toggle")) {
                if (sender instanceof Player) {
                    Player player = (Player) sender;
                    // Reads the same keys and defaults as the listener, but straight from the
                    // config instead of from the listener's cached fields.
                    if (getConfig().getBoolean("require-permission", false) && !player.hasPermission(getConfig().getString("permission", "itemdelete.use"))) {
                        player.sendMessage(colorize(getConfig().getString("messages.prefix", "") + getConfig().getString("messages.no-permission", "&cNo permission.")));
                        return true;
                    }
                    
                    if (toggleDeleteMode(player)) {
                        player.sendMessage(colorize(getConfig().getString("messages.prefix", "") + getConfig().getString("messages.toggle-on", "&aDelete mode enabled! You can now delete items.")));
                    } else {
                        player.sendMessage(colorize(getConfig().getString("messages.prefix", "") + getConfig().getString("messages.toggle-off", "&cDelete mode disabled! Normal functions restored.")));
                    }
                    return true;
                } else {
                    sender.sendMessage(colorize("&cOnly players can toggle delete mode."));
                    return true;
                }
            }
        }
        
        // Reached with no arguments or with an unknown subcommand.
        sender.sendMessage(colorize("&8&m----------------------------------------"));
        sender.sendMessage(colorize("&c&lItemDelete &7v" + getDescription().getVersion()));
        sender.sendMessage(colorize("&7/itemdelete toggle &8- &eToggle Delete Mode on/off"));
        sender.sendMessage(colorize("&7/itemdelete reload &8- &eReload config"));
        sender.sendMessage(colorize("&7Delete Action configured: &e" + getConfig().getString("delete-action", "DROP")));
        sender.sendMessage(colorize("&8&m----------------------------------------"));
        return true;
    }

    /**
     * Flips membership and returns the new state: true means delete mode is now on.
     */
    public boolean toggleDeleteMode(Player player) {
        if (deleteModePlayers.contains(player.getUniqueId())) {
            deleteModePlayers.remove(player.getUniqueId());
            return false;
        } else {
            deleteModePlayers.add(player.getUniqueId());
            return true;
        }
    }

    public boolean isDeleteModeEnabled(Player player) {
        // With require-toggle false, every player counts as in delete mode, whatever the set
        // holds.
        if (!getConfig().getBoolean("require-toggle", true)) {
            return true;
        }
        return deleteModePlayers.contains(player.getUniqueId());
    }

    public void removePlayerOnQuit(Player player) {
        deleteModePlayers.remove(player.getUniqueId());
    }

    public String colorize(String message) {
        // Null becomes an empty string, so callers can always send the result.
        if (message == null) return "";
        return ChatColor.translateAlternateColorCodes('&', message);
    }
}
