/*
 * Starts a dedicated server session with three storage mods reported loaded and checks the output
 * text. The ordered first test checks that the integrations register, startup has no failure or
 * exception, and closing the session stops the services. The other test checks that /votar links
 * to the local site's port for a player, and that the console is refused because a player is
 * required.
 */
package br.com.torsania.trupemod;

import static org.junit.jupiter.api.Assertions.*;

import host.Launcher;
import host.Sessions;
import java.nio.file.Path;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;

/** Dedicated server with ae2, refinedstorage and enderio reported loaded (the side and mods are per JVM). */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class TrupeModServerTest {
    private static final String[] MODS = {"--mods", "ae2,refinedstorage,enderio"};
    @TempDir
    Path dir;

    @Test
    @Order(1) // the mod is constructed by the JVM's first session only
    void constructsWithTheIntegrationsAndStops() throws Exception {
        // With these mods reported loaded, the storage integration messages are expected.
        Launcher s = Sessions.open(dir, "server", null, MODS);
        String out = s.run("");
        assertTrue(out.contains("Ponte AE2/Refined Storage registrada.") && out.contains("Trupe Range Upgrade (RS) registrado."), out);
        // Any "Exception" text in the startup output fails the test.
        assertFalse(out.contains("Falha ao inicializar") || out.contains("Exception"), out);
        assertTrue(out.contains("Trupe Academy Mod iniciado") && out.contains("[host] server started (server"), out);
        assertNotNull(TrupeMod.getEconomyService());
        s.close();
        // After close the economy getter is null again.
        assertNull(TrupeMod.getEconomyService(), "ServerStoppingEvent stops the services");
    }

    @Test
    void votarLinksToApiUrlAndNeedsAPlayer() throws Exception {
        // A site with a token, so the vote link points at the local site's port.
        Launcher s = Sessions.open(dir, "server", "{\"token\":\"t\"}", MODS);
        s.run("join Steve");
        String out = s.run("Steve /votar");
        assertTrue(out.contains("[chat Steve] [Trupe] Clique aqui para votar no site <open_url: http://127.0.0.1:"
                + s.site().port() + "/votar>\n[chat Steve] [Trupe] Vote no servidor e ganhe 10 moedas a cada 12 horas.\n"
                + "[actionbar Steve] Abra o link no chat para votar e receber moedas!"), out);
        // Run from the console, with no player, so the command is refused.
        assertTrue(s.run("/votar").contains("[console Server] A player is required to run this command here"));
        s.close();
    }
}
