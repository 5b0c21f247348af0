/*
 * Tests for the WorldsAutoSaver plug-in that drive a StandInServer and check two things: the lines
 * it prints, and the YAML file the plug-in leaves in the plugins folder. Each test calls start()
 * to build a server, enable the plug-in and bring alex and bob online. It then feeds typed lines
 * to handle() and advances time with tick(). Afterwards it compares what each receiver was sent,
 * how often each world was saved, and the values read back from the file. The plugins folder is
 * wiped before and after every test, so no test sees another test's file.
 */
package mcs.worldsautosaver;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.bukkit.StandInServer;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Loads the plug-in on the stand-in server, as a player alex with worldsautosaver.as and a player bob. */
class WorldsAutoSaverTest {

    /**
     * The path is relative to the working directory, so the tests must run from the folder where
     * the plug-in writes its file.
     */
    private static final File FILE = new File("plugins/WorldsAutoSaver/configurationfile.yml");
    private static final String SAVED_MSG = "§7[§6WorldsAutoSave§7]§6: §aAll worlds successful saved!";
    private static final String NO_PERM_MSG = "§4[WorldsAutoSave]: §cYou don't have the permission to execute this command!";

    private StandInServer server;

    @BeforeEach
    @AfterEach
    void removePluginsFolder() throws IOException {
        // Files.walk lists a folder before its contents. Reverse order puts the deeper paths
        // first, so every folder is already empty when delete reaches it.
        if (Files.exists(Path.of("plugins"))) {
            try (Stream<Path> paths = Files.walk(Path.of("plugins"))) {
                paths.sorted(Comparator.reverseOrder()).forEach(path -> path.toFile().delete());
            }
        }
    }

    private void start() throws Exception {
        // Each call makes a fresh server with an empty printed list, so a second start() in one
        // test sees only its own output.
        server = new StandInServer("world", "world_nether");
        server.load();
        server.join("alex", "worldsautosaver.as");
        server.join("bob");
    }

    private List<String> to(String who) {
        // The cut skips the prefix "to " + who + ": ", which is who.length() + 5 characters; for
        // "bob" that is "to bob: ", 8 characters.
        return server.printed.stream().filter(line -> line.startsWith("to " + who + ": "))
                .map(line -> line.substring(who.length() + 5)).collect(Collectors.toList());
    }

    private int saves(String world) {
        return Collections.frequency(server.printed, "saved world " + world);
    }

    private static String setting(String key) {
        // The file is read again from disk on each call, so the test sees what the plug-in saved.
        // getString turns a stored number into text, so Timer 3600 compares as "3600".
        return YamlConfiguration.loadConfiguration(FILE).getString("PluginSettings." + key);
    }

    private static void preset(String key, Object value) throws IOException {
        FileConfiguration cfg = YamlConfiguration.loadConfiguration(FILE);
        cfg.set("PluginSettings." + key, value);
        cfg.save(FILE);
    }

    @Test
    void enableWritesDefaultsAndKeepsExistingValues() throws Exception {
        start();
        assertEquals(SAVED_MSG, setting("WorldsAutoSaveMsg"));
        assertEquals(NO_PERM_MSG, setting("WorldsNoPermMsg"));
        assertEquals("3600", setting("Timer"));
        // Index 2 is the third line sent to the console while the plug-in was being enabled.
        assertEquals("§7[§6WorldsAutoSaver§7]§6: §aPlugin successful started. - ExampleAuthor -", to("console").get(2));

        preset("WorldsAutoSaveMsg", "&bmine");
        preset("WorldsNoPermMsg", "&cno");
        preset("Timer", 42);
        // The second start() enables the plug-in again over the file written by preset. The
        // asserts that follow expect the existing values to survive rather than be reset to the
        // defaults.
        start();
        assertEquals("&bmine", setting("WorldsAutoSaveMsg"));
        assertEquals("&cno", setting("WorldsNoPermMsg"));
        assertEquals("42", setting("Timer"));
    }

    @Test
    void autoSaveWarnsThenSavesEveryWorldAndStartsOverFromTheCurrentTimer() throws Exception {
        preset("Timer", 8);
        start();
        server.handle("alex /as SetTimer 3");
        // At 20 ticks a second, 121 ticks is just over six seconds, which is enough for one
        // warning, one save and the closing message.
        server.tick(121);
        assertEquals(List.of("§7[§6WorldsAutoSaver§7]§6: §aAll worlds will be saved in §e[§b5 seconds§e]",
                "§7[§6WorldsAutoSaver§7]§6: §aSaving all worlds...", SAVED_MSG), to("bob"));
        assertEquals(to("bob"), to("alex").subList(1, 4));
        assertEquals(List.of(1, 1), List.of(saves("world"), saves("world_nether")));
        // With the timer at 0, the asserts expect one more save of each world within 60 ticks and
        // two more within the next 40.
        server.handle("alex /as SetTimer 0");
        server.tick(60);
        assertEquals(List.of(2, 2), List.of(saves("world"), saves("world_nether")));
        server.tick(40);
        assertEquals(List.of(4, 4), List.of(saves("world"), saves("world_nether")));
    }

