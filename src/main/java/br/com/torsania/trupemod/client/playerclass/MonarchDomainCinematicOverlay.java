/*
 * Draws letterbox bars, a title and the caster's name with the seconds left, but only while
 * MonarchDomainCinematicClient says the cinematic is playing.
 */
package br.com.torsania.trupemod.client.playerclass;

import br.com.torsania.trupemod.TrupeMod;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.neoforged.neoforge.client.event.RegisterGuiLayersEvent;

/** While a domain cinematic plays: letterbox bars and the caster's name. */
public final class MonarchDomainCinematicOverlay {
    public static void registerGuiLayers(RegisterGuiLayersEvent event) {
        event.registerAboveAll(TrupeMod.id("monarch_domain_cinematic"), MonarchDomainCinematicOverlay::render);
    }

    private static void render(GuiGraphics graphics, DeltaTracker delta) {
        if (!MonarchDomainCinematicClient.isPlaying()) {
            return;
        }
        Minecraft mc = Minecraft.getInstance();
        int width = graphics.guiWidth();
        int height = graphics.guiHeight();
        // Each bar is an eighth of the screen height: 30 px at height 240. The title is centred in
        // the top bar at 15 - 4 = 11.
        int bar = height / 8;
        graphics.fill(0, 0, width, bar, 0xE0000000);
        graphics.fill(0, height - bar, width, height, 0xE0000000);
        graphics.drawCenteredString(mc.font, "Dominio do Monarca", width / 2, bar / 2 - 4, 0xFFB388FF);
        // Remaining time rounds up: 1500 ms shows 2s, 1 ms shows 1s.
        graphics.drawCenteredString(mc.font, MonarchDomainCinematicClient.casterName() + " - "
                + (MonarchDomainCinematicClient.remainingMs() + 999) / 1000 + "s", width / 2, height - bar / 2 - 4, 0xFFFFFFFF);
    }
}
