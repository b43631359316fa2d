/*
 * Turns config-style messages into Bungee chat components and sends them to players, and plays
 * named sounds. Every text passes through colorize, which rewrites &#RRGGBB hex tags into the §x
 * form and then converts & codes to §. sendToAll filters players by world and delegates to
 * sendToPlayer. sendToPlayer sends plain strings as legacy text and turns maps into one clickable,
 * hoverable component via buildComponent.
 */
package com.norlator.manager;

import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.md_5.bungee.api.ChatColor;
import net.md_5.bungee.api.chat.BaseComponent;
import net.md_5.bungee.api.chat.ClickEvent;
import net.md_5.bungee.api.chat.ComponentBuilder;
import net.md_5.bungee.api.chat.HoverEvent;
import net.md_5.bungee.api.chat.TextComponent;

import org.bukkit.Sound;
import org.bukkit.entity.Player;

public class InteractiveMessage {

    /**
     * Matches an ampersand, a hash and exactly six hex digits in either case, capturing the digits
     * as group 1.
     */
    private static final Pattern HEX_PATTERN = Pattern.compile("&#([A-Fa-f0-9]{6})");

    /**
     * Colorizza una stringa con codici colore (&) e hex (&#RRGGBB)
     */
    public static String colorize(final String s) {
        // Null input yields an empty string rather than an exception, so callers may pass absent
        // config values.
        if (s == null) return "";

        // Prima gli hex: &#RRGGBB -> §x§r§r§g§g§b§b
        Matcher m = HEX_PATTERN.matcher(s);
        // Example: "&#FF8800Hi" becomes "§x§F§F§8§8§0§0Hi", one § before each of the six digits.
        StringBuffer sb = new StringBuffer();
        while (m.find()) {
            String hex = m.group(1);
            StringBuilder rep = new StringBuilder("§x");
            for (char c : hex.toCharArray()) rep.append('§').append(c);
            // quoteReplacement makes appendReplacement insert the built string literally instead
            // of reading $ or backslash as group references.
            m.appendReplacement(sb, Matcher.quoteReplacement(rep.toString()));
        }
        m.appendTail(sb);

        // Poi i classici & -> §
        return ChatColor.translateAlternateColorCodes('&', sb.toString());
    }

    /**
     * Invia un messaggio legacy colorato a un player
     */
    public static void sendToPlayer(final Player player, final List<Object> messages) {
        // Entries that are neither a String nor a Map are skipped without notice.
        for (final Object obj : messages) {
            if (obj instanceof String) {
                player.spigot().sendMessage(TextComponent.fromLegacyText(colorize((String) obj)));
            } else if (obj instanceof Map) {
                @SuppressWarnings("unchecked")
                Map<String, Object> map = (Map<String, Object>) obj;
                // A missing "text" key sends an empty component; a value of any non-String type
                // throws ClassCastException at this cast.
                final String text = (String) map.getOrDefault("text", "");
                @SuppressWarnings("unchecked")
                final Map<String, Object> click = (Map<String, Object>) map.get("click");
                @SuppressWarnings("unchecked")
                final List<String> hover = (List<String>) map.get("hover");

                player.spigot().sendMessage(buildComponent(text, click, hover));
            }
        }
    }

    /**
     * Invia un messaggio legacy colorato a tutti i player online in determinati mondi
     */
    public static void sendToAll(final List<Player> players,
                                 final List<Object> messages,
                                 final boolean global,
                                 final List<String> worlds) {
        for (final Player player : players) {
            // When global is true the world list is never consulted; otherwise worlds must be
            // non-null and hold the exact world name.
            if (global || player.getWorld() != null && worlds.contains(player.getWorld().getName())) {
                sendToPlayer(player, messages);
            }
        }
    }

    /**
     * Riproduce un suono a un player
     */
    public static void playSound(final Player player, final String soundName, final float volume, final float pitch) {
        if (soundName == null || soundName.isEmpty()) return;
        try {
            // The name is upper-cased first, so "entity_player_levelup" and
            // "ENTITY_PLAYER_LEVELUP" resolve alike; unknown names throw and are swallowed below.
            Sound sound = Sound.valueOf(soundName.toUpperCase());
            player.playSound(player.getLocation(), sound, volume, pitch);
        } catch (IllegalArgumentException ignored) {
            // suono non valido, ignora
        }
    }

    /** Costruisce un BaseComponent con click e hover opzionali (testi con § / & / &#; usa colorize) */
    private static BaseComponent[] buildComponent(String text, Map<String, Object> click, List<String> hover) {
        // The parsed legacy pieces become children of one parent component, so click and hover set
        // on it cover the whole text.
        TextComponent comp = new TextComponent(TextComponent.fromLegacyText(colorize(text)));

        // Click event (opzionale: RUN_COMMAND, SUGGEST_COMMAND, OPEN_URL, COPY_TO_CLIPBOARD)
        if (click != null) {
            String type = (String) click.get("type");
            String value = (String) click.get("value");
            if (type != null && value != null) {
                try {
                    // Unlike sound names, the type is not upper-cased, so it must match the enum
                    // constant exactly or the click is silently dropped.
                    ClickEvent.Action action = ClickEvent.Action.valueOf(type);
                    comp.setClickEvent(new ClickEvent(action, value));
                } catch (IllegalArgumentException ignored) {
                }
            }
        }

        // Hover event (opzionale: testo multilinea)
        if (hover != null && !hover.isEmpty()) {
            ComponentBuilder tip = new ComponentBuilder("");
            for (int i = 0; i < hover.size(); i++) {
                // The newline goes before every line except the first, so two lines give "a\nb"
                // with no trailing break.
                if (i > 0) tip.append("\n");
                tip.append(colorize(hover.get(i)));
            }
            comp.setHoverEvent(new HoverEvent(HoverEvent.Action.SHOW_TEXT, tip.create()));
        }

        // Returned as a one-element array because the spigot sendMessage call takes a component
        // array.
        return new BaseComponent[]{comp};
    }
}
