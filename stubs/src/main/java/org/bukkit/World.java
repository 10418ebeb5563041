// Stand-in for a Bukkit world: flat, so the highest block is at one fixed Y everywhere.
package org.bukkit;

public class World {

    public int getHighestBlockYAt(Location location) {
        return 64;
    }
}
