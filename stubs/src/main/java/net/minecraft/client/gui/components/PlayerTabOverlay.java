// Stand-in for the host (Minecraft): the tab list — header, the players' tab names, footer.
package net.minecraft.client.gui.components;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;

public class PlayerTabOverlay {
    private final Minecraft minecraft;
    private Component header = Component.empty();
    private Component footer = Component.empty();

    public PlayerTabOverlay(Minecraft minecraft) { this.minecraft = minecraft; }
    public void setHeader(Component header) { this.header = header == null ? Component.empty() : header; }
    public void setFooter(Component footer) { this.footer = footer == null ? Component.empty() : footer; }

    /** Host: draws the list, one line per player (the client sees the server's players). */
    public void render(GuiGraphics graphics) {
        int center = graphics.guiWidth() / 2;
        int y = 10;
        graphics.drawCenteredString(minecraft.font, header, center, y, 0xFFFFFFFF);
        if (minecraft.level != null) {
            // Lists the level's players and takes a ServerPlayer's tab name, whereas vanilla draws
            // the connection's player-info entries.
            for (Player player : minecraft.level.players()) {
                y += minecraft.font.lineHeight;
                Component name = player instanceof ServerPlayer sp && sp.getTabListDisplayName() != null
                        ? sp.getTabListDisplayName() : player.getName();
                graphics.drawCenteredString(minecraft.font, name, center, y, 0xFFFFFFFF);
            }
        }
        graphics.drawCenteredString(minecraft.font, footer, center, y + minecraft.font.lineHeight, 0xFFFFFFFF);
    }
}
