/*
 * Stand-in for a Minecraft server, not a real one. It loads the plug-in that plugin.yml names, holds the
 * worlds, the online players and the console, runs scheduled tasks 20 ticks a second and reads lines typed
 * on standard input:
 *   join NAME [PERMISSION...]   brings a player online with those permissions
 *   NAME /COMMAND ARGS...       runs a command as that player
 *   /COMMAND ARGS...            runs a command as the console
 *   stop                        disables the plug-in and ends the process (so does the end of input)
 * The program's arguments name the worlds ("world" when none). Tests drive the same class without waiting.
 */
package org.bukkit;

import java.io.BufferedReader;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.yaml.snakeyaml.Yaml;

public class StandInServer implements Server, BukkitScheduler {

    /** Every line printed, in order. */
    public final List<String> printed = new ArrayList<>();

    private final List<World> worlds = new ArrayList<>();
    private final Map<String, Player> players = new LinkedHashMap<>();
    private final Map<String, PluginCommand> commands = new HashMap<>();
    private final List<Task> tasks = new ArrayList<>();
    private final ConsoleCommandSender console = new ConsoleCommandSender() {
        public void sendMessage(String message) {
            print("to console: " + message);
        }

        public boolean hasPermission(String name) {
            return true;
        }
    };
    private Plugin plugin;
    private long ticks;

    public StandInServer(String... worldNames) {
        for (String name : worldNames) {
            worlds.add(() -> print("saved world " + name));
        }
        Bukkit.server = this;
    }

    public static void main(String[] args) throws Exception {
        System.setOut(new PrintStream(new FileOutputStream(FileDescriptor.out), true, StandardCharsets.UTF_8));
        StandInServer server = new StandInServer(args.length == 0 ? new String[] {"world"} : args);
        server.load();

        BlockingQueue<String> lines = new LinkedBlockingQueue<>();
        Thread reader = new Thread(() -> {
            new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8)).lines().forEach(lines::add);
            lines.add("stop");
        });
        reader.setDaemon(true);
        reader.start();

        // Typed lines run between ticks, on this thread.
        for (long next = System.nanoTime(); ; next += 50_000_000) {
            for (String line; (line = lines.poll()) != null; ) {
                if (line.trim().equals("stop")) {
                    server.stop();
                    System.exit(0);
                }
                server.handle(line);
            }
            server.tick(1);
            Thread.sleep(Math.max(0, (next + 50_000_000 - System.nanoTime()) / 1_000_000));
        }
    }

    /** Loads the plug-in as a server does: plugin.yml, its main class, its commands, then onEnable. */
    public void load() throws Exception {
        Map<String, Object> description;
        try (InputStream in = getClass().getClassLoader().getResourceAsStream("plugin.yml")) {
            description = new Yaml().load(in);
        }
        plugin = (Plugin) Class.forName((String) description.get("main")).getDeclaredConstructor().newInstance();
        if (description.get("commands") instanceof Map<?, ?> declared) {
            for (Object name : declared.keySet()) {
                commands.put(name.toString().toLowerCase(), new PluginCommand(name.toString()));
            }
        }
        plugin.onEnable();
    }

    public void stop() {
        plugin.onDisable();
    }

    public void join(String name, String... permissions) {
        List<String> granted = List.of(permissions);
        players.put(name, new Player() {
            public void sendMessage(String message) {
                print("to " + name + ": " + message);
            }

            public boolean hasPermission(String permission) {
                return granted.contains(permission);
            }
        });
    }

    /** Runs one typed line other than "stop". */
    public void handle(String line) {
        String[] words = line.trim().split("\\s+");
        if (words[0].equals("join") && words.length > 1) {
            join(words[1], Arrays.copyOfRange(words, 2, words.length));
        } else if (words[0].startsWith("/")) {
            dispatch(console, words, 0);
        } else if (words.length > 1 && words[1].startsWith("/") && players.containsKey(words[0])) {
            dispatch(players.get(words[0]), words, 1);
        } else if (!words[0].isEmpty()) {
            print("Not understood (is the player online?): " + line);
        }
    }

    private void dispatch(CommandSender sender, String[] words, int at) {
        String label = words[at].substring(1);
        PluginCommand command = getPluginCommand(label);
        if (command == null) {
            print("Unknown command: /" + label);
        } else {
            command.execute(sender, label, Arrays.copyOfRange(words, at + 1, words.length));
        }
    }

    /** Advances the given number of ticks, running each task that falls due. */
    public void tick(int count) {
        for (int i = 0; i < count; i++, ticks++) {
            for (Task task : List.copyOf(tasks)) {
                if (task.next <= ticks) {
                    task.next += task.period;
                    task.run.run();
                }
            }
        }
    }

    private void print(String line) {
        printed.add(line);
        System.out.println(line);
    }

    public List<World> getWorlds() {
        return worlds;
    }

    public ConsoleCommandSender getConsoleSender() {
        return console;
    }

    public BukkitScheduler getScheduler() {
        return this;
    }

    public Collection<? extends Player> getOnlinePlayers() {
        return players.values();
    }

    public PluginCommand getPluginCommand(String name) {
        return commands.get(name.toLowerCase());
    }

    public int scheduleSyncRepeatingTask(Plugin owner, Runnable task, long delay, long period) {
        tasks.add(new Task(task, ticks + delay, period));
        return tasks.size();
    }

    private static class Task {
        final Runnable run;
        final long period;
        long next;

        Task(Runnable run, long next, long period) {
            this.run = run;
            this.next = next;
            this.period = period;
        }
    }
}
