/*
 * Serves the claims actions of /su for GriefPrevention land claims. It lists claims page by page
 * with clickable teleport and delete buttons, teleports a player to a claim's centre, and deletes
 * a claim in two steps. handle dispatches on the second argument, and each action fetches the
 * GriefPrevention data store afresh. A del request waits in pendingDeletions under the sender's
 * UUID for thirty seconds, and only a later confirm from the same sender removes the claim; a
 * repeating task sweeps out lapsed requests. Owner names and last-seen times come from the
 * Essentials user map through reflection when that plugin is enabled, and otherwise from Bukkit's
 * offline player data.
 */
package com.eltetra;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.Duration;
import java.time.Instant;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Collectors;

import me.ryanhamshire.GriefPrevention.Claim;
import me.ryanhamshire.GriefPrevention.DataStore;
import me.ryanhamshire.GriefPrevention.GriefPrevention;

import net.md_5.bungee.api.chat.ClickEvent;
import net.md_5.bungee.api.chat.HoverEvent;
import net.md_5.bungee.api.chat.TextComponent;
import net.md_5.bungee.api.chat.hover.content.Text;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.OfflinePlayer;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;

/**
 * Handles /su claims commands for GriefPrevention claim management.
 */
public class ClaimsHandler {

    /**
     * Used for logging confirmed deletions; the constructor also uses the plugin as owner of the
     * sweep task.
     */
    private final ElteTra plugin;
    /**
     * Keyed by sender UUID, so each sender holds at most one pending delete and a new del replaces
     * the previous one. Both the command handlers and the runTaskTimer sweep run on the main
     * server thread.
     */
    private final Map<UUID, PendingDelete> pendingDeletions = new HashMap<>();
    /**
     * Claims per list page: 20 claims give ceil(20/8) = 3 pages.
     */
    private static final int PAGE_SIZE = 8;

    /**
     * A delete waiting for confirmation: the claim id and the instant after which the sweep drops
     * it.
     */
    record PendingDelete(long claimId, Instant expires) {}

    public ClaimsHandler(ElteTra plugin) {
        this.plugin = plugin;
        // Periodically drop expired pending deletions
        Bukkit.getScheduler().runTaskTimer(plugin, () -> {
            // Runs every 200 ticks (about ten seconds at 20 ticks per second) after a first delay
            // of 200 ticks. Removal goes through the iterator so the map is not changed behind the
            // loop.
            var it = pendingDeletions.entrySet().iterator();
            while (it.hasNext()) {
                if (it.next().getValue().expires().isBefore(Instant.now())) {
                    it.remove();
                }
            }
        }, 200L, 200L);
    }

    /**
     * args[0] is the word the caller already matched, so the claims action sits at args[1] and its
     * operands start at args[2]. The action is matched case-insensitively.
     */
    void handle(CommandSender sender, String[] args) {
        if (args.length < 2) {
            sender.sendMessage("§cUsage: /su claims list [--player <name>] [--page <n>]");
            return;
        }
        switch (args[1].toLowerCase()) {
            case "list" -> listClaims(sender, args);
            case "tp" -> teleportToClaim(sender, args);
            case "del" -> deleteClaim(sender, args);
            case "confirm" -> confirmDelete(sender);
            case "cancel" -> cancelDelete(sender);
            default -> sender.sendMessage("§cUnknown. Available: list [--player] [--page], tp <id>, del <id>");
        }
    }

    /**
     * Null when GriefPrevention's static instance is unset, which every caller reports as the
     * plugin not being loaded.
     */
    private DataStore getStore() {
        GriefPrevention gp = GriefPrevention.instance;
        return gp == null ? null : gp.dataStore;
    }

    // ─── claims list / tp / del / confirm / cancel ────────────────────

