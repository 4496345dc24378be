// Stand-in for the Bukkit API; see README.md.
package org.bukkit;

import org.bukkit.command.PluginCommand;
import org.bukkit.plugin.PluginManager;

public interface Server {

    PluginManager getPluginManager();

    /** Null when no loaded plugin.yml declares the command. */
    PluginCommand getPluginCommand(String name);
}
