/*
 * Shows timed boss bars to players and keeps a single broadcast bar in step with who is online.
 * broadcastBossBar replaces whatever bar is showing and maps each viewer's UUID to one
 * BossBarDisplay. That display's repeating task shrinks the bar and removes it when time runs out.
 * addPlayer and removePlayer, driven by join and quit events, use the map to add late joiners or
 * drop leavers, and expiry clears the display from it.
 */
package com.norlator.manager;

import com.norlator.NorlaTor;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.boss.BarColor;
import org.bukkit.boss.BarStyle;
import org.bukkit.boss.BossBar;
import org.bukkit.entity.Player;

public class BossBarManager {
    private final NorlaTor plugin;
    /**
     * Maps each viewer's UUID to the display they see; after a broadcast, every entry points at
     * the same display.
     */
    private final Map<UUID, BossBarDisplay> activeBars;

    public BossBarManager(NorlaTor plugin) {
        this.plugin = plugin;
        this.activeBars = new HashMap<>();
    }

    public void broadcastBossBar(String message, int durationSeconds) {
        BarColor color = plugin.getConfigManager().getBossBarColor();
        BarStyle style = plugin.getConfigManager().getBossBarStyle();
        boolean timerAnim = plugin.getConfigManager().isTimerAnimation();

        // Stops and hides any previous broadcast first, so only one broadcast bar is on screen at
        // a time.
        removeAll();

        BossBar bar = Bukkit.createBossBar(message, color, style);
        bar.setProgress(1.0);

        List<String> worlds = plugin.getConfigManager().getWorlds();
        boolean global = plugin.getConfigManager().isGlobal();

        for (Player player : Bukkit.getOnlinePlayers()) {
            if (global || worlds.contains(player.getWorld().getName())) {
                bar.addPlayer(player);
            }
        }

        BossBarDisplay display = new BossBarDisplay(bar, durationSeconds, timerAnim, plugin, this);
        display.start();
        // If nobody qualifies, the map stays empty and the bar runs out unseen; addPlayer then
        // adds no late joiners to it.
        activeBars.clear();
        for (Player player : bar.getPlayers()) {
            activeBars.put(player.getUniqueId(), display);
        }
    }

    /**
     * Send a boss bar to a single player only.
     * Does NOT deduplicate with broadcastBossBar — each call creates an independent bar.
     */
    public void sendBossBarToPlayer(Player player, String message, int durationSeconds) {
        BarColor color = plugin.getConfigManager().getBossBarColor();
        BarStyle style = plugin.getConfigManager().getBossBarStyle();
        boolean timerAnim = plugin.getConfigManager().isTimerAnimation();

        BossBar bar = Bukkit.createBossBar(message, color, style);
        bar.setProgress(1.0);
        bar.addPlayer(player);

        // Not stored in activeBars, so removeAll and removePlayer leave it alone; it disappears
        // only when its own timer expires.
        BossBarDisplay display = new BossBarDisplay(bar, durationSeconds, timerAnim, plugin, this);
        display.start();
    }

    public void removeAll() {
        for (BossBarDisplay display : activeBars.values()) {
            display.stop();
        }
        activeBars.clear();
    }

    public void removePlayer(Player player) {
        // Removes the player from every display in the map, then drops their entry.
        for (BossBarDisplay display : activeBars.values()) {
            display.getBar().removePlayer(player);
        }
        activeBars.remove(player.getUniqueId());
    }

    public void addPlayer(Player player) {
        // With no tracked viewer there is no current broadcast for the joining player to see.
        if (activeBars.isEmpty()) return;
        boolean global = plugin.getConfigManager().isGlobal();
        List<String> worlds = plugin.getConfigManager().getWorlds();
        if (player.getWorld() == null) return;
        if (global || worlds.contains(player.getWorld().getName())) {
            for (BossBarDisplay display : activeBars.values()) {
                display.getBar().addPlayer(player);
            }
            // Tracked like the first viewers, so that removeAll() and removePlayer() reach them.
            activeBars.put(player.getUniqueId(), activeBars.values().iterator().next());
        }
    }

    private static class BossBarDisplay {
        private final BossBar bar;
        private final int durationTicks;
        private final boolean useTimer;
        private final NorlaTor plugin;
        private final BossBarManager manager;
        private int taskId = -1;
        private int elapsed = 0;

        BossBarDisplay(BossBar bar, int durationSeconds, boolean useTimer,
                       NorlaTor plugin, BossBarManager manager) {
            this.bar = bar;
            // Duration is kept in ticks, e.g. 10 s gives 200 ticks, checked in 5-tick steps.
            this.durationTicks = durationSeconds * 20;
            this.useTimer = useTimer;
            this.plugin = plugin;
            this.manager = manager;
        }

        BossBar getBar() { return bar; }

        void start() {
            taskId = Bukkit.getScheduler().scheduleSyncRepeatingTask(plugin, () -> {
                elapsed += 5; // runs every 5 ticks
                // With 200 ticks, elapsed 50 gives progress 0.75, and the 40th run reaches 200,
                // removing the bar instead; a duration of 0 expires on the first run.
                if (elapsed >= durationTicks) {
                    bar.removeAll();
                    // Expiry drops only this display from the manager's map; other bars run on.
                    manager.activeBars.values().removeIf(this::equals);
                    stop();
                    return;
                }
                if (useTimer) {
                    double progress = 1.0 - ((double) elapsed / durationTicks);
                    // Clamped to 0..1, the range BossBar.setProgress accepts.
                    bar.setProgress(Math.max(0.0, Math.min(1.0, progress)));
                }
            }, 0L, 5L);
        }

        void stop() {
            if (taskId != -1) {
                Bukkit.getScheduler().cancelTask(taskId);
                taskId = -1;
            }
            // The bar is hidden even when no task is running, so a second call only repeats this
            // step.
            bar.removeAll();
        }
    }
}
