// Stand-in for the host (Minecraft): an immutable text style (colour, bold, underline, click and hover events).
package net.minecraft.network.chat;

import net.minecraft.ChatFormatting;

public record Style(ChatFormatting color, Boolean bold, Boolean underlined, ClickEvent clickEvent, HoverEvent hoverEvent) {
    public static final Style EMPTY = new Style(null, null, null, null, null);

    public ClickEvent getClickEvent() { return clickEvent; }
    public Style withColor(ChatFormatting f) { return new Style(f, bold, underlined, clickEvent, hoverEvent); }

    public Style withBold(Boolean b) { return new Style(color, b, underlined, clickEvent, hoverEvent); }
    public Style withUnderlined(Boolean b) { return new Style(color, bold, b, clickEvent, hoverEvent); }

    public Style withClickEvent(ClickEvent e) { return new Style(color, bold, underlined, e, hoverEvent); }
    public Style withHoverEvent(HoverEvent e) { return new Style(color, bold, underlined, clickEvent, e); }

    /** Colours set the colour, bold its flag. */
    public Style applyFormat(ChatFormatting f) { return f == ChatFormatting.BOLD ? withBold(true) : withColor(f); }

    public Style applyFormats(ChatFormatting... formats) {
        Style s = this;
        for (ChatFormatting f : formats) { s = s.applyFormat(f); }
        return s;
    }

    /** Fills this style's unset fields from the given parent. */
    public Style applyTo(Style p) {
        return new Style(color != null ? color : p.color, bold != null ? bold : p.bold,
                underlined != null ? underlined : p.underlined, clickEvent != null ? clickEvent : p.clickEvent,
                hoverEvent != null ? hoverEvent : p.hoverEvent);
    }
}
