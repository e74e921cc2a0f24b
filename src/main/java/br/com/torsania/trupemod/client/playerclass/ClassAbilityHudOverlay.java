/*
 * Draws one right-aligned line near the bottom-right corner: the power's name, its mana cost and
 * its state. Active takes precedence over cooldown, which takes precedence over ready. Nothing is
 * drawn without a player or while the power name is blank. The text takes the aura colour when the
 * aura is enabled, else white.
 */
package br.com.torsania.trupemod.client.playerclass;

import br.com.torsania.trupemod.TrupeMod;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.neoforged.neoforge.client.event.RegisterGuiLayersEvent;

/** Bottom-right HUD: the power the key uses, its mana cost and whether it is active, cooling or ready. */
public final class ClassAbilityHudOverlay {
    public static void registerGuiLayers(RegisterGuiLayersEvent event) {
        event.registerAboveAll(TrupeMod.id("class_ability"), ClassAbilityHudOverlay::render);
    }

    private static void render(GuiGraphics graphics, DeltaTracker delta) {
        Minecraft mc = Minecraft.getInstance();
        String name = ClassAbilityClientState.powerName();
        if (mc.player == null || name.isBlank()) {
            return;
        }
        long cooldown = ClassAbilityClientState.cooldownTicksLeft();
        String state = ClassAbilityClientState.isActive()
                ? "ATIVO " + seconds(ClassAbilityClientState.activeTicksLeft())
                : cooldown > 0 ? "recarga " + seconds(cooldown) : "pronto";
        String line = name + " (" + ClassAbilityClientState.manaCost() + " mana) - " + state;
        int color = AuraCustomizationClientState.enabled() ? AuraCustomizationClientState.argb() : 0xFFFFFFFF;
        // Right-aligned 4 px from the edge and 24 px above the bottom.
        graphics.drawString(mc.font, line, graphics.guiWidth() - mc.font.width(line) - 4, graphics.guiHeight() - 24, color);
    }

    private static String seconds(long ticks) {
        // Rounds up to whole seconds at 20 ticks each: 21 ticks gives 2s, 20 gives 1s, 1 gives 1s.
        return (ticks + 19) / 20 + "s";
    }
}
