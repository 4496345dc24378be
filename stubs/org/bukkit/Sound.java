// Stand-in for the Bukkit API; see README.md.
package org.bukkit;

/** The names the shipped config uses. */
public enum Sound {
    ENTITY_ITEM_BREAK, BLOCK_NOTE_BLOCK_PLING
}
