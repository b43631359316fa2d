/*
 * Turns the configured announcements into repeating server tasks and delivers them as chat lines,
 * boss bars or interactive messages. loadTasks reads the entries from ConfigManager into
 * AnnouncementTask objects. start schedules one repeating task per entry, each of which calls
 * send, and stop cancels them; the running flag and each task's taskId record what is scheduled.
 * addTask and removeTask edit the live list and rewrite the announcements section at once through
 * saveToConfig, so list order becomes saved order. restart must stop before reloading, because
 * loadTasks clears the list that holds the task ids.
 */
package com.norlator.manager;

import com.norlator.NorlaTor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ThreadLocalRandom;

import org.bukkit.Bukkit;
import org.bukkit.Sound;
import org.bukkit.entity.Player;

public class AnnouncementManager {
    private final NorlaTor plugin;
    private final BossBarManager bossBarManager;
    private final List<AnnouncementTask> tasks;
    /**
     * True between start and stop; addTask checks it to decide whether a new task is scheduled at
     * once.
     */
    private boolean running;

    /**
     * Holds one announcement's settings plus the scheduler id of its repeating task; the
     * interactive fields only matter when type is interactive.
     */
    public static class AnnouncementTask {
        private final int intervalSeconds;
        private final String type; // "chat", "bossbar", "interactive"
        private final int bossbarDuration;
        private final List<String> messages;
        private final List<Object> interactiveLines; // raw lines as read from the config
        private final boolean interactiveSoundEnabled;
        private final String interactiveSoundName;
        private final float interactiveSoundVolume;
        private final float interactiveSoundPitch;
        /**
         * -1 means not scheduled; the manager sets it from scheduleSyncRepeatingTask and resets it
         * in stop.
         */
        private int taskId = -1;

        /**
         * Used for chat and bossbar entries: the interactive fields get an empty line list and
         * sound off, so sendInteractiveTask would return at once for such a task.
         */
        public AnnouncementTask(int intervalSeconds, String type, int bossbarDuration, List<String> messages) {
            this.intervalSeconds = intervalSeconds;
            this.type = type;
            this.bossbarDuration = bossbarDuration;
            this.messages = messages;
            this.interactiveLines = new ArrayList<>();
            this.interactiveSoundEnabled = false;
            this.interactiveSoundName = "";
            this.interactiveSoundVolume = 1.0f;
            this.interactiveSoundPitch = 1.0f;
        }

        public AnnouncementTask(int intervalSeconds, String type, int bossbarDuration,
                                 List<String> messages, List<Object> interactiveLines,
                                 boolean interactiveSoundEnabled, String interactiveSoundName,
                                 float interactiveSoundVolume, float interactiveSoundPitch) {
            this.intervalSeconds = intervalSeconds;
            this.type = type;
            this.bossbarDuration = bossbarDuration;
            this.messages = messages;
            this.interactiveLines = interactiveLines;
            this.interactiveSoundEnabled = interactiveSoundEnabled;
            this.interactiveSoundName = interactiveSoundName;
            this.interactiveSoundVolume = interactiveSoundVolume;
            this.interactiveSoundPitch = interactiveSoundPitch;
        }

        public int getIntervalSeconds() { return intervalSeconds; }
        public String getType() { return type; }
        public int getBossbarDuration() { return bossbarDuration; }
        public List<String> getMessages() { return messages; }
        public List<Object> getInteractiveLines() { return interactiveLines; }
        public boolean isInteractiveSoundEnabled() { return interactiveSoundEnabled; }
        public String getInteractiveSoundName() { return interactiveSoundName; }
        public float getInteractiveSoundVolume() { return interactiveSoundVolume; }
        public float getInteractiveSoundPitch() { return interactiveSoundPitch; }

        /**
         * Picks uniformly among the messages; an empty list yields an empty string, which send
         * still colorizes and delivers, e.g. as a bare prefix in chat.
         */
        public String getRandomMessage() {
            if (messages.isEmpty()) return "";
            return messages.get(ThreadLocalRandom.current().nextInt(messages.size()));
        }
    }

    public AnnouncementManager(NorlaTor plugin, BossBarManager bossBarManager) {
        this.plugin = plugin;
        this.bossBarManager = bossBarManager;
        this.tasks = new ArrayList<>();
        this.running = false;
        loadTasks();
    }

