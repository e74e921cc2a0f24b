/*
 * Breaks a block with a held sword to level it, spends an essence in the phone's evolution screen
 * on a lifesteal rank, then checks lifesteal healing through attack results, first while the sword
 * is held and then after switching slots.
 */
package br.com.torsania.trupemod.evolution;

import static org.junit.jupiter.api.Assertions.*;

import host.Launcher;
import host.Sessions;
import java.nio.file.Path;
import net.minecraft.server.level.ServerPlayer;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class EvolutionTest {
    @TempDir
    Path dir;

    /**
     * Pulls the "#n" entity id out of spawn output.
     */
    static String id(String spawned) {
        return spawned.replaceAll("(?s).*spawned (#\\d+).*", "$1");
    }

    @Test
    void miningEvolvesToolAndLifestealHealsWhileHeld() throws Exception {
        try (Launcher s = Sessions.open(dir, "client", """
                {"users":[{"name":"Steve","rpg":{"stats":{"forca":40}}}],"toolLevelConfig":{"xpPerBlock":25,"maxLevel":"dez"}}""")) {
            s.run("join Steve");
            s.run("tick 20");
            s.run("give Steve minecraft:iron_sword");
            s.run("give Steve trupemod:essencia_evolutiva 1");
            s.run("place Steve minecraft:stone 2 64 2");
            // A single stone break levels the held sword to 2, using the site's xpPerBlock of 25.
            assertTrue(s.run("break Steve 2 64 2").contains("Iron Sword subiu para o nível 2!"));
            assertTrue(s.run("hud").contains("Ferramenta nv. 2  5/40"));
            s.run("key phone");
            s.run("click 8");
            assertTrue(s.run("screen").contains("Essência Evolutiva: 1"));
            s.run("click 1");
            String screen = s.run("screen");
            // The one essence buys rank 1 and is used up, so the next click is refused for lack of
            // materials.
            assertTrue(screen.contains("+1 em Roubo de vida (rank 1).") && screen.contains("Essência Evolutiva: 0")
                    && screen.contains("Roubo de vida 1/5"), screen);
            s.run("click 1");
            assertTrue(s.run("screen").contains("Faltam materiais: precisa de 1 Essência Evolutiva."));
            s.run("key esc");
            ServerPlayer p = s.server().getPlayerList().getPlayerByName("Steve");
            // Rank 1 gives a lifesteal attribute of 0.02.
            assertEquals(0.02, p.getAttributeValue(TrupeEvolutionAttributes.LIFESTEAL), 1e-9);
            // Being hit first lowers Steve's health, so later healing can be seen.
            s.run("attack " + id(s.run("spawn zombie 1 1")) + " Steve");
            float hurt = p.getHealth();
            String big = id(s.run("spawn zombie 2 60"));
            String hit = s.run("attack Steve " + big);
            // Damage dealt is 50 minus the target health printed after the hit.
            float dealt = 50F - Float.parseFloat(hit.replaceAll("(?s).*-> ([0-9.]+)/50.*", "$1"));
            // The heal equals 0.02 times that damage.
            assertEquals(hurt + 0.02F * dealt, p.getHealth(), 1e-4);
            s.run("select Steve 5");
            // Holding slot 5 instead of the sword drops lifesteal to 0, so the next attack heals
            // nothing.
            assertEquals(0.0, p.getAttributeValue(TrupeEvolutionAttributes.LIFESTEAL), 1e-9);
            hurt = p.getHealth();
            s.run("attack Steve #" + (Integer.parseInt(big.substring(1)) + 1));
            assertEquals(hurt, p.getHealth(), 1e-6);
        }
    }
}