    private void listClaims(CommandSender sender, String[] args) {
        DataStore store = getStore();
        if (store == null) { sender.sendMessage("§cGriefPrevention not loaded."); return; }

        // Parse arguments
        int page = 1;
        UUID filterUUID = null;
        String filterName = null;
        // Accepts both --flag=value and --flag value, with --pl and --p as short forms. Unknown
        // flags and bare words are skipped, a later flag overrides an earlier one, and a
        // non-numeric page leaves the page unchanged.
        for (int i = 2; i < args.length; i++) {
            String arg = args[i];
            if (arg.startsWith("--")) {
                // --player=value format
                if (arg.contains("=")) {
                    String[] parts = arg.split("=", 2);
                    String key = parts[0], val = parts[1];
                    switch (key) {
                        case "--player", "--pl" -> {
                            filterName = val;
                            filterUUID = resolveUUID(val);
                        }
                        case "--page", "--p" -> {
                            try { page = Integer.parseInt(val); } catch (NumberFormatException ignored) {}
                        }
                    }
                } else {
                    // --player value format (next arg)
                    switch (arg) {
                        case "--player", "--pl" -> {
                            // ++i consumes the value so it is not scanned again as a flag. A
                            // trailing flag with no value is ignored.
                            if (i + 1 < args.length) { filterName = args[++i]; filterUUID = resolveUUID(filterName); }
                        }
                        case "--page", "--p" -> {
                            if (i + 1 < args.length) { try { page = Integer.parseInt(args[++i]); } catch (NumberFormatException ignored) {} }
                        }
                    }
                }
            }
        }

        // A name was given but matched no known player. Without this stop, a null filterUUID would
        // mean no filter and every claim would be listed.
        if (filterName != null && filterUUID == null) {
            sender.sendMessage("§cPlayer not found: " + filterName);
            return;
        }
        // Effectively final copy so the stream lambda can capture it.
        UUID fUuid = filterUUID;

        // Admin claims are always left out. Sorting by id, with a null id taken as 0, gives a
        // fixed order, so page links show the same slices while the claims stay unchanged.
        List<Claim> claims = store.getClaims().stream()
                .filter(c -> fUuid == null || fUuid.equals(c.ownerID))
                .filter(c -> !c.isAdminClaim())
                .sorted(Comparator.comparingLong(c -> c.getID() != null ? c.getID() : 0L))
                .collect(Collectors.toList());

        if (claims.isEmpty()) {
            sender.sendMessage("§eNo claims found" + (filterName != null ? " for §f" + filterName : "") + ".");
            return;
        }

        // Out-of-range pages are clamped rather than refused. With 20 claims there are 3 pages, so
        // --page 9 shows page 3, --page 0 shows page 1, and page 3 covers indices 16 to 19.
        int totalPages = Math.max(1, (int) Math.ceil(claims.size() / (double) PAGE_SIZE));
        page = Math.max(1, Math.min(page, totalPages));
        int from = (page - 1) * PAGE_SIZE;
        int to = Math.min(from + PAGE_SIZE, claims.size());
        List<Claim> pageClaims = claims.subList(from, to);

        sendHeader(sender, page, totalPages, filterName);
        for (Claim c : pageClaims) {
            sendClaimLine(sender, c);
        }
        sendFooter(sender, page, totalPages, filterName);
    }

    private void sendHeader(CommandSender sender, int page, int total, String filter) {
        String title = "§6=== Claims List" + (filter != null ? " (§e" + filter + "§6)" : "") + " §7(" + page + "/" + total + ") §6===";
        sender.sendMessage(title);
    }

    /**
     * Builds one chat row with id, owner, last-seen text, centre X/Z and area, followed by [TP]
     * and [DEL] buttons that run the tp and del actions with this claim's id. A null id is shown
     * and linked as 0.
     */
    private void sendClaimLine(CommandSender sender, Claim claim) {
        long id = claim.getID() != null ? claim.getID() : 0;
        String name = resolveName(claim.ownerID);
        String lastSeen = getLastSeen(claim.ownerID);
        Location center = getClaimCenter(claim);

        TextComponent line = new TextComponent();
        line.addExtra("§7| §e#" + id + " §7| §f" + name + " §7| " + lastSeen + " §7| ");

        // Coordinates
        if (center != null) {
            line.addExtra("§bX:" + center.getBlockX() + " Z:" + center.getBlockZ());
        } else {
            line.addExtra("§7?");
        }
        line.addExtra(" §7| §a" + claim.getArea() + " blocks ");

        // [TP] button
        TextComponent tp = new TextComponent("§b[TP]");
        tp.setClickEvent(new ClickEvent(ClickEvent.Action.RUN_COMMAND, "/su claims tp " + id));
        tp.setHoverEvent(new HoverEvent(HoverEvent.Action.SHOW_TEXT, new Text("§7Click to teleport")));
        line.addExtra(tp);
        line.addExtra(" ");

        // [DEL] button
        TextComponent del = new TextComponent("§c[DEL]");
        del.setClickEvent(new ClickEvent(ClickEvent.Action.RUN_COMMAND, "/su claims del " + id));
        del.setHoverEvent(new HoverEvent(HoverEvent.Action.SHOW_TEXT, new Text("§7Click to delete")));
        line.addExtra(del);

        // Sending through spigot() keeps the click and hover events, which a plain string message
        // cannot carry.
        sender.spigot().sendMessage(line);
    }

