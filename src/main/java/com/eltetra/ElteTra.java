/*
 * Plugin entry point. On enable it creates the claims handler and registers a /su command in the
 * server's command map, and on disable it removes that command again. Every /su call and
 * completion requires the su.use permission. With no arguments /su prints the plugin and server
 * versions, while "claims" hands the whole argument array to ClaimsHandler.
 */
package com.eltetra;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;
import org.jetbrains.annotations.NotNull;

public class ElteTra extends JavaPlugin {

    private ClaimsHandler claimsHandler;
    private Command su;

    @Override
    public void onEnable() {
        getLogger().info("ElteTra has been enabled!");

        // Created before the command so execute always has a handler to call.
        claimsHandler = new ClaimsHandler(this);

        su = new Command("su") {
            @Override
            public boolean execute(@NotNull CommandSender sender, @NotNull String label, @NotNull String[] args) {
                if (!sender.hasPermission("su.use")) {
                    sender.sendMessage("§cYou don't have permission.");
                    return true;
                }
                if (args.length == 0) {
                    sender.sendMessage("§aElteTra v" + getPluginMeta().getVersion());
                    sender.sendMessage("§7Server: §f" + getServer().getName() + " " + getServer().getMinecraftVersion());
                    return true;
                }
                switch (args[0].toLowerCase()) {
                    // The full array is passed on, so ClaimsHandler reads its action from args[1].
                    case "claims" -> claimsHandler.handle(sender, args);
                    default -> sender.sendMessage("§cUnknown. Available: /su claims");
                }
                return true;
            }

            @NotNull
            public List<String> tabComplete(@NotNull CommandSender sender, @NotNull String alias, @NotNull String @NotNull [] args) {
                if (!sender.hasPermission("su.use")) return List.of();
                if (args.length == 1) return List.of("claims");
                // confirm and cancel are accepted by the handler but not suggested, since the
                // delete prompt's buttons run them.
                if (args.length == 2) return List.of("list", "tp", "del");
                if (args.length >= 3 && args[1].equalsIgnoreCase("list")) {
                    // Directly after --player, suggest player names
                    String prev = args[args.length - 2];
                    // Suggests online names only, though --player also resolves offline players
                    // known to the server.
                    if (prev.equals("--player") || prev.equals("--pl"))
                        return Bukkit.getOnlinePlayers().stream()
                                .map(Player::getName).toList();
                    // Otherwise suggest remaining flags
                    List<String> flags = new ArrayList<>();
                    boolean hasPlayer = false, hasPage = false;
                    // The last token is still being typed, so it does not count as given.
                    for (String a : List.of(args).subList(0, args.length - 1)) {
                        // The --pl prefix covers --player, --pl and --player=value. Page flags are
                        // detected in both the spaced and the = form.
                        if (a.startsWith("--pl")) hasPlayer = true;
                        if (a.startsWith("--page") || a.equals("--p") || a.startsWith("--p=")) hasPage = true;
                    }
                    if (!hasPlayer) flags.add("--player");
                    if (!hasPage) flags.add("--page");
                    return flags;
                }
                return List.of();
            }
        };
        // "eltetra" is the fallback prefix, so the command is also available as
        // /eltetra:su.
        getServer().getCommandMap().register("eltetra", su);
    }

    /**
     * The removal matches by identity, so another command named su that is not this object stays
     * registered.
     */
    @Override
    public void onDisable() {
        getLogger().info("ElteTra has been disabled.");
        // Frees "su" and "eltetra:su", so a re-enable registers its new command under both.
        getServer().getCommandMap().getKnownCommands().values().removeIf(c -> c == su);
    }
}
