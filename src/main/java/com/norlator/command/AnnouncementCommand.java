/*
 * Parses /norlator input and turns it into calls on AnnouncementManager, BossBarManager and
 * ConfigManager, replying to the sender with prefixed, colour-coded messages. Subcommands that
 * take arguments check permission first, then the argument count, then parse numbers, and they
 * return at the first failure with an error reply. Scheduled announcements are addressed by
 * 1-based IDs, which are positions in the manager's task list, so list, status, remove, preview
 * and send all share one numbering.
 */
package com.norlator.command;

import com.norlator.NorlaTor;
import com.norlator.manager.AnnouncementManager;
import com.norlator.manager.ConfigManager;

import java.util.Arrays;
import java.util.List;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

/**
 * Handles every /norlator subcommand. The first argument picks the action
 * case-insensitively, and each action except help checks its own norlator.<name> permission.
 */
public class AnnouncementCommand implements CommandExecutor {

    /**
     * Only the plugin is held here, and the managers are fetched through its getters each time a
     * command runs.
     */
    private final NorlaTor plugin;

    public AnnouncementCommand(NorlaTor plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        ConfigManager cm = plugin.getConfigManager();

        // Every path in this method returns true, so Bukkit never falls back to printing the usage
        // text from plugin.yml, and misuse is reported through these messages instead.
        if (args.length == 0) {
            sendHelp(sender);
            return true;
        }

        // The subcommand is lower-cased before matching, so RELOAD and reload both match, and
        // arrow cases never fall through to the next case.
        switch (args[0].toLowerCase()) {
            case "reload" -> {
                if (!sender.hasPermission("norlator.reload")) {
                    sender.sendMessage(cm.getPrefix() + cm.colorize("&cYou don't have permission!"));
                    return true;
                }
                // Stopping first, then reloading, then restarting means the restarted schedule
                // uses the values just read from config.yml rather than the ones loaded earlier.
                plugin.getAnnouncementManager().stop();
                cm.reload();
                plugin.getAnnouncementManager().restart();
                sender.sendMessage(cm.getPrefix() + cm.colorize("&aConfiguration reloaded!"));
            }
            case "announce" -> {
                if (!sender.hasPermission("norlator.announce")) {
                    sender.sendMessage(cm.getPrefix() + cm.colorize("&cYou don't have permission!"));
                    return true;
                }
                // Needs the type and at least one message word: for announce chat Hello world,
                // args holds four entries and the message becomes Hello world.
                if (args.length < 3) {
                    sender.sendMessage(cm.getPrefix() + cm.colorize("&cUsage: /fa announce <chat|bossbar> <message...>"));
                    return true;
                }
                String type = args[1].toLowerCase();
                // Only chat and bossbar are instant types here, so interactive is rejected and the
                // reply points to preview instead.
                if (!type.equals("chat") && !type.equals("bossbar")) {
                    sender.sendMessage(cm.getPrefix() + cm.colorize("&cType must be 'chat' or 'bossbar'. Use /fa preview <id> to preview interactive announcements."));
                    return true;
                }
                String message = String.join(" ", Arrays.copyOfRange(args, 2, args.length));
                // Instant boss bars use the configured default duration, while chat passes 0 as
                // the duration.
                if ("bossbar".equals(type)) {
                    plugin.getAnnouncementManager().sendInstantAnnouncement(type, cm.getDefaultBossBarDuration(), message);
                } else {
                    plugin.getAnnouncementManager().sendInstantAnnouncement(type, 0, message);
                }
                sender.sendMessage(cm.getPrefix() + cm.colorize("&aAnnouncement sent!"));
            }
            case "bossbar" -> {
                if (!sender.hasPermission("norlator.bossbar")) {
                    sender.sendMessage(cm.getPrefix() + cm.colorize("&cYou don't have permission!"));
                    return true;
                }
                if (args.length < 3) {
                    sender.sendMessage(cm.getPrefix() + cm.colorize("&cUsage: /fa bossbar <duration> <message...>"));
                    return true;
                }
                // Values below 1 are thrown into the same catch as text and numbers outside the
                // int range, so 0, -5, abc and 9999999999 all get the one positive-number message.
                int duration;
                try {
                    duration = Integer.parseInt(args[1]);
                    if (duration < 1) throw new NumberFormatException();
                } catch (NumberFormatException e) {
                    sender.sendMessage(cm.getPrefix() + cm.colorize("&cDuration must be a positive number (seconds)."));
                    return true;
                }
                // Everything after the duration is joined back with single spaces, so bossbar 10
                // Server restart soon sends Server restart soon with a duration of 10.
                String message = String.join(" ", Arrays.copyOfRange(args, 2, args.length));
                plugin.getAnnouncementManager().sendInstantAnnouncement("bossbar", duration, message);
                sender.sendMessage(cm.getPrefix() + cm.colorize("&aBoss bar announcement sent!"));
            }
            case "list" -> {
                if (!sender.hasPermission("norlator.list")) {
                    sender.sendMessage(cm.getPrefix() + cm.colorize("&cYou don't have permission!"));
                    return true;
                }
                // The 1-based numbers printed here are what remove, preview and send expect, and
                // each of those subtracts 1 to get the list index.
                List<AnnouncementManager.AnnouncementTask> tasks = plugin.getAnnouncementManager().getTasks();
                sender.sendMessage(cm.getPrefix() + cm.colorize("&cScheduled announcements:"));
                if (tasks.isEmpty()) {
                    sender.sendMessage(cm.getPrefix() + cm.colorize("&7No announcements configured."));
                } else {
                    for (int i = 0; i < tasks.size(); i++) {
                        AnnouncementManager.AnnouncementTask task = tasks.get(i);
                        String preview;
                        // Interactive tasks get a fixed label instead of a message preview.
                        if ("interactive".equals(task.getType())) {
                            preview = "Interactive message";
                        } else {
                            // A random message is picked, so repeated listings of a multi-message
                            // task can show different text. The 30-character cut is made on the
                            // raw string before colour codes are translated, so a 40-character
                            // message shows its first 30 characters followed by three dots.
                            preview = task.getMessages().isEmpty() ? "" : task.getRandomMessage();
                            if (preview.length() > 30) {
                                preview = preview.substring(0, 30) + "...";
                            }
                        }
                        // Entry lines are colourised but carry no prefix, unlike the header line
                        // above.
                        sender.sendMessage(cm.colorize("  &e" + (i + 1) + ". &7[" + task.getType().toUpperCase() + "] &f" + preview + " &7(every " + task.getIntervalSeconds() + "s)"));
                    }
                }
            }
            case "add" -> {
                if (!sender.hasPermission("norlator.add")) {
                    sender.sendMessage(cm.getPrefix() + cm.colorize("&cYou don't have permission!"));
                    return true;
                }
                // Four arguments is the minimum for every type: interval, type and one more word,
                // which is the bossbar duration, the start of the message, or ignored for
                // interactive.
                if (args.length < 4) {
                    sender.sendMessage(cm.getPrefix() + cm.colorize("&cUsage: /fa add <interval> <chat|bossbar> [bossbarDuration] <message...>"));
                    return true;
                }
                // Parsed like the bossbar duration, so 0, negatives, text and overflow all end in
                // the interval error.
                int interval;
                try {
                    interval = Integer.parseInt(args[1]);
                    if (interval < 1) throw new NumberFormatException();
                } catch (NumberFormatException e) {
                    sender.sendMessage(cm.getPrefix() + cm.colorize("&cInterval must be a positive number (seconds)."));
                    return true;
                }
                String type = args[2].toLowerCase();
                if (!type.equals("chat") && !type.equals("bossbar") && !type.equals("interactive")) {
                    sender.sendMessage(cm.getPrefix() + cm.colorize("&cType must be 'chat', 'bossbar', or 'interactive'. See /fa help for details."));
                    return true;
                }
                // Interactive tasks take no message text: any words after the type are dropped,
                // and the task is stored with a single empty message and a duration of 0.
                if (type.equals("interactive")) {
                    plugin.getAnnouncementManager().addTask(interval, type, 0, List.of(""));
                    sender.sendMessage(cm.getPrefix() + cm.colorize("&aInteractive announcement added! Edit config.yml under interactive-template to customize its look."));
                    return true;
                }
                // For bossbar the fourth argument is optional. If it parses as a positive int it
                // becomes the duration and the message starts at index 4; otherwise it stays part
                // of the message and the config default applies. So add 60 bossbar 10 Hi gives
                // duration 10 and message Hi, while add 60 bossbar 0 Hi keeps the default and
                // stores 0 Hi. Chat always keeps the default and starts at index 3.
                int bossbarDuration = cm.getDefaultBossBarDuration();
                int startIdx = 3;
                if (type.equals("bossbar")) {
                    try {
                        bossbarDuration = Integer.parseInt(args[3]);
                        if (bossbarDuration < 1) throw new NumberFormatException();
                        startIdx = 4;
                    } catch (NumberFormatException e) {
                        startIdx = 3;
                    }
                }
                // Catches add 60 bossbar 10 with nothing after the duration, where the only extra
                // argument was used up as the duration and startIdx equals args.length.
                if (args.length <= startIdx) {
                    sender.sendMessage(cm.getPrefix() + cm.colorize("&cYou must provide a message."));
                    return true;
                }
                String allMessage = String.join(" ", Arrays.copyOfRange(args, startIdx, args.length));
                // The pipe is escaped because split takes a regex, so Hi|Bye|See you gives three
                // messages. split drops trailing empty pieces, so Hi| gives one message, while a
                // leading or doubled pipe keeps an empty message. The list from Arrays.asList has
                // a fixed size.
                List<String> messages = Arrays.asList(allMessage.split("\\|"));
                plugin.getAnnouncementManager().addTask(interval, type, bossbarDuration, messages);
                sender.sendMessage(cm.getPrefix() + cm.colorize("&aAnnouncement added with " + messages.size() + " message(s)!"));
            }
            case "remove" -> {
                if (!sender.hasPermission("norlator.remove")) {
                    sender.sendMessage(cm.getPrefix() + cm.colorize("&cYou don't have permission!"));
                    return true;
                }
                if (args.length < 2) {
                    sender.sendMessage(cm.getPrefix() + cm.colorize("&cUsage: /fa remove <id>"));
                    return true;
                }
                int id;
                // Any text or value outside the int range lands in the catch, and range checking
                // is left to removeTask, whose false result becomes the invalid-ID reply.
                try {
                    id = Integer.parseInt(args[1]);
                } catch (NumberFormatException e) {
                    sender.sendMessage(cm.getPrefix() + cm.colorize("&cID must be a number. Use /fa list to see IDs."));
                    return true;
                }
                // Subtracting 1 turns the displayed 1-based number into a list index.
                if (plugin.getAnnouncementManager().removeTask(id - 1)) {
                    sender.sendMessage(cm.getPrefix() + cm.colorize("&aAnnouncement removed!"));
                } else {
                    sender.sendMessage(cm.getPrefix() + cm.colorize("&cInvalid ID. Use /fa list to see IDs."));
                }
            }
            case "toggle" -> {
                if (!sender.hasPermission("norlator.toggle")) {
                    sender.sendMessage(cm.getPrefix() + cm.colorize("&cYou don't have permission!"));
                    return true;
                }
                // The state is read back after toggling, so the reply reports the resulting state
                // rather than assuming which way it flipped.
                plugin.getAnnouncementManager().toggle();
                boolean running = plugin.getAnnouncementManager().isRunning();
                sender.sendMessage(cm.getPrefix() + cm.colorize(running ? "&aAnnouncements enabled!" : "&cAnnouncements disabled!"));
            }
            // help and unknown subcommands need no permission.
            case "help" -> sendHelp(sender);

            case "status" -> {
                if (!sender.hasPermission("norlator.status")) {
                    sender.sendMessage(cm.getPrefix() + cm.colorize("&cYou don't have permission!"));
                    return true;
                }
                // Unlike list, status also shows the broadcast mode, join message and boss bar
                // settings, and it previews each task with its first message cut at 35 characters
                // rather than a random one cut at 30.
                List<AnnouncementManager.AnnouncementTask> tasks = plugin.getAnnouncementManager().getTasks();
                sender.sendMessage(cm.colorize("&8&m-------- &cFlame Announcer &8&m--------"));
                sender.sendMessage(cm.colorize("&7Status: " + (plugin.getAnnouncementManager().isRunning() ? "&aRunning" : "&cStopped")));
                sender.sendMessage(cm.colorize("&7Scheduled tasks: &f" + tasks.size()));
                sender.sendMessage(cm.colorize("&7Broadcast mode: &f" + (cm.isGlobal() ? "Global" : "World-specific")));
                sender.sendMessage(cm.colorize("&7Join message: &f" + (cm.isJoinMessageEnabled() ? "&aEnabled" : "&cDisabled")));
                sender.sendMessage(cm.colorize("&7Bossbar color: &f" + cm.getBossBarColor().name()));
                sender.sendMessage(cm.colorize("&7Bossbar style: &f" + cm.getBossBarStyle().name()));
                if (!tasks.isEmpty()) {
                    sender.sendMessage(cm.colorize("&7&m                            &r"));
                    for (int i = 0; i < tasks.size(); i++) {
                        AnnouncementManager.AnnouncementTask task = tasks.get(i);
                        String typeTag = task.getType().toUpperCase();
                        String intervalStr = task.getIntervalSeconds() + "s";
                        String preview;
                        if ("interactive".equals(task.getType())) {
                            // Interactive tasks report how many entries getInteractiveLines
                            // returns instead of any text.
                            preview = "Interactive message (" + task.getInteractiveLines().size() + " lines)";
                        } else {
                            preview = task.getMessages().isEmpty() ? "No messages" : task.getMessages().get(0);
                            if (preview.length() > 35) preview = preview.substring(0, 35) + "...";
                        }
                        sender.sendMessage(cm.colorize("  &e" + (i + 1) + ". &7[" + typeTag + "] &f" + preview + " &7(every " + intervalStr + ")"));
                    }
                }
            }

            case "preview" -> {
                if (!sender.hasPermission("norlator.preview")) {
                    sender.sendMessage(cm.getPrefix() + cm.colorize("&cYou don't have permission!"));
                    return true;
                }
                if (args.length < 2) {
                    sender.sendMessage(cm.getPrefix() + cm.colorize("&cUsage: /fa preview <id>"));
                    return true;
                }
                int id;
                try {
                    id = Integer.parseInt(args[1]);
                } catch (NumberFormatException e) {
                    sender.sendMessage(cm.getPrefix() + cm.colorize("&cID must be a number. Use /fa list to see IDs."));
                    return true;
                }
                List<AnnouncementManager.AnnouncementTask> tasks = plugin.getAnnouncementManager().getTasks();
                // The range is checked here before get, since an ID of 0 or one past the end would
                // otherwise throw IndexOutOfBoundsException; with three tasks, only 1 to 3 pass.
                if (id < 1 || id > tasks.size()) {
                    sender.sendMessage(cm.getPrefix() + cm.colorize("&cInvalid ID. Use /fa list to see IDs."));
                    return true;
                }
                AnnouncementManager.AnnouncementTask task = tasks.get(id - 1);
                // Interactive and bossbar previews go only to the sender and need a Player, so the
                // console gets a refusal, and the pattern binding supplies the Player as player.
                if ("interactive".equals(task.getType())) {
                    if (!(sender instanceof Player player)) {
                        sender.sendMessage(cm.getPrefix() + cm.colorize("&cOnly players can preview interactive announcements."));
                        return true;
                    }
                    plugin.getAnnouncementManager().sendInteractiveToPlayer(player, task);
                    sender.sendMessage(cm.getPrefix() + cm.colorize("&7Previewing interactive announcement #" + id + " (only visible to you)"));
                    return true;
                }
                // One random message is chosen and colourised for both the bossbar and the chat
                // preview.
                String msg = cm.colorize(task.getRandomMessage());
                if ("bossbar".equals(task.getType())) {
                    if (!(sender instanceof Player player)) {
                        sender.sendMessage(cm.getPrefix() + cm.colorize("&cOnly players can preview bossbar announcements."));
                        return true;
                    }
                    plugin.getBossBarManager().sendBossBarToPlayer(player, msg, task.getBossbarDuration());
                    sender.sendMessage(cm.getPrefix() + cm.colorize("&7Previewing boss bar announcement #" + id + " (only visible to you)"));
                } else {
                    // A chat preview is sent, prefixed, to the sender alone and is not broadcast.
                    sender.sendMessage(cm.getPrefix() + msg);
                    sender.sendMessage(cm.getPrefix() + cm.colorize("&7Previewing chat announcement #" + id));
                }
            }

            case "send" -> {
                if (!sender.hasPermission("norlator.send")) {
                    sender.sendMessage(cm.getPrefix() + cm.colorize("&cYou don't have permission!"));
                    return true;
                }
                if (args.length < 2) {
                    sender.sendMessage(cm.getPrefix() + cm.colorize("&cUsage: /fa send <id>"));
                    return true;
                }
                int id;
                try {
                    id = Integer.parseInt(args[1]);
                } catch (NumberFormatException e) {
                    sender.sendMessage(cm.getPrefix() + cm.colorize("&cID must be a number. Use /fa list to see IDs."));
                    return true;
                }
                List<AnnouncementManager.AnnouncementTask> tasks = plugin.getAnnouncementManager().getTasks();
                // This is the same 1-based range check as preview, and the chosen task is then
                // handed straight to AnnouncementManager.send.
                if (id < 1 || id > tasks.size()) {
                    sender.sendMessage(cm.getPrefix() + cm.colorize("&cInvalid ID. Use /fa list to see IDs."));
                    return true;
                }
                plugin.getAnnouncementManager().send(tasks.get(id - 1));
                sender.sendMessage(cm.getPrefix() + cm.colorize("&aSent announcement #" + id));
            }

            // An unrecognised subcommand shows help rather than an error.
            default -> sendHelp(sender);
        }
        return true;
    }

