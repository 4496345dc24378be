// Stand-in for the Bukkit API; see README.md.
package org.bukkit.plugin;

import org.bukkit.event.Listener;

public interface PluginManager {

    /** Registers every method of the listener that carries @EventHandler. */
    void registerEvents(Listener listener, Plugin plugin);
}
