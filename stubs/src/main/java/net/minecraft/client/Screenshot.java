// Stand-in for the host (Minecraft): a frame read-back; rasterises the open screen's recorded fills and items (flat colours).
package net.minecraft.client;

import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.platform.NativeImage;
import java.util.function.Consumer;
import net.minecraft.client.gui.GuiGraphics;

public final class Screenshot {
    /**
     * Unlike Minecraft, which reads the target's pixels, this stub uses only its size, painting
     * the open screen's fills and items as flat rectangles without text.
     */
    public static void takeScreenshot(RenderTarget target, Consumer<NativeImage> callback) {
        Minecraft mc = Minecraft.getInstance();
        GuiGraphics graphics = new GuiGraphics(Minecraft.GUI_WIDTH, Minecraft.GUI_HEIGHT);
        if (mc.screen != null) { mc.screen.render(graphics, -1, -1, 0f); }
        int scale = Math.max(1, target.width / Minecraft.GUI_WIDTH);
        NativeImage image = new NativeImage(target.width, target.height, true);
        for (GuiGraphics.Drawn d : graphics.drawn()) {
            int color = switch (d.kind()) {
                case "preenchimento" -> d.color();
                // "16x Diamante": one opaque color per item name; "(vazio)" draws nothing.
                case "item" -> d.text().startsWith("(") ? 0 : 0xFF000000 | d.text().substring(d.text().indexOf(' ') + 1).hashCode();
                default -> 0;
            };
            if (color >>> 24 == 0) { continue; }
            for (int y = Math.max(0, d.y() * scale); y < Math.min(target.height, (d.y() + d.height()) * scale); y++) {
                for (int x = Math.max(0, d.x() * scale); x < Math.min(target.width, (d.x() + d.width()) * scale); x++) {
                    image.setPixel(x, y, color);
                }
            }
        }
        callback.accept(image);
    }
}
