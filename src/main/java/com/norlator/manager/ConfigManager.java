/*
 * Wraps the plugin's config file in typed getters with defaults, and converts the announcements
 * section to and from plain maps for AnnouncementManager. reload re-reads the file and caches the
 * FileConfiguration that every getter reads, so values change only after a reload.
 * loadAnnouncements turns each sub-section into a map of known keys and skips entries it cannot
 * use. saveAnnouncements writes such maps back under keys numbered from 1 and then saves the file.
 * colorize converts & colour codes in text sent to players.
 */
package com.norlator.manager;

import com.norlator.NorlaTor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.bukkit.ChatColor;
import org.bukkit.boss.BarColor;
import org.bukkit.boss.BarStyle;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;

public class ConfigManager {
    private final NorlaTor plugin;
    /**
     * Replaced on every reload; the getters never read the file directly.
     */
    private FileConfiguration config;

    public ConfigManager(NorlaTor plugin) {
        this.plugin = plugin;
        reload();
    }

    public void reload() {
        // reloadConfig must come first so that getConfig returns the freshly read file rather than
        // the previously cached one.
        plugin.reloadConfig();
        config = plugin.getConfig();
    }

    public boolean isEnabled() {
        return config.getBoolean("enabled", true);
    }

    public String getPrefix() {
        return ChatColor.translateAlternateColorCodes('&',
                config.getString("prefix", "&8[&cFlame&8] &r"));
    }

    public boolean isGlobal() {
        // Any value other than global, in any letter case, switches to per-world delivery through
        // getWorlds.
        return config.getString("broadcast-mode", "global").equalsIgnoreCase("global");
    }

    public List<String> getWorlds() {
        // Entries must match world names exactly; a missing key gives an empty list, so per-world
        // mode would then reach nobody.
        return config.getStringList("worlds");
    }

    public int getDefaultInterval() {
        return config.getInt("defaults.interval", 60);
    }

    public int getDefaultBossBarDuration() {
        return config.getInt("defaults.bossbar-duration", 10);
    }

    public BarColor getBossBarColor() {
        // Uppercased before the enum lookup; an unknown name falls back to RED instead of failing.
        String colorStr = config.getString("bossbar.color", "RED").toUpperCase();
        try { return BarColor.valueOf(colorStr); } catch (IllegalArgumentException e) { return BarColor.RED; }
    }

    public BarStyle getBossBarStyle() {
        String styleStr = config.getString("bossbar.style", "SOLID").toUpperCase();
        try { return BarStyle.valueOf(styleStr); } catch (IllegalArgumentException e) { return BarStyle.SOLID; }
    }

    public boolean isTimerAnimation() {
        return config.getBoolean("bossbar.timer-animation", true);
    }

    /** Raw lines of the interactive template */
    public List<?> getInteractiveTemplateLines() {
        // A raw list with elements left as the YAML parser produced them; addTask copies it into
        // new interactive tasks.
        return config.getList("interactive-template.lines", new ArrayList<>());
    }

    public boolean isInteractiveTemplateSoundEnabled() {
        // The template defaults to sound on, whereas a saved interactive entry without a sound
        // section loads with sound off.
        return config.getBoolean("interactive-template.sound.enabled", true);
    }

    public String getInteractiveTemplateSoundName() {
        return config.getString("interactive-template.sound.name", "ENTITY_EXPERIENCE_ORB_PICKUP");
    }

    public float getInteractiveTemplateSoundVolume() {
        return (float) config.getDouble("interactive-template.sound.volume", 1.0);
    }

    public float getInteractiveTemplateSoundPitch() {
        return (float) config.getDouble("interactive-template.sound.pitch", 1.0);
    }

    public boolean isJoinMessageEnabled() {
        return config.getBoolean("join-message.enabled", false);
    }

    public String getJoinMessage() {
        return config.getString("join-message.message", "&aWelcome to the server, &e%player%&a!");
    }

    public ConfigurationSection getAnnouncementsSection() {
        return config.getConfigurationSection("announcements");
    }

