// Stand-in for Bukkit's static entry point: hands each call on to the one stand-in Server.
package org.bukkit;

import java.util.Collection;
import java.util.Objects;
import java.util.UUID;

import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginManager;
import org.bukkit.scheduler.BukkitScheduler;

public final class Bukkit {

    public static Server server;

    public static BukkitScheduler getScheduler() {
        return server.scheduler;
    }

    public static PluginManager getPluginManager() {
        return server.pluginManager;
    }

    public static Collection<Player> getOnlinePlayers() {
        return server.players.stream().filter(p -> p instanceof Player).map(p -> (Player) p).toList();
    }

    /** A player the world lists, matched without regard to case, else a new one who has not played. */
    public static OfflinePlayer getOfflinePlayer(String name) {
        return server.players.stream().filter(p -> p.getName().equalsIgnoreCase(name)).findFirst()
                .orElseGet(() -> new OfflinePlayer(name, 0));
    }

    /** Like the host, takes no null UUID. */
    public static OfflinePlayer getOfflinePlayer(UUID uuid) {
        Objects.requireNonNull(uuid);
        return server.players.stream().filter(p -> p.getUniqueId().equals(uuid)).findFirst()
                .orElseGet(() -> new OfflinePlayer(null, uuid, 0));
    }

    public static Player getPlayer(UUID uuid) {
        return getOfflinePlayer(uuid) instanceof Player player ? player : null;
    }
}
