/*
 * Handles the /as command for players holding the worldsautosaver.as permission. With no arguments
 * it prints help; SetTimer stores a whole number under PluginSettings.Timer; AutoSaveMsg and
 * NoPermMsg store a message joined from the remaining arguments; SaveAll saves every loaded world
 * and then broadcasts the stored save message. Every subcommand loads
 * plugins/WorldsAutoSaver/configurationfile.yml afresh, changes it and writes it back through
 * saveCfg, so settings live in that file rather than in the fields between calls. Senders that are
 * not players get a refusal, and players without the permission get the stored no-permission
 * message.
 */
package mcs.worldsautosaver.commands;

import java.io.File;

import mcs.worldsautosaver.pluginmain.PluginMain;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.World;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;

public class WorldsAutoSaverCommandsClass implements CommandExecutor {

    private PluginMain plugin;

    /**
     * Written by SetTimer but never read by the countdown in PluginMain, which instead rereads
     * PluginSettings.Timer from the file after each save.
     */
    int timer;
    boolean enabled;
    String autosavemsg;
    String nopermmsg;


    /**
     * The plugin reference is used only by SaveAll, to reach the server's list of loaded worlds.
     */
    public WorldsAutoSaverCommandsClass(PluginMain plugin) {
        this.plugin = plugin;
    }

