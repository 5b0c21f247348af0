// Stand-in for the Bukkit API's World interface.
package org.bukkit;

public interface World {

    void save();
}
