/*
 * Sells items through a client session against a site where only diamond has a sell price, 8. One
 * test sells from the phone's shop screen and checks the client coin cache and, after closing, the
 * site. The other sends sell payloads directly and reads the refusals.
 */
package br.com.torsania.trupemod.economy;

import static org.junit.jupiter.api.Assertions.*;

import br.com.torsania.trupemod.client.economy.EconomyClientCache;
import br.com.torsania.trupemod.network.TrupePayloads;
import host.Launcher;
import host.Sessions;
import java.nio.file.Path;
import net.neoforged.neoforge.client.network.ClientPacketDistributor;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Issue 5: selling items for the site's sell prices. */
class EconomyServiceTest {
    static final String SITE = """
        {"users":[{"name":"Ana","coins":120}],"sellPrices":{"minecraft:diamond":8}}""";
    /**
     * Not static, so each test gets its own directory and session.
     */
    @TempDir Path dir;

    /**
     * One tick after sending lets the server's reply print into the returned output.
     */
    static String sell(Launcher s, String item, int count) {
        ClientPacketDistributor.sendToServer(new TrupePayloads.EconomySellPayload(item, count));
        return s.run("tick 1");
    }

    /** Sold from the phone's shop; the sync bridge takes the coins to the site (at the latest on stop). */
    @Test
    void sellingTenFromThePhone() throws Exception {
        try (Launcher s = Sessions.open(dir, "client", SITE)) {
            s.run("join Ana");
            s.run("give Ana minecraft:diamond 10");
            s.run("key phone");
            s.run("click 2");
            s.run("wait 1");
            assertTrue(s.run("screen").contains("Venda: 80,00 moedas"));
            assertTrue(s.run("click 2").contains("Vendido: 10x minecraft:diamond por 80 moedas."));
            assertFalse(s.run("inv Ana").contains("diamond"));
            // 120 plus 10 diamonds at 8 each gives 200.
            assertEquals(200, EconomyClientCache.coins());
            // The site is read after close, by which time the coins have been pushed to it.
            s.close();
            assertEquals(200, s.site().snapshot().getAsJsonArray("users").get(0).getAsJsonObject().get("coins").getAsDouble());
        }
    }

    @Test
    void refusalsKeepItemsAndCoins() throws Exception {
        try (Launcher s = Sessions.open(dir, "client", SITE)) {
            s.run("join Ana");
            s.run("give Ana minecraft:iron_sword");
            s.run("give Ana minecraft:diamond 3");
            assertTrue(sell(s, "minecraft:iron_sword", 1).contains("nao pode ser vendido"));
            // Asking for 4 of the 3 diamonds is refused and keeps all 3; selling 2 then adds 16 to
            // 120, giving 136.
            assertTrue(sell(s, "minecraft:diamond", 4).contains("apenas 3 deste item"));
            assertTrue(sell(s, "minecraft:diamond", 2).contains("Saldo: 136 moedas."));
        }
    }
}
