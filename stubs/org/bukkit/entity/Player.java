// Stand-in for the Bukkit API; see README.md.
package org.bukkit.entity;

import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.command.CommandSender;

/**
 * Unlike Bukkit, there is no Entity supertype here, so getUniqueId, getWorld and getLocation are
 * declared directly.
 */
public interface Player extends HumanEntity, CommandSender {

    UUID getUniqueId();

    World getWorld();

    Location getLocation();

    void playSound(Location location, Sound sound, float volume, float pitch);
}
