/*
 * Each test opens a client session in its own new temp folder against a site seeded from SITE,
 * then drives it by text commands and reads the output. donorJoin covers site coins, sell prices,
 * the mob-level HUD, the tab list, the donor chat prefix and buying the donor product. The other
 * tests cover kill counts in the tab list, anvil costs over forty and crafting XP, stopping and
 * restarting with new config, and login after the services stop.
 */
package br.com.torsania.trupemod;

import static org.junit.jupiter.api.Assertions.*;

import br.com.torsania.trupemod.api.TrupeApiClient;
import br.com.torsania.trupemod.client.economy.EconomyClientCache;
import br.com.torsania.trupemod.moblevel.MobLevelAttachments;
import br.com.torsania.trupemod.moblevel.MobLevelState;
import br.com.torsania.trupemod.network.TrupePayloads;
import br.com.torsania.trupemod.rpg.RpgConfigService;
import host.Launcher;
import host.Sessions;
import java.nio.file.Files;
import java.nio.file.Path;
import net.minecraft.world.entity.Mob;
import net.neoforged.neoforge.client.network.ClientPacketDistributor;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.server.ServerStoppingEvent;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Issue 5: the services TrupeMod feeds on login and stops, and the gameplay handlers it registers. */
class TrupeModTest {
    /**
     * Ana is a donor with 120 coins, Beto is banned with a reason, diamonds sell for 8, crafting
     * gives 3 XP, and product 1 is a donor product with stock -1.
     */
    static final String SITE = """
        {"users":[{"name":"Ana","coins":120,"donor":true},{"name":"Beto","banReason":"Uso de hack"}],
         "sellPrices":{"minecraft:diamond":8},"rpgConfig":{"xpPerCraft":3},"products":[{"id":1,"stock":-1,"type":"doador"}]}""";
    @TempDir Path dir;

    /**
     * A new subfolder per session, so sessions in one test share no files.
     */
    Launcher open(String site) throws Exception {
        return Sessions.open(Files.createTempDirectory(dir, "s"), "client", site);
    }

    @Test
    void donorJoin() throws Exception {
        try (Launcher s = open(SITE)) {
            // Takes the entity id from the "spawned #N" line.
            String id = s.run("spawn zombie 1 7").replaceAll("(?s).*spawned #(\\d+).*", "$1");
            s.run("join Ana");
            s.run("join Caio");
            assertEquals(120, EconomyClientCache.coins());
            assertEquals(8, EconomyClientCache.sellPrice("minecraft:diamond"));
            // No synced level: the head bar reads the join snapshot.
            Mob zombie = (Mob) s.server().overworld().getEntity(Integer.parseInt(id));
            // Clears the level attachment on the server thread, so the HUD must read the level
            // seen at join.
            s.server().execute(() -> zombie.setData(MobLevelAttachments.MOB_LEVEL, MobLevelState.EMPTY));
            s.run("look #" + id);
            assertTrue(s.run("hud").contains("\"[Nv. 7] Zombie\""));
            String tab = s.run("tablist");
            // Two players online, both with fresh stats.
            assertTrue(tab.contains("online: 2") && tab.contains("\"Ana [0A/0M]\"") && tab.contains("\"Caio [0A/0M]\""), tab);
            assertTrue(s.run("Ana chat Oi").contains("<Ana> [Doador] Oi"));
            // Caio is no donor, so his message has no tag, and Ana still sees it.
            assertTrue(s.run("Caio chat Oi").contains("[chat Ana] <Caio> Oi"));
            // Buys the donor product for Caio through the API; after leaving, rejoining and one
            // wait, his chat shows the donor tag.
            TrupeApiClient.forServer(s.server(), s.site().token())
                    .buyShopProduct(s.server().getPlayerList().getPlayerByName("Caio").getUUID(), "Caio", 1, 1);
            s.run("leave Caio");
            assertTrue((s.run("join Caio") + s.run("wait 1") + s.run("Caio chat Oi")).contains("<Caio> [Doador] Oi"));
        }
    }

