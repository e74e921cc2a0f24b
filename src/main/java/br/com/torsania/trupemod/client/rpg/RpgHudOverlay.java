/*
 * Draws the RPG level and XP at the top left once a profile has been synced. Under that, for a
 * held tool with non-empty level data, it draws the tool's level and XP toward the next level.
 */
package br.com.torsania.trupemod.client.rpg;

import br.com.torsania.trupemod.TrupeMod;
import br.com.torsania.trupemod.client.toollevel.ToolLevelClientCache;
import br.com.torsania.trupemod.rpg.RpgProfile;
import br.com.torsania.trupemod.toollevel.ToolLevelHandler;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.client.event.RegisterGuiLayersEvent;

/** Top-left HUD: RPG level and XP, and the held tool's level. */
public final class RpgHudOverlay {
    public static void registerGuiLayers(RegisterGuiLayersEvent event) {
        event.registerAboveAll(TrupeMod.id("rpg_hud"), RpgHudOverlay::render);
    }

    private static void render(GuiGraphics graphics, DeltaTracker delta) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null || !RpgPlayerClientCache.hasProfile()) {
            return;
        }
        RpgProfile profile = RpgPlayerClientCache.get();
        graphics.drawString(mc.font, "Nv. " + profile.level() + "  XP " + profile.xp() + "/"
                + RpgPlayerClientCache.xpToNext(), 4, 4, 0xFFFFD700);
        ItemStack held = mc.player.getMainHandItem();
        // Non-tools get an empty tag, so the tool line below is skipped for them.
        CompoundTag tool = ToolLevelHandler.isTool(held) ? ToolLevelHandler.toolData(held) : new CompoundTag();
        if (!tool.isEmpty()) {
            int level = ToolLevelHandler.level(tool);
            // XP defaults to 0 when the tag lacks "xp"; the line sits 10 px below the level line.
            graphics.drawString(mc.font, "Ferramenta nv. " + level + "  " + tool.getLongOr("xp", 0) + "/"
                    + ToolLevelClientCache.xpForNextLevel(level), 4, 14, 0xFF9FE0FF);
        }
    }
}