    /**
     * Lists every subcommand whatever the sender's permissions, and the blank line separates the
     * command list from the type descriptions.
     */
    private void sendHelp(CommandSender sender) {
        ConfigManager cm = plugin.getConfigManager();
        sender.sendMessage(cm.colorize("&8&m-------- &cFlame Announcer &8&m--------"));
        sender.sendMessage(cm.colorize("&7/fa help &f- Show this help"));
        sender.sendMessage(cm.colorize("&7/fa status &f- Show plugin status"));
        sender.sendMessage(cm.colorize("&7/fa reload &f- Reload config"));
        sender.sendMessage(cm.colorize("&7/fa announce <chat|bossbar> <msg> &f- Send instant announcement"));
        sender.sendMessage(cm.colorize("&7/fa bossbar <duration> <msg> &f- Send boss bar with custom duration"));
        sender.sendMessage(cm.colorize("&7/fa list &f- List scheduled announcements"));
        sender.sendMessage(cm.colorize("&7/fa add <interval> <chat|bossbar|interactive> [duration] <msg1|msg2|...> &f- Add scheduled announcement"));
        sender.sendMessage(cm.colorize("&7/fa remove <id> &f- Remove scheduled announcement"));
        sender.sendMessage(cm.colorize("&7/fa preview <id> &f- Preview a scheduled announcement"));
        sender.sendMessage(cm.colorize("&7/fa send <id> &f- Send a scheduled announcement now"));
        sender.sendMessage(cm.colorize("&7/fa toggle &f- Enable/disable announcements"));
        sender.sendMessage(cm.colorize(""));
        sender.sendMessage(cm.colorize("&7&lAnnouncement types:"));
        sender.sendMessage(cm.colorize("&7  chat       &f- Plain text in chat"));
        sender.sendMessage(cm.colorize("&7  bossbar    &f- Boss bar at top of screen"));
        sender.sendMessage(cm.colorize("&7  interactive &f- Rich message with click/hover (like an embed)"));
    }
}