    /**
     * Returns false only when the command name is not "as", which lets Bukkit show the command's
     * usage text; every /as call returns true, even when the subcommand is not recognised.
     */
    public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
        // p is null for console senders, but every use of p sits inside the instanceof Player
        // branch below.
        Player p = sender instanceof Player ? (Player) sender : null;
        if(cmd.getName().equalsIgnoreCase("as")) {

            if(sender instanceof Player) {

                if(p.hasPermission("worldsautosaver.as")) {

                    if(args.length == 0) {
                        p.sendMessage("§a--- §e[§bWorldsAutoSaver Command Help§e] §a---");
                        p.sendMessage("§b/As SetTimer [Number] : §aSets the Timer between re-saving the worlds");
                        p.sendMessage("§b/As AutoSaveMsg [Message] : §aSets the message which is send to all players when saving all worlds");
                        p.sendMessage("§b/As NoPermMsg [Message] : §aSets the no-permission-message");
                        p.sendMessage("§b/As SaveAll : §aSaves all worlds right now");
                    } else if(args.length == 1) {
                        if (args[0].equalsIgnoreCase("settimer")) {
                            p.sendMessage("§4[WorldsAutoSaver]: §cYou have to specify the Timer in Minutes!");
                        } else if (args[0].equalsIgnoreCase("autosavemsg")) {
                            p.sendMessage("§4[WorldsAutoSaver]: §cYou have to specify the auto-save-message!");
                        } else if (args[0].equalsIgnoreCase("nopermmsg")) {
                            p.sendMessage("§4[WorldsAutoSaver]: §cYou have to specify the no-permission-message!");
                        } else if (args[0].equalsIgnoreCase("saveall")) {
                            // Each loaded world is saved on the calling thread before the
                            // broadcast goes out, so players see the message only after the saves
                            // have returned.
                            for (World world:plugin.getServer().getWorlds()) {
                                world.save();
                            }
                            File file = new File("plugins/WorldsAutoSaver/configurationfile.yml");
                            FileConfiguration cfg = YamlConfiguration.loadConfiguration(file);
                            // The message is read from the file on each call, so text set moments
                            // earlier by AutoSaveMsg is used at once; & codes are translated only
                            // here, when the message is sent.
                            autosavemsg = cfg.getString("PluginSettings.WorldsAutoSaveMsg");
                            sendMsgToAll(ChatColor.translateAlternateColorCodes('&', autosavemsg));
                            return true;
                        } else {
                            p.sendMessage("§4[WorldsAutoSaver]: §cUnknown command specified! Do [§4/As§c] for more information!");
                        }
                    } else if(args.length >= 2) {

                        // Any other first word given with two or more arguments matches no branch
                        // and ends without a reply.
                        if(args[0].equalsIgnoreCase("settimer")) {
                            if(args[1] != null) {
                                try {
                                    // Parsing happens before the file is loaded, so "/as settimer
                                    // 600" stores 600, while "/as settimer ten" throws
                                    // NumberFormatException and leaves the file untouched.
                                    this.timer = Integer.parseInt(args[1]);
                                    File file = new File("plugins/WorldsAutoSaver/configurationfile.yml");
                                    FileConfiguration cfg = YamlConfiguration.loadConfiguration(file);
                                    // Stored as an int; the running countdown reads this value
                                    // only after its next save, not immediately.
                                    cfg.set("PluginSettings.Timer", timer);
                                    saveCfg(cfg, file);
                                    p.sendMessage("§7[§6WorldsAutoSaver§7]§6: §aYou have set the Timer to: §e[§b" + timer + " second(s)§e]");
                                } catch(NumberFormatException ex) {
                                    p.sendMessage("§4[WorldsAutoSaver]: §cThe Timer have to be a number!");
                                }
                            } else {
                                p.sendMessage("§4[WorldsAutoSaver]: §cYou have to specify the Timer in Minutes!");
                            }
                        } else if (args[0].equalsIgnoreCase("autosavemsg")) {

                            File file = new File("plugins/WorldsAutoSaver/configurationfile.yml");
                            FileConfiguration cfg = YamlConfiguration.loadConfiguration(file);

                            // The arguments after the subcommand are joined with spaces, so "/as
                            // autosavemsg &aSaved all" becomes "&aSaved all " with a trailing
                            // space.
                            autosavemsg = "";

                            for(int i = 1; i < args.length; i++) {
                                autosavemsg += args[i] + " ";
                            }

                            autosavemsg.replace('&', '§');
                            // The message is stored with its & codes still in place; they are
                            // translated whenever it is sent, as on the next line.
                            cfg.set("PluginSettings.WorldsAutoSaveMsg", autosavemsg);
                            saveCfg(cfg, file);

                            p.sendMessage("§7[§6WorldsAutoSaver§7]§6: §aYou have changed the auto-saver-message to:");
                            p.sendMessage(ChatColor.translateAlternateColorCodes('&', autosavemsg));
                            return true;
                        } else if (args[0].equalsIgnoreCase("nopermmsg")) {
                            File file = new File("plugins/WorldsAutoSaver/configurationfile.yml");
                            FileConfiguration cfg = YamlConfiguration.loadConfiguration(file);

                            // Built the same way as the auto-save message: the remaining arguments
                            // joined by single spaces.
                            nopermmsg = "";

                            for(int i = 1; i < args.length; i++) {
                                nopermmsg += args[i] + " ";
                            }

                            nopermmsg.replace('&', '§');
                            cfg.set("PluginSettings.WorldsNoPermMsg", nopermmsg);
                            saveCfg(cfg, file);

                            p.sendMessage("§7[§6WorldsAutoSaver§7]§6: §aYou have changed the no-permission-message to:");
                            p.sendMessage(ChatColor.translateAlternateColorCodes('&', nopermmsg));
                            return true;
                        }
                    }
                } else {
                    // Players lacking worldsautosaver.as get the no-permission text read fresh
                    // from the file, with & codes translated.
                    File file = new File("plugins/WorldsAutoSaver/configurationfile.yml");
                    FileConfiguration cfg = YamlConfiguration.loadConfiguration(file);
                    nopermmsg = cfg.getString("PluginSettings.WorldsNoPermMsg");
                    p.sendMessage(ChatColor.translateAlternateColorCodes('&', nopermmsg));
                }
            } else {
                sender.sendMessage("§4[WorldsAutoSaver]: §cYou have to be a player to execute this plugin!");
            } return true;
        } return false;
    }

    /**
     * Sends the string as given to every player online at the moment of the call; callers
     * translate colour codes beforehand.
     */
    public void sendMsgToAll(String autosavemsg) {
        for(Player players:Bukkit.getOnlinePlayers()) {
            players.sendMessage(autosavemsg);
        }
    }

    /**
     * Any exception from writing is caught and only reported on the console, so callers carry on
     * and confirm the change to the player either way.
     */
    public void saveCfg(FileConfiguration cfg, File file) {
        try {
            cfg.save(file);
        } catch (Exception ex) {
            Bukkit.getConsoleSender().sendMessage("§4[WorldsAutoSaver]: §cSomething went wrong! Please contact ExampleAuthor!");
        }
    }
}
