/*
 * Exercises the NorlaTor plug-in end to end through org.bukkit.Server. Each test gets a fresh
 * temporary folder and a Server built on it. The Server loads the plug-in from the folder or jar
 * holding NorlaTor's classes and enables it, and then alice joins world and bob joins
 * world_the_end. Tests move time only through ticks and drive everything else with console, op,
 * join, quit and "as" lines. They then read the lines each sender kept. setConfig saves a change
 * to disk and runs /fa reload, so the plug-in and savedConfig both see the new file.
 */
package com.norlator;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.List;

import org.bukkit.Server;
import org.bukkit.boss.BossBar;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Drives the plug-in through the stand-in server, as the start does, with the default config.yml. */
class NorlaTorTest {
    private static final String PREFIX = "§8[§cFlame§8] §r";

    /**
     * JUnit gives each test a new empty folder, so every test starts with the config.yml written
     * from the bundled default.
     */
    @TempDir
    File dir;
    private Server server;
    private JavaPlugin plugin;
    private CommandSender console;
    private Player alice;
    private Player bob;

    @BeforeEach
    void start() throws Exception {
        // The constructor also registers this server for the static Bukkit calls, so it has to
        // exist before the plug-in loads.
        server = new Server(dir);
        // The code source location is the classes folder or jar NorlaTor came from; load reads its
        // plugin.yml and has already called onEnable when it returns.
        plugin = server.load(NorlaTor.class.getProtectionDomain().getCodeSource().getLocation());
        console = server.console;
        // The two players sit in different worlds: the worlds-mode test expects alice's world to
        // be announced to and bob's not.
        server.handle("join alice world");
        server.handle("join bob world_the_end");
        alice = server.getPlayer("alice");
        bob = server.getPlayer("bob");
    }

    /**
     * One call is one scheduler tick, a twentieth of a second on the running server, so 20 * 60
     * ticks is one minute.
     */
    private void ticks(int count) {
        for (int i = 0; i < count; i++) {
            server.getScheduler().tick();
        }
    }

    /** Runs the line after clearing what everyone received before. */
    private void run(String line) {
        // Clearing first means assertions see only what this line caused; lines that earlier ticks
        // delivered are dropped too.
        List.of(console, alice, bob).forEach(sender -> sender.received.clear());
        server.handle(line);
    }

    /**
     * Matches a substring of any received line, so PREFIX + "§" accepts any coloured announcement
     * without naming which one.
     */
    private static boolean got(CommandSender sender, String text) {
        return sender.received.stream().anyMatch(line -> line.contains(text));
    }

    /**
     * The value is written to plugins/NorlaTor/config.yml before /fa reload runs, and run clears
     * every sender's lines on the way.
     */
    private void setConfig(String path, Object value) {
        plugin.getConfig().set(path, value);
        plugin.saveConfig();
        run("/fa reload");
    }

    private FileConfiguration savedConfig() throws Exception {
        // Reads the file afresh, so checks see what the plug-in saved rather than its in-memory
        // config.
        return FileConfiguration.load(new File(dir, "plugins/NorlaTor/config.yml"));
    }

    @Test
    void enableWritesTheDefaultConfigAndSchedulesDisableStopsAndRemovesBars() throws Exception {
        // Byte-for-byte: the file written on enable must be the bundled resource unchanged,
        // comments and layout included.
        try (InputStream bundled = NorlaTor.class.getResourceAsStream("/config.yml")) {
            assertArrayEquals(bundled.readAllBytes(), Files.readAllBytes(new File(dir, "plugins/NorlaTor/config.yml").toPath()));
        }
        // A single tick is expected to deliver a prefixed message and show one boss bar, so the
        // first runs come without an initial delay.
        ticks(1);
        assertTrue(got(alice, PREFIX));
        assertEquals(1, server.getBossBars().size());
        // getBossBars drops bars nobody sees, so an empty list means disabling took every viewer
        // off every bar.
        server.disable();
        assertTrue(server.getBossBars().isEmpty());
        alice.received.clear();
        // Two minutes of ticks, past the 60-second interval that /fa list shows, must bring alice
        // nothing, so the repeating tasks must have stopped.
        ticks(20 * 120);
        assertTrue(alice.received.isEmpty());
    }

    @Test
    void chatAnnouncementGoesToEveryoneInGlobalModeAndOnlyToListedWorldsOtherwise() {
        ticks(1);
        String[] expected = {PREFIX + "§eWelcome! Type §6/fa help §efor the announcer commands.",
                PREFIX + "§aBe kind to other players."};
        // Either default chat message may come first, so both are accepted; the received line
        // doubles as the failure message.
        assertTrue(List.of(expected).contains(alice.received.get(0)), alice.received.get(0));
        assertTrue(got(bob, PREFIX));
        // In worlds mode alice, in world, still receives, while bob, in world_the_end, gets
        // nothing.
        setConfig("broadcast-mode", "worlds");
        ticks(1);
        assertTrue(got(alice, PREFIX + "§"));
        assertFalse(got(bob, PREFIX));
    }