    @SuppressWarnings("unchecked")
    private void loadTasks() {
        tasks.clear();
        // Each map carries the keys loadAnnouncements writes; interactive entries have no messages
        // key, so messages falls back to an empty list.
        List<Map<String, Object>> announcements = plugin.getConfigManager().loadAnnouncements();
        for (Map<String, Object> ann : announcements) {
            // Always an Integer here, because loadAnnouncements fills interval via getInt with a
            // default.
            int interval = (int) ann.get("interval");
            String type = (String) ann.get("type");
            // loadAnnouncements always sets bossbar-duration, so the config default is reached
            // only by maps that lack the key.
            int bossbarDuration = ann.containsKey("bossbar-duration")
                    ? (int) ann.get("bossbar-duration")
                    : plugin.getConfigManager().getDefaultBossBarDuration();
            List<String> messages = (List<String>) ann.getOrDefault("messages", new ArrayList<>());

            if ("interactive".equals(type)) {
                List<Object> interactiveLines = (List<Object>) ann.getOrDefault("interactive-lines", new ArrayList<>());
                boolean soundEnabled = (boolean) ann.getOrDefault("interactive-sound-enabled", false);
                String soundName = (String) ann.getOrDefault("interactive-sound-name", "");
                // Volume and pitch arrive as Double from getDouble, hence the Number cast rather
                // than a Float cast.
                float soundVolume = ((Number) ann.getOrDefault("interactive-sound-volume", 1.0f)).floatValue();
                float soundPitch = ((Number) ann.getOrDefault("interactive-sound-pitch", 1.0f)).floatValue();
                tasks.add(new AnnouncementTask(interval, type, bossbarDuration, messages,
                        interactiveLines, soundEnabled, soundName, soundVolume, soundPitch));
            } else {
                tasks.add(new AnnouncementTask(interval, type, bossbarDuration, messages));
            }
        }
    }

    public void start() {
        // The guard stops a second call from scheduling every task twice.
        if (running) return;
        running = true;
        for (int i = 0; i < tasks.size(); i++) {
            AnnouncementTask task = tasks.get(i);
            // A delay of 0 sends each announcement immediately, then every intervalSeconds * 20
            // ticks; e.g. 60 s gives a 1200-tick period.
            task.taskId = Bukkit.getScheduler().scheduleSyncRepeatingTask(plugin, () -> {
                send(task);
            }, 0L, task.intervalSeconds * 20L);
        }
    }

    public void stop() {
        running = false;
        for (AnnouncementTask task : tasks) {
            if (task.taskId != -1) {
                Bukkit.getScheduler().cancelTask(task.taskId);
                // Reset so a later start or removeTask does not cancel a stale id.
                task.taskId = -1;
            }
        }
    }

    public void restart() {
        // Cancelling first is required: loadTasks replaces the task objects, and ids left in the
        // old ones could no longer be cancelled.
        stop();
        loadTasks();
        // Tasks are reloaded even when the plugin is disabled, so a later toggle can start them.
        if (plugin.getConfigManager().isEnabled()) start();
    }

    public void send(AnnouncementTask task) {
        // A random message is drawn for every type, but only chat and bossbar use it; interactive
        // sends its stored lines instead.
        String msg = task.getRandomMessage();
        String colored = plugin.getConfigManager().colorize(msg);
        String prefix = plugin.getConfigManager().getPrefix();

        // Type matching is case-sensitive here; any value other than bossbar or interactive, chat
        // included, falls to the chat branch.
        if ("bossbar".equals(task.getType())) {
            // Boss bars carry no prefix, and broadcastBossBar applies its own global/world
            // filtering.
            bossBarManager.broadcastBossBar(colored, task.getBossbarDuration());
        } else if ("interactive".equals(task.getType())) {
            sendInteractiveTask(task);
        } else {
            String fullMsg = prefix + colored;
            if (plugin.getConfigManager().isGlobal()) {
                Bukkit.broadcastMessage(fullMsg);
            } else {
                // In per-world mode, only players whose world name appears exactly in the worlds
                // list receive the line.
                List<String> worlds = plugin.getConfigManager().getWorlds();
                for (Player p : Bukkit.getOnlinePlayers()) {
                    if (p.getWorld() != null && worlds.contains(p.getWorld().getName())) {
                        p.sendMessage(fullMsg);
                    }
                }
            }
        }
    }

    /**
     * Send an instant announcement to all players.
     * The message is sent as-is (no random template), with given type and duration.
     */
    public void sendInstantAnnouncement(String type, int bossbarDuration, String rawMessage) {
        String colored = plugin.getConfigManager().colorize(rawMessage);
        String prefix = plugin.getConfigManager().getPrefix();

        // Type is compared ignoring case, and every other value, interactive included, is sent as
        // a chat line.
        if ("bossbar".equalsIgnoreCase(type)) {
            bossBarManager.broadcastBossBar(colored, bossbarDuration);
        } else {
            String fullMsg = prefix + colored;
            if (plugin.getConfigManager().isGlobal()) {
                Bukkit.broadcastMessage(fullMsg);
            } else {
                List<String> worlds = plugin.getConfigManager().getWorlds();
                for (Player p : Bukkit.getOnlinePlayers()) {
                    if (p.getWorld() != null && worlds.contains(p.getWorld().getName())) {
                        p.sendMessage(fullMsg);
                    }
                }
            }
        }
    }

