package br.com.torsania.trupemod.sync;

import static org.junit.jupiter.api.Assertions.*;

import br.com.torsania.trupemod.api.TrupeApiClient;
import host.Launcher;
import host.Sessions;
import java.nio.file.Path;
import java.util.Map;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Issue 5: the bridge runs the site's pending commands without feedback and reports them done. */
class SyncBridgeServiceTest {
    @TempDir Path dir;

    /** Only the bridge's source is silenced; a bridge command that fails is reported failed. */
    @Test
    void pendingCommandsRunSilentlyAndAreMarkedDone() throws Exception {
        try (Launcher s = Sessions.open(dir, "client", """
                {"users":[{"name":"Ana"},{"name":"Beto"}],"commands":[{"id":1,"command":"banir Beto Golpe","player":""},
                 {"id":2,"command":"desbanir Ninguem","player":""}]}""")) {
            String out = s.run("wait 1");
            assertTrue(out.contains("POST /api/mod/sync/commands/done") && !out.contains("[console"), out);
            // The site sets done and success together: command 1 succeeded, command 2 failed.
            assertTrue(s.site().snapshot().get("commands").toString().matches(".*\"success\":true.*\"success\":false.*"));
            assertTrue(s.run("join Beto").contains("\nMotivo: Golpe"));
            assertTrue(s.run("/desbanir Ninguem").contains("[console Server] Jogador desconhecido: Ninguem"));
            assertTrue(s.run("/banir Beto Outro").contains("[console Server] Beto foi banido. Motivo: Outro"));
            s.run("join Ana");
            TrupeApiClient.forServer(s.server(), s.site().token()).pushCoins(Map.of(s.server().getPlayerList().getPlayerByName("Ana").getUUID(), 7.0));
            assertTrue((s.run("wait 6") + s.run("hud")).contains("Moedas 7,00"));
        }
    }
}