    /**
     * Page links rebuild the list command with the same player filter, so paging keeps the filter.
     * Only up to five page numbers around the current one are shown: page 5 of 9 gives 3 4 5 6 7,
     * and page 1 of 2 gives 1 2. The current page is bold and has no click action.
     */
    private void sendFooter(CommandSender sender, int page, int total, String filter) {
        TextComponent footer = new TextComponent();

        // Build base command for page links
        StringBuilder base = new StringBuilder("/su claims list");
        if (filter != null) base.append(" --player ").append(filter);
        base.append(" --page ");
        String linkBase = base.toString();

        // [<<] previous
        if (page > 1) {
            TextComponent prev = new TextComponent("§7[<<]");
            prev.setClickEvent(new ClickEvent(ClickEvent.Action.RUN_COMMAND, linkBase + (page - 1)));
            prev.setHoverEvent(new HoverEvent(HoverEvent.Action.SHOW_TEXT, new Text("§7Previous page")));
            footer.addExtra(prev);
            footer.addExtra(" ");
        }

        // Page numbers
        for (int i = Math.max(1, page - 2); i <= Math.min(total, page + 2); i++) {
            TextComponent p = (i == page) ? new TextComponent("§6§l" + i + "§r ") : new TextComponent("§7" + i + "§r ");
            if (i != page) {
                p.setClickEvent(new ClickEvent(ClickEvent.Action.RUN_COMMAND, linkBase + i));
                p.setHoverEvent(new HoverEvent(HoverEvent.Action.SHOW_TEXT, new Text("§7Go to page " + i)));
            }
            footer.addExtra(p);
        }

        // [>>] next
        if (page < total) {
            TextComponent next = new TextComponent("§7[>>]");
            next.setClickEvent(new ClickEvent(ClickEvent.Action.RUN_COMMAND, linkBase + (page + 1)));
            next.setHoverEvent(new HoverEvent(HoverEvent.Action.SHOW_TEXT, new Text("§7Next page")));
            footer.addExtra(next);
        }

        sender.spigot().sendMessage(footer);
    }

    private void teleportToClaim(CommandSender sender, String[] args) {
        // Only a Player can be teleported, so other senders are refused before the id is parsed.
        if (!(sender instanceof Player player)) { sender.sendMessage("§cOnly players can teleport."); return; }
        if (args.length < 3) { sender.sendMessage("§cUsage: /su claims tp <id>"); return; }
        long id;
        try { id = Long.parseLong(args[2]); } catch (NumberFormatException e) { sender.sendMessage("§cInvalid claim ID."); return; }

        DataStore store = getStore();
        if (store == null) { sender.sendMessage("§cGriefPrevention not loaded."); return; }

        Claim claim = store.getClaim(id);
        if (claim == null) { sender.sendMessage("§cClaim not found: " + id); return; }

        Location center = getClaimCenter(claim);
        if (center == null) { sender.sendMessage("§cCould not determine claim location."); return; }

        // getClaimCenter leaves Y at 0, so Y is moved to one above the highest block in that
        // column to land on top.
        center.setY(center.getWorld().getHighestBlockYAt(center) + 1);
        // teleportAsync returns at once, and the success message is sent without waiting for the
        // teleport to finish.
        player.teleportAsync(center);
        player.sendMessage("§aTeleported to claim #" + id + ".");
    }

