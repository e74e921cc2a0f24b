package br.com.torsania.trupemod.client.entitynametag;

import br.com.torsania.trupemod.TrupeMod;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Mob;
import net.neoforged.neoforge.client.event.RegisterGuiLayersEvent;

/** Top-centre panel for the mob under the crosshair: name with level and a health bar. */
public final class EntityHeadbarHudOverlay {
    private static final int BAR_WIDTH = 100;
    private static final int TOP = 4;

    public static void registerGuiLayers(RegisterGuiLayersEvent event) {
        event.registerAboveAll(TrupeMod.id("entity_headbar"), EntityHeadbarHudOverlay::render);
    }

    private static void render(GuiGraphics graphics, DeltaTracker deltaTracker) {
        Minecraft minecraft = Minecraft.getInstance();
        if (!(minecraft.crosshairPickEntity instanceof Mob mob) || !mob.isAlive()) {
            return;
        }
        EntityNametagClientCache.Entry entry = EntityNametagClientCache.lookup(mob);
        Component title = entry == null ? mob.getName() : EntityHeadbarRenderer.label(mob.getName(), entry);
        float max = Math.max(1.0F, mob.getMaxHealth());
        float health = Math.max(0.0F, Math.min(max, mob.getHealth()));
        int center = graphics.guiWidth() / 2;
        int left = center - BAR_WIDTH / 2;

        graphics.drawCenteredString(minecraft.font, title, center, TOP, 0xFFFFFFFF);
        graphics.fill(left, TOP + 11, left + BAR_WIDTH, TOP + 16, 0xFF3A3A3A);
        graphics.fill(left, TOP + 11, left + Math.round(BAR_WIDTH * health / max), TOP + 16, 0xFFD03030);
        graphics.drawCenteredString(minecraft.font,
            Component.literal("\u2764 " + Math.round(health) + " / " + Math.round(max)), center, TOP + 19, 0xFFFFFFFF);
    }
}
