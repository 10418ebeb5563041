// Stand-in for Paper's Server: holds the stand-in world's players, plugins, commands and scheduler.
package org.bukkit;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.command.CommandMap;
import org.bukkit.plugin.PluginManager;
import org.bukkit.scheduler.BukkitScheduler;

public class Server {

    public final List<OfflinePlayer> players = new ArrayList<>();
    public final World world = new World();
    public final PluginManager pluginManager = new PluginManager();
    public final BukkitScheduler scheduler = new BukkitScheduler();
    private final CommandMap commandMap = new CommandMap();

    public String getName() {
        // Returns a fixed name, unlike Paper, which names the running server software.
        return "Stand-in";
    }

    public String getMinecraftVersion() {
        return "1.21.4";
    }

    public CommandMap getCommandMap() {
        return commandMap;
    }
}
