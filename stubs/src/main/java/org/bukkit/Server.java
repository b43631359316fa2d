// Stand-in for the server that loads a plug-in, which can't be had here. It does the host's part
// and no more: loads plug-in jars through their plugin.yml, ticks the scheduler 20 times a second,
// and takes console lines (see handle) on the same thread between ticks.
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bukkit.boss.BarColor;
import org.bukkit.boss.BarStyle;
import org.bukkit.boss.BossBar;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.yaml.snakeyaml.Yaml;

public class Server {
    private static final Logger LOG = Logger.getLogger("Server");
    private static final String LINES = "join <player> <world>, quit <player>, op <player>, /<command> [args], "
            + "as <player> /<command> [args], tab /<command> [args], bars, stop";

    /** The console, which holds every permission. */
    public final CommandSender console = new CommandSender("console", true);
    private final File root;
    private final BukkitScheduler scheduler = new BukkitScheduler();
    private final PluginManager pluginManager = new PluginManager();
    private final Map<String, Player> players = new LinkedHashMap<>();
    private final Map<String, World> worlds = new HashMap<>();
    private final Map<String, PluginCommand> commands = new HashMap<>();
    private final List<JavaPlugin> plugins = new ArrayList<>();
    private final List<BossBar> bars = new ArrayList<>();

    /** A server whose plug-ins keep their data under root/plugins/. */
    public Server(File root) {
        this.root = root;
        Bukkit.setServer(this);
    }

    public BukkitScheduler getScheduler() {
        return scheduler;
    }

    public PluginManager getPluginManager() {
        return pluginManager;
    }

    /**
     * Bukkit gives a live, unmodifiable view of the online players; this returns a copy taken at
     * the call.
     */
    public Collection<Player> getOnlinePlayers() {
        return new ArrayList<>(players.values());
    }

    public Player getPlayer(String name) {
        return players.get(name);
    }

    /** Sends the message to every online player and the console; gives how many received it. */
    public int broadcastMessage(String message) {
        getOnlinePlayers().forEach(player -> player.sendMessage(message));
        console.sendMessage(message);
        return players.size() + 1;
    }

    public BossBar createBossBar(String title, BarColor color, BarStyle style) {
        BossBar bar = new BossBar(title, color, style);
        bars.add(bar);
        return bar;
    }

    /** The boss bars that someone sees; a bar that nobody sees any more is forgotten. */
    public List<BossBar> getBossBars() {
        bars.removeIf(bar -> bar.getPlayers().isEmpty());
        return new ArrayList<>(bars);
    }

    /** Loads the plug-in in a jar or classes folder through its plugin.yml, and enables it. */
    public JavaPlugin load(URL location) throws IOException, ReflectiveOperationException {
        URLClassLoader loader = new URLClassLoader(new URL[] {location}, Server.class.getClassLoader());
        URL descriptionFile = loader.findResource("plugin.yml");
        if (descriptionFile == null) {
            throw new IOException(location + " holds no plugin.yml");
        }
        Map<?, ?> description;
        try (InputStream in = descriptionFile.openStream()) {
            description = new Yaml().load(in);
        }
        String name = String.valueOf(description.get("name"));
        Map<String, PluginCommand> own = new HashMap<>();
        if (description.get("commands") instanceof Map<?, ?> declared) {
            declared.forEach((commandName, properties) -> {
                PluginCommand command = new PluginCommand(commandName.toString());
                own.put(command.getName(), command);
                commands.put(command.getName(), command);
                // Only aliases are read from a command's entry; Bukkit also applies its
                // permission, usage and description, which are ignored here.
                if (properties instanceof Map<?, ?> map && map.get("aliases") instanceof List<?> aliases) {
                    aliases.forEach(alias -> commands.put(alias.toString(), command));
                }
            });
        }
        JavaPlugin plugin = (JavaPlugin) loader.loadClass(String.valueOf(description.get("main")))
                .getDeclaredConstructor().newInstance();
        plugin.init(this, name, new File(root, "plugins/" + name), own);
        plugins.add(plugin);
        LOG.info("Enabling " + name + " v" + description.get("version"));
        // Bukkit calls onLoad before onEnable; this goes straight to onEnable.
        plugin.onEnable();
        return plugin;
    }

    /** Disables every plug-in. */
    public void disable() {
        // Only onDisable runs here, in load order. Bukkit disables plug-ins in reverse order and
        // also cancels each one's tasks and unregisters its listeners, which nothing here does.
        for (JavaPlugin plugin : plugins) {
            LOG.info("Disabling " + plugin.getLogger().getName());
            plugin.onDisable();
        }
        plugins.clear();
    }

