// Stand-in for Bukkit's CommandMap: each command under its name and under "<prefix>:<name>".
package org.bukkit.command;

import java.util.HashMap;
import java.util.Map;

public class CommandMap {

    private final Map<String, Command> knownCommands = new HashMap<>();

    /**
     * Maps no aliases, unlike Bukkit, which also registers a command's aliases.
     */
    public void register(String fallbackPrefix, Command command) {
        knownCommands.putIfAbsent(command.getName(), command);
        knownCommands.put(fallbackPrefix + ":" + command.getName(), command);
    }

    public Map<String, Command> getKnownCommands() {
        return knownCommands;
    }

    public Command getCommand(String label) {
        return knownCommands.get(label.toLowerCase());
    }
}
