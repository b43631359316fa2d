/*
 * Suggests completions for /norlator by argument position. The first word is matched against the
 * subcommand list. Later positions get either the announcement types, filtered by what has been
 * typed, or a fixed placeholder such as <id> that names the expected value. Anything outside these
 * cases gets no suggestions.
 */
package com.norlator.command;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;

/**
 * Suggests subcommands, types and argument placeholders for /norlator.
 */
public class AnnouncementTabCompleter implements TabCompleter {

    /**
     * The same eleven subcommands that AnnouncementCommand switches on.
     */
    private static final List<String> FIRST_ARGS = Arrays.asList(
            "reload", "announce", "bossbar", "list", "add", "remove", "toggle", "help",
            "status", "preview", "send"
    );

    /**
     * Used for both the announce type position and the add type position.
     */
    private static final List<String> TYPES = Arrays.asList("chat", "bossbar", "interactive");

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        if (args.length == 1) {
            return filter(args[0], FIRST_ARGS);
        }
        if (args.length == 2) {
            // Lower-cased here, so subcommand matching is case-insensitive, just as the
            // equalsIgnoreCase checks are at later positions.
            String first = args[0].toLowerCase();
            if (first.equals("announce")) {
                return filter(args[1], TYPES);
            }
            if (first.equals("add")) {
                // Placeholders are returned as they are, without filtering against what has been
                // typed.
                return List.of("<interval>");
            }
            if (first.equals("remove") || first.equals("preview") || first.equals("send")) {
                return List.of("<id>");
            }
            if (first.equals("bossbar")) {
                return List.of("<duration>");
            }
        }
        if (args.length == 3) {
            if (args[0].equalsIgnoreCase("announce")) {
                return List.of("<message...>");
            }
            if (args[0].equalsIgnoreCase("bossbar")) {
                return List.of("<message...>");
            }
            if (args[0].equalsIgnoreCase("add")) {
                return filter(args[2], TYPES);
            }
        }
        // Every argument from the fourth onward after add gets the message placeholder, including
        // the optional bossbar duration slot.
        if (args.length >= 4 && args[0].equalsIgnoreCase("add")) {
            return List.of("<message...>");
        }
        // An empty list, rather than null, means no suggestions at all, because Bukkit treats null
        // as a request for online player names.
        return List.of();
    }

    /**
     * Case-insensitive prefix match that keeps the list's order and original casing; an empty
     * prefix returns every entry, and re against the subcommands yields reload and remove.
     */
    private List<String> filter(String prefix, List<String> list) {
        List<String> result = new ArrayList<>();
        for (String s : list) {
            if (s.toLowerCase().startsWith(prefix.toLowerCase())) {
                result.add(s);
            }
        }
        return result;
    }
}