    public List<Map<String, Object>> loadAnnouncements() {
        List<Map<String, Object>> result = new ArrayList<>();
        ConfigurationSection section = getAnnouncementsSection();
        if (section == null) return result;
        // Only direct children of announcements are read, and each one is expected to be a section
        // itself.
        for (String key : section.getKeys(false)) {
            // An exception while reading one entry skips just that entry and lets the others load.
            try {
                Map<String, Object> ann = new HashMap<>();
                ConfigurationSection sub = section.getConfigurationSection(key);
                if (sub == null) continue;
                // Missing fields fall back to the defaults block, so every map has interval, type
                // and bossbar-duration.
                int interval = sub.getInt("interval", getDefaultInterval());
                String type = sub.getString("type", "chat");
                int bossbarDur = sub.getInt("bossbar-duration", getDefaultBossBarDuration());
                ann.put("id", key);
                ann.put("interval", interval);
                ann.put("type", type);
                ann.put("bossbar-duration", bossbarDur);

                if ("interactive".equals(type)) {
                    // Store raw lines
                    ann.put("interactive-lines", sub.getList("lines", new ArrayList<>()));
                    // sound: sub-section under the announcement key
                    ConfigurationSection soundSec = sub.getConfigurationSection("sound");
                    if (soundSec != null) {
                        ann.put("interactive-sound-enabled", soundSec.getBoolean("enabled", true));
                        ann.put("interactive-sound-name", soundSec.getString("name", "ENTITY_EXPERIENCE_ORB_PICKUP"));
                        // Volume and pitch are stored as Double; AnnouncementManager reads them
                        // through Number.floatValue.
                        ann.put("interactive-sound-volume", soundSec.getDouble("volume", 1.0));
                        ann.put("interactive-sound-pitch", soundSec.getDouble("pitch", 1.0));
                    } else {
                        // No sound sub-section → disabled by default
                        ann.put("interactive-sound-enabled", false);
                        ann.put("interactive-sound-name", "");
                        ann.put("interactive-sound-volume", 1.0);
                        ann.put("interactive-sound-pitch", 1.0);
                    }
                } else {
                    List<String> messages = sub.getStringList("messages");
                    // Non-interactive entries with no messages are dropped entirely.
                    if (messages.isEmpty()) continue;
                    ann.put("messages", messages);
                }
                result.add(ann);
            } catch (Exception e) { /* skip */ }
        }
        return result;
    }

    public void saveAnnouncements(List<Map<String, Object>> announcements) {
        // Clearing the section first stops keys from a longer previous list from surviving, e.g.
        // key 4 after saving three entries.
        config.set("announcements", null);
        // Keys are renumbered 1..n in list order, so the original key names are not kept.
        int i = 1;
        for (Map<String, Object> ann : announcements) {
            String path = "announcements." + i;
            config.set(path + ".interval", ann.get("interval"));
            config.set(path + ".type", ann.get("type"));
            // bossbar-duration is written only for bossbar entries; other types reload with
            // defaults.bossbar-duration.
            if ("bossbar".equals(ann.get("type"))) {
                config.set(path + ".bossbar-duration", ann.get("bossbar-duration"));
            }
            if ("interactive".equals(ann.get("type"))) {
                config.set(path + ".lines", ann.get("interactive-lines"));
                // sound sub-section
                config.set(path + ".sound.enabled", ann.get("interactive-sound-enabled"));
                config.set(path + ".sound.name", ann.get("interactive-sound-name"));
                config.set(path + ".sound.volume", ann.get("interactive-sound-volume"));
                config.set(path + ".sound.pitch", ann.get("interactive-sound-pitch"));
            } else {
                config.set(path + ".messages", ann.get("messages"));
            }
            i++;
        }
        // Writes the changed config to disk; until this call the edits exist only in memory.
        plugin.saveConfig();
    }

    public String colorize(String s) {
        // Null becomes an empty string, so callers can append the result to a prefix.
        if (s == null) return "";
        return ChatColor.translateAlternateColorCodes('&', s);
    }

    public List<String> colorize(List<String> list) {
        if (list == null) return new ArrayList<>();
        // Returns a new list with each element colorized; a null list gives an empty one.
        return list.stream().map(this::colorize).collect(Collectors.toList());
    }
}