    @Test
    void bossbarAnnouncementShowsFallsWithTheTimerAndGoesAfterItsDuration() {
        ticks(1);
        BossBar bar = server.getBossBars().get(0);
        assertEquals("§c§lFlame Announcer §7- news at the top of your screen", bar.getTitle());
        assertEquals(List.of(alice, bob), bar.getPlayers());
        ticks(100);
        // The bar is gone within the next 100 ticks, so after 100 ticks it is about half spent: 1
        // - 100/200 = 0.5, within 0.03 for the tick it appeared on.
        assertEquals(0.5, bar.getProgress(), 0.03);
        ticks(100);
        assertTrue(server.getBossBars().isEmpty());
    }

    @Test
    void interactiveAnnouncementCarriesClickHoverHexColourAndSound() {
        ticks(1);
        // Components arrive as JSON text, so these checks match exact JSON fragments, including
        // the escaped \n between hover lines.
        assertTrue(got(alice, "\"color\":\"#FFAA00\",\"text\":\"Server rules\""));
        assertTrue(got(alice, "\"clickEvent\":{\"action\":\"run_command\",\"value\":\"/rules\"}"));
        assertTrue(got(alice, "\"hoverEvent\":{\"action\":\"show_text\""));
        assertTrue(got(alice, "§7Shows the server rules\"},{\"text\":\"\\n\"},{\"text\":\"§8Runs /rules"));
        // A sound arrives as "sound NAME volume pitch"; bob, in another world, hears it too in the
        // default global mode.
        assertTrue(got(bob, "sound BLOCK_NOTE_BLOCK_PLING 1.0 1.2"));
    }

    @Test
    void helpStatusListToggleAndReload() {
        run("/fa");
        assertTrue(got(console, "§7/fa send <id> §f- Send a scheduled announcement now"));
        run("/fa status");
        // Three scheduled tasks match the three default announcements that /fa list numbers 1 to
        // 3.
        assertTrue(got(console, "§7Status: §aRunning") && got(console, "§7Scheduled tasks: §f3"));
        run("/fa list");
        assertTrue(got(console, "  §e3. §7[INTERACTIVE] §fInteractive message §7(every 60s)"));
        run("/fa toggle");
        assertTrue(got(console, PREFIX + "§cAnnouncements disabled!"));
        // A full minute, the listed interval, passes while toggled off, and nothing may arrive.
        ticks(20 * 60);
        assertTrue(alice.received.isEmpty());
        run("/fa toggle");
        ticks(1);
        assertTrue(got(alice, PREFIX + "§"));
        // Setting enabled to false and reloading stops the scheduler even though the toggle was
        // left on.
        setConfig("enabled", false);
        run("/fa status");
        assertTrue(got(console, "§7Status: §cStopped"));
    }

    @Test
    void addIsSavedAndKeptAcrossReloadAndRemoveToo() throws Exception {
        // The pipe splits the text into messages, so Hi|Bye gives two; the entry takes id 4, after
        // the three defaults.
        run("/fa add 20 chat Hi|Bye");
        assertTrue(got(console, PREFIX + "§aAnnouncement added with 2 message(s)!"));
        assertEquals(List.of("Hi", "Bye"), savedConfig().getStringList("announcements.4.messages"));
        run("/fa reload");
        run("/fa list");
        assertTrue(got(console, "  §e4. §7[CHAT] §f"));
        // Removing id 1 renumbers the rest: the old 2, a bossbar, becomes 1, and the entry just
        // added moves from 4 to 3 with its interval of 20.
        run("/fa remove 1");
        assertTrue(got(console, PREFIX + "§aAnnouncement removed!"));
        assertEquals("bossbar", savedConfig().getString("announcements.1.type", null));
        assertEquals(20, savedConfig().getInt("announcements.3.interval", 0));
        // After the removal this interactive entry is id 4 again; its lines are saved as maps,
        // whose toString shows a click value of /fa help.
        run("/fa add 30 interactive x");
        assertTrue(savedConfig().getList("announcements.4.lines", List.of()).toString().contains("value=/fa help"));
    }

    @Test
    void announceBossbarPreviewAndSend() {
        // Toggling off first keeps scheduled announcements from mixing with the manual ones
        // checked below.
        run("/fa toggle");
        // Server.handle splits on runs of spaces, so the message arrives as Hello world.
        run("/fa announce chat Hello   world");
        assertEquals(List.of(PREFIX + "Hello world"), bob.received);
        // A 3-second bar lasts 60 ticks and is gone after them; &c becomes the § colour code.
        run("/fa bossbar 3 &cShort");
        assertEquals("§cShort", server.getBossBars().get(0).getTitle());
        ticks(60);
        assertTrue(server.getBossBars().isEmpty());
        // alice needs operator status to preview, and the preview bar is then shown to her alone.
        run("op alice");
        run("as alice /fa preview 2");
        assertEquals(List.of(alice), server.getBossBars().get(0).getPlayers());
        run("/fa bossbar 30 Long");
        // After 200 ticks the preview bar of id 2 has ended and the 30-second bar, 600 ticks long,
        // is the only one left.
        ticks(200);
        assertEquals(List.of("Long"), server.getBossBars().stream().map(BossBar::getTitle).toList());
        run("as alice /fa preview 3");
        assertTrue(got(alice, "run_command") && !got(bob, "run_command"));
        // From the console, a chat preview reaches only the console; send then broadcasts the same
        // announcement to everyone.
        run("/fa preview 1");
        assertTrue(got(console, PREFIX + "§7Previewing chat announcement #1") && bob.received.isEmpty());
        run("/fa send 1");
        assertTrue(got(bob, PREFIX + "§") && got(console, PREFIX + "§aSent announcement #1"));
    }

