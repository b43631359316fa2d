/*
 * Keeps joining and quitting players in step with the boss bar currently on show, and greets each
 * joining player privately with the configured join message when that option is on.
 */
package com.norlator.listener;

import com.norlator.NorlaTor;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;

public class PlayerListener implements Listener {
    private final NorlaTor plugin;

    public PlayerListener(NorlaTor plugin) {
        this.plugin = plugin;
    }

    @EventHandler
    public void onPlayerJoin(PlayerJoinEvent event) {
        Player player = event.getPlayer();
        plugin.getBossBarManager().addPlayer(player);

        // Join message
        if (plugin.getConfigManager().isJoinMessageEnabled()) {
            // %player% is replaced with the player's name before the & colour codes are
            // translated.
            String joinMsg = plugin.getConfigManager().getJoinMessage()
                    .replace("%player%", player.getName());
            player.sendMessage(plugin.getConfigManager().colorize(joinMsg));
        }
    }

    @EventHandler
    public void onPlayerQuit(PlayerQuitEvent event) {
        plugin.getBossBarManager().removePlayer(event.getPlayer());
    }
}
