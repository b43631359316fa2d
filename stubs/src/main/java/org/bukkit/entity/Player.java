// Stand-in for the Bukkit API: an online player in a world.
package org.bukkit.entity;

import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.UUID;

import net.md_5.bungee.api.chat.BaseComponent;
import net.md_5.bungee.chat.ComponentSerializer;

import org.bukkit.Location;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.command.CommandSender;

public class Player extends CommandSender {
    private final UUID uniqueId;
    private final World world;
    private final Spigot spigot = new Spigot();

    public Player(String name, World world) {
        super(name, false);
        // The same name always gives the same id, as for a player who comes back.
        this.uniqueId = UUID.nameUUIDFromBytes(name.getBytes(StandardCharsets.UTF_8));
        this.world = world;
    }

    public UUID getUniqueId() {
        return uniqueId;
    }

    public World getWorld() {
        return world;
    }

    public Location getLocation() {
        return new Location();
    }

    public void playSound(Location location, Sound sound, float volume, float pitch) {
        receive(String.format(Locale.ROOT, "sound %s %s %s", sound.name(), volume, pitch));
    }

    public Spigot spigot() {
        return spigot;
    }

    /** Chat components, received as the JSON that a client is sent. */
    public class Spigot {
        public void sendMessage(BaseComponent... components) {
            receive(ComponentSerializer.toString(components));
        }
    }
}
