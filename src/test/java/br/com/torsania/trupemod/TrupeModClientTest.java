/*
 * Starts an integrated client session through the host launcher and checks its text output: that
 * the server starts and a spawned zombie carries the mob-level attachment, and that /votar without
 * a site URL still sends a vote link and the hint.
 */
package br.com.torsania.trupemod;

import static org.junit.jupiter.api.Assertions.*;

import host.Launcher;
import host.Sessions;
import java.nio.file.Path;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Integrated server with one client, no optional mods and no site (the side is per JVM). */
class TrupeModClientTest {
    @TempDir
    Path dir;

    @Test
    void constructsOnClientWithPayloadsAndMobLevelAttachment() throws Exception {
        // The null site argument means the session runs with no site.
        Launcher s = Sessions.open(dir, "client", null);
        String out = s.run("");
        assertTrue(out.contains("[host] server started (client"), out);
        s.run("join Steve");
        s.run("spawn zombie 1 5");
        // The zombie spawned with level 5 shows as initialized in its attachment data.
        assertTrue(s.run("mobs").contains("trupemod:mob_level={\"level\":5,\"initialized\":true"));
        s.close();
    }

    @Test
    void votarFallsBackWithoutApiUrl() throws Exception {
        Launcher s = Sessions.open(dir, "client", null);
        s.run("join Steve");
        String out = s.run("Steve /votar");
        s.close();
        assertTrue(out.contains("[chat Steve] [Trupe] Clique aqui para votar no site <open_url: https://www.community-portal.example/votar>\n"
                + "[chat Steve] [Trupe] Vote no servidor"), out);
        // The client action bar label, unlike the server test's per-player action bar line.
        assertTrue(out.contains("[cliente actionbar] Abra o link no chat para votar e receber moedas!"), out);
    }
}
