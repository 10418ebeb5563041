// Stand-in for the Essentials plugin: the user records it keeps, found by name or by their base's UUID.
package com.earth2me.essentials;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.function.Predicate;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.plugin.java.JavaPlugin;

public class Essentials extends JavaPlugin {

    private final UserMap userMap = new UserMap();

    public UserMap getUserMap() {
        return userMap;
    }

    public static class UserMap {

        public final List<User> users = new ArrayList<>();

        public User getUser(String name) {
            return find(user -> user.getName().equalsIgnoreCase(name));
        }

        public User getUser(UUID uuid) {
            return find(user -> user.getBase().getUniqueId().equals(uuid));
        }

        private User find(Predicate<User> test) {
            return users.stream().filter(test).findFirst().orElse(null);
        }
    }

    /** A record with no last logout holds 0. */
    public record User(String name, long lastLogout) {

        /** The Bukkit player of the record's name, online or not. */
        public OfflinePlayer getBase() {
            return Bukkit.getOfflinePlayer(name);
        }

        public String getName() {
            return name;
        }

        public long getLastLogout() {
            return lastLogout;
        }
    }
}
