// The stand-in server: the one short example that does the host's part. It reads the world file that
// its argument names, starts the plugin that plugin.yml names, and runs console lines and timers on its
// main thread until "stop" or the end of input.
package standin;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Instant;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.earth2me.essentials.Essentials;

import me.ryanhamshire.GriefPrevention.Claim;
import me.ryanhamshire.GriefPrevention.GriefPrevention;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.OfflinePlayer;
import org.bukkit.Server;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

public final class Main {

    private static final CommandSender CONSOLE = new CommandSender() {
        @Override
        public String getName() {
            return "CONSOLE";
        }

        @Override
        public boolean hasPermission(String permission) {
            return true;
        }

        @Override
        public void sendMessage(String message) {
            System.out.println(message);
        }
    };

    public static void main(String[] args) throws Exception {
        Server server = new Server();
        Bukkit.server = server;
        GriefPrevention griefPrevention = new GriefPrevention();
        Essentials essentials = new Essentials();
        Map<String, JavaPlugin> standIns = Map.of("GriefPrevention", griefPrevention, "Essentials", essentials);
        for (String line : Files.readAllLines(Path.of(args[0]))) {
            String[] w = line.trim().split("\\s+");
            switch (w[0]) {
                case "plugin" -> {
                    JavaPlugin standIn = standIns.get(w[1]);
                    standIn.init(w[1], "1.0");
                    server.pluginManager.enablePlugin(standIn);
                }
                case "player" -> {
                    List<String> rest = List.of(w).subList(2, w.length);
                    long lastPlayed = rest.stream().filter(word -> !word.equals("op") && !word.equals("online"))
                            .mapToLong(word -> Instant.parse(word).toEpochMilli()).findFirst().orElse(0);
                    server.players.add(rest.contains("online") ? new Player(w[1], lastPlayed, rest.contains("op"))
                            : new OfflinePlayer(w[1], lastPlayed));
                }
                case "claim" -> griefPrevention.dataStore.getClaims().add(new Claim(Long.parseLong(w[1]),
                        w[2].equals("-") ? null : new OfflinePlayer(w[2], 0).getUniqueId(),
                        new Location(server.world, Integer.parseInt(w[3]), 0, Integer.parseInt(w[4])),
                        new Location(server.world, Integer.parseInt(w[5]), 0, Integer.parseInt(w[6]))));
                case "user" -> essentials.getUserMap().users.add(
                        new Essentials.User(w[1], w.length > 2 ? Instant.parse(w[2]).toEpochMilli() : 0));
            }
        }

        Map<String, String> pluginYml = new HashMap<>();
        try (BufferedReader in = new BufferedReader(new InputStreamReader(Main.class.getResourceAsStream("/plugin.yml")))) {
            // Reads plugin.yml as plain "key: value" lines, split at the first colon. Nesting and
            // quoting are not handled as Bukkit's YAML parsing would handle them.
            in.lines().map(line -> line.split(":\\s*", 2)).filter(kv -> kv.length == 2).forEach(kv -> pluginYml.put(kv[0], kv[1]));
        }
        JavaPlugin plugin = (JavaPlugin) Class.forName(pluginYml.get("main")).getDeclaredConstructor().newInstance();
        plugin.init(pluginYml.get("name"), pluginYml.get("version"));
        server.pluginManager.enablePlugin(plugin);

        BlockingQueue<String> typed = new LinkedBlockingQueue<>();
        Thread reader = new Thread(() -> {
            new BufferedReader(new InputStreamReader(System.in)).lines().forEach(typed::add);
            typed.add("stop");
        });
        reader.setDaemon(true);
        reader.start();
        long start = System.nanoTime(), ticks = 0;
        for (String line; !"stop".equals(line = typed.poll(10, TimeUnit.MILLISECONDS)); ) {
            for (; ticks < (System.nanoTime() - start) / 50_000_000; ticks++) server.scheduler.tick();
            if (line != null) dispatch(server, line);
        }
        server.pluginManager.disablePlugins();
    }

    /** Runs a console line, or "Name: line" as the online player Name; a line ending in a Tab asks for completions. */
    private static void dispatch(Server server, String line) {
        CommandSender sender = CONSOLE;
        Matcher chat = Pattern.compile("(\\w+): (.*)").matcher(line);
        if (chat.matches()) {
            if (!(Bukkit.getOfflinePlayer(chat.group(1)) instanceof Player player)) {
                System.out.println("No online player " + chat.group(1));
                return;
            }
            sender = player;
            line = chat.group(2);
        }
        boolean tab = line.endsWith("\t");
        String[] words = line.replaceFirst("^/", "").replaceFirst("\t$", "").split(" ", tab ? -1 : 0);
        String[] args = Arrays.copyOfRange(words, 1, words.length);
        Command command = server.getCommandMap().getCommand(words[0]);
        if (command == null) System.out.println("Unknown command: " + words[0]);
        else if (tab) System.out.println(String.join(", ", command.tabComplete(sender, words[0], args)));
        else command.execute(sender, words[0], args);
    }
}
