/*
 * Draws health, then mana, then coins as rows stacked upward from the current vanilla left offset,
 * at the hotbar's left edge. The mana row appears only while ClassManaClientState reports a
 * maximum above zero. rows() reports how many rows are drawn, so TrupeVitalsLeftHeightFix can
 * raise mc.gui.leftHeight by that much after this layer. The layer is registered below
 * PLAYER_HEALTH, so it draws before the hearts and reads leftHeight before they use it.
 */
package br.com.torsania.trupemod.client.hud;

import br.com.torsania.trupemod.TrupeMod;
import br.com.torsania.trupemod.client.economy.EconomyClientCache;
import br.com.torsania.trupemod.client.playerclass.ClassManaClientState;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.resources.Identifier;
import net.neoforged.neoforge.client.event.RegisterGuiLayersEvent;
import net.neoforged.neoforge.client.gui.VanillaGuiLayers;

/** Left of the hotbar, under the vanilla left stack: health, mana (with a class) and coins, one row each. */
public final class TrupeVitalsHudOverlay {
    static final Identifier ID = TrupeMod.id("vitals");
    /**
     * Vertical step between rows; rows() times this is how far the vanilla left stack gets raised.
     */
    static final int ROW_HEIGHT = 10;

    private TrupeVitalsHudOverlay() {
    }

    public static void registerGuiLayers(RegisterGuiLayersEvent event) {
        event.registerBelow(VanillaGuiLayers.PLAYER_HEALTH, ID, TrupeVitalsHudOverlay::render);
    }

    /** Rows the layer draws now (0 without a player). */
    static int rows() {
        return Minecraft.getInstance().player == null ? 0 : ClassManaClientState.max() > 0 ? 3 : 2;
    }

    private static void render(GuiGraphics graphics, DeltaTracker delta) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null) {
            return;
        }
        // The hotbar is 182 wide and centred, so with guiWidth 427 this is 213 - 91 = 122.
        int x = graphics.guiWidth() / 2 - 91;
        // Rows grow upward: with guiHeight 240 and leftHeight 39, health sits at 191, mana at 181
        // and coins at 171.
        int y = graphics.guiHeight() - mc.gui.leftHeight - ROW_HEIGHT;
        graphics.drawString(mc.font, "Vida " + Math.round(mc.player.getHealth()) + "/" + Math.round(mc.player.getMaxHealth()),
                x, y, 0xFFFF5555);
        if (ClassManaClientState.max() > 0) {
            y -= ROW_HEIGHT;
            graphics.drawString(mc.font, "Mana " + ClassManaClientState.current() + "/" + ClassManaClientState.max(), x, y, 0xFF55AAFF);
        }
        // Coins go one row above y, which the mana branch may already have moved, so they land on
        // row 2 or 3, matching rows().
        graphics.drawString(mc.font, "Moedas " + EconomyClientCache.format(EconomyClientCache.coins()), x, y - ROW_HEIGHT, 0xFFFFD700);
    }
}
