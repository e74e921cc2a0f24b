// Stand-in for the host (Minecraft): text metrics with one fixed glyph width.
package net.minecraft.client.gui;

public class Font {
    /** Default advance of every glyph (vanilla's common letter width). */
    public static final int CHAR_WIDTH = 6;
    public final int lineHeight = 9;

    public int width(String text) { return text == null ? 0 : text.length() * CHAR_WIDTH; }

    /** The longest prefix that fits in maxWidth. */
    public String plainSubstrByWidth(String text, int maxWidth) {
        return text.substring(0, Math.min(text.length(), Math.max(0, maxWidth / CHAR_WIDTH)));
    }
}