    /**
     * Only the first step of deletion: it records the request and shows [CONFIRM] and [CANCEL]
     * buttons, and nothing is removed here. The claim is looked up to reject unknown ids and to
     * show its owner and area.
     */
    private void deleteClaim(CommandSender sender, String[] args) {
        if (args.length < 3) { sender.sendMessage("§cUsage: /su claims del <id>"); return; }
        long id;
        try { id = Long.parseLong(args[2]); } catch (NumberFormatException e) { sender.sendMessage("§cInvalid claim ID."); return; }

        DataStore store = getStore();
        if (store == null) { sender.sendMessage("§cGriefPrevention not loaded."); return; }

        Claim claim = store.getClaim(id);
        if (claim == null) { sender.sendMessage("§cClaim not found: " + id); return; }

        String name = resolveName(claim.ownerID);
        int area = claim.getArea();

        // Every non-player sender maps to one UUID derived from the bytes of "console", so they
        // share a single pending slot. confirmDelete and cancelDelete rebuild the same key.
        pendingDeletions.put(sender instanceof Player p ? p.getUniqueId() : UUID.nameUUIDFromBytes("console".getBytes()),
                new PendingDelete(id, Instant.now().plus(Duration.ofSeconds(30))));

        TextComponent msg = new TextComponent("§cDelete claim #" + id + " (§f" + name + "§c, " + area + " blocks)? ");
        TextComponent confirm = new TextComponent("§a§l[CONFIRM]");
        confirm.setClickEvent(new ClickEvent(ClickEvent.Action.RUN_COMMAND, "/su claims confirm"));
        confirm.setHoverEvent(new HoverEvent(HoverEvent.Action.SHOW_TEXT, new Text("§7Confirm deletion")));
        msg.addExtra(confirm);
        msg.addExtra(" ");
        TextComponent cancel = new TextComponent("§7[CANCEL]");
        cancel.setClickEvent(new ClickEvent(ClickEvent.Action.RUN_COMMAND, "/su claims cancel"));
        cancel.setHoverEvent(new HoverEvent(HoverEvent.Action.SHOW_TEXT, new Text("§7Cancel")));
        msg.addExtra(cancel);

        sender.spigot().sendMessage(msg);
    }

    /**
     * The pending entry is removed before any other check, so a confirm that then fails still uses
     * up the request. The claim is fetched again by id because it may have been removed since del.
     */
    private void confirmDelete(CommandSender sender) {
        UUID key = sender instanceof Player p ? p.getUniqueId() : UUID.nameUUIDFromBytes("console".getBytes());
        PendingDelete pending = pendingDeletions.remove(key);
        if (pending == null) { sender.sendMessage("§cNothing to confirm."); return; }

        DataStore store = getStore();
        if (store == null) { sender.sendMessage("§cGriefPrevention not loaded."); return; }

        Claim claim = store.getClaim(pending.claimId());
        if (claim == null) { sender.sendMessage("§cClaim no longer exists."); return; }

        store.deleteClaim(claim);
        sender.sendMessage("§aClaim #" + pending.claimId() + " deleted.");
        // The log line records the sender's name with the deleted id.
        plugin.getLogger().info(sender.getName() + " deleted claim #" + pending.claimId());
    }

    /**
     * Drops the sender's pending entry, using the same key as deleteClaim.
     */
    private void cancelDelete(CommandSender sender) {
        UUID key = sender instanceof Player p ? p.getUniqueId() : UUID.nameUUIDFromBytes("console".getBytes());
        if (pendingDeletions.remove(key) != null) {
            sender.sendMessage("§7Deletion cancelled.");
        } else {
            sender.sendMessage("§cNothing to cancel.");
        }
    }

    // ─── Helpers ──────────────────────────────────────────────────────

    private UUID resolveUUID(String name) {
        // Tries the Essentials user map first and returns whatever uuidCall yields for a found
        // user, even null. Bukkit is asked only when Essentials is absent or has no such user, and
        // it accepts the name only for a player who has joined before or is online.
        Object ess = getEss();
        if (ess != null) {
            Object user = essCall("getUser", ess, name);
            if (user != null) return uuidCall(user);
        }
        OfflinePlayer op = Bukkit.getOfflinePlayer(name);
        return (op.hasPlayedBefore() || op.isOnline()) ? op.getUniqueId() : null;
    }

    private String resolveName(UUID uuid) {
        // An admin claim has no owner, and the lookups below take no null.
        if (uuid == null) return "§7Unknown";
        // Same Essentials-then-Bukkit order as resolveUUID. A grey "Unknown" is returned when
        // neither source gives a name.
        Object ess = getEss();
        if (ess != null) {
            Object user = essCall("getUser", ess, uuid);
            if (user != null) { String n = nameCall(user); if (n != null) return n; }
        }
        OfflinePlayer op = Bukkit.getOfflinePlayer(uuid);
        String name = op.getName();
        return name != null ? name : "§7Unknown";
    }

