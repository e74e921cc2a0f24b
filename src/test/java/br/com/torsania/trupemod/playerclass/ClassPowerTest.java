/*
 * Tests class powers and class feature screens through a client session. The site data gives each
 * player a class and sometimes a level or a selected power. classMenu opens the class screen from
 * the phone, zombie spawns a level-1 zombie and returns its id, and player fetches the server-side
 * player. The first test goes class by class, joining and leaving each player. The second drives
 * the server methods directly to check refusal messages and which screen each class opens.
 */
package br.com.torsania.trupemod.playerclass;

import static org.junit.jupiter.api.Assertions.*;

import br.com.torsania.trupemod.client.playerclass.AuraCustomizationClientState;
import br.com.torsania.trupemod.client.playerclass.ClassManaClientState;
import br.com.torsania.trupemod.client.playerclass.DwarfStatureClientState;
import br.com.torsania.trupemod.network.TrupePayloads;
import br.com.torsania.trupemod.rpg.RpgProfile;
import br.com.torsania.trupemod.rpg.RpgService;
import host.Launcher;
import host.Sessions;
import java.nio.file.Path;
import net.minecraft.client.Minecraft;
import net.minecraft.server.level.ServerPlayer;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ClassPowerTest {
    /**
     * Each user picks a class so every power and feature screen is reached.
     */
    private static final String SITE = """
            {"users":[{"name":"Steve","rpg":{"class":"caminho_morto","level":15}},{"name":"Bia","rpg":{"class":"tuatha_assassino"}},
            {"name":"Caio","rpg":{"class":"monarca_gelo","level":12}},{"name":"Duda","rpg":{"class":"anao"}},
            {"name":"Ana","rpg":{"class":"monarca_chamas","level":10}},
            {"name":"Eva","rpg":{"class":"monarca_chamas","level":10,"features":{"powers":{"selected":"dominio"}}}}]}""";

    @TempDir
    Path dir;

    static ServerPlayer player(Launcher s, String name) {
        return s.server().getPlayerList().getPlayerByName(name);
    }

    static String zombie(Launcher s) {
        // Keeps only the "#id" that follows "spawned".
        return s.run("spawn zombie 1 1").replaceAll("(?s).*spawned (#\\d+).*", "$1");
    }

    /**
     * Joins, opens the phone, then clicks 7 and 6 to reach the class screen, and returns what the
     * last click printed.
     */
    static String classMenu(Launcher s, String who) {
        s.run("join " + who);
        s.run("key phone");
        s.run("click 7");
        return s.run("click 6");
    }

    @Test
    void eachClassPowerAndFeatureScreen() throws Exception {
        try (Launcher s = Sessions.open(dir, "client", SITE)) {
            assertTrue(classMenu(s, "Steve").contains("(TrupePowerManagerScreen)"));
            s.run("key esc");
            // This stone is placed before the power is used, so it can be tested for breaking
            // while phasing.
            s.run("place Steve minecraft:stone 2 64 2");
            s.run("key power");
            ServerPlayer steve = player(s, "Steve");
            // About 50 mana is left after the first activation, with a tolerance of 2.
            assertEquals(50, ClassManaClientState.current(), 2);
            // Phasing must hold on both the server player and the client player.
            assertTrue(DeadPathIntangiblePhasing.shouldPhase(steve) && DeadPathIntangiblePhasing.shouldPhase(Minecraft.getInstance().player));
            assertTrue(s.run("place Steve minecraft:stone 3 64 2").contains("refused"));
            assertTrue(s.run("break Steve 2 64 2").contains("refused"));
            s.run("key phone");
            s.run("click 7");
            s.run("click 6");
            assertTrue(s.run("click 3").contains("Poder principal: Impenetravel."));
            s.run("key esc");
            // About 50 mana remains, less than the 60 the HUD lists for this power.
            assertTrue(s.run("key power").contains("Mana insuficiente (5"));
            RpgService.getProfile(steve).setMana(100);
            s.run("key power");
            assertTrue(s.run("hud").contains("Impenetravel (60 mana) - ATIVO"));
            String zombie = zombie(s);
            // No damage is taken while the power is active.
            assertTrue(s.run("attack " + zombie + " Steve").contains("Steve: health 20.0/20.0 -> 20.0/20.0"));
            s.run("tick 100");
            assertFalse(ClassPowerHandler.isActive(steve, ClassPowerRegistry.IMPENETRABLE));
            // After 100 ticks the power has ended. A level-1 zombie hits for 3×1.05 = 3.15,
            // leaving 16.85.
            assertTrue(s.run("attack " + zombie + " Steve").contains("Steve: health 20.0/20.0 -> 16.85"));
            assertTrue(s.run("key power").contains("Poder em recarga: 5"));
            assertTrue(s.run("hud").contains("Impenetravel (60 mana) - recarga 5"));
            s.run("leave Steve");

            s.run("join Bia");
            s.run("key power");
            // The shadow effect must be visible on both the server and the client.
            assertTrue(TuathaSombraStealth.hasActiveSombraEffect(player(s, "Bia"))
                    && TuathaSombraStealth.hasActiveSombraEffect(Minecraft.getInstance().player));
            s.run("leave Bia");

            assertTrue(classMenu(s, "Caio").contains("(TrupePowerManagerScreen)"));
            assertTrue(s.run("click 2").contains("Poder principal: Dominio do Monarca."));
            // Click 2 picked the main power, and click 3 opens the aura editor.
            assertTrue(s.run("click 3").contains("(TrupeAuraCustomizerScreen)"));
            s.run("click 1");
            s.run("click 6");
            assertTrue(s.run("click 10").contains("Aura salva."));
            assertEquals("#FFD700", AuraCustomizationClientState.color());
            // The client keeps the chosen color, while the server profile's aura stays the class's
            // own aura.
            assertEquals("gelo", RpgService.getProfile(player(s, "Caio")).powerAura());
            s.run("key esc");
            s.run("key power");
            assertTrue(ClassPowerHandler.isActive(player(s, "Caio"), ClassPowerRegistry.DOMAIN));
            s.run("leave Caio");

            assertTrue(classMenu(s, "Duda").contains("(TrupeDwarfStatureScreen)"));
            s.run("click 1");
            s.run("click 3");
            // The chosen stature is confirmed on screen and mirrored in the client state as 0.75.
            assertTrue(s.run("screen").contains("Estatura salva: 75%."));
            assertEquals(0.75, DwarfStatureClientState.scale(), 1e-9);
            s.run("leave Duda");

            s.run("join Ana");
            s.run("key power");
            zombie = zombie(s);
            s.run("attack Ana " + zombie);
            // With the power active, hitting a zombie sets it on fire.
            assertTrue(s.run("mobs").matches("(?s).*" + zombie + "] minecraft:zombie [^\\n]* burning \\d+ ticks.*"));
            s.run("join Eva");
            ServerPlayer eva = player(s, "Eva");
            // This user's power is chosen by the site's "selected" feature. The action runs on the
            // server thread and finishes before the HUD is read.
            s.server().submit(() -> RpgService.handleAction(eva, new TrupePayloads.RpgActionPayload("power", "", 0))).get();
            String hud = s.run("hud");
            // The domain entry shows its owner and a 10 s timer.
            assertTrue(hud.contains("Dominio do Monarca") && hud.contains("Eva - 10s"), hud);
        }
    }

    @Test
    void refusalsSelectionAndFeatureKinds() throws Exception {
        try (Launcher s = Sessions.open(dir, "client", SITE)) {
            s.run("join Ana");
            ServerPlayer ana = player(s, "Ana");
            RpgProfile profile = RpgService.getProfile(ana);
            profile.setLevel(5);
            // Level 5 is below the level 10 needed for this power.
            assertEquals("Dominio do Monarca libera no nivel 10.", ClassPowerHandler.usePower(ana, "dominio"));
            assertEquals("Sua classe nao possui esse poder.", ClassPowerHandler.usePower(ana, "sombra"));
            String[][] kinds = {{"monarca_chamas", "PowerManager"}, {"monarca_gelo", "PowerManager"},
                    {"caminho_morto", "PowerManager"}, {"tuatha_assassino", "ClassFeature"}, {"anao", "DwarfStature"}};
            for (String[] k : kinds) {
                profile.setPlayerClass(k[0]);
                // Each class is set on the same profile. The screen is opened on the server, and
                // the next tick shows which screen the client got.
                s.server().submit(() -> ClassFeatureService.openClassFeature(ana)).get();
                assertTrue(s.run("tick 1").contains("(Trupe" + k[1] + "Screen)"), k[0]);
                s.run("key esc");
            }
            profile.setPlayerClass("");
            // An empty class is refused before any power lookup.
            assertEquals("Voce ainda nao tem uma classe.", ClassPowerHandler.usePower(ana, ""));
        }
    }
}