    /** Handles one console line (see LINES); false once it is stop. */
    public boolean handle(String line) {
        String[] words = line.strip().split(" +");
        switch (words[0]) {
            case "" -> { }
            case "join" -> {
                if (words.length != 3) {
                    System.out.println("Usage: join <player> <world>");
                } else if (players.containsKey(words[1])) {
                    System.out.println(words[1] + " is online already");
                } else {
                    Player player = new Player(words[1], worlds.computeIfAbsent(words[2], World::new));
                    players.put(words[1], player);
                    System.out.println(words[1] + " joined " + words[2]);
                    pluginManager.callEvent(new PlayerJoinEvent(player));
                }
            }
            case "quit" -> {
                Player player = player(words);
                if (player != null) {
                    pluginManager.callEvent(new PlayerQuitEvent(player));
                    players.remove(player.getName());
                    System.out.println(player.getName() + " left");
                }
            }
            case "op" -> {
                Player player = player(words);
                if (player != null) {
                    player.setOp(true);
                    System.out.println(player.getName() + " is an operator now");
                }
            }
            case "as" -> {
                Player player = player(words);
                if (player != null) {
                    command(player, Arrays.copyOfRange(words, 2, words.length));
                }
            }
            case "tab" -> {
                // Split again keeping a trailing empty word: a trailing space asks for the next argument.
                String[] typed = line.stripLeading().split(" +", -1);
                System.out.println("completions: " + tabComplete(console, Arrays.copyOfRange(typed, 1, typed.length)));
            }
            case "bars" -> {
                List<BossBar> shown = getBossBars();
                if (shown.isEmpty()) {
                    System.out.println("No boss bars");
                }
                shown.forEach(bar -> System.out.println("bar " + bar));
            }
            case "stop" -> {
                return false;
            }
            default -> {
                if (words[0].startsWith("/")) {
                    command(console, words);
                } else {
                    System.out.println("Unknown line: " + line.strip() + " (lines: " + LINES + ")");
                }
            }
        }
        return true;
    }

    /** The completions that the command's completer gives for words: /command and its arguments. */
    public List<String> tabComplete(CommandSender sender, String... words) {
        PluginCommand command = findCommand(words);
        return command == null ? List.of() : command.tabComplete(sender, words[0].substring(1),
                Arrays.copyOfRange(words, 1, words.length));
    }

    private void command(CommandSender sender, String[] words) {
        PluginCommand command = findCommand(words);
        if (command == null) {
            sender.sendMessage("Unknown command: " + String.join(" ", words));
        } else {
            command.execute(sender, words[0].substring(1), Arrays.copyOfRange(words, 1, words.length));
        }
    }

    private PluginCommand findCommand(String[] words) {
        return words.length == 0 || !words[0].startsWith("/") ? null : commands.get(words[0].substring(1).toLowerCase());
    }

    private Player player(String[] words) {
        Player player = words.length < 2 ? null : players.get(words[1]);
        if (player == null) {
            System.out.println(words.length < 2 ? "Name a player" : "Unknown player: " + words[1]);
        }
        return player;
    }

    /** Starts the server with the plug-in jars named, reading console lines until stop or the end of input. */
    public static void main(String[] args) throws Exception {
        System.setProperty("java.util.logging.SimpleFormatter.format", "[%4$s] [%3$s] %5$s%6$s%n");
        Server server = new Server(new File("."));
        for (String jar : args) {
            server.load(new File(jar).toURI().toURL());
        }
        BlockingQueue<String> input = new LinkedBlockingQueue<>();
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in))) {
                for (String line = in.readLine(); line != null; line = in.readLine()) {
                    input.add(line);
                }
            } catch (IOException e) {
                LOG.log(Level.WARNING, "Console input failed", e);
            }
            input.add("stop");
        });
        reader.setDaemon(true);
        reader.start();
        long next = System.nanoTime();
        while (true) {
            for (String line = input.poll(); line != null; line = input.poll()) {
                try {
                    if (!server.handle(line)) {
                        server.disable();
                        return;
                    }
                } catch (RuntimeException e) {
                    LOG.log(Level.SEVERE, "Line failed: " + line, e);
                }
            }
            server.getScheduler().tick();
            next += 50_000_000L;
            long wait = next - System.nanoTime();
            if (wait > 0) {
                Thread.sleep(wait / 1_000_000L, (int) (wait % 1_000_000L));
            }
        }
    }
}