    @Test
    void autoSaveTranslatesColourCodesSetBeforeARestart() throws Exception {
        start();
        server.handle("alex /as AutoSaveMsg &aSaved all");
        server.handle("alex /as SetTimer 8");
        server.stop();
        start();
        server.tick(121);
        // Index 2 is the third message after the warning and the "Saving" line. The stored words
        // keep their trailing space, and the & codes arrive translated after the restart.
        assertEquals("§aSaved all ", to("bob").get(2));
    }

    @Test
    void noArgumentShowsTheHelp() throws Exception {
        start();
        server.handle("alex /As");
        assertEquals(5, to("alex").size());
        assertEquals("§b/As SaveAll : §aSaves all worlds right now", to("alex").get(4));
    }

    @Test
    void setTimerStoresANumberAndRefusesTheRest() throws Exception {
        start();
        server.handle("alex /as SetTimer 300");
        // The lower-case name still reaches the SetTimer branch, which gives its own error instead
        // of the unknown-command one.
        server.handle("alex /as settimer");
        server.handle("alex /as SetTimer soon");
        assertEquals("300", setting("Timer"));
        assertEquals(List.of("§7[§6WorldsAutoSaver§7]§6: §aYou have set the Timer to: §e[§b300 second(s)§e]",
                "§4[WorldsAutoSaver]: §cYou have to specify the Timer in Minutes!",
                "§4[WorldsAutoSaver]: §cThe Timer have to be a number!"), to("alex"));
    }

    @Test
    void autoSaveMsgStoresTheJoinedWords() throws Exception {
        start();
        server.handle("alex /as AutoSaveMsg &aSaved all");
        server.handle("alex /as AutoSaveMsg");
        assertEquals("&aSaved all ", setting("WorldsAutoSaveMsg"));
        assertEquals(List.of("§7[§6WorldsAutoSaver§7]§6: §aYou have changed the auto-saver-message to:", "§aSaved all ",
                "§4[WorldsAutoSaver]: §cYou have to specify the auto-save-message!"), to("alex"));
    }

    @Test
    void noPermMsgIsWhatPlayersWithoutThePermissionGet() throws Exception {
        start();
        server.handle("alex /as NoPermMsg &cNot for you");
        server.handle("alex /as NoPermMsg");
        // bob was given no permission, so he gets the message alex just stored, and no world is
        // saved.
        server.handle("bob /as SaveAll");
        assertEquals("&cNot for you ", setting("WorldsNoPermMsg"));
        assertEquals(List.of("§7[§6WorldsAutoSaver§7]§6: §aYou have changed the no-permission-message to:",
                "§cNot for you ", "§4[WorldsAutoSaver]: §cYou have to specify the no-permission-message!"), to("alex"));
        assertEquals(List.of("§cNot for you "), to("bob"));
        assertEquals(0, saves("world"));
    }

    @Test
    void saveAllSavesEveryWorldAndSendsTheMessageFromTheFile() throws Exception {
        start();
        // preset runs after the plug-in is enabled, so the message sent must come from the file at
        // command time.
        preset("WorldsAutoSaveMsg", "&bDone");
        server.handle("alex /as saveall");
        assertEquals(List.of(1, 1), List.of(saves("world"), saves("world_nether")));
        assertEquals(List.of("§bDone"), to("alex"));
        assertEquals(List.of("§bDone"), to("bob"));
    }

    @Test
    void unknownSubCommandGetsAnError() throws Exception {
        start();
        server.handle("alex /as Backup");
        assertEquals(List.of("§4[WorldsAutoSaver]: §cUnknown command specified! Do [§4/As§c] for more information!"),
                to("alex"));
    }

    @Test
    void consoleIsRefused() throws Exception {
        start();
        // A line with no player name runs as the console. The console passes every permission
        // check, so the refusal can only come from the sender not being a player.
        server.handle("/as SaveAll");
        // Index 3 is the first console line after the three written during enabling.
        assertEquals("§4[WorldsAutoSaver]: §cYou have to be a player to execute this plugin!", to("console").get(3));
        assertEquals(0, saves("world"));
    }

    @Test
    void disableKeepsTheFileAndSaysSo() throws Exception {
        start();
        server.handle("alex /as SetTimer 90");
        server.stop();
        // The file is read after onDisable, so the Timer set in the game and the untouched default
        // must both still be on disk.
        assertEquals("90", setting("Timer"));
        assertEquals(SAVED_MSG, setting("WorldsAutoSaveMsg"));
        List<String> console = to("console");
        assertEquals("§7[§6WorldsAutoSaver§7]§6: §aPlugin successful stopped. - ExampleAuthor -", console.get(console.size() - 1));
    }
}
