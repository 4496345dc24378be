// Stand-in for the Bukkit API; see README.md.
package org.bukkit.plugin;

public interface Plugin {
}
