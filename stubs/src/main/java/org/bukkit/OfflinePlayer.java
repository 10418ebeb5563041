// Stand-in for Bukkit's OfflinePlayer: a player the stand-in world lists, or one it does not know.
package org.bukkit;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class OfflinePlayer {

    private final String name;
    private final UUID uniqueId;
    private final long lastPlayed;

    /** The offline-mode UUID of the name. */
    public OfflinePlayer(String name, long lastPlayed) {
        this(name, UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)), lastPlayed);
    }

    public OfflinePlayer(String name, UUID uniqueId, long lastPlayed) {
        this.name = name;
        this.uniqueId = uniqueId;
        this.lastPlayed = lastPlayed;
    }

    public String getName() {
        return name;
    }

    public UUID getUniqueId() {
        return uniqueId;
    }

    public long getLastPlayed() {
        return lastPlayed;
    }

    public boolean hasPlayedBefore() {
        return Bukkit.server.players.contains(this);
    }

    public boolean isOnline() {
        return false;
    }
}