    /**
     * Send an interactive message to a specific player.
     * Always sends regardless of enabled state.
     */
    public void sendInteractiveToPlayer(Player player, AnnouncementTask task) {
        List<Object> lines = task.getInteractiveLines();
        // A task without lines sends nothing, not even the sound.
        if (lines.isEmpty()) return;
        InteractiveMessage.sendToPlayer(player, lines);
        if (task.isInteractiveSoundEnabled() && task.getInteractiveSoundName() != null
                && !task.getInteractiveSoundName().isEmpty()) {
            try {
                // The sound name is uppercased before lookup, so entity_experience_orb_pickup also
                // works; an unknown name throws IllegalArgumentException, which is swallowed so
                // the message still arrives without sound.
                Sound sound = Sound.valueOf(task.getInteractiveSoundName().toUpperCase());
                player.playSound(player.getLocation(), sound, task.getInteractiveSoundVolume(), task.getInteractiveSoundPitch());
            } catch (IllegalArgumentException ignored) {}
        }
    }

    public void addTask(int interval, String type, int bossbarDuration, List<String> messages) {
        AnnouncementTask task;
        if ("interactive".equals(type)) {
            // Use the default interactive template from config
            ConfigManager cfg = plugin.getConfigManager();
            // The template lines are copied into a new list owned by this task.
            List<Object> lines = new ArrayList<>(cfg.getInteractiveTemplateLines());
            task = new AnnouncementTask(interval, type, bossbarDuration, messages,
                    lines,
                    cfg.isInteractiveTemplateSoundEnabled(),
                    cfg.getInteractiveTemplateSoundName(),
                    cfg.getInteractiveTemplateSoundVolume(),
                    cfg.getInteractiveTemplateSoundPitch());
        } else {
            task = new AnnouncementTask(interval, type, bossbarDuration, messages);
        }
        // A new task is scheduled only while the manager is running; otherwise the next start
        // picks it up from the list.
        if (running) {
            task.taskId = Bukkit.getScheduler().scheduleSyncRepeatingTask(plugin, () -> send(task), 0L, interval * 20L);
        }
        tasks.add(task);
        // Every change rewrites the whole announcements section, renumbering keys from 1 in list
        // order.
        saveToConfig();
    }

    public boolean removeTask(int index) {
        // index is 0-based into getTasks; an out-of-range value changes nothing and skips the
        // save.
        if (index < 0 || index >= tasks.size()) return false;
        AnnouncementTask task = tasks.remove(index);
        if (task.taskId != -1) {
            Bukkit.getScheduler().cancelTask(task.taskId);
        }
        // After the removal, later tasks shift down one place, both here and in the saved keys.
        saveToConfig();
        return true;
    }

    public void toggle() {
        if (running) stop(); else start();
    }

    public boolean isRunning() { return running; }
    /**
     * Returns the live list rather than a copy; callers that change it bypass both scheduling and
     * saving.
     */
    public List<AnnouncementTask> getTasks() { return tasks; }

    private void sendInteractiveTask(AnnouncementTask task) {
        // Send to all online players that match the world/global rules
        List<Object> lines = task.getInteractiveLines();
        if (lines.isEmpty()) return;
        // Recipients are chosen by the same global/world rule as chat; the sound then plays for
        // each recipient at that player's location.
        List<Player> targets = new ArrayList<>();
        ConfigManager cfg = plugin.getConfigManager();
        if (cfg.isGlobal()) {
            targets.addAll(Bukkit.getOnlinePlayers());
        } else {
            List<String> worlds = cfg.getWorlds();
            for (Player p : Bukkit.getOnlinePlayers()) {
                if (p.getWorld() != null && worlds.contains(p.getWorld().getName())) {
                    targets.add(p);
                }
            }
        }
        boolean soundEnabled = task.isInteractiveSoundEnabled();
        String soundName = task.getInteractiveSoundName();
        float volume = task.getInteractiveSoundVolume();
        float pitch = task.getInteractiveSoundPitch();
        for (Player p : targets) {
            InteractiveMessage.sendToPlayer(p, lines);
            if (soundEnabled && soundName != null && !soundName.isEmpty()) {
                try {
                    Sound sound = Sound.valueOf(soundName.toUpperCase());
                    p.playSound(p.getLocation(), sound, volume, pitch);
                } catch (IllegalArgumentException ignored) {}
            }
        }
    }

    private void saveToConfig() {
        List<Map<String, Object>> announcements = new ArrayList<>();
        for (AnnouncementTask t : tasks) {
            // The keys mirror those loadTasks reads, so saveAnnouncements can map them onto config
            // paths; interactive entries omit messages, and the others omit the interactive keys.
            Map<String, Object> ann = new HashMap<>();
            ann.put("interval", t.intervalSeconds);
            ann.put("type", t.type);
            // Always put here, though saveAnnouncements writes it to the file only for bossbar
            // entries.
            ann.put("bossbar-duration", t.bossbarDuration);
            if ("interactive".equals(t.type)) {
                ann.put("interactive-lines", t.interactiveLines);
                ann.put("interactive-sound-enabled", t.interactiveSoundEnabled);
                ann.put("interactive-sound-name", t.interactiveSoundName);
                ann.put("interactive-sound-volume", t.interactiveSoundVolume);
                ann.put("interactive-sound-pitch", t.interactiveSoundPitch);
            } else {
                ann.put("messages", t.messages);
            }
            announcements.add(ann);
        }
        plugin.getConfigManager().saveAnnouncements(announcements);
    }
}
