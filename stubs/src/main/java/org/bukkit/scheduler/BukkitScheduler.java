// Stand-in for the Bukkit API's BukkitScheduler.
package org.bukkit.scheduler;

import org.bukkit.plugin.Plugin;

public interface BukkitScheduler {

    /** Runs the task first delay ticks from now, then every period ticks, on the server's thread. */
    int scheduleSyncRepeatingTask(Plugin plugin, Runnable task, long delay, long period);
}
