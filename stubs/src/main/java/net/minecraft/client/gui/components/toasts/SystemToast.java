// Stand-in for the host (Minecraft): a plain title-and-message toast.
package net.minecraft.client.gui.components.toasts;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

public class SystemToast implements Toast {
    private final Component title;
    private final Component message;

    /**
     * The id is ignored here; in vanilla it sets how long the toast stays on screen.
     */
    public SystemToast(SystemToastId id, Component title, Component message) {
        this.title = title;
        this.message = message;
    }

    public static void add(ToastManager manager, SystemToastId id, Component title, Component message) {
        manager.addToast(new SystemToast(id, title, message));
    }

    @Override public void render(GuiGraphics graphics, Font font, long visibleTime) {
        graphics.drawString(font, title, 18, 7, 0xFFFFFF00, false);
        if (message != null) { graphics.drawString(font, message, 18, 18, 0xFFFFFFFF, false); }
    }

    public static class SystemToastId { }
}