    @Test
    void tabCompletion() {
        // Completions are filtered by the typed prefix: a matches announce and add, in that order.
        assertEquals(List.of("announce", "add"), server.tabComplete(console, "/fa", "a"));
        assertEquals(List.of("chat", "bossbar", "interactive"), server.tabComplete(console, "/fa", "add", "60", ""));
        assertEquals(List.of("<id>"), server.tabComplete(console, "/fa", "send", ""));
        // /norlator reaches the same completer as /fa, and after a bossbar duration the next word
        // asked for is the message.
        assertEquals(List.of("<message...>"), server.tabComplete(console, "/norlator", "add", "60", "bossbar", "5"));
    }

    @Test
    void joiningPlayerGetsTheJoinMessageAndTheActiveBarQuittingPlayerLeavesIt() {
        setConfig("join-message.enabled", true);
        run("/fa announce bossbar One");
        // A bar showing when carl joins is expected to be added to him as well.
        server.handle("join carl world");
        Player carl = server.getPlayer("carl");
        assertEquals(List.of("§aWelcome to the server, §ecarl§a!"), carl.received);
        assertEquals(List.of(alice, bob, carl), server.getBossBars().get(0).getPlayers());
        server.handle("quit alice");
        server.handle("quit bob");
        // Only carl still sees One, yet announcing Two leaves a single bar, so the new manual bar
        // replaces the one shown.
        run("/fa announce bossbar Two");
        assertEquals(1, server.getBossBars().size());
        // Quitting must take carl off the bar, after which nobody sees it and it is dropped.
        server.handle("quit carl");
        assertTrue(server.getBossBars().isEmpty());
    }

    @Test
    void everySubcommandButHelpIsRefusedWithoutPermission() {
        // alice is not an operator, so each subcommand must answer with exactly the permission
        // line and nothing else.
        for (String sub : List.of("reload", "announce", "bossbar", "list", "add", "remove", "toggle", "status", "preview", "send")) {
            run("as alice /fa " + sub);
            assertEquals(List.of(PREFIX + "§cYou don't have permission!"), alice.received, sub);
        }
        run("as alice /fa help");
        assertTrue(got(alice, "§7/fa help §f- Show this help"));
    }

    @Test
    void numbersAndIdsAreChecked() {
        // Ids start at 1 and must name one of the three defaults, so 0 and 4 are both refused as
        // invalid.
        String notNumber = PREFIX + "§cID must be a number. Use /fa list to see IDs.";
        String invalid = PREFIX + "§cInvalid ID. Use /fa list to see IDs.";
        String[][] cases = {
                {"/fa remove x", notNumber}, {"/fa remove 0", invalid}, {"/fa remove 4", invalid},
                {"/fa preview 0", invalid}, {"/fa send 4", invalid},
                {"/fa bossbar 0 Hi", PREFIX + "§cDuration must be a positive number (seconds)."},
                {"/fa add x chat Hi", PREFIX + "§cInterval must be a positive number (seconds)."},
        };
        for (String[] c : cases) {
            run(c[0]);
            assertEquals(List.of(c[1]), console.received, c[0]);
        }
        // None of the refused commands changed the saved announcements; three remain.
        assertEquals(3, plugin.getConfig().getConfigurationSection("announcements").getKeys(false).size());
    }

    @Test
    void addTakesAnOptionalBossbarDuration() throws Exception {
        // A number right after bossbar is taken as the duration when text follows; without one,
        // the default of 10 is saved.
        run("/fa add 20 bossbar 7 Hello");
        run("/fa add 20 bossbar Hello there");
        // 7 with no text leaves no message, so it is refused and not saved: 3 defaults plus 2
        // added gives 5.
        run("/fa add 20 bossbar 7");
        assertTrue(got(console, PREFIX + "§cYou must provide a message."));
        FileConfiguration saved = savedConfig();
        assertEquals(7, saved.getInt("announcements.4.bossbar-duration", 0));
        assertEquals(10, saved.getInt("announcements.5.bossbar-duration", 0));
        assertEquals(List.of("Hello there"), saved.getStringList("announcements.5.messages"));
        assertEquals(5, saved.getConfigurationSection("announcements").getKeys(false).size());
    }
}
