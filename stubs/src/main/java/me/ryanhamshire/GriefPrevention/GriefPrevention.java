// Stand-in for the GriefPrevention plugin: while enabled, its instance holds the world's claims.
package me.ryanhamshire.GriefPrevention;

import org.bukkit.plugin.java.JavaPlugin;

public class GriefPrevention extends JavaPlugin {

    public static GriefPrevention instance;
    public final DataStore dataStore = new DataStore();

    @Override
    public void onEnable() {
        instance = this;
    }

    @Override
    public void onDisable() {
        instance = null;
    }
}
