// Stand-in for the host (Minecraft): the in-game HUD (ordered layers) and the action bar.
package net.minecraft.client.gui;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.PlayerTabOverlay;
import net.minecraft.network.chat.Component;
import net.neoforged.neoforge.client.gui.GuiLayerManager;

public class Gui {
    /** Starting height of the left HUD stack above the screen bottom (vanilla's value). */
    public static final int BASE_STACK_HEIGHT = 39;
    /** Ticks an action bar message stays (vanilla's value). */
    public static final int OVERLAY_MESSAGE_TICKS = 60;
    public int leftHeight = BASE_STACK_HEIGHT;
    private final Minecraft minecraft;
    private final PlayerTabOverlay tabList;
    private final GuiLayerManager layerManager = new GuiLayerManager(this::renderOverlayMessage);
    private Component overlayMessage = Component.empty();
    private int overlayMessageTime;

    public Gui(Minecraft minecraft) {
        this.minecraft = minecraft;
        this.tabList = new PlayerTabOverlay(minecraft);
    }

    public PlayerTabOverlay getTabList() { return tabList; }
    public GuiLayerManager layers() { return layerManager; }

    /** The action bar; a non-empty message is printed as the player would see it. */
    public void setOverlayMessage(Component message, boolean animateColor) {
        overlayMessage = message;
        overlayMessageTime = OVERLAY_MESSAGE_TICKS;
        if (!message.getString().isEmpty()) { System.out.println("[cliente actionbar] " + message.getString()); }
    }

    public void tick() { if (overlayMessageTime > 0) { overlayMessageTime--; } }

    /** Host: draws every HUD layer in order (RenderGuiLayerEvent around each). */
    public void render(GuiGraphics graphics, DeltaTracker deltaTracker) {
        leftHeight = BASE_STACK_HEIGHT;
        layerManager.render(graphics, deltaTracker);
    }

    private void renderOverlayMessage(GuiGraphics graphics, DeltaTracker deltaTracker) {
        if (overlayMessageTime > 0 && !overlayMessage.getString().isEmpty()) {
            graphics.drawCenteredString(minecraft.font, overlayMessage, graphics.guiWidth() / 2, graphics.guiHeight() - 68, 0xFFFFFFFF);
        }
    }
}
