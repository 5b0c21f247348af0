/*
 * Starts the plugin. On enable it writes the config file back, registers the /as executor, fills
 * in any missing defaults and starts a countdown that runs once per second and saves every world
 * when it reaches zero. The countdown and the command class share no fields; they communicate only
 * through plugins/WorldsAutoSaver/configurationfile.yml, which the countdown rereads after each
 * save to pick up the timer length and the save message. On disable the file is only loaded and
 * written back.
 */
package mcs.worldsautosaver.pluginmain;

import java.io.File;

import mcs.worldsautosaver.commands.WorldsAutoSaverCommandsClass;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.World;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

public class PluginMain extends JavaPlugin {

    /**
     * Seconds left until the next save; only the scheduled task counts it down and resets it.
     */
    int timer;
    /**
     * Holds the id the scheduler returns for the repeating countdown task.
     */
    int countdownTaskId;

    public void onEnable() {
        Bukkit.getConsoleSender().sendMessage("§7[§6WorldsAutoSaver§7]§6: §aLoading all plugin files...");

        // Writing the loaded file back creates it on first start, before setDefaults and the
        // countdown read it.
        loadcfg();
        loadCommands();
        setDefaults();
        // This must run after setDefaults, so that PluginSettings.Timer and the save message
        // already exist when they are first read.
        startAutoSaveTimer();

        Bukkit.getConsoleSender().sendMessage("§7[§6WorldsAutoSaver§7]§6: §aPlugin files loaded!");
        Bukkit.getConsoleSender().sendMessage("§7[§6WorldsAutoSaver§7]§6: §aPlugin successful started. - ExampleAuthor -");
    }

    public void onDisable() {
        Bukkit.getConsoleSender().sendMessage("§7[§6WorldsAutoSaver§7]§6: §aSaving all plugin files...");

        loadcfg();

        Bukkit.getConsoleSender().sendMessage("§7[§6WorldsAutoSaver§7]§6: §aPlugin files saved!");
        Bukkit.getConsoleSender().sendMessage("§7[§6WorldsAutoSaver§7]§6: §aPlugin successful stopped. - ExampleAuthor -");
    }

    /**
     * Loads the file and saves it straight back without changing any keys; onDisable uses this
     * too.
     */
    public void loadcfg() {
        File file = new File("plugins/WorldsAutoSaver/configurationfile.yml");
        FileConfiguration cfg = YamlConfiguration.loadConfiguration(file);

        try {
            cfg.save(file);
        } catch (Exception ex) {
            Bukkit.getConsoleSender().sendMessage("§4[WorldsAutoSaver]: §cSomething went wrong! Please contact ExampleAuthor!");
        }
    }

    /**
     * A single executor instance, built with a reference to this plugin, serves every /as call.
     */
    public void loadCommands() {
        WorldsAutoSaverCommandsClass executor = new WorldsAutoSaverCommandsClass(this);
        getCommand("as").setExecutor(executor);
    }

