// Stand-in for Bukkit's JavaPlugin: the stand-in server names, enables and disables it. Its logger,
// named after the plugin, prints "[<name>] <message>".
package org.bukkit.plugin.java;

import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import io.papermc.paper.plugin.configuration.PluginMeta;

import org.bukkit.Bukkit;
import org.bukkit.Server;
import org.bukkit.plugin.Plugin;

public abstract class JavaPlugin implements Plugin {

    private String name, version;
    private boolean enabled;

    public final void init(String name, String version) {
        this.name = name;
        this.version = version;
    }

    public void onEnable() {}

    public void onDisable() {}

    @Override
    public final boolean isEnabled() {
        return enabled;
    }

    public final void setEnabled(boolean enabled) {
        if (this.enabled == enabled) return;
        this.enabled = enabled;
        if (enabled) onEnable(); else onDisable();
    }

    public final String getName() {
        return name;
    }

    public final PluginMeta getPluginMeta() {
        // Only the version is given, set by init, where Paper reads all of plugin.yml.
        return () -> version;
    }

    public final Server getServer() {
        return Bukkit.server;
    }

    public final Logger getLogger() {
        Logger logger = Logger.getLogger(name);
        if (logger.getUseParentHandlers()) {
            logger.setUseParentHandlers(false);
            logger.addHandler(new Handler() {
                @Override
                public void publish(LogRecord record) {
                    // Prints only the message, unlike Bukkit's console, which also adds time and
                    // level.
                    System.out.println("[" + record.getLoggerName() + "] " + record.getMessage());
                }

                @Override
                public void flush() {}

                @Override
                public void close() {}
            });
        }
        return logger;
    }
}
