/*
 * Wires the plugin together at startup: writes the default config if it is absent, builds the
 * config, boss bar and announcement managers, and starts the schedule when the config allows it.
 * It then binds the norlator command's executor and tab completer and registers the player
 * listener. On shutdown it stops the schedule and removes boss bars, and other classes reach the
 * managers through the getters.
 */
package com.norlator;

import com.norlator.command.AnnouncementCommand;
import com.norlator.command.AnnouncementTabCompleter;
import com.norlator.listener.PlayerListener;
import com.norlator.manager.AnnouncementManager;
import com.norlator.manager.BossBarManager;
import com.norlator.manager.ConfigManager;

import org.bukkit.plugin.java.JavaPlugin;

public class NorlaTor extends JavaPlugin {

    private ConfigManager configManager;
    private AnnouncementManager announcementManager;
    private BossBarManager bossBarManager;

    @Override
    public void onEnable() {
        // Runs before ConfigManager is built, so config.yml exists on disk by the time it is read.
        saveDefaultConfig();

        configManager = new ConfigManager(this);
        // The boss bar manager has to exist first because the announcement manager receives it in
        // its constructor.
        bossBarManager = new BossBarManager(this);
        announcementManager = new AnnouncementManager(this, bossBarManager);
        // "enabled: false" in config.yml leaves the announcements unscheduled until /fa toggle.
        if (configManager.isEnabled()) announcementManager.start();

        // getCommand returns null when plugin.yml does not declare the command, and the plugin
        // then keeps running without it.
        if (getCommand("norlator") != null) {
            getCommand("norlator").setExecutor(new AnnouncementCommand(this));
            getCommand("norlator").setTabCompleter(new AnnouncementTabCompleter());
        } else {
            getLogger().severe("Command 'norlator' not registered in plugin.yml!");
        }

        getServer().getPluginManager().registerEvents(new PlayerListener(this), this);

        getLogger().info("Flame Announcer enabled!");
    }

    @Override
    public void onDisable() {
        // These null checks cover a shutdown after onEnable stopped before the fields were
        // assigned.
        if (announcementManager != null) {
            announcementManager.stop();
        }
        if (bossBarManager != null) {
            bossBarManager.removeAll();
        }
        getLogger().info("Flame Announcer disabled!");
    }

    public ConfigManager getConfigManager() {
        return configManager;
    }

    public AnnouncementManager getAnnouncementManager() {
        return announcementManager;
    }

    public BossBarManager getBossBarManager() {
        return bossBarManager;
    }
}