    /**
     * For each of the three keys, an absent value gets a default and a present value is written
     * back unchanged, so values that admins edited survive a restart.
     */
    public void setDefaults() {
        File file = new File("plugins/WorldsAutoSaver/configurationfile.yml");
        FileConfiguration cfg = YamlConfiguration.loadConfiguration(file);

        String autosavemsg = cfg.getString("PluginSettings.WorldsAutoSaveMsg");
        String nopermmsg = cfg.getString("PluginSettings.WorldsNoPermMsg");

        if(autosavemsg == null) {
            autosavemsg = "§7[§6WorldsAutoSave§7]§6: §aAll worlds successful saved!";
            cfg.set("PluginSettings.WorldsAutoSaveMsg", autosavemsg);

            try {
                cfg.save(file);
            } catch(Exception ex) {
                Bukkit.getConsoleSender().sendMessage("§4[WorldsAutoSaver]: §cSomething went wrong! Please contact ExampleAuthor!");
            }
        } else {
            autosavemsg = cfg.getString("PluginSettings.WorldsAutoSaveMsg");
            cfg.set("PluginSettings.WorldsAutoSaveMsg", autosavemsg);

            try {
                cfg.save(file);
            } catch(Exception ex) {
                Bukkit.getConsoleSender().sendMessage("§4[WorldsAutoSaver]: §cSomething went wrong! Please contact ExampleAuthor!");
            }
        }

        if(nopermmsg == null) {
            nopermmsg = "§4[WorldsAutoSave]: §cYou don't have the permission to execute this command!";
            cfg.set("PluginSettings.WorldsNoPermMsg", nopermmsg);

            try {
                cfg.save(file);
            } catch (Exception ex) {
                Bukkit.getConsoleSender().sendMessage("§4[WorldsAutoSaver]: §cSomething went wrong! Please contact ExampleAuthor!");
            }
        } else {
            nopermmsg = cfg.getString("PluginSettings.WorldsNoPermMsg");
            cfg.set("PluginSettings.WorldsNoPermMsg", nopermmsg);

            try {
                cfg.save(file);
            } catch (Exception ex) {
                Bukkit.getConsoleSender().sendMessage("§4[WorldsAutoSaver]: §cSomething went wrong! Please contact ExampleAuthor!");
            }
        }

        // The key is checked with contains because getInt would return 0 for a missing key, and a
        // stored 0 would make the countdown save every second.
        if(cfg.contains("PluginSettings.Timer") == false) {
            // 3600 steps at one step per second gives one save an hour.
            cfg.set("PluginSettings.Timer", 3600);

            try {
                cfg.save(file);
            } catch (Exception ex) {
                Bukkit.getConsoleSender().sendMessage("§4[WorldsAutoSaver]: §cSomething went wrong! Please contact ExampleAuthor!");
            }
        }

    }

    public void startAutoSaveTimer() {

        File file = new File("plugins/WorldsAutoSaver/configurationfile.yml");
        FileConfiguration cfg = YamlConfiguration.loadConfiguration(file);
        // Only this first read sets the countdown length; later values arrive when the task resets
        // the timer after each save.
        timer = cfg.getInt("PluginSettings.Timer");

        // Runs once per second (20 ticks) and counts the timer down
        countdownTaskId = Bukkit.getScheduler().scheduleSyncRepeatingTask(this, new Runnable() {
            @Override
            public void run() {
                timer--;

                // Tracing from 3600: when the count reaches 6 it is dropped to 5 and the warning
                // goes out, then 4, 3, 2, 1 and 0 follow over the next five runs, so the save
                // comes five seconds after the warning. A configured 0 becomes -1 on the first run
                // and saves every second.
                if (timer == 6) {
                    timer--;

                    String message = "§7[§6WorldsAutoSaver§7]§6: §aAll worlds will be saved in §e[§b5 seconds§e]";
                    sendMsgToAllPlayers(message);
                } else if(timer <= 0) {
                    String message = "§7[§6WorldsAutoSaver§7]§6: §aSaving all worlds...";
                    sendMsgToAllPlayers(message);

                    // The task is a sync task, so these saves run on the main server thread.
                    for(World worlds:Bukkit.getServer().getWorlds()) {
                        worlds.save();
                    }

                    // The file is read again, so SetTimer and AutoSaveMsg count from this save on.
                    FileConfiguration current = YamlConfiguration.loadConfiguration(file);
                    sendMsgToAllPlayers(ChatColor.translateAlternateColorCodes('&', current.getString("PluginSettings.WorldsAutoSaveMsg")));
                    timer = current.getInt("PluginSettings.Timer");
                }
            }
        }, 0, 20);
    }

    /**
     * Sends the message unchanged to each online player; only the configured save message is
     * colour-translated by its caller.
     */
    public void sendMsgToAllPlayers(String message) {
        for(Player players:Bukkit.getOnlinePlayers()) {
            players.sendMessage(message);
        }
    }

}
