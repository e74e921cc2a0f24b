/*
 * Tests bans kept in the game database and on the site, plus the refusal and clearing of vanilla
 * bans. Each test starts a client session with site data from SITE. Player joins, commands and
 * waits are scripted, and the tests check the output order of disconnects and site login reports.
 * CAIO is the offline-mode UUID for that name, so a vanilla ban entry and a site report can target
 * the same player without a join.
 */
package br.com.torsania.trupemod.moderation;

import static org.junit.jupiter.api.Assertions.*;

import br.com.torsania.trupemod.api.TrupeApiClient;
import host.Launcher;
import host.Sessions;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.UUID;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Issue 5: bans live in the game database and on the site; vanilla bans are refused and cleared. */
class ModerationTest {
    /**
     * Site users: one clean and one with a ban reason.
     */
    static final String SITE = """
        {"users":[{"name":"Ana"},{"name":"Beto","banReason":"Uso de hack"}]}""";
    static final UUID CAIO = UUID.nameUUIDFromBytes("OfflinePlayer:Caio".getBytes(StandardCharsets.UTF_8));
    @TempDir Path dir;

    /** The game database's ban is applied at once on join, before the site hears of the login. */
    @Test
    void bannedPlayerIsDisconnectedWithTheReason() throws Exception {
        try (Launcher s = Sessions.open(dir, "client", SITE)) {
            // The disconnect must appear before the site login request, and "wait 1" gives that
            // request time to show up.
            assertTrue((s.run("join Beto") + s.run("wait 1"))
                    .matches("(?s).*\\[disconnect Beto] Voce esta banido deste servidor.\nMotivo: Uso de hack.*moderation/login.*"));
        }
    }

    @Test
    void banirKeepsOutUntilDesbanirAndVanillaBanIsRefused() throws Exception {
        try (Launcher s = Sessions.open(dir, "client", SITE)) {
            s.run("join Ana op");
            s.run("join Caio");
            // A non-op player cannot see /banir.
            assertTrue(s.run("Caio /banir Ana x").contains("Unknown command"));
            assertTrue(s.run("Ana /banir Caio Spam no chat").contains("\nMotivo: Spam no chat"));
            assertTrue(s.run("join Caio").contains("[disconnect Caio]"));
            assertTrue(s.run("Ana /desbanir Caio").contains("Caio foi desbanido."));
            assertFalse(s.run("join Caio").contains("[disconnect Caio]"));
            assertTrue(s.run("Ana /ban Caio").contains("[chat Ana] /ban esta desativado. Use /banir"));
            // Using /ban adds nothing to the vanilla list.
            assertTrue(s.server().getPlayerList().getBans().getEntries().isEmpty());
        }
    }

    @Test
    void vanillaBanListsAreEmptiedAtStart() throws Exception {
        // The ban file is written before the server starts, so the start-up clearing is what the
        // test observes.
        Path file = Files.writeString(dir.resolve("banned-players.json"), "[{\"uuid\":\"" + CAIO + "\",\"name\":\"Caio\"}]");
        try (Launcher s = Sessions.open(dir, "client", SITE)) {
            assertTrue(s.server().getPlayerList().getBans().getEntries().isEmpty());
            assertTrue(s.run("join Caio").contains("Caio joined the game"));
        }
        // After stop, the file on disk has been rewritten as an empty JSON array.
        assertEquals("[]", Files.readString(file));
    }

    /** A ban only the site knows applies when the site answers the login report, and is kept for the next join. */
    @Test
    void siteBanAppliesAfterTheDatabaseCheck() throws Exception {
        try (Launcher s = Sessions.open(dir, "client", SITE)) {
            // Reports the ban straight to the site with the session's port and token, so only the
            // site knows about it.
            assertTrue(new TrupeApiClient("http://127.0.0.1:" + s.site().port(), s.site().token()).reportBan(CAIO, "Caio", "Golpe").ok());
            // First join: the login report comes first, then the disconnect with the site's
            // reason.
            assertTrue((s.run("join Caio") + s.run("wait 1")).matches("(?s).*moderation/login.*\\[disconnect Caio].*Motivo: Golpe.*"));
            // Second join: the stored reason is shown before the login report.
            assertTrue((s.run("join Caio") + s.run("wait 1")).matches("(?s).*Motivo: Golpe.*moderation/login.*"));
        }
    }
}
