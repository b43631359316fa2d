// Stand-in for the Bukkit API: colour codes, handed on to bungeecord-chat.
package org.bukkit;

public final class ChatColor {
    private ChatColor() {
    }

    /** Turns each altColorChar that is followed by a colour or format code into the section sign. */
    public static String translateAlternateColorCodes(char altColorChar, String text) {
        return net.md_5.bungee.api.ChatColor.translateAlternateColorCodes(altColorChar, text);
    }
}