    @Test
    void killShowsInTheTabList() throws Exception {
        try (Launcher s = open(SITE)) {
            s.run("join Dani");
            s.run("join Edu");
            // One health point, so a single attack kills Edu.
            s.server().execute(() -> s.server().getPlayerList().getPlayerByName("Edu").setHealth(1));
            s.run("tick 1");
            assertTrue(s.run("attack Dani Edu").contains("[death Edu]"));
            String tab = s.run("tablist");
            // Dani gets one kill and Edu one death.
            assertTrue(tab.contains("\"Dani [1A/0M]\"") && tab.contains("\"Edu [0A/1M]\""), tab);
        }
    }

    @Test
    void anvilOverFortyUpToTheCapAndCraftingXp() throws Exception {
        try (Launcher s = open(SITE)) {
            s.run("join Ana");
            // 39 + 4 ingots = 43 levels (vanilla: too expensive); 97 + 4 > the cap (100).
            s.run("give Ana minecraft:iron_sword[damage=200,repair_cost=39]");
            s.run("give Ana minecraft:iron_ingot 5");
            assertTrue(s.run("anvil Ana minecraft:iron_ingot").contains("durability 250/250, cost 43 levels, material 4"));
            s.run("give Ana minecraft:iron_sword[damage=200,repair_cost=97]");
            s.run("select Ana 2");
            assertTrue(s.run("anvil Ana minecraft:iron_ingot").contains("no result"));
            // Four crafts at 3 XP each gives 12.
            assertTrue(s.run("craft Ana minecraft:iron_ingot 4").contains("+12 XP"));
            // 12 XP towards the 100 needed for the next level.
            assertTrue(s.run("hud").contains("XP 12/100"));
        }
    }

    @Test
    void stopThenRestartBindsFreshConfig() throws Exception {
        open(SITE).close();
        // All six service getters are null after the session closes.
        assertArrayEquals(new Object[6], new Object[] {TrupeMod.getEconomyService(), TrupeMod.getTabListService(),
                TrupeMod.getSyncBridgeService(), TrupeMod.getDoadorPlayerService(), TrupeMod.getMailboxCacheService(),
                TrupeMod.getMarketplaceSpotlightService()});
        // With the config service unbound, value returns the fallback.
        assertEquals(-1, RpgConfigService.value("xpPerCraft", -1));
        // The sync bridge's scheduler thread has ended.
        assertTrue(Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t.getName().equals("trupe-sync-bridge")));
        try (Launcher s = open(SITE.replace("\"xpPerCraft\":3", "\"xpPerCraft\":5"))) {
            s.run("join Ana");
            // Two crafts at 5 XP show that the restarted session loaded the new config.
            assertTrue(s.run("craft Ana minecraft:iron_ingot 2").contains("+10 XP"));
            assertTrue(s.run("Ana chat Oi").contains("[Doador]"));
        }
    }

    @Test
    void loginSkipsStoppedServicesButStillChecksBans() throws Exception {
        try (Launcher s = open(SITE)) {
            // Posts the stopping event on the server thread while the server keeps running.
            s.server().execute(() -> NeoForge.EVENT_BUS.post(new ServerStoppingEvent(s.server())));
            s.run("tick 1");
            s.run("join Ana");
            // The ban check still works with the services stopped.
            assertTrue(s.run("join Beto").contains("Motivo: Uso de hack"));
            // No donor tag, since the donor service has stopped.
            assertTrue(s.run("Ana chat Oi").contains("<Ana> Oi"));
            ClientPacketDistributor.sendToServer(new TrupePayloads.EconomySellPayload("minecraft:diamond", 2));
            // A sell request with the economy stopped is answered with the unavailable message.
            assertTrue(s.run("tick 1").contains("Economia indisponivel"));
        }
    }
}
