// Stand-in for the Bukkit API; see README.md.
package org.bukkit;

/** Only handed on to playSound; the stand-in tracks no positions. */
public class Location {
}
