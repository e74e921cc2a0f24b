/*
 * Tests RPG syncing, XP, levels and attribute spending. SITE is filled in with the starting stat
 * points for each test. The first test checks the values synced to the client caches and XP from
 * leveled kills. The second drives the RPG phone app by clicks. The third calls RpgService on the
 * server thread to check the XP curve, the level cap and spending rules.
 */
package br.com.torsania.trupemod.rpg;

import static org.junit.jupiter.api.Assertions.*;

import br.com.torsania.trupemod.client.playerclass.ClassManaClientState;
import br.com.torsania.trupemod.client.rpg.RpgClientCache;
import br.com.torsania.trupemod.client.rpg.RpgPlayerClientCache;
import br.com.torsania.trupemod.client.toollevel.ToolLevelClientCache;
import br.com.torsania.trupemod.network.TrupePayloads.RpgActionPayload;
import host.Launcher;
import host.Sessions;
import java.nio.file.Path;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.ai.attributes.Attributes;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class RpgTest {
    private static final String SITE = """
            {"users":[{"name":"Steve","coins":120,"rpg":{"level":1,"statPoints":%d,"stats":{"forca":50}}},
            {"name":"Ana","rpg":{"level":7}}]}""";

    @TempDir
    Path dir;

    /**
     * Keeps only the "#id" after "spawned" in spawn output.
     */
    static String id(String spawned) {
        return spawned.replaceAll("(?s).*spawned (#\\d+).*", "$1");
    }

    @Test
    void joinSyncsAndLeveledKillsGiveXp() throws Exception {
        try (Launcher s = Sessions.open(dir, "client", SITE.formatted(0))) {
            s.run("join Steve");
            // 20 ticks give the join sync time to reach the client caches.
            s.run("tick 20");
            assertEquals("Monarca das Chamas", RpgClientCache.className("monarca_chamas"));
            assertEquals(50, RpgPlayerClientCache.get().stat("forca"));
            assertEquals(100, ClassManaClientState.max());
            assertEquals(20, ToolLevelClientCache.xpForNextLevel(1));
            String hud = s.run("hud");
            assertTrue(hud.contains("Nv. 1  XP 0/100") && hud.contains("Mana 100/100") && hud.contains("Moedas 120,00"), hud);
            assertTrue(s.run("attack Steve " + id(s.run("spawn zombie 1 1"))).contains("+10 XP"));
            // XP is 10 per mob level: a level-1 kill gives +10 and a level-5 kill gives +50.
            assertTrue(s.run("attack Steve " + id(s.run("spawn zombie 1 5"))).contains("+50 XP"));
            // 60+50 = 110 passes the 100 needed, so the player reaches level 2 with 10 XP carried
            // over toward 200.
            assertTrue(s.run("attack Steve " + id(s.run("spawn zombie 1 5"))).contains("subiu para o nível 2! +1 ponto"));
            assertTrue(s.run("hud").contains("Nv. 2  XP 10/200"));
        }
    }

    @Test
    void rpgAppSpendsPointsAndRanks() throws Exception {
        try (Launcher s = Sessions.open(dir, "client", SITE.formatted(1))) {
            s.run("join Steve");
            s.run("key phone");
            s.run("click 7");
            assertTrue(s.run("screen").contains("Pontos disponíveis: 1"));
            s.run("click 1");
            String screen = s.run("screen");
            assertTrue(screen.contains("Força: 51") && screen.contains("Pontos disponíveis: 0"), screen);
            // The second spend is refused because the single point is used up.
            s.run("click 1");
            assertTrue(s.run("screen").contains("\"Você não tem pontos de atributo.\" #FF6060"));
            s.run("click 10");
            screen = s.run("screen");
            // Click 10 opens the ranking, ordered by level.
            assertTrue(screen.contains("1. Ana — nível 7") && screen.contains("2. Steve — nível 1"), screen);
        }
    }

    @Test
    void curveCapsAndSpendingRules() throws Exception {
        try (Launcher s = Sessions.open(dir, "client", SITE.formatted(1))) {
            s.run("join Steve");
            s.run("tick 20");
            ServerPlayer p = s.server().getPlayerList().getPlayerByName("Steve");
            RpgProfile profile = RpgService.getProfile(p);
            // 100 and 200 cover levels 1→2 and 2→3, leaving 250 at level 3. The starting point
            // plus two level-ups gives 3 points.
            s.server().submit(() -> RpgService.addXp(p, 100 + 200 + 250)).get();
            assertEquals(3, profile.level());
            assertEquals(250, profile.xp());
            assertEquals(3, profile.statPoints());
            s.server().submit(() -> RpgService.addXp(p, 10_000_000)).get();
            assertEquals(RpgService.MAX_LEVEL, profile.level());
            // Overflowing XP stops at MAX_LEVEL, with XP pinned at that level's requirement.
            assertEquals(RpgService.xpForNextLevel(RpgService.MAX_LEVEL), profile.xp());
            profile.setStatPoints(1);
            double attack = p.getAttributeValue(Attributes.ATTACK_DAMAGE);
            // An unknown attribute is refused and costs no point.
            s.server().submit(() -> RpgService.handleAction(p, new RpgActionPayload("spend", "sorte", 1))).get();
            s.server().submit(() -> RpgService.handleAction(p, new RpgActionPayload("spend", "forca", 1))).get();
            s.server().submit(() -> RpgService.handleAction(p, new RpgActionPayload("spend", "forca", 1))).get();
            // Messages from the three actions come back on the next tick.
            String out = s.run("tick 1");
            assertTrue(out.contains("Atributo inválido.") && out.contains("Você não tem pontos de atributo."), out);
            assertEquals(0, profile.statPoints());
            // One strength point adds 0.5 attack damage.
            assertEquals(attack + 0.5, p.getAttributeValue(Attributes.ATTACK_DAMAGE), 1e-9);
        }
    }
}