    /**
     * Online players show "Online" at once. An Essentials user without a positive logout time
     * shows "Never" without consulting Bukkit; otherwise Bukkit's last-played time is used.
     */
    private String getLastSeen(UUID uuid) {
        if (Bukkit.getPlayer(uuid) != null) return "§aOnline";
        Object ess = getEss();
        if (ess != null) {
            Object user = essCall("getUser", ess, uuid);
            if (user != null) {
                long last = lastLogoutCall(user);
                if (last > 0) return formatAgo(last);
                return "§7Never";
            }
        }
        OfflinePlayer op = Bukkit.getOfflinePlayer(uuid);
        long last = op.getLastPlayed();
        if (last > 0) return formatAgo(last);
        return "§7Never";
    }

    /**
     * Picks the largest whole unit below its limit, truncating, with the colour moving from green
     * to red as time grows. For example, 90 s gives 1m ago, 3 days gives 3d ago, 40 days gives 5w
     * ago and 800 days gives 2y ago. Future times count as zero, giving moments ago.
     */
    private String formatAgo(long millis) {
        long diff = Math.max(0, System.currentTimeMillis() - millis);
        long secs = diff / 1000;
        if (secs < 60) return "§amoments ago";
        long mins = secs / 60;
        if (mins < 60) return "§a" + mins + "m ago";
        long hours = mins / 60;
        if (hours < 24) return "§e" + hours + "h ago";
        long days = hours / 24;
        if (days < 7) return "§e" + days + "d ago";
        long weeks = days / 7;
        if (days < 365) return "§6" + weeks + "w ago";
        return "§c" + (days / 365) + "y ago";
    }

    /**
     * Reads both boundary corners reflectively and averages their block X and Z. Integer division
     * truncates toward zero, so corners at X -3 and 0 give -1, and +0.5 centres the point in that
     * block. Y is left at 0 for the caller to set, and the result is null when either corner
     * cannot be read.
     */
    private Location getClaimCenter(Claim claim) {
        // Access private fields via reflection
        Location lesser = getField(claim, "lesserBoundaryCorner");
        Location greater = getField(claim, "greaterBoundaryCorner");
        if (lesser != null && greater != null) {
            int x = (lesser.getBlockX() + greater.getBlockX()) / 2;
            int z = (lesser.getBlockZ() + greater.getBlockZ()) / 2;
            return new Location(lesser.getWorld(), x + 0.5, 0, z + 0.5);
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    private <T> T getField(Object obj, String name) {
        // Looks only at fields declared on the object's own runtime class, not its superclasses.
        // Any reflective failure gives null.
        try { Field f = obj.getClass().getDeclaredField(name); f.setAccessible(true); return (T) f.get(obj); } catch (Exception e) { return null; }
    }

    /**
     * The plugin registered as "Essentials", returned only while it is enabled. It is typed as
     * Object so this class calls it purely through reflection.
     */
    private Object getEss() {
        Plugin p = Bukkit.getPluginManager().getPlugin("Essentials");
        return (p != null && p.isEnabled()) ? p : null;
    }

    /**
     * Calls getUserMap on the plugin and then the named method on that map, picking the String or
     * UUID overload by the runtime type of arg. Any failure, including a missing method, yields
     * null.
     */
    private Object essCall(String method, Object ess, Object arg) {
        try {
            Object userMap = ess.getClass().getMethod("getUserMap").invoke(ess);
            if (userMap == null) return null;
            Method m;
            if (arg instanceof String) m = userMap.getClass().getMethod(method, String.class);
            else m = userMap.getClass().getMethod(method, UUID.class);
            return m.invoke(userMap, arg);
        } catch (Exception e) { return null; }
    }

    private UUID uuidCall(Object user) {
        try {
            Object base = user.getClass().getMethod("getBase").invoke(user);
            // A base that is not an OfflinePlayer gives null, and resolveUUID returns that null
            // without trying Bukkit.
            if (!(base instanceof OfflinePlayer op)) return null;
            return op.getUniqueId();
        } catch (Exception e) { return null; }
    }

    private String nameCall(Object user) {
        try { return (String) user.getClass().getMethod("getName").invoke(user); } catch (Exception e) { return null; }
    }

    private long lastLogoutCall(Object user) {
        // -1 on any failure, including a null result failing to unbox, which getLastSeen shows as
        // "Never".
        try { return (Long) user.getClass().getMethod("getLastLogout").invoke(user); } catch (Exception e) { return -1; }
    }
}
