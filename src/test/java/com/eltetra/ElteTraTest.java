package com.eltetra;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;

import standin.Main;

/** Each test starts the stand-in server on a world, from plugin.yml, types console lines and reads what it prints. */
class ElteTraTest {

    /** stubs/world.txt, the README's example world. */
    static String world() throws Exception {
        return Files.readString(Path.of("stubs/world.txt"));
    }

    /**
     * The world goes to a temp file because Main reads its world from a path argument. Main stops
     * at the end of input, so a run returns even without a "stop" line. System.in and System.out
     * are global, so the finally block restores them even when main throws. Without that, later
     * tests would read a drained stream and print into this buffer.
     */
    static String runIn(String world, String... lines) throws Exception {
        Path file = Files.writeString(Files.createTempFile("world", ".txt"), world);
        InputStream in = System.in;
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setIn(new ByteArrayInputStream(String.join("\n", lines).getBytes(UTF_8)));
        System.setOut(new PrintStream(printed, true, UTF_8));
        try {
            Main.main(new String[]{file.toString()});
        } finally {
            System.setIn(in);
            System.setOut(out);
        }
        return printed.toString(UTF_8);
    }

    static String run(String... lines) throws Exception {
        return runIn(world(), lines);
    }

    /** The claim IDs that a listing shows, in order. */
    static List<Long> ids(String printed) {
        // The §e colour code must come right before the #. So "Delete claim #2" and "Claim #2
        // deleted" are not counted, and "§e#12 " gives 12.
        return Pattern.compile("§e#(\\d+) ").matcher(printed).results().map(m -> Long.parseLong(m.group(1))).toList();
    }

    @Test
    void startAndStopAreLogged() throws Exception {
        assertEquals("[ElteTra] ElteTra has been enabled!\n[ElteTra] ElteTra has been disabled.\n", run("stop"));
    }

    @Test
    void suAloneShowsVersionAndServerUnderBothLabels() throws Exception {
        String about = "§aElteTra v1.0\n§7Server: §fStand-in 1.21.4\n";
        // dispatch strips the leading slash, and the command map also holds every command under
        // "<prefix>:<name>". So both lines print the same two lines back to back.
        assertTrue(run("su", "/eltetra:su").contains(about + about));
    }

    @Test
    void senderWithoutPermissionIsRefusedAndGetsNoSuggestions() throws Exception {
        // The empty line between the refusal and the disable log is the empty completion list that
        // dispatch prints for "su \t".
        assertTrue(run("Bob: su", "Bob: su \t").contains("[to Bob] §cYou don't have permission.\n\n[ElteTra]"));
    }

    @Test
    void unknownSubcommandsGetTheirMessages() throws Exception {
        assertTrue(run("su foo", "su claims", "su claims foo").contains("§cUnknown. Available: /su claims\n"
                + "§cUsage: /su claims list [--player <name>] [--page <n>]\n"
                + "§cUnknown. Available: list [--player] [--page], tp <id>, del <id>\n"));
    }

    @Test
    void tabCompletesSubcommandsPlayersAndMissingFlags() throws Exception {
        // Each line prints one completion line. The trailing Tab leaves an empty last argument.
        // Once a flag is given, only the other one is offered: "--page 2" yields --player, and the
        // short "--pl Bob" counts as --player and yields --page.
        assertTrue(run("su \t", "su claims \t", "su claims list --player \t", "su claims list --page 2 \t",
                "su claims list --pl Bob \t").contains("claims\nlist, tp, del\nAlice, Bob\n--player\n--page\n"));
    }

    @Test
    void listShowsEightNonAdminClaimsSortedByIdWithButtonsAndPageLinks() throws Exception {
        String printed = run("su claims list");
        assertEquals(List.of(1L, 2L, 3L, 4L, 5L, 6L, 7L, 8L), ids(printed));
        assertTrue(printed.contains("§6=== Claims List §7(1/3) §6===\n§7| §e#1 §7| §fAlice §7| §aOnline §7| §bX:-2 Z:-2 §7| "
                + "§a256 blocks §b[TP]{/su claims tp 1} §c[DEL]{/su claims del 1}\n"));
        // The current page is bold and has no click. Every other page number and the [>>] arrow
        // carry a list command, and page 1 has no [<<].
        assertTrue(printed.contains("\n§6§l1§r §72§r {/su claims list --page 2}§73§r {/su claims list --page 3}"
                + "§7[>>]{/su claims list --page 2}\n"));
    }

