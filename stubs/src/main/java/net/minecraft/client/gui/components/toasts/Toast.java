// Stand-in for the host (Minecraft): a pop-up in the corner, drawn once when shown.
package net.minecraft.client.gui.components.toasts;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;

public interface Toast {
    void render(GuiGraphics graphics, Font font, long visibleTime);
    default int width() { return 160; }
    default int height() { return 32; }
}
