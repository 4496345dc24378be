// Stand-in for the Bukkit API; see README.md.
package org.bukkit;

/** The names the shipped config, the README and the tests use. */
public enum Material {
    AIR, STONE, DIAMOND, GOLDEN_APPLE, BEDROCK
}
