// Stand-in for the host (Minecraft): records what is drawn (text, fills, items) so a screen prints as text.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;

public class GuiGraphics {
    private final int width;
    private final int height;
    private final List<Drawn> drawn = new ArrayList<>();

    /** One draw call, in order. color is ARGB (0 when it does not apply). */
    public record Drawn(String kind, int x, int y, int width, int height, String text, int color) {
        @Override public String toString() {
            return kind + " (" + x + "," + y + " " + width + "x" + height + ")" + (text.isEmpty() ? "" : " " + text)
                    + (color == 0 ? "" : String.format(" #%06X", color & 0xFFFFFF));
        }
    }

    public GuiGraphics(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int guiWidth() { return width; }
    public int guiHeight() { return height; }
    public List<Drawn> drawn() { return drawn; }

    /** Adds a record (widgets use it for themselves). */
    public void record(String kind, int x, int y, int width, int height, String text, int color) {
        drawn.add(new Drawn(kind, x, y, width, height, text == null ? "" : text, color));
    }

    public void drawString(Font font, String text, int x, int y, int color) {
        drawString(font, text, x, y, color, true);
    }

    /**
     * Unlike Minecraft, which draws the text, with a shadow when dropShadow is true, this stub
     * ignores dropShadow and only records the call.
     */
    public void drawString(Font font, String text, int x, int y, int color, boolean dropShadow) {
        record("texto", x, y, font.width(text), font.lineHeight, "\"" + text + "\"", color);
    }

    public void drawString(Font font, Component text, int x, int y, int color, boolean dropShadow) {
        drawString(font, text.getString(), x, y, color, dropShadow);
    }

    public void drawCenteredString(Font font, String text, int centerX, int y, int color) {
        drawString(font, text, centerX - font.width(text) / 2, y, color, true);
    }

    public void drawCenteredString(Font font, Component text, int centerX, int y, int color) {
        drawCenteredString(font, text.getString(), centerX, y, color);
    }

    /**
     * Minecraft paints the rectangle; this stub only records it, with corners normalised so width
     * and height stay non-negative.
     */
    public void fill(int x1, int y1, int x2, int y2, int color) {
        record("preenchimento", Math.min(x1, x2), Math.min(y1, y2), Math.abs(x2 - x1), Math.abs(y2 - y1), "", color);
    }

    public void renderItem(ItemStack stack, int x, int y) { record("item", x, y, 16, 16, describe(stack), 0); }

    private static String describe(ItemStack stack) {
        return stack.isEmpty() ? "(vazio)" : stack.getCount() + "x " + stack.getHoverName().getString();
    }
}
