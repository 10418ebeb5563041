// Stand-in for Bukkit's Player: an online player of the stand-in world, who types in chat and reads
// what is sent to it. An op has every permission, any other player none.
package org.bukkit.entity;

import org.bukkit.Location;
import org.bukkit.OfflinePlayer;
import org.bukkit.command.CommandSender;

public class Player extends OfflinePlayer implements CommandSender {

    private final boolean op;

    public Player(String name, long lastPlayed, boolean op) {
        super(name, lastPlayed);
        this.op = op;
    }

    @Override
    public boolean isOnline() {
        return true;
    }

    @Override
    public boolean hasPermission(String permission) {
        return op;
    }

    @Override
    public void sendMessage(String message) {
        System.out.println("[to " + getName() + "] " + message);
    }

    public void teleportAsync(Location location) {
        System.out.println(getName() + " is now at " + location.getX() + ", " + location.getY() + ", " + location.getZ());
    }
}
