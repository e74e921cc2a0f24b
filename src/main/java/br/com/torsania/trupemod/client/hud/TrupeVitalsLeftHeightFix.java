package br.com.torsania.trupemod.client.hud;

import net.minecraft.client.Minecraft;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.client.event.RenderGuiLayerEvent;

/** After the vitals layer, raises the vanilla left HUD stack by its rows so hearts and armor sit above them. */
public final class TrupeVitalsLeftHeightFix {
    private TrupeVitalsLeftHeightFix() {
    }

    @SubscribeEvent
    public static void onLayerDrawn(RenderGuiLayerEvent.Post event) {
        if (event.getName().equals(TrupeVitalsHudOverlay.ID)) {
            Minecraft.getInstance().gui.leftHeight += TrupeVitalsHudOverlay.rows() * TrupeVitalsHudOverlay.ROW_HEIGHT;
        }
    }
}