    @Test
    void listPagesAreClampedAndAdminClaimsLeftOut() throws Exception {
        // At eight per page, claims 9 to 16 fill page 2 and only claim 17 is left for page 3, so
        // three pages in all.
        assertEquals(List.of(9L, 10L, 11L, 12L, 13L, 14L, 15L, 16L), ids(run("su claims list --page 2")));
        // A flag prefix with "=" works as well as "--page 3".
        assertEquals(List.of(17L), ids(run("su claims list --p=3")));
        // A page past the end clamps to the last one, and an unparseable page falls back to page
        // 1.
        assertTrue(run("su claims list --page 99").contains("§7(3/3)"));
        assertTrue(run("su claims list --page abc").contains("§7(1/3)"));
    }

    @Test
    void listFiltersByPlayer() throws Exception {
        String printed = run("su claims list --pl=alice --page 2", "su claims list --player Zed",
                "su claims list --player Erin");
        // "--pl=alice" matches Alice regardless of case, and only claim 9 spills onto her second
        // page. The header keeps the name as typed, and [<<] rebuilds the command with the full
        // --player flag. Zed is not known at all, while Erin is known but owns no claims.
        assertEquals(List.of(9L), ids(printed));
        assertTrue(printed.contains("§6=== Claims List (§ealice§6) §7(2/2) §6===\n"));
        assertTrue(printed.contains("§7[<<]{/su claims list --player alice --page 1}"));
        assertTrue(printed.contains("§cPlayer not found: Zed\n§eNo claims found for §fErin.\n"));
    }

    @Test
    void claimsNeedGriefPrevention() throws Exception {
        // Main enables only the plugins the world lists, so without this line GriefPrevention
        // never sets its instance.
        assertTrue(runIn(world().replace("plugin GriefPrevention\n", ""), "su claims list")
                .contains("§cGriefPrevention not loaded.\n"));
    }

    @Test
    void teleportMovesAPlayerAboveTheClaimCentre() throws Exception {
        assertTrue(run("Alice: su claims tp 2", "su claims tp 2", "Alice: su claims tp x", "Alice: su claims tp 99")
                .contains("Alice is now at 5.5, 65.0, 5.5\n[to Alice] §aTeleported to claim #2.\n"
                        + "§cOnly players can teleport.\n[to Alice] §cInvalid claim ID.\n[to Alice] §cClaim not found: 99\n"));
    }

    @Test
    void deleteAsksThenConfirmDeletesOrCancelKeeps() throws Exception {
        String printed = run("su claims del 2", "su claims confirm", "su claims confirm", "su claims del 3",
                "su claims cancel", "su claims cancel", "su claims list --pl Alice");
        assertTrue(printed.contains("§cDelete claim #2 (§fAlice§c, 121 blocks)? §a§l[CONFIRM]{/su claims confirm} "
                + "§7[CANCEL]{/su claims cancel}\n§aClaim #2 deleted.\n[ElteTra] CONSOLE deleted claim #2\n"
                + "§cNothing to confirm.\n"));
        assertTrue(printed.contains("§7Deletion cancelled.\n§cNothing to cancel.\n"));
        // lastIndexOf("===") starts at the last header's closing marker, so only the final Alice
        // listing is counted. Confirmed claim 2 is gone, while cancelled claim 3 stays.
        assertEquals(List.of(1L, 3L, 4L, 5L, 6L, 7L, 8L, 9L), ids(printed.substring(printed.lastIndexOf("==="))));
    }

    @Test
    void eachSenderHasItsOwnPendingDeletion() throws Exception {
        // The console and Alice both have claim 4 pending. Alice confirms first, so the console's
        // confirm finds the claim already deleted.
        assertTrue(run("su claims del 4", "Alice: su claims del 4", "Alice: su claims confirm", "su claims confirm")
                .contains("[to Alice] §aClaim #4 deleted.\n[ElteTra] Alice deleted claim #4\n§cClaim no longer exists.\n"));
    }

    @Test
    void essentialsIsAskedBeforeBukkit() throws Exception {
        String[] lines = {"su claims list --player Frank", "su claims list --pl Dave", "su claims list --pl Carol"};
        String printed = run(lines);
        // Frank's claims are 16 and 17, Dave's is 15 and Carol's are 12 to 14. Frank is known only
        // to Essentials, so without Essentials he is not found. Without it, Dave and Carol show
        // Bukkit's last-played time instead of Essentials' last logout.
        assertEquals(List.of(16L, 17L, 15L, 12L, 13L, 14L), ids(printed));
        assertTrue(printed.contains("§fFrank §7| §7Never"));
        assertTrue(printed.contains("§fDave §7| §7Never"));
        assertTrue(printed.contains("§fCarol §7| §amoments ago"));
        String bukkit = runIn(world().replace("plugin Essentials\n", ""), lines);
        assertTrue(bukkit.contains("§cPlayer not found: Frank\n"));
        assertTrue(Pattern.compile("§fDave §7\\| §c\\d+y ago").matcher(bukkit).find());
        assertTrue(Pattern.compile("§fCarol §7\\| §c\\d+y ago").matcher(bukkit).find());
    }
}
